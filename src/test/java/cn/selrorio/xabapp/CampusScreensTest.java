/*
 * Tests the list screens opened from the home tab: attendance, alarms, vehicles, news and courses.
 * Each runs against the test server's tables. open builds a screen and waits until its list has an
 * adapter, and rows turns every adapter row into its visible texts. Identity checks on the adapter
 * tell when a reload has replaced it. home opens the splash screen for an account and waits for a
 * badge, which the tests then expect to clear once the screen is viewed. pull fakes the
 * pull-to-refresh drags, and one test holds a server route on a latch so two answers arrive in
 * reverse order.
 */
package cn.selrorio.xabapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import cn.selrorio.xabapp.activity.NewsDetailActivity;
import cn.selrorio.xabapp.activity.SplashActivity;
import cn.selrorio.xabapp.activity.newAdd.CheLiangInfo;
import cn.selrorio.xabapp.activity.newAdd.CheliangchuruActivity;
import cn.selrorio.xabapp.activity.newAdd.ListInfoActivity;
import cn.selrorio.xabapp.activity.newAdd.PlayClassActivity;
import cn.selrorio.xabapp.activity.newAdd.PoliceActivity;
import cn.selrorio.xabapp.activity.newAdd.ZnkqActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that the home tab opens: attendance, alarms, vehicles, news and course lists. */
@RunWith(RobolectricTestRunner.class)
public class CampusScreensTest {

