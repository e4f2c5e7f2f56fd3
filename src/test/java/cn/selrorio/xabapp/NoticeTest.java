/*
 * Covers notice screens against the StubServer. NotificationActivity is shown for each notice
 * type, chosen by the "nnoticeitemid" extra, along with its per-row red dots and the GlobalVar
 * unread count. The file also covers the notice list, detail pages fed by intent extras, the
 * HomeImageView carousel and GetUserNick lookups. Lists fill in the background, so loaded waits
 * for the expected row count and for rows to be laid out before any child is read. Detail
 * activities are built from the intent that a list click started, and the carousel is timed by
 * advancing the main looper's clock in 3000 ms steps.
 */
package cn.selrorio.xabapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import NewModule.GetUserNick;
import cn.selrorio.xabapp.activity.*;
import cn.selrorio.xabapp.lunbo.data.ImageViewBean;
import cn.selrorio.xabapp.lunbo.view.HomeImageView;
import cn.selrorio.xabapp.lunbo.view.MyViewPageToch;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices by type with their read markers, the notice list, the headline detail, the carousel and nicknames. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    private static ListView loaded(Activity a, int listId, final int rows) throws Exception {
        ListView lv = (ListView) a.findViewById(listId);
        // The adapter must hold exactly the expected number of rows and at least one row must be
        // laid out, since dot and getChildAt read child views.
        TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows && lv.getChildCount() > 0);
        return lv;
    }

    private static Activity notices(int itemId) {
        // The id of the menu item that would open the screen selects which notice type it loads.
        return Robolectric.buildActivity(NotificationActivity.class, new Intent().putExtra("nnoticeitemid", itemId)).setup().get();
    }

    private static int dot(ListView lv, int row) {
        // Returns the visibility of the red dot in a laid-out row, so the row must be on screen.
        return lv.getChildAt(row).findViewById(R.id.noticeRedPoint).getVisibility();
    }

    @Test
    public void noticesOfATypeShowRedDotsUntilOpened() throws Exception {
        TestSupport.login("parent1");
        // the first load of the type marks everything read
        ListView lv = loaded(notices(R.id.noticeItem), R.id.notificationListView, 2);
        assertEquals(View.GONE, dot(lv, 0));
        // The new message goes in at index 0, so it becomes the first row on the next load.
        server.table("messages").add(0, StubServer.obj("sid", "M9", "noticetype", "0", "title", "运动会", "creator", "阳光小学",
                "createtime", "2026-06-13 08:00:00", "content", "<p>周五开运动会</p>"));
        Activity a = notices(R.id.noticeItem);
        lv = loaded(a, R.id.notificationListView, 3);
        // Only the new row carries a dot, and the unread count for this type matches it at 1.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(dot(lv, 0), dot(lv, 1)));
        assertEquals(1, GlobalVar.getUnreadCount(NotificationActivity.UNREAD_INFO_KEY));
        assertTrue(TestSupport.texts(lv.getChildAt(0)).containsAll(Arrays.asList("运动会", "2026-06-13 08:00:00")));

        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        Activity d = Robolectric.buildActivity(NotificationDetailActivity.class, detail).setup().get();
        assertTrue(TestSupport.screen(d).containsAll(Arrays.asList("查看通知", "通知", "运动会", "阳光小学", "2026-06-13 08:00:00")));
        WebView content = (WebView) d.findViewById(R.id.tv_notice_content);
        assertEquals("<p>周五开运动会</p>", shadowOf(content).getLastLoadDataWithBaseURL().data);
        // Returning from the detail makes the list reload, and the opened row no longer shows a
        // dot.
        shadowOf(a).receiveResult(detail, Activity.RESULT_CANCELED, null);
        // Copied into a new local because the lambda below needs a variable that is not
        // reassigned.
        ListView list = lv;
        TestSupport.waitFor(() -> list.getChildCount() > 0 && dot(list, 0) == View.GONE);

        // cards: the parent's own and the school-wide ones, all taken as read
        lv = loaded(notices(R.id.cardnoticeItem), R.id.notificationListView, 2);
        assertEquals("一卡通进校", ((TextView) lv.getChildAt(0).findViewById(R.id.noticeTitle)).getText().toString());
        // Card notices leave no unread count behind.
        assertEquals(0, GlobalVar.getUnreadCount(NotificationActivity.UNREAD_INFO_KEY_CARD));
    }

    @Test
    public void publishButtonOpensTheEditorExceptForUsersWithoutType() throws Exception {
        TestSupport.login("newuser");
        // A user without a type gets the publish button hidden, but it still takes up space.
        assertEquals(View.INVISIBLE, notices(R.id.noticeItem).findViewById(R.id.publichomework).getVisibility());
        TestSupport.login("teacher1");
        Activity a = notices(R.id.alertnoticeItem);
        // The alert type has one row for the teacher; the click below is made once it has loaded.
        loaded(a, R.id.notificationListView, 1);
        a.findViewById(R.id.publichomework).performClick();
        assertEquals(HomeworkActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticeListOpensTheDetailWithItsClasses() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = "/tmp"; // Fresco's SoLoader needs a directory
        TestSupport.login("parent1");
        Activity a = Robolectric.buildActivity(NewsAndNoticeActivity.class).setup().get();
        ListView lv = loaded(a, R.id.noticeListView, 3);
        assertTrue(TestSupport.screen(a).containsAll(Arrays.asList("关于做好夏季防溺水安全教育的通知", "校园开放日", "春游安排",
                "各位家长：夏季来临，请加强对孩子的防溺水安全教...", "下周三春游，请穿运动鞋。")));
        // The refresh indicator is hidden once the list has loaded.
        assertEquals(View.GONE, a.findViewById(R.id.iphonetitlerefreshimage).getVisibility());

        // Index 2 is the third notice; the position is passed as both position and id.
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        Activity d = Robolectric.buildActivity(PublicHistoryDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // When opened from this list, the same detail activity shows a different header than when
        // opened from publish history.
        assertTrue(TestSupport.screen(d).containsAll(Arrays.asList("通知公告", "春游安排", "王老师", "2026-06-09 17:00:00", "一年级1班,一年级2班")));
    }

    @Test
    public void headlineDetailShowsItsExtras() throws Exception {
        Activity d = Robolectric.buildActivity(HeadNewsDetailActivity.class, new Intent().putExtra("title", "校长寄语")
                .putExtra("creator", "阳光小学").putExtra("content", "<p>新学期</p><img src='a.png'>").putExtra("createtime", "2026-06-01"))
                .setup().get();
        assertTrue(TestSupport.screen(d).containsAll(Arrays.asList("新闻", "校长寄语", "阳光小学", "2026-06-01")));
        String html = page(d);
        // The page keeps the text but gives the image a width in dp, so only its start and end are
        // fixed.
        assertTrue(html, html.startsWith("<p>新学期</p><img width=") && html.endsWith("dp src='a.png'>"));
    }

    private static String page(Activity d) {
        return shadowOf((WebView) d.findViewById(R.id.tv_notice_content)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void detailPagesKeepPercentAndHashAsTheyAre() throws Exception {
        // Both % and # would be changed by URL-style handling, so each detail page must pass them
        // through as written.
        String c = "<p>及格率 95% #2班</p>";
        // Notification and publish-history details take a JSON record, while the other two take
        // the content on its own.
        String json = "{\"title\":\"成绩\",\"creator\":\"王老师\",\"createtime\":\"2026-06-01\",\"content\":\"" + c + "\"}";
        assertEquals(c, page(Robolectric.buildActivity(HeadNewsDetailActivity.class, new Intent().putExtra("content", c)).setup().get()));
        assertEquals(c, page(Robolectric.buildActivity(NotificationDetailActivity.class, new Intent().putExtra("notificationdata", json)).setup().get()));
        // These two pages add markup around the content, so only containment or the ending is
        // checked.
        assertTrue(page(Robolectric.buildActivity(PublicHistoryDetailActivity.class, new Intent().putExtra("noticedata", json)).setup().get()).contains(c));
        assertTrue(page(Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("content", c)).setup().get()).endsWith(c));
    }

    @Test
    public void noticeListStopsItsBusyStateWhenTheServerIsDown() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = "/tmp"; // Fresco's SoLoader needs a directory
        TestSupport.login("parent1");
        TestSupport.serverDown();
        Activity a = Robolectric.buildActivity(NewsAndNoticeActivity.class).setup().get();
        // With the server down, the list must still hide its refresh indicator after the failure.
        TestSupport.waitFor(() -> a.findViewById(R.id.iphonetitlerefreshimage).getVisibility() == View.GONE);
    }

    @Test
    public void carouselAdvancesByItselfAndReportsTaps() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        HomeImageView carousel = new HomeImageView(a);
        List<Integer> taps = new ArrayList<>();
        carousel.setOnItemClickListener(taps::add);
        List<ImageViewBean> slides = new ArrayList<>();
        for (String t : new String[]{"开学典礼", "运动会", "家长会"}) {
            ImageViewBean b = new ImageViewBean();
            b.title = t;
            b.drawable = new ColorDrawable(0xFF3366CC);
            slides.add(b);
        }
        a.setContentView(carousel);
        carousel.setListImageViewBean(slides);
        // Runs the layout and setup work posted to the main looper before the first slide is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) carousel.findViewById(R.id.lunbo_title);
        assertEquals("开学典礼", title.getText().toString());
        // One indicator child is made per slide.
        assertEquals(3, ((android.view.ViewGroup) carousel.findViewById(R.id.luno_ll)).getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        MyViewPageToch pager = (MyViewPageToch) carousel.findViewById(R.id.viewImage);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("运动会", title.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Two more 3000 ms steps go from slide 1 to 2 and then wrap back to 0.
        assertEquals(0, pager.getCurrentItem());

        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // A move of 5 px across and 2 px down still counts as a tap on slide 0.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 105, 52, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 105, 52, 0));
        assertEquals(Arrays.asList(0), taps);
    }

    @Test
    public void carouselTakesATapWithoutMovesAndRestsWhileDetached() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        HomeImageView carousel = new HomeImageView(a);
        List<Integer> taps = new ArrayList<>();
        carousel.setOnItemClickListener(taps::add);
        List<ImageViewBean> slides = new ArrayList<>();
        for (int n = 0; n < 3; n++) {
            ImageViewBean b = new ImageViewBean();
            b.title = "第" + n + "张";
            b.drawable = new ColorDrawable(0xFF3366CC);
            slides.add(b);
        }
        // Here the slides are set before the view is attached, which is the reverse of the
        // previous test.
        carousel.setListImageViewBean(slides);
        a.setContentView(carousel);
        shadowOf(Looper.getMainLooper()).idle();
        MyViewPageToch pager = (MyViewPageToch) carousel.findViewById(R.id.viewImage);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Press and release at the same point count as a tap.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 50, 0));
        assertEquals(Arrays.asList(0), taps);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, pager.getCurrentItem());
        ((android.view.ViewGroup) carousel.getParent()).removeView(carousel);
        // While detached, 6000 ms pass without any advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(1, pager.getCurrentItem());
        a.setContentView(carousel);
        // Once re-attached, advancing resumes from slide 1 and moves on to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void nicknamesAreResolvedWithTheIdForUnknownUsers() throws Exception {
        // A LinkedHashMap keeps insertion order, so the names come back in the same order as the
        // ids.
        Map<String, String> ids = new LinkedHashMap<>();
        ids.put("teacher1", "");
        ids.put("ghost", "");
        ids.put("parent1", "");
        final List<String> nicks = new ArrayList<>();
        GetUserNick.getUserNicks(ids, nicks::addAll);
        TestSupport.waitFor(() -> !nicks.isEmpty());
        // An unknown user gets its id back in place of a name.
        assertEquals(Arrays.asList("王老师", "ghost", "李家长"), nicks);
    }

    @Test
    public void twoNicknameLookupsAtOnceEachGetTheirOwnNames() throws Exception {
        final List<String> first = new ArrayList<>();
        final List<String> second = new ArrayList<>();
        // Both lookups are started before either completes, and each callback must receive only
        // its own name.
        GetUserNick.getUserNicks(java.util.Collections.singletonMap("teacher1", ""), first::addAll);
        GetUserNick.getUserNicks(java.util.Collections.singletonMap("parent1", ""), second::addAll);
        TestSupport.waitFor(() -> !first.isEmpty() && !second.isEmpty());
        assertEquals(Arrays.asList("王老师"), first);
        assertEquals(Arrays.asList("李家长"), second);
    }
}
