/*
 * Robolectric tests drive the learning tab, which is the second tab of the frame, and the
 * mini-class screens: the section list, a section's course list with its filter popup, search, and
 * the player, which counts plays on the server. next drains every intent a screen has started and
 * returns the last. filter opens a section's popup and returns its content, and choose taps one
 * cell of a grid inside it. One test swaps the search route for a failing answer and puts the real
 * route back in a finally block. Counts such as 共6门 are the texts a section shows for its number
 * of courses.
 */
package cn.selrorio.xabapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import antelope.app.FrameHelperActivity;
import cn.selrorio.xabapp.activity.LoginActivity;
import cn.selrorio.xabapp.activity.NewsDetailActivity;
import cn.selrorio.xabapp.activity.SplashActivity;
import cn.selrorio.xabapp.activity.newAdd.ListInfoActivity;
import cn.selrorio.xabapp.activity.newAdd.MiniClass;
import cn.selrorio.xabapp.activity.newAdd.MiniClassInfo;
import cn.selrorio.xabapp.activity.newAdd.MiniClassSearch;
import cn.selrorio.xabapp.activity.newAdd.PlayClassActivity;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The learning tab: its tiles, mini classes with their filter, search, and playing a course. */
@RunWith(RobolectricTestRunner.class)
public class LearningTest {

