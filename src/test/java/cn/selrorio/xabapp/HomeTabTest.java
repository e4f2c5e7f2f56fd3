/*
 * Robolectric tests drive the home tab that opens with SplashActivity, against the StubServer
 * fixture fetched in setUp; each test edits its tables before or after opening the screen to steer
 * what the tab shows. The home helper logs in when given an account, builds the activity into the
 * shared field a, and polls until the news list and banner pager have children, and optionally
 * until the tab's unread dot shows. It then drains the intents the start produced, so click
 * returns only what a tap starts. The reading helpers all look up views in a, so they must run
 * after home or after a is built directly.
 */
package cn.selrorio.xabapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import antelope.app.FrameHelperActivity;
import cn.selrorio.xabapp.activity.LoginActivity;
import cn.selrorio.xabapp.activity.NewsDetailActivity;
import cn.selrorio.xabapp.activity.SplashActivity;
import cn.selrorio.xabapp.activity.newAdd.CheliangchuruActivity;
import cn.selrorio.xabapp.activity.newAdd.ListInfoActivity;
import cn.selrorio.xabapp.activity.newAdd.PoliceActivity;
import cn.selrorio.xabapp.activity.newAdd.ZnkqActivity;
import cn.selrorio.xabapp.util.VolleyUtil;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (平安校园): counters, news blocks, banner, refresh, tiles and their gates, the silent update check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Tests change this fixture through find, table, reset and the outage helper, and the screens
     * read from it.
     */
    private StubServer server;
    /**
     * Screen under test, replaced on each home call or direct build; every view helper reads from
     * it.
     */
    private Activity a;

    @Before
    public void setUp() throws Exception {
        // Each test gets its fixture here before anything is logged in or built.
        server = TestSupport.server();
    }

    @Test
    public void tabShowsCountersHeadlineHotItemsAndBanner() throws Exception {
        // a student's new attendance records count for the dot, but only a parent (type 2) sees their badge
        server.find("users", "username", "teacher1").put("students", Arrays.asList("ST1"));
        // Passing true makes home also wait for the unread dot, so the counters have arrived
        // before the badges are read.
        home("teacher1", true);
        // badge yields the counter text only while it is visible; null means the counter is
        // hidden.
        assertEquals("2", badge(R.id.tv_baojing_number));
        assertEquals("2", badge(R.id.tv_cheliangchuru_number));
        assertNull(badge(R.id.tv_kaoqin_number));
        assertEquals(View.VISIBLE, dot());
        assertEquals("学安宝平安校园平台全面升级", text(R.id.tv_07));
        assertEquals(Arrays.asList("暑期校园安全十项提醒", "一键报警功能使用指南", "智能考勤让家长更安心"),
                Arrays.asList(text(R.id.tv_01), text(R.id.tv_03), text(R.id.tv_05)));
        // The list holds only the two items left after the headline and the three hot slots.
        assertEquals(2, ((ListView) a.findViewById(R.id.list1)).getCount());
        List<String> shown = TestSupport.screen(a);
        assertTrue(shown.containsAll(Arrays.asList("车辆出入管理上线", "六一儿童节校园开放日回顾")));
        // The headline is the first text on the screen, above the counters' blocks.
        assertEquals("学安宝平安校园平台全面升级", shown.get(0));
    }

    @Test
    public void parentSeesTheAttendanceBadgeAndItsTiles() throws Exception {
        home("parent1", true);
        assertEquals("3", badge(R.id.tv_kaoqin_number));
        assertEquals("3", badge(R.id.tv_cheliangchuru_number));
        assertNull(badge(R.id.tv_baojing_number));
        Intent i = click(R.id.rl_znkq);
        assertEquals(ZnkqActivity.class.getName(), i.getComponent().getClassName());
        // The attendance screen is opened with an empty leftViewText extra.
        assertEquals("", i.getStringExtra("leftViewText"));
        // For a parent the alarm tile starts nothing and shows the permission dialog instead.
        assertNull(click(R.id.rl_police));
        assertEquals("抱歉:你无此权限!", dialog().getMessage().toString());
    }

    @Test
    public void pullToRefreshReloadsCountersAndNews() throws Exception {
        home("teacher1", true);
        // A vehicle record added after the first load raises the vehicle counter from 2 to 3, and
        // renaming news 101 changes the headline; both show only after a reload.
        server.table("cheliang").add(StubServer.obj("sid", "V99", "car_number", "陕A00001", "enterorexit", "入",
                "pushtime", "2026-06-13 08:00:00", "schoolsid", "S1", "seen", Arrays.asList()));
        Map<String, Object> top = server.find("news", "sid", "101");
        top.put("title", "平台升级完成");
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_layout1);
        // A synthetic gesture: down at y 100, moves in steps of 10 up to y 500, then up; the 400
        // px pull puts the layout into its refreshing state.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 110; y <= 500; y += 10) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
        assertTrue(swipe.isRefreshing());
        // the spinner's animation needs drawn frames: the listener it would call is the page's
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The listener sits in a private field of the support library, so this read breaks if that
        // field is renamed.
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        // Both changes must appear, which proves the refresh reloads the counters and the news.
        TestSupport.waitFor(() -> "3".equals(badge(R.id.tv_cheliangchuru_number)) && "平台升级完成".equals(text(R.id.tv_07)));
        // The spinner must stop once the reload is done.
        TestSupport.waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void tilesAskForLoginWhenNobodyIsLoggedIn() throws Exception {
        // With nobody logged in there are no counters, so home is told not to wait for the dot.
        home(null, false);
        // Every one of the six tiles starts nothing and shows the login prompt.
        for (int id : new int[] {R.id.rl_live, R.id.rl_znkq, R.id.rl_police, R.id.rl_news, R.id.rl_clcr, R.id.rl_oneCard}) {
            assertNull(click(id));
            assertEquals("请先登录后,再使用该功能!", dialog().getMessage().toString());
        }
        // Confirming the last prompt leads to the login screen; idling the looper lets the click's
        // posted work run first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The hot section is open without login, and it lists all news from page 1.
        Intent hot = click(R.id.ll_hot);
        assertEquals("热门推荐", hot.getStringExtra("title"));
        assertEquals(URLConsts.URL_SUB_GETNEWS + "?page=1&flag=all", hot.getStringExtra("url"));
    }

    @Test
    public void teacherTilesAndNewsDetails() throws Exception {
        // A teacher may use the alarm, vehicle and news tiles but not attendance, which is gated
        // the other way from a parent.
        home("teacher1", false);
        assertNull(click(R.id.rl_znkq));
        assertEquals("抱歉:你无此权限!", dialog().getMessage().toString());
        assertEquals(PoliceActivity.class.getName(), click(R.id.rl_police).getComponent().getClassName());
        assertEquals(CheliangchuruActivity.class.getName(), click(R.id.rl_clcr).getComponent().getClassName());
        Intent news = click(R.id.rl_news);
        assertEquals(ListInfoActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("公司新闻", news.getStringExtra("title"));
        assertEquals(URLConsts.URL_SUB_GETNEWS + "?page=1&flag=company", news.getStringExtra("url"));
        // The one-card tile starts nothing and only shows a not-yet-available toast.
        assertNull(click(R.id.rl_oneCard));
        assertEquals("对不起,该功能暂未上线!", ShadowToast.getTextOfLatestToast());
        // headline, the three hot slots, the list below them and the banner's first slide
        assertEquals("学安宝平安校园平台全面升级", click(R.id.rl_news1).getStringExtra("title"));
        assertEquals("暑期校园安全十项提醒", click(R.id.fl01).getStringExtra("title"));
        assertEquals("一键报警功能使用指南", click(R.id.rl02).getStringExtra("title"));
        assertEquals("智能考勤让家长更安心", click(R.id.rl03).getStringExtra("title"));
        ListView list = (ListView) a.findViewById(R.id.list1);
        // The click carries no view, and only position 1 is used to pick the second list item.
        list.performItemClick(null, 1, 1);
        assertEquals("六一儿童节校园开放日回顾", shadowOf(a).getNextStartedActivity().getStringExtra("title"));
        // The pager's first child is the banner's first slide.
        pager().getChildAt(0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is built from the intent the slide started, to check what it renders
        // for that news.
        Activity d = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
        assertTrue(TestSupport.screen(d).containsAll(Arrays.asList("公司新闻", "学安宝平安校园平台全面升级", "学安宝", "2026-06-12 09:00:00")));
        // The body goes into the WebView through loadDataWithBaseURL, so it is checked there and
        // not among the screen's texts.
        assertTrue(shadowOf((WebView) d.findViewById(R.id.tv_notice_content)).getLastLoadDataWithBaseURL().data.contains("平台完成升级"));
    }

    @Test
    public void usersUnderReviewGetTheReviewToast() throws Exception {
        // userstate "1" puts the teacher's account under review, so gated tiles show a toast
        // rather than opening.
        server.find("users", "username", "teacher1").put("userstate", "1");
        home("teacher1", false);
        assertNull(click(R.id.rl_police));
        assertEquals("您的信息正在审核中或未审核通过!", ShadowToast.getTextOfLatestToast());
        // newuser is refused with the same review toast on the attendance tile.
        home("newuser", false);
        assertNull(click(R.id.rl_znkq));
        assertEquals("您的信息正在审核中或未审核通过!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void silentUpdateCheckAsksOnlyWhenANewerVersionExists() throws Exception {
        // A one-element array, so the lambda can flip a flag that the waits read.
        final boolean[] done = {false};
        // The listener fires whenever any Volley request finishes.
        VolleyUtil.doGetInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .addRequestFinishedListener(r -> done[0] = true);
        // Only version 1.0 rows remain, so the silent check finds nothing newer and must not open
        // a dialog.
        server.table("versions").removeIf(v -> !"1.0".equals(v.get("version")));
        home(null, false);
        // Some request has finished before the absence of a dialog is asserted.
        TestSupport.waitFor(() -> done[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // After reset the versions table has a newer entry again, and the check must ask to
        // upgrade.
        server.reset();
        done[0] = false;
        home(null, false);
        TestSupport.waitFor(() -> done[0]);
        assertEquals("有新版本，您确认要升级吗？", dialog().getMessage().toString());
    }

    @Test
    public void fewRecommendedItemsOrNoNewsOpenNothingInTheEmptySlots() throws Exception {
        // With these four items no longer recommended, only the first hot slot gets an item and
        // the list below gets none.
        for (String sid : new String[] {"103", "104", "105", "106"}) {
            server.find("news", "sid", sid).put("recommend", "0");
        }
        // Built directly because home waits for list rows, and here the list stays empty.
        a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> "暑期校园安全十项提醒".equals(text(R.id.tv_01)));
        assertEquals(0, ((ListView) a.findViewById(R.id.list1)).getCount());
        // The empty second slot starts nothing, while the filled first slot still opens its news.
        assertNull(click(R.id.rl02));
        assertEquals("暑期校园安全十项提醒", click(R.id.fl01).getStringExtra("title"));
        // no news at all: neither the headline nor a slot opens anything
        TestSupport.serverDown();
        a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the server down the tab shows the network-error toast and has no news at all.
        TestSupport.waitForToast("网络异常");
        for (int id : new int[] {R.id.rl_news1, R.id.fl01, R.id.rl02, R.id.rl03}) {
            assertNull(click(id));
        }
    }

    /** Opens the tab screen (after logging in, if an account is given) and waits for the news, the banner and, if asked, the counters. */
    private void home(String account, final boolean counters) throws Exception {
        if (account != null) {
            TestSupport.login(account);
        }
        a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The news list and the banner pager must have children; the dot is checked only when
        // counters is true.
        TestSupport.waitFor(() -> ((ListView) a.findViewById(R.id.list1)).getChildCount() > 0 && pager().getChildCount() > 0
                && (!counters || dot() == View.VISIBLE));
        // getNextStartedActivity removes each intent it returns, so the empty loop clears the
        // queue.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // the screens that logging in started
        }
    }

    private ViewGroup pager() {
        // The banner's first child is taken to be its pager of slides.
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.banner)).getChildAt(0);
    }

    private Intent click(int id) {
        a.findViewById(id).performClick();
        // Null when the tap started no activity, which tests use to detect a refused tile.
        return shadowOf(a).getNextStartedActivity();
    }

    private String badge(int id) {
        TextView v = (TextView) a.findViewById(id);
        // Null stands for a hidden counter, so tests can tell hidden from any count.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int dot() {
        // The unread dot sits in the first tab's indicator and is reached through
        // FrameHelperActivity's static tab host.
        return FrameHelperActivity.tabhost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.unread_address_number).getVisibility();
    }

    private static ShadowAlertDialog dialog() {
        // Reads the latest alert dialog so tests can check its message.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }
}