    /**
     * Tables are edited through this handle; it is replaced when a test brings the server back up.
     */
    private StubServer server;
    /**
     * Splash screen kept open so a test can check that its badge disappears after the screen is
     * viewed.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    @Test
    public void attendanceListsTheChildrensRecordsAndClearsTheBadge() throws Exception {
        home("parent1", R.id.tv_kaoqin_number);
        Intent i = new Intent().putExtra("leftViewText", "");
        ZnkqActivity z = open(ZnkqActivity.class, i);
        List<List<String>> rows = rows(z);
        assertEquals(6, rows.size());
        // Six attendance rows; the first holds name, school and time in that order.
        assertEquals("[李小明, 阳光小学, 2026-06-12 07:45:10]", rows.get(0).toString());
        assertTrue(TestSupport.screen(z).contains("智能考勤"));
        TestSupport.waitFor(() -> home.findViewById(R.id.tv_kaoqin_number).getVisibility() == View.GONE);
        for (Map<String, Object> k : server.table("kaoqin")) {
            // Viewing marks every attendance record as seen by parent1.
            assertTrue(((List<?>) k.get("seen")).contains("parent1"));
        }
        // no records: the hint instead of the spinner
        server.table("kaoqin").clear();
        // The same intent is reused; with the table cleared, the empty hint replaces the loading
        // overlay.
        final ZnkqActivity empty = open(ZnkqActivity.class, i);
        TestSupport.waitFor(() -> empty.findViewById(R.id.tv_tishi).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.ll_anim).getVisibility());
    }

    @Test
    public void alarmsAreRaisedAndReleased() throws Exception {
        home("teacher1", R.id.tv_baojing_number);
        final PoliceActivity p = open(PoliceActivity.class, new Intent());
        assertEquals(3, rows(p).size());
        TestSupport.waitFor(() -> home.findViewById(R.id.tv_baojing_number).getVisibility() == View.GONE);
        p.findViewById(R.id.btn_now).performClick();
        assertEquals("您确定要报警吗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitForToast("报警成功");
        // Confirming raises a fourth alarm, B4, whose islift is 1 while it is active.
        TestSupport.waitFor(() -> adapter(p).getCount() == 4);
        Map<String, Object> raised = server.find("baojing", "sid", "B4");
        assertEquals("teacher1", raised.get("username"));
        assertEquals("1", raised.get("islift"));
        // only the own active alarm offers the release button
        View mine = null;
        // Exactly one of the four rows shows the release button: the loop rejects a second one,
        // and the click below would fail with none.
        for (int n = 0; n < 4; n++) {
            View row = adapter(p).getView(n, null, (ListView) p.findViewById(R.id.lv_list));
            if (row.findViewById(R.id.Alarm_release).getVisibility() == View.VISIBLE) {
                assertNull(mine);
                mine = row;
            }
        }
        mine.findViewById(R.id.Alarm_release).performClick();
        assertEquals("是否解除报警?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        final ListAdapter before = adapter(p);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Releasing reloads the list with a new adapter, so identity tells when it has arrived.
        TestSupport.waitFor(() -> adapter(p) != before);
        assertEquals("0", raised.get("islift"));
        boolean shown = false;
        for (List<String> row : rows(p)) {
            // After release, islift is 0 and one row shows the releaser's name with the server's
            // lift time.
            shown |= row.contains("王老师") && row.contains(raised.get("lifttime"));
        }
        assertTrue(shown);
        // an account under review may not raise one
        p.getSharedPreferences("share", 0).edit().putString("userState", "1").commit();
        p.findViewById(R.id.btn_now).performClick();
        assertEquals("正在审核中或未审核通过,不能报警!", ShadowToast.getTextOfLatestToast());
        assertEquals(4, server.table("baojing").size());
    }

    @Test
    public void vehiclesByTabAndOneCarsHistory() throws Exception {
        home("parent1", R.id.tv_cheliangchuru_number);
        final CheliangchuruActivity c = open(CheliangchuruActivity.class, new Intent());
        assertEquals(server.table("cheliang").size(), rows(c).size());
        TestSupport.waitFor(() -> home.findViewById(R.id.tv_cheliangchuru_number).getVisibility() == View.GONE);
        ListView list = (ListView) c.findViewById(R.id.lv_list);
        list.performItemClick(null, 0, 0);
        // On the all tab a row click starts nothing; only the tab lists below open a car's
        // history.
        assertNull(shadowOf(c).getNextStartedActivity());
        final ListAdapter all = adapter(c);
        c.findViewById(R.id.ll_yes).performClick();
        TestSupport.waitFor(() -> adapter(c) != all);
        List<List<String>> in = rows(c);
        // The in-school tab's first row holds plate, status, weekday and time; every row on that
        // tab shows the in-school status.
        assertEquals("[陕A12345, 在校, 星期五, 2026-06-12 08:02:00]", in.get(0).toString());
        for (List<String> row : in) {
            assertEquals("在校", row.get(1));
        }
        list.performItemClick(null, 0, 0);
        Intent car = shadowOf(c).getNextStartedActivity();
        // A row click on a filtered tab starts the history screen with that plate as car_number.
        assertEquals("陕A12345", car.getStringExtra("car_number"));
        final ListAdapter yes = adapter(c);
        c.findViewById(R.id.ll_no).performClick();
        TestSupport.waitFor(() -> adapter(c) != yes);
        for (List<String> row : rows(c)) {
            assertEquals("未在校", row.get(1));
        }
        CheLiangInfo info = open(CheLiangInfo.class, car);
        List<List<String>> history = rows(info);
        // The history holds three entries, each for the same plate, and the tab selector is hidden
        // on that screen.
        assertEquals(3, history.size());
        for (List<String> row : history) {
            assertEquals("陕A12345", row.get(0));
        }
        assertEquals(View.GONE, info.findViewById(R.id.ll_selector).getVisibility());
    }

    @Test
    public void aLateListOfATabLeftGivesWayToTheTabShown() throws Exception {
        TestSupport.login("parent1");
        final CheliangchuruActivity c = open(CheliangchuruActivity.class, new Intent());
        final CountDownLatch held = new CountDownLatch(1);
        final StubServer.Route real = TestSupport.route(URLConsts.URL_SUB_CHELIANGCHURU);
        // Only requests whose state parameter is 2 block on the latch; every other request passes
        // straight to the real route.
        server.on(URLConsts.URL_SUB_CHELIANGCHURU, r -> {
            if ("2".equals(r.p("state"))) {
                held.await();
            }
            return real.answer(r);
        });
        try {
            final ListAdapter all = adapter(c);
            // Both tabs are clicked back to back; the held answer comes after the other, and the
            // rows checked afterwards must still be those of the last tab clicked.
            c.findViewById(R.id.ll_no).performClick();
            c.findViewById(R.id.ll_yes).performClick();
            TestSupport.waitFor(() -> adapter(c) != all);
            held.countDown();
            // Once no OkHttp call is running, the late answer has been received; idling the main
            // looper delivers it before the rows are read.
            TestSupport.waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            for (List<String> row : rows(c)) {
                assertEquals("在校", row.get(1));
            }
        } finally {
            // Counting down again in finally means a failed assertion never leaves a server thread
            // blocked, and the real route is put back for the other tests.
            held.countDown();
            server.on(URLConsts.URL_SUB_CHELIANGCHURU, real);
        }
    }

    @Test
    public void failedOrEmptyLoadsEndTheSpinnerAndAFailedAlarmSaysSo() throws Exception {
        TestSupport.login("teacher1");
        PoliceActivity p = open(PoliceActivity.class, new Intent());
        // With the server down, confirming an alarm ends in the network toast, and the screens
        // below must still drop their loading overlay.
        TestSupport.serverDown();
        p.findViewById(R.id.btn_now).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitForToast("网络异常!");
        loaded(ZnkqActivity.class, new Intent());
        loaded(CheLiangInfo.class, new Intent().putExtra("car_number", "陕A12345"));
        // back up, but the token is gone (another flag) or the car has no entries
        server = TestSupport.server();
        loaded(PoliceActivity.class, new Intent());
        loaded(CheLiangInfo.class, new Intent().putExtra("car_number", "陕A00000"));
    }

    /** Opens a screen and waits until its loading overlay is gone. */
    private static void loaded(Class<? extends Activity> c, Intent i) throws Exception {
        final Activity a = Robolectric.buildActivity(c, i).setup().get();
        // ll_anim is the loading overlay; GONE means the load finished, failed or came back empty.
        TestSupport.waitFor(() -> a.findViewById(R.id.ll_anim).getVisibility() == View.GONE);
    }

