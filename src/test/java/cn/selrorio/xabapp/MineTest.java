/*
 * Exercises the mine tab of the tab screen, and the screens it opens, against the StubServer. Each
 * test builds SplashActivity through mineTab, which switches the static tabhost to tab index 3.
 * Rows are found by the "ItemTitle" value of each adapter item rather than by position, so
 * clickRow keeps working when the menu differs between user types. Started intents are popped from
 * Robolectric's queue for the tab activity. Some tests first drain that queue so that the next pop
 * returns the intent from their own click. Tests also edit server tables mid-test, or wrap a
 * route, to change and observe what the app receives.
 */
package cn.selrorio.xabapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import antelope.app.FrameHelperActivity;
import cn.selrorio.xabapp.activity.AboutUsActivity;
import cn.selrorio.xabapp.activity.FeedbackActivity;
import cn.selrorio.xabapp.activity.GetUserInfoActivity;
import cn.selrorio.xabapp.activity.LoginActivity;
import cn.selrorio.xabapp.activity.PublicHistoryActivity;
import cn.selrorio.xabapp.activity.PublicHistoryDetailActivity;
import cn.selrorio.xabapp.activity.SettingSafetyActivity;
import cn.selrorio.xabapp.activity.SplashActivity;
import cn.selrorio.xabapp.activity.UserInfoActivity;
import server.StubServer;

