/*
 * Tests the camera list screen (DeviceActivity) against the test server: its gates for profile,
 * order and review, and how it groups cameras with online counts. It also covers how a tapped
 * camera opens the player, and the LAN search and manual connection screens. Static helpers here
 * are shared with CameraPlayTest. open logs in, goes through the home tab to the list, keeps the
 * list's controller in the static device field and retries a failed SDK start. close destroys that
 * controller. tap clicks a camera row by name, and last reads the intent an activity started most
 * recently. setUp keeps the server handle so tests can edit its tables before opening a screen.
 */
package cn.selrorio.xabapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.os.Environment;
import android.os.Looper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import antelope.app.FrameHelperActivity;
import cn.selrorio.xabapp.activity.SplashActivity;
import cn.selrorio.xabapp.activity.UserInfoActivity;
import cn.selrorio.xabapp.activity.newAdd.SafeCampusPage;
import cn.selrorio.xabapp.activity.newAdd.NewAddNewOrderActivity;
import dorlarex.demo.DeviceActivity;
import dorlarex.demo.LanSearchDemo;
import dorlarex.demo.OpenVideoDemo;
import dorlarex.demo.PlayActivity;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera list (DeviceActivity) with its gates, opening a camera, and the LAN search and manual connection screens. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * Handle to the server's tables; tests change rows through find and table before opening the
     * screen that reads them.
     */
    private StubServer server;
    /**
     * Static so that close(), called from this class and from CameraPlayTest, can reach the list
     * either one opened; it is null when no list is open.
     */
    static ActivityController<DeviceActivity> device;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        close();
    }

    static void close() {
        if (device != null) {
            // Pause, stop, destroy in that order runs the lifecycle callbacks a real exit would.
            // Nulling the field makes a second close() do nothing.
            device.pause().stop().destroy();
            device = null;
        }
    }

    /** Logs in, taps 视频云 on the home tab and waits for the list (or the toast), retrying a failed SDK start as a user would. */
    static DeviceActivity open(String account, final String toast) throws Exception {
        // Any earlier list is destroyed first, so at most one list is alive at a time.
        close();
        TestSupport.login(account);
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The home tab must be current for its rl_live row to start the camera list.
        FrameHelperActivity.tabhost.setCurrentTab(0);
        s.findViewById(R.id.rl_live).performClick();
        // The list is built from the intent the splash screen started last; last() also discards
        // the other screens that logging in started.
        device = Robolectric.buildActivity(DeviceActivity.class, last(s)).setup();
        final View list = device.get().findViewById(R.id.expdevicelistview);
        final View retry = device.get().findViewById(R.id.button1);
        // Two rounds. Each waits until the retry button shows, or until the list shows (no toast
        // given) or the given toast has appeared. A visible retry button is then clicked, so a
        // first failed start gets one more try.
        for (int i = 0; i < 2; i++) {
            TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE
                    || (toast == null ? list.getVisibility() == View.VISIBLE : ShadowToast.showedToast(toast)));
            if (retry.getVisibility() == View.VISIBLE) {
                retry.performClick();
            }
        }
        return device.get();
    }

    /** What the app started last; forgets the rest. */
    static Intent last(Activity a) {
        // The first call takes the most recently started intent. The empty loop consumes the older
        // ones, so later checks see only new starts. If nothing was started, the result is null.
        Intent next = shadowOf(a).getNextStartedActivity();
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
        return next;
    }

    /** Texts of the rows the list shows: per school its header, then its cameras. */
    private static List<String> rows(DeviceActivity d) {
        ExpandableListView list = d.findViewById(R.id.expdevicelistview);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // Group views are asked for in the expanded state, and each group's texts come before
            // its children's. That gives a header name and an online count such as 3/4, then per
            // camera its name and status.
            out.addAll(TestSupport.texts(a.getGroupView(g, true, null, list)));
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                out.addAll(TestSupport.texts(a.getChildView(g, c, false, null, list)));
            }
        }
        return out;
    }

    /** Taps the camera row with this name and returns what it started, if anything. */
    static Intent tap(final DeviceActivity d, String name, boolean starts) throws Exception {
        ExpandableListView list = d.findViewById(R.id.expdevicelistview);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                // Child items are maps whose name entry is the camera name. Every matching row is
                // clicked, and the packed child position is converted to the ListView's flat
                // position first.
                if (name.equals(((Map<?, ?>) a.getChild(g, c)).get("name"))) {
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                }
            }
        }
        // One-element array, so the lambda can store the intent it polls.
        final Intent[] started = new Intent[1];
        // With starts set to false, nothing is awaited and null is returned, for rows that are
        // expected to start no screen.
        if (starts) {
            TestSupport.waitFor(() -> (started[0] = shadowOf(d).getNextStartedActivity()) != null);
        }
        return started[0];
    }

    @Test
    public void listGroupsTheCamerasOfTheParentsSchoolsWithOnlineCounts() throws Exception {
        // With this order's state set to 1, parent1 gets the list; gatesOfferTheProfileOrTheOrder
        // opens parent1 without this change and gets the order prompt instead.
        server.find("orders", "sid", "10002").put("state", "1");
        server.find("cameras", "sid", "202").remove("videosource"); // sent as null: the list still loads
        DeviceActivity d = open("parent1", null);
        // Each header count is online over total: the first school has three of four cameras in
        // the first status, the second has one of two.
        assertEquals(Arrays.asList("阳光小学", "3/4", "阳光小学一年级1班", "正在监控", "阳光小学一年级2班", "正在监控",
                "阳光小学大门口", "正在监控", "阳光小学操场", "停止监控", "育才中学", "1/2", "育才中学初一1班", "正在监控",
                "育才中学食堂", "停止监控"), rows(d));
    }

    /** With no network, or with no camera in the video account's device tree, the loading dialog goes; a poll left running ends with the screen. */
    @Test
    public void aLoadThatCannotFinishTakesTheLoadingDialogDown() throws Exception {
        // Opening and closing once gets the SDK started before the network is taken away.
        open("teacher1", null);
        close();
        TestSupport.serverDown();
        // Built with no intent, straight onto the list, so the load runs against the downed
        // server.
        device = Robolectric.buildActivity(DeviceActivity.class).setup();
        TestSupport.waitForToast("网络异常!");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        close();

        server = TestSupport.server();
        // With the cameras table empty, the SDK's device tree has no camera once it reconnects
        // below.
        server.table("cameras").clear();
        try {
            DeviceActivity.jni_connectServer(null); // the SDK reads its device tree when it connects
            device = Robolectric.buildActivity(DeviceActivity.class).setup();
            // Waits for the static init state on SafeCampusPage to reach 0 and the loading dialog
            // to be dismissed.
            TestSupport.waitFor(() -> SafeCampusPage.huamaiinitstate == 0 && !ShadowDialog.getLatestDialog().isShowing());
            close();
            // After the screen is destroyed, the sleep and the looper idle let a poll still
            // running deliver its posted work; the test fails if that work throws.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
        } finally { // the seed cameras and the SDK's tree back for the other tests
            // Restores the server tables, reconnects the SDK and sets the init state back to 2,
            // which the other tests' runs depend on.
            TestSupport.server();
            DeviceActivity.jni_connectServer(null);
            SafeCampusPage.huamaiinitstate = 2;
        }
    }

    @Test
    public void gatesOfferTheProfileOrTheOrder() throws Exception {
        TestSupport.login("parent1");
        device = Robolectric.buildActivity(DeviceActivity.class).setup();
        // Even without open(), the order button on a fresh list starts the order screen.
        device.get().findViewById(R.id.addorder).performClick();
        assertEquals(NewAddNewOrderActivity.class.getName(), last(device.get()).getComponent().getClassName());

        // newuser gets the profile prompt; the profile layout shows and its button starts
        // UserInfoActivity.
        DeviceActivity d = open("newuser", "您尚未完善用户信息，请先完善用户信息");
        assertEquals(View.VISIBLE, d.findViewById(R.id.completeselfinfolayout).getVisibility());
        d.findViewById(R.id.completeselfinfo).performClick();
        assertEquals(UserInfoActivity.class.getName(), last(d).getComponent().getClassName());

        // parent1 without an active order gets the order prompt and a hidden list; the order
        // intent carries the list title as its leftViewText extra.
        d = open("parent1", "您尚未开通实时视频服务，请先订购");
        assertEquals(View.INVISIBLE, d.findViewById(R.id.expdevicelistview).getVisibility());
        d.findViewById(R.id.addorder).performClick();
        Intent order = last(d);
        assertEquals(NewAddNewOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("监控", order.getStringExtra("leftViewText"));

        // userstate 1 puts parent1 under review: the review text shows, the profile layout is
        // gone, and the order button starts nothing but repeats the review toast.
        server.find("users", "username", "parent1").put("userstate", "1");
        d = open("parent1", "您的信息还在审核中，审核通过后才能查看监控");
        assertEquals(View.VISIBLE, d.findViewById(R.id.textView5).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.completeselfinfolayout).getVisibility());
        // Clearing toasts first makes the later check prove the toast came from this click.
        ShadowToast.reset();
        d.findViewById(R.id.addorder).performClick();
        assertNull(last(d));
        assertEquals("您的信息还在审核中，审核通过后才能查看监控", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void camerasPlayThroughTheStrategyOfTheirVideoSource() throws Exception {
        DeviceActivity d = open("teacher1", null);
        assertEquals("阳光小学", rows(d).get(0));
        assertEquals("3/4", rows(d).get(1));
        // teacher1 sees only its own school, so the second school's header is absent.
        assertFalse(rows(d).contains("育才中学"));

        // A camera in the stopped status starts nothing and only shows a toast.
        assertNull(tap(d, "阳光小学操场", false));
        TestSupport.waitForToast("设备停止监控中！");

        Intent hk = tap(d, "阳光小学大门口", true);
        assertEquals("hkstrategy", hk.getStringExtra("strategykey"));
        assertEquals("103", hk.getStringExtra("nodeId"));
        // Tapping records a viewing row under the intent's sid, with teacher1 as its user.
        assertEquals("teacher1", server.find("viewings", "sid", hk.getStringExtra("sid")).get("username"));
        ActivityController<PlayActivity> p = Robolectric.buildActivity(PlayActivity.class, hk).setup();
        TestSupport.waitForToast("播放成功！");
        assertEquals(View.VISIBLE, p.get().findViewById(R.id.surfaceView).getVisibility());
        assertTrue(TestSupport.screen(p.get()).contains("阳光小学大门口"));
        p.get().findViewById(R.id.id_btn_capture).performClick();
        String shot = ShadowToast.getTextOfLatestToast();
        assertTrue(shot, shot.startsWith("拍照成功，图片存放在") && new File(shot.substring(10)).length() > 0);
        // The wait passes once the viewing's nettype is no longer the empty string after the
        // player is paused and stopped.
        p.pause().stop();
        final Map<String, Object> viewing = server.find("viewings", "sid", hk.getStringExtra("sid"));
        TestSupport.waitFor(() -> !"".equals(viewing.get("nettype")));

        Intent hm = tap(d, "阳光小学一年级1班", true);
        assertEquals("hmstrategy", hm.getStringExtra("strategykey"));
        final PlayActivity play = Robolectric.buildActivity(PlayActivity.class, hm).setup().get();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(play.isFinishing());

        // The form opens an area dialog; picking its first item starts, after some delay, a player
        // for a named local camera with the same strategy.
        d.findViewById(R.id.email_login_form2).performClick();
        AlertDialog area = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(area).clickOnItem(0);
        final Intent[] demo = new Intent[1];
        TestSupport.waitFor(() -> (demo[0] = shadowOf(d).getNextStartedActivity()) != null);
        assertEquals("大熊山中心学校三年级", demo[0].getStringExtra("localplayname"));
        assertEquals("hmstrategy", demo[0].getStringExtra("strategykey"));
    }

    @Test
    public void lanSearchListsTheDevicesAndManualConnectionOpensThePlayer() throws Exception {
        open("teacher1", null);
        // The shadow WifiManager is given an SSID and an empty DhcpInfo before LanSearchDemo is
        // built, so the screen shows the network name from its start.
        WifiManager wifi = (WifiManager) device.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("xab-wifi");
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        final LanSearchDemo lan = Robolectric.buildActivity(LanSearchDemo.class).setup().get();
        assertTrue(TestSupport.screen(lan).contains("xab-wifi"));
        lan.findViewById(R.id.id_btn_search).performClick();
        // The search button stays disabled while the search runs; the results list cameras from
        // both schools.
        assertFalse(lan.findViewById(R.id.id_btn_search).isEnabled());
        TestSupport.waitFor(() -> TestSupport.screen(lan).toString().contains("大熊山中心学校大门口"));
        assertTrue(TestSupport.screen(lan).toString().contains("阳光小学一年级1班"));

        OpenVideoDemo ov = Robolectric.buildActivity(OpenVideoDemo.class).setup().get();
        ov.findViewById(R.id.id_btn_play).performClick();
        // Playing with every field empty ends in a login failure toast.
        TestSupport.waitForToast("Login fail.");
        int[] ids = {R.id.id_edt_ip, R.id.id_edt_port, R.id.id_edt_user, R.id.id_edt_pass, R.id.id_edt_sn};
        for (int id : ids) {
            ((EditText) ov.findViewById(id)).setText("v" + id);
        }
        ov.findViewById(R.id.id_btn_play).performClick();
        TestSupport.waitFor(() -> true);
        Intent p = last(ov);
        assertEquals("v" + R.id.id_edt_sn, p.getStringExtra("sn"));
        assertEquals("v" + R.id.id_edt_ip, ov.getSharedPreferences("info", 0).getString("ip", ""));
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, p).setup().get();
        assertFalse(play.isFinishing());
    }
}