    /**
     * Fixture whose tables the tests read to check play counts, and whose routes and uptime they
     * change.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    @Test
    public void tabAsksForLoginThenShowsNewsCoursesAndTiles() throws Exception {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Opening tab 1 with nobody logged in starts the login screen.
        FrameHelperActivity.tabhost.setCurrentTab(1);
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        TestSupport.login("parent1");
        // Clears whatever the login left queued, so the null check below sees only new intents.
        next(a);
        // Leaving and reopening the tab after login loads it for the user and starts nothing.
        FrameHelperActivity.tabhost.setCurrentTab(0);
        FrameHelperActivity.tabhost.setCurrentTab(1);
        assertNull(shadowOf(a).getNextStartedActivity());
        final ListView list = a.findViewById(R.id.list3);
        TestSupport.waitFor(() -> list.getAdapter() != null && TestSupport.screen(a).contains("如何陪孩子度过一个充实的暑假"));
        List<String> seen = TestSupport.screen(a);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("小学数学：分数的初步认识", "王老师/", "播放:128", "化学：水的净化")));

        a.findViewById(R.id.rl_miniClass).performClick();
        Intent i = next(a);
        assertEquals(MiniClass.class.getName(), i.getComponent().getClassName());
        a.findViewById(R.id.rl_jzxx).performClick();
        i = next(a);
        assertEquals("家长学校", i.getStringExtra("title"));
        assertTrue(i.getStringExtra("url").endsWith("page=1&flag=parent"));
        a.findViewById(R.id.ll_jpkc).performClick();
        // The screen class and the title are joined so one assertion checks both.
        assertEquals(ListInfoActivity.class.getName() + "精品课程", (i = next(a)).getComponent().getClassName() + i.getStringExtra("title"));
        a.findViewById(R.id.rl_mingshizaixian).performClick();
        assertEquals("对不起,该功能暂未上线!", ShadowToast.getTextOfLatestToast());
        ViewGroup pager = (ViewGroup) ((ViewGroup) a.findViewById(R.id.lunbo)).getChildAt(0);
        // The first banner slide opens news 201.
        pager.getChildAt(0).performClick();
        i = next(a);
        assertEquals(NewsDetailActivity.class.getName() + "201", i.getComponent().getClassName() + i.getStringExtra("sid"));

        // Playing the first course raises its server count from the 128 shown in the list to
        // "129".
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity play = Robolectric.buildActivity(PlayClassActivity.class, next(a)).setup().get();
        assertTrue(TestSupport.screen(play).contains("数学/"));
        TestSupport.waitFor(() -> "129".equals(server.find("courses", "sid", "6001").get("plays")));
    }

    @Test
    public void miniClassesOpenASectionThatFilters() throws Exception {
        // MiniClass is opened with an empty leftViewText extra.
        Activity a = Robolectric.buildActivity(MiniClass.class, new Intent().putExtra("leftViewText", "")).setup().get();
        final ListView list = a.findViewById(R.id.listview);
        // Loading is over once the adapter is set and the loading animation is gone.
        TestSupport.waitFor(() -> list.getAdapter() != null && a.findViewById(R.id.ll_anim).getVisibility() == View.GONE);
        List<String> seen = TestSupport.screen(a);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("微课堂", "公开课", "一年级语文：拼音入门", "育才中学附属", "…", "播放:36")));
        // Row 1 is built straight from the adapter, so it does not depend on layout.
        View web = list.getAdapter().getView(1, null, list);
        assertEquals("网络课程", ((TextView) web.findViewById(R.id.lv_item_tv_title)).getText().toString());
        AdapterView<?> grid = web.findViewById(R.id.lv_item_gv_imgs);
        // The row shows four course thumbnails, and the first one opens course 5005.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals("5005", next(a).getStringExtra("sid"));
        a.findViewById(R.id.et_search).performClick();
        Intent i = next(a);
        // Search opened from the section list carries flag "0".
        assertEquals(MiniClassSearch.class.getName() + "0", i.getComponent().getClassName() + i.getStringExtra("flag"));
        web.findViewById(R.id.ll_all).performClick();
        i = next(a);
        // The row's see-all link opens that section with flag 2 and its title.
        assertEquals("2网络课程", i.getStringExtra("flag") + i.getStringExtra("title"));

        Activity info = Robolectric.buildActivity(MiniClassInfo.class, i).setup().get();
        TestSupport.waitFor(() -> TestSupport.screen(info).contains("共6门相关课程"));
        View content = filter(info);
        // Category cell 3 and type cell 3 narrow the section's 6 courses down to 1.
        choose(content, R.id.lei_bie_homeGrid, 3);
        choose(content, R.id.lei_xin_homeGrid, 3);
        content.findViewById(R.id.bt_commit).performClick();
        TestSupport.waitFor(() -> TestSupport.screen(info).contains("共1门相关课程"));
        ListView rows = info.findViewById(R.id.listInfo);
        // Idling lets the filtered rows lay out before one is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals("5007", next(info).getStringExtra("sid"));
        info.findViewById(R.id.iv_publish).performClick();
        // The section's publish icon passes its flag on.
        assertEquals("2", next(info).getStringExtra("flag"));
        // a grade picked under 小学 goes with it when 初中 is chosen, which shows its grades from 全部
        content = filter(info);
        choose(content, R.id.lei_bie_homeGrid, 2);
        // Grade cell 6 is picked under the earlier category, which must still apply once category
        // 3 is chosen.
        choose(content, R.id.homeGrid, 6);
        choose(content, R.id.lei_bie_homeGrid, 3);
        content.findViewById(R.id.bt_commit).performClick();
        TestSupport.waitFor(() -> TestSupport.screen(info).contains("共3门相关课程"));

        // Row 0's see-all opens the section with 4 courses, where the category row is hidden.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_all).performClick();
        Activity publics = Robolectric.buildActivity(MiniClassInfo.class, next(a)).setup().get();
        TestSupport.waitFor(() -> TestSupport.screen(publics).contains("共4门相关课程"));
        content = filter(publics);
        assertEquals(View.GONE, content.findViewById(R.id.ll_leibie).getVisibility());
        choose(content, R.id.lei_xin_homeGrid, 3);
        content.findViewById(R.id.bt_commit).performClick();
        TestSupport.waitFor(() -> TestSupport.screen(publics).contains("共1门相关课程"));
        assertTrue(TestSupport.screen(publics).contains("英语启蒙：字母歌"));
    }

    @Test
    public void searchFindsByTitleOrNothingAndPlayCounts() throws Exception {
        Activity a = Robolectric.buildActivity(MiniClassSearch.class, new Intent().putExtra("flag", "0")).setup().get();
        // Search matches titles, and three courses contain the term.
        search(a, "数学");
        TestSupport.waitFor(() -> TestSupport.screen(a).contains("共3门相关课程"));
        ListView list = a.findViewById(R.id.classList);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity play = Robolectric.buildActivity(PlayClassActivity.class, next(a)).setup().get();
        List<String> seen = TestSupport.screen(play);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("趣味数学：认识图形", "数学/", "刘老师", "2017-03-09")));
        // Opening the course raises its stored play count to "22".
        TestSupport.waitFor(() -> "22".equals(server.find("miniclasses", "sid", "5002").get("plays")));
        ((JCVideoPlayerStandard) play.findViewById(R.id.jc_palyer)).backButton.performClick();
        assertTrue(play.isFinishing());

        // A title with no match shows a count of zero and no toast.
        search(a, "化学题");
        TestSupport.waitFor(() -> TestSupport.screen(a).contains("共0门相关课程"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerSlidesOpenTheirOwnNewsWhenAnEntryHasNoTitle() throws Exception {
        // Without a title news 201 is not a slide, so the first slide opens 202.
        server.find("news", "sid", "201").remove("title");
        TestSupport.login("parent1");
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        FrameHelperActivity.tabhost.setCurrentTab(1);
        ViewGroup pager = (ViewGroup) ((ViewGroup) a.findViewById(R.id.lunbo)).getChildAt(0);
        TestSupport.waitFor(() -> pager.getChildCount() > 0);
        // Drains the login screen that opening the tab started.
        next(a);
        pager.getChildAt(0).performClick();
        assertEquals("202", next(a).getStringExtra("sid"));
    }

    @Test
    public void failedMiniClassesAndSearchSaySoAndKeepTheScreen() throws Exception {
        Activity s = Robolectric.buildActivity(MiniClassSearch.class, new Intent().putExtra("flag", "0")).setup().get();
        StubServer.Route real = TestSupport.route(URLConsts.URL_SUB_SEARCHCLASS);
        // The search route answers with flag "0", which the screen must report as a toast.
        server.on(URLConsts.URL_SUB_SEARCHCLASS, r -> StubServer.result("flag", "0", "message", "查询失败"));
        try {
            search(s, "数学");
            TestSupport.waitForToast("获取数据失败");
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The real route is restored even if the wait fails.
            server.on(URLConsts.URL_SUB_SEARCHCLASS, real);
        }
        TestSupport.serverDown();
        Activity a = Robolectric.buildActivity(MiniClass.class, new Intent().putExtra("leftViewText", "")).setup().get();
        TestSupport.waitForToast("数据拉取失败");
        // On a failed load the loading animation is still hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ll_anim).getVisibility());
    }

    private static void search(Activity a, String title) {
        ((EditText) a.findViewById(R.id.et_search)).setText(title);
        a.findViewById(R.id.tv_search).performClick();
    }

    /** Opens the filter popup of a section list and returns its content. */
    private static View filter(Activity info) {
        info.findViewById(R.id.ll_selecter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is found as the application's latest PopupWindow, not through the activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void choose(View popup, int grid, int position) {
        // Each grid container wraps a view named xuanfuGridView that holds the cells.
        AdapterView<?> g = popup.findViewById(grid).findViewById(R.id.xuanfuGridView);
        g.performItemClick(g.getChildAt(position), position, position);
    }

    private static Intent next(Activity a) {
        Intent last = null;
        // Each call removes one queued intent; the last one is kept, and the result is null when
        // none was started.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }
}