import static cn.selrorio.xabapp.TestSupport.screen;
import static cn.selrorio.xabapp.TestSupport.waitFor;
import static cn.selrorio.xabapp.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab: header, settings rows, update check, logout, and the settings screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private StubServer server;
    /**
     * Set by each mineTab call; next(main) reads the intents this activity started, so mineTab
     * must run first.
     */
    private SplashActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /** The tab screen showing the mine tab. */
    private View mineTab() {
        // Each call builds a new tab activity and replaces main, so later intent checks refer to
        // the newest one.
        main = Robolectric.buildActivity(SplashActivity.class).setup().get();
        FrameHelperActivity.tabhost.setCurrentTab(3);
        return FrameHelperActivity.tabhost.getCurrentView();
    }

    private static List<String> rows(View tab) {
        ListView lv = tab.findViewById(R.id.listView1);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // Each adapter item is a map whose title sits under "ItemTitle"; an item that is not a
            // map fails the cast.
            out.add((String) ((Map<?, ?>) lv.getItemAtPosition(i)).get("ItemTitle"));
        }
        return out;
    }

    private static void clickRow(View tab, String title) {
        ListView lv = tab.findViewById(R.id.listView1);
        // The title must be in the list; a missing one gives position -1 from indexOf.
        int p = rows(tab).indexOf(title);
        // No row view is passed; the position doubles as the id.
        lv.performItemClick(null, p, p);
    }

    private static Intent next(Activity a) {
        // The intent is popped off the queue, and null comes back once the queue is empty; the
        // drain loops rely on this.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The shown alert dialogs whose message contains the text. */
    private static List<AlertDialog> dialogs(String text) {
        List<AlertDialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing message into "null", so contains never sees a null.
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) {
                out.add((AlertDialog) d);
            }
        }
        return out;
    }

    private static SharedPreferences share() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("share", 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabShowsNameAccountAndDownloadedPhoto() throws Exception {
        TestSupport.login("teacher1");
        final View tab = mineTab();
        final TextView name = tab.findViewById(R.id.tv_username);
        // The name comes from an asynchronous profile load, so it is polled rather than read at
        // once.
        waitFor(() -> "王老师".equals(name.getText().toString()));
        assertEquals("teacher1", ((TextView) tab.findViewById(R.id.tv_class)).getText().toString());
        // The photo is saved under external storage as xab/userImage/<account>.png.
        final File saved = new File(android.os.Environment.getExternalStorageDirectory(), "xab/userImage/teacher1.png");
        waitFor(saved::exists);
        final android.widget.ImageView photo = tab.findViewById(R.id.photo);
        // The photo counts as shown only once the rounded drawable wraps a bitmap whose pixel (48,
        // 48) has the expected opaque colour.
        waitFor(() -> photo.getDrawable() instanceof RoundedDrawable
                && ((RoundedDrawable) photo.getDrawable()).getSourceBitmap().getPixel(48, 48) == 0xFF3F51B5);
        // A teacher gets all nine rows, in this order.
        assertEquals(Arrays.asList("完善信息", "发布历史", "我的订单", "回放列表", "关于学安宝", "意见反馈", "修改密码", "版本升级", "注销账号"), rows(tab));
    }

    @Test
    public void loginGateAndParentMenu() throws Exception {
        mineTab();
        // Opening the mine tab without a login starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

        TestSupport.login("parent1");
        View tab = mineTab();
        assertFalse(rows(tab).contains("发布历史"));
        // A parent's menu lacks the publish-history row, so it has eight rows against the
        // teacher's nine.
        assertEquals(8, rows(tab).size());
        final TextView name = tab.findViewById(R.id.tv_username);
        waitFor(() -> "李家长".equals(name.getText().toString()));
    }

    @Test
    public void headerRowsAndPhotoOpenTheirScreens() throws Exception {
        TestSupport.login("teacher1");
        View tab = mineTab();
        final TextView name = tab.findViewById(R.id.tv_username);
        waitFor(() -> name.getText().length() > 0);
        // This drains intents started while the tab loaded, so the next pop is the one caused by
        // the click below.
        while (next(main) != null) {
        }
        tab.findViewById(R.id.userframelayout).performClick();
        assertEquals(GetUserInfoActivity.class.getName(), next(main).getComponent().getClassName());
        // Each pair is a row title and the class name of the activity that clicking it must start.
        String[][] routes = {{"发布历史", PublicHistoryActivity.class.getName()}, {"意见反馈", FeedbackActivity.class.getName()},
                {"修改密码", SettingSafetyActivity.class.getName()}, {"关于学安宝", AboutUsActivity.class.getName()}};
        Intent i = null;
        for (String[] r : routes) {
            clickRow(tab, r[0]);
            // The last intent, for the about screen, is kept so that the about activity can be
            // built from it below.
            i = next(main);
            assertEquals(r[1], i.getComponent().getClassName());
        }
        assertTrue(screen(Robolectric.buildActivity(AboutUsActivity.class, i).setup().get()).contains("版本 1.0"));

        // 完善信息 is started for a result; the tab reloads the profile when any result comes back
        clickRow(tab, "完善信息");
        // Intents started for a result sit in their own queue, separate from the one that next
        // reads.
        org.robolectric.shadows.ShadowActivity.IntentForResult fr = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UserInfoActivity.class.getName(), fr.intent.getComponent().getClassName());
        assertEquals(13, fr.requestCode);
        // The server name is changed before the result comes back, so the new name can only appear
        // through the reload.
        server.find("users", "username", "teacher1").put("name", "王明");
        shadowOf(main).receiveResult(fr.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> "王明".equals(name.getText().toString()));

        tab.findViewById(R.id.photo).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the photo dialog opens the camera and item 1 opens the gallery.
        assertEquals(Arrays.asList("拍照", "本地上传"), Arrays.asList(shadowOf(d).getItems()));
        shadowOf(d).clickOnItem(0);
        fr = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, fr.intent.getAction());
        // The camera is told to write its picture to a file ending in /upload/upload.jpeg.
        assertTrue(fr.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().endsWith("/upload/upload.jpeg"));
        tab.findViewById(R.id.photo).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        fr = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, fr.intent.getAction());
        assertEquals(10, fr.requestCode);
    }

    @Test
    public void updateSaysLatestOrIsOfferedAndDownloaded() throws Exception {
        TestSupport.login("teacher1");
        // The row at index 1 is taken out so that the check finds no newer version; the same row
        // is added back later.
        Map<String, Object> v11 = server.table("versions").remove(1);
        View tab = mineTab();
        clickRow(tab, "版本升级");
        waitFor(() -> dialogs("您当前版本已是最新！").size() == 1);

        server.table("versions").add(v11);
        clickRow(tab, "版本升级");
        // With the row back, the check offers an update.
        waitFor(() -> dialogs("有新版本").size() == 1);
        dialogs("有新版本").get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the offer first shows a dialog about not being on WiFi, and the download
        // starts only after that dialog is confirmed too.
        waitFor(() -> dialogs("目前手机不是WiFi状态").size() == 1);
        dialogs("目前手机不是WiFi状态").get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("学安宝正在下载");
        final Intent[] install = new Intent[1];
        waitFor(() -> {
            Intent i = next(main);
            // Intents that are not ACTION_VIEW are skipped, and an install intent already found is
            // kept once the queue runs empty.
            install[0] = i != null && Intent.ACTION_VIEW.equals(i.getAction()) ? i : install[0];
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The saved file holds the body that the stub served, so its start shows which version was
        // downloaded.
        assertTrue(FileUtils.readFileToString(new File(install[0].getData().getPath()), "UTF-8").startsWith("xab.apk 1.1"));
    }

    @Test
    public void logoutEndsTheServerTokenAndClearsTheLogin() throws Exception {
        TestSupport.login("teacher1");
        // The token is read before logging out, so the server can be checked afterwards for the
        // token being dropped.
        String token = share().getString("currentToken", "");
        View tab = mineTab();
        // The queue is drained so that the LoginActivity intent checked after the logout is the
        // next one popped.
        while (next(main) != null) {
        }
        clickRow(tab, "注销账号");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出吗?", String.valueOf(shadowOf(d).getTitle()));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work posted by the confirm button before the results are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertEquals("0", share().getString("loginflag", ""));
        // Logout removes the token key entirely and leaves no account stored.
        assertFalse(share().contains("currentToken"));
        assertNull(share().getString("currentAccount", null));
        // The server ends the token through an asynchronous request, so this is polled.
        waitFor(() -> server.userByToken(token) == null);
    }

    @Test
    public void feedbackIsStoredAndAnEmptyOneNotSent() throws Exception {
        TestSupport.login("parent1");
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.et_phoneoremail)).setText("13800000000");
        // The first click, with no opinion written, must send nothing; the single feedback row
        // below shows it did not.
        a.findViewById(R.id.btn_feedback).performClick();
        ((TextView) a.findViewById(R.id.et_add_feedback)).setText("希望 增加成绩&查询+100%");
        a.findViewById(R.id.btn_feedback).performClick();
        waitForToast("反馈成功");
        assertTrue(a.isFinishing());
        assertEquals(1, server.table("feedback").size());
        Map<String, Object> row = server.table("feedback").get(0);
        assertEquals("希望 增加成绩&查询+100%", row.get("opinion"));
        assertEquals("parent1", row.get("username"));
        assertEquals("13800000000", row.get("contact"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void passwordChangeChecksThenChangesItOnTheServer() throws Exception {
        TestSupport.login("teacher1");
        SettingSafetyActivity a = Robolectric.buildActivity(SettingSafetyActivity.class).setup().get();
        // Each case is old password, new password, repeated new password, and the expected toast;
        // only the last one succeeds.
        String[][] cases = {{"123456", "123", "123", "密码请输入6-12个字符"}, {"123456", "654321", "654320", "两次密码输入不一致"},
                {"111111", "654321", "654321", "原密码错误"}, {"123456", "654321", "654321", "修改成功"}};
        // The real route is kept so that the wrapper can record each body and then answer as the
        // server normally would.
        final StubServer.Route real = TestSupport.route(URLConsts.URL_SUB_CHANGEPASSWORD);
        final List<String> bodies = new ArrayList<>();
        server.on(URLConsts.URL_SUB_CHANGEPASSWORD, r -> {
            bodies.add(new String(r.body, "UTF-8"));
            return real.answer(r);
        });
        for (String[] c : cases) {
            ((TextView) a.findViewById(R.id.pwd_old)).setText(c[0]);
            ((TextView) a.findViewById(R.id.pwd_new)).setText(c[1]);
            ((TextView) a.findViewById(R.id.pwd_new_r)).setText(c[2]);
            a.findViewById(R.id.edit_pwd_btn).performClick();
            waitForToast(c[3]);
            // The stored password stays 123456 until the success case, which changes it to 654321.
            assertEquals("修改成功".equals(c[3]) ? "654321" : "123456",
                    String.valueOf(server.find("users", "username", "teacher1").get("password")));
        }
        // The original route is put back once the cases are done.
        server.on(URLConsts.URL_SUB_CHANGEPASSWORD, real);
        // the passwords went in a form body, not in the address
        assertEquals(2, bodies.size());
        assertTrue(bodies.get(1).endsWith("&oldpwd=123456&newpwd=654321"));
        // After a successful change the screen closes and opens LoginActivity.
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void publishHistoryListsBothKindsAndOpensTheDetail() throws Exception {
        TestSupport.login("teacher1");
        PublicHistoryActivity a = Robolectric.buildActivity(PublicHistoryActivity.class).setup().get();
        final ListView lv = a.findViewById(R.id.publicListView);
        // The homework kind loads first and has one row.
        waitFor(() -> lv.getChildCount() == 1);
        assertTrue(screen(a).containsAll(Arrays.asList("作业标题:", "数学", "2026-06-08 18:00:00", "一年级1班")));
        // This switches the list to the notice kind; ll_work switches back to homework.
        a.findViewById(R.id.ll_publish).performClick();
        waitFor(() -> screen(a).contains("春游安排"));
        // The list shows a notice's classes one per line, while the detail below shows them joined
        // with commas.
        assertTrue(screen(a).containsAll(Arrays.asList("通知标题:", "一年级1班\n一年级2班")));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        PublicHistoryDetailActivity d = Robolectric.buildActivity(PublicHistoryDetailActivity.class, next(a)).setup().get();
        assertTrue(screen(d).containsAll(Arrays.asList("发布历史", "春游安排", "王老师", "2026-06-09 17:00:00", "一年级1班,一年级2班")));
        // The content reaches the WebView through loadDataWithBaseURL, so it is read from the
        // shadow's last load.
        assertTrue(shadowOf((android.webkit.WebView) d.findViewById(R.id.tv_notice_content)).getLastLoadDataWithBaseURL().data
                .contains("下周三春游，请穿运动鞋。"));

        // no homework left: the hint instead of rows
        server.table("publics").removeIf(p -> "作业".equals(p.get("type")));
        a.findViewById(R.id.ll_work).performClick();
        waitFor(() -> lv.getCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_tishi).getVisibility());

        // with the server down the loading animation stops and goes
        TestSupport.serverDown();
        PublicHistoryActivity down = Robolectric.buildActivity(PublicHistoryActivity.class).setup().get();
        // The failed request shows a network toast, after which the loading view must be hidden.
        waitForToast("网络异常");
        assertEquals(View.GONE, down.findViewById(R.id.ll_anim).getVisibility());
    }
}