    @Test
    public void newsListRefreshesAndLoadsMoreAndOpensTheDetail() throws Exception {
        Intent i = new Intent().putExtra("title", "公司新闻").putExtra("url", URLConsts.URL_SUB_GETNEWS + "?page=1&flag=company");
        final ListInfoActivity l = open(ListInfoActivity.class, i);
        assertEquals("公司新闻", ((TextView) l.findViewById(R.id.tv_title)).getText().toString());
        List<List<String>> rows = rows(l);
        assertEquals("[学安宝平安校园平台全面升级]", rows.get(0).toString());
        ListView list = (ListView) l.findViewById(R.id.list);
        // Position 1 opens the second row; its title goes as title and the list's own title as
        // title1.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(l).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(rows.get(1).get(0), detail.getStringExtra("title"));
        assertEquals("公司新闻", detail.getStringExtra("title1"));
        // pull down: the list is fetched again
        server.find("news", "sid", "101").put("title", "平台升级完成");
        final ListAdapter before = adapter(l);
        // A 200-pixel pull down shows the header with its success text, then the list is fetched
        // again.
        TextView header = pull(l, 200);
        assertEquals("刷新成功", header.getText().toString());
        TestSupport.waitFor(() -> adapter(l) != before);
        assertEquals("[平台升级完成]", rows(l).get(0).toString());
        // Advancing the main looper by one second runs delayed work before the next gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // pull up at the list's end: the footer tells the load finished
        ListView list2 = (ListView) l.findViewById(R.id.list);
        // Selecting the last row puts the list at its end, so a pull up loads more; the count
        // stays equal to the first load.
        list2.setSelection(list2.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView footer = pull(l, -200);
        assertEquals("加载成功", footer.getText().toString());
        assertEquals(rows.size(), rows(l).size());
    }

    @Test
    public void courseListOpensThePlayer() throws Exception {
        Intent i = new Intent().putExtra("title", "精品课程").putExtra("url", URLConsts.URL_SUB_GETCOURSES + "?page=1");
        ListInfoActivity l = open(ListInfoActivity.class, i);
        List<List<String>> rows = rows(l);
        assertEquals(10, rows.size());
        // Ten courses; the first row shows the play count of course 6001, and a click passes that
        // sid and the row's name.
        assertTrue(rows.get(0).contains("播放:" + server.find("courses", "sid", "6001").get("plays")));
        ((ListView) l.findViewById(R.id.list)).performItemClick(null, 0, 0);
        Intent play = shadowOf(l).getNextStartedActivity();
        assertEquals(PlayClassActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("6001", play.getStringExtra("sid"));
        assertEquals(rows.get(0).get(0), play.getStringExtra("name"));
    }

    private void home(String account, final int badge) throws Exception {
        TestSupport.login(account);
        home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> home.findViewById(badge).getVisibility() == View.VISIBLE);
        // The empty loop discards every intent the splash screen started, so later checks see only
        // new starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens that logging in started
        }
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) throws Exception {
        final T a = Robolectric.buildActivity(c, i).setup().get();
        // The adapter stays null until the screen's first load arrives.
        TestSupport.waitFor(() -> adapter(a) != null);
        return a;
    }

    private static ListAdapter adapter(Activity a) {
        View v = a.findViewById(R.id.lv_list);
        // Screens use either lv_list or list; instanceof is false when lv_list is absent, and then
        // the list id is used.
        ListView list = v instanceof ListView ? (ListView) v : (ListView) a.findViewById(R.id.list);
        return list.getAdapter();
    }

    /** The visible texts of every row that the list's adapter makes. */
    private static List<List<String>> rows(Activity a) {
        List<List<String>> out = new ArrayList<>();
        for (int n = 0; n < adapter(a).getCount(); n++) {
            // Each row is inflated fresh, with no convertView and no parent, then read by
            // TestSupport.texts.
            out.add(TestSupport.texts(adapter(a).getView(n, null, null)));
        }
        return out;
    }

    /** Drags the pull-to-refresh list by dy and lets go; returns the header (dy > 0) or footer that shows. */
    private static TextView pull(Activity a, int dy) {
        // Touches go to the list's parent, the pull layout that watches the drag.
        ViewGroup layout = (ViewGroup) a.findViewById(R.id.list).getParent();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // Moves go from y 300 in steps of dy/20 until the travel passes twice dy. For dy 200 that
        // is 41 moves from 300 to 700, with the release at 700; for -200 the moves run down to
        // -100.
        for (int y = 300; Math.abs(y - 300) <= Math.abs(2 * dy); y += dy / 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300 + 2 * dy, 0));
        // The header is the layout's child 1 and the footer its child 2.
        return (TextView) layout.getChildAt(dy > 0 ? 1 : 2);
    }
}
