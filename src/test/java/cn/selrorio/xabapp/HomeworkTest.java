/*
 * Robolectric tests cover publishing homework from the rich editor, notices to chosen classes, and
 * homework from the simple form, then read what each stored in the server's publics table and what
 * the two homework lists show. Each test logs in through TestSupport, builds a screen, drives
 * pickers and buttons, and waits on toasts. Before each successful submit, refusedWithAStaleToken
 * clears the server's tokens, submits, and checks the refusal; it restores the tokens afterwards,
 * which the later submit needs. A submit that follows an earlier click needs pastFastClick first,
 * or the app ignores it.
 */
package cn.selrorio.xabapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.selrorio.xabapp.activity.*;
import cn.selrorio.xabapp.activity.newAdd.*;
import cn.selrorio.xabapp.activity.newAdd.MyHomeworkActivity;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing homework and notices to classes, and both homework lists. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    /**
     * Fixture whose tables, tokens and routes the tests read and change.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its fixture here before it logs in.
        server = TestSupport.server();
    }

    private static boolean shows(Activity a, String... texts) {
        // True only when every given text is among the screen's strings; order does not matter.
        return TestSupport.screen(a).containsAll(Arrays.asList(texts));
    }

    /** ClickUtils refuses a second click within 3 s of real time. */
    private static void pastFastClick() throws InterruptedException {
        // 3100 ms clears the 3 s window with 100 ms to spare, on the real clock, so the test waits
        // for real.
        Thread.sleep(3100);
    }

    private static void confirm(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's listener and the dialog dismissal run before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(ListView rows, int row) {
        // Populating the items first gives getChildAt a row view to pass; otherwise the list may
        // have no children yet.
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(row), row, row);
    }

    @Test
    public void editorPublishesHomeworkWithAPictureToTheTickedClass() throws Exception {
        TestSupport.login("teacher1");
        // External storage is reported mounted before a picture is chosen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final HomeworkActivity a = Robolectric.buildActivity(HomeworkActivity.class).setup().get();
        WebView editor = (WebView) a.findViewById(R.id.homeworkwebview);
        // The right title button starts a picker for a result, with request code 12.
        a.findViewById(R.id.iphonetitlerightview).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(12, pick.requestCode);
        // An 800 by 400 blank PNG is served for the content URI, standing in for the photo the
        // user picks.
        BufferedImage img = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The upload adds the third picture row, with sid 3, and the editor is then told to insert
        // that picture's URL.
        TestSupport.waitFor(() -> server.table("pictures").size() == 3 && String.valueOf(shadowOf(editor).getLastLoadedUrl()).contains("sid=3"));
        String url = URLConsts.URL_SUB_UPLOADPICTURE + "?sid=3";
        // The URL arrives with its slashes escaped inside the JavaScript call, so they are
        // unescaped before comparing.
        assertEquals("javascript:insertPhoto(\"" + url + "\")", shadowOf(editor).getLastLoadedUrl().replace("\\/", "/"));

        // with no class ticked nothing is sent, and the user is told so
        submit(a, "<p>x</p>");
        TestSupport.waitForToast("发布失败");
        // The class list loads asynchronously, so the picker is tapped again until its dialog is
        // showing.
        TestSupport.waitFor(() -> {
            a.findViewById(R.id.select_usertype_relative1).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        AlertDialog classes = ShadowAlertDialog.getLatestAlertDialog();
        // The teacher has two classes, and row 0 maps to C1.
        assertEquals(2, classes.getListView().getCount());
        tap(classes.getListView(), 0);
        // The second picker sets the publish type, and its row 0 gives homework.
        a.findViewById(R.id.select_usertype_relative).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0);
        assertTrue(shows(a, "作业", "一年级1班"));
        ((TextView) a.findViewById(R.id.et_title)).setText("语文");
        String html = "<p>背诵第三课</p><img src=\"" + url + "\">";

        // with a token the server no longer knows, its refusal is shown and the editor stays
        Map<String, String> tokens = new HashMap<>(server.tokens);
        server.tokens.clear();
        submit(a, html);
        TestSupport.waitForToast("获取失败：无发布权限");
        assertFalse(a.isFinishing());
        server.tokens.putAll(tokens);
        submit(a, html);
        TestSupport.waitForToast("发布成功");
        assertTrue(a.isFinishing());
        // This is the only publics row after one successful submit; the stored text is the exact
        // HTML handed to the bridge.
        Map<String, Object> stored = server.table("publics").get(0);
        assertEquals(Arrays.asList("作业", "语文", html, Arrays.asList("C1")),
                Arrays.asList(stored.get("type"), stored.get("title"), stored.get("text"), stored.get("classsids")));

        // The history holds the new homework beside one already in the fixture.
        final Activity history = Robolectric.buildActivity(PublicHistoryActivity.class).setup().get();
        TestSupport.waitFor(() -> shows(history, "语文", "数学"));
        // A parent's list shows the homework with a student's name.
        TestSupport.login("parent1");
        final Activity list = Robolectric.buildActivity(MyHomeworkActivity.class).setup().get();
        TestSupport.waitFor(() -> shows(list, "我的作业", "语文", "数学", "李小明"));
    }

    private static void submit(HomeworkActivity a, String html) throws Exception {
        // Committing asks the page for its body through a javascript: URL, and the HTML returns
        // through the bridge.
        a.findViewById(R.id.btn_CommitInfo).performClick();
        WebView editor = (WebView) a.findViewById(R.id.homeworkwebview);
        assertEquals("javascript:getDocumentEditedBodyHtml()", shadowOf(editor).getLastLoadedUrl());
        // Robolectric runs no JavaScript: the page's script would call the bridge with the body's HTML
        Object bridge = shadowOf(editor).getJavascriptInterface("webview");
        // setAccessible covers a bridge class that need not be public.
        Method m = bridge.getClass().getMethod("getbodyhtml", String.class);
        m.setAccessible(true);
        m.invoke(bridge, html);
    }

    @Test
    public void noticeIsPublishedToTheChosenClassesAndShownInTheHistory() throws Exception {
        TestSupport.login("teacher1");
        final TongzhiActivity a = Robolectric.buildActivity(TongzhiActivity.class).setup().get();
        // Submitting the empty form only shows the fill-in toast.
        a.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitForToast("请填写完整信息!");
        // The picker opens only once the classes have loaded, so the tap is repeated until a
        // dialog exists.
        TestSupport.waitFor(() -> {
            a.findViewById(R.id.tv_classlist).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = (ListView) d.findViewById(R.id.X_listview);
        // Three rows: select-all first, then the two classes.
        assertEquals(3, rows.getCount());
        tap(rows, 0); // 全选
        tap(rows, 1); // 一年级1班 off again
        // Confirming leaves only the second class, which the field then shows.
        confirm(d);
        assertEquals("一年级2班", ((TextView) a.findViewById(R.id.tv_classlist)).getText().toString());
        ((TextView) a.findViewById(R.id.et_biaoti)).setText("秋游 & 安全");
        ((TextView) a.findViewById(R.id.etInfo)).setText("带好水杯");
        // The stale-token refusal comes first; the tokens are back before the real submit.
        refusedWithAStaleToken(a, R.id.btn_submit);
        // The button was just clicked inside the refusal check, so the guard window must pass
        // first.
        pastFastClick();
        a.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitForToast("发布成功");
        // A successful notice finishes with result code 8.
        assertEquals(8, shadowOf(a).getResultCode());
        Map<String, Object> stored = server.table("publics").get(0);
        assertEquals(Arrays.asList("通知", "秋游 & 安全", "带好水杯", Arrays.asList("C2")),
                Arrays.asList(stored.get("type"), stored.get("title"), stored.get("text"), stored.get("classsids")));

        final Activity history = Robolectric.buildActivity(PublicHistoryActivity.class).setup().get();
        // After ll_publish is tapped, the history shows the new notice with its class next to an
        // older one.
        history.findViewById(R.id.ll_publish).performClick();
        TestSupport.waitFor(() -> shows(history, "通知标题:", "秋游 & 安全", "一年级2班", "春游安排"));
    }

    @Test
    public void homeworkFromTheListIsPublishedAndOpensReadOnly() throws Exception {
        TestSupport.login("teacher1");
        final Activity list = Robolectric.buildActivity(MyHomeworkActivity.class).setup().get();
        TestSupport.waitFor(() -> shows(list, "数学", "一年级1班"));
        // The publish icon starts the form, and the same intent is later used to hand the result
        // back.
        list.findViewById(R.id.iv_publish).performClick();
        Intent form = shadowOf(list).getNextStartedActivity();
        final FabuzuoyeActivity f = Robolectric.buildActivity(FabuzuoyeActivity.class, form).setup().get();
        TestSupport.waitFor(() -> shows(f, "阳光小学"));
        // The subject picker sits behind the same 3 s guard as the earlier tap.
        pastFastClick();
        f.findViewById(R.id.rl_kemu).performClick();
        // Row 3 of the subject list gives English.
        tap(ShadowAlertDialog.getLatestAlertDialog().getListView(), 3);
        f.findViewById(R.id.rl_banji).performClick();
        AlertDialog classes = ShadowAlertDialog.getLatestAlertDialog();
        // Row 1 is the second class.
        tap(classes.getListView(), 1);
        confirm(classes);
        ((TextView) f.findViewById(R.id.et_work)).setText("背单词20个");
        assertTrue(shows(f, "英语", "一年级2班"));
        // the picker reopened and cancelled leaves no class, shown or sent
        f.findViewById(R.id.rl_banji).performClick();
        // Cancelling clears the earlier choice, so the next commit fails as incomplete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        pastFastClick();
        f.findViewById(R.id.btn_Commit).performClick();
        TestSupport.waitForToast("请填写完整信息!");
        f.findViewById(R.id.rl_banji).performClick();
        classes = ShadowAlertDialog.getLatestAlertDialog();
        tap(classes.getListView(), 1);
        confirm(classes);
        refusedWithAStaleToken(f, R.id.btn_Commit);
        pastFastClick();
        f.findViewById(R.id.btn_Commit).performClick();
        TestSupport.waitForToast("发布成功");
        // A successful form finishes with result code 10.
        assertEquals(10, shadowOf(f).getResultCode());

        // Handing code 10 back to the list makes it reload and show the new homework above the
        // older one.
        shadowOf(list).receiveResult(form, 10, null);
        TestSupport.waitFor(() -> shows(list, "英语", "一年级2班", "数学"));
        ((ListView) list.findViewById(R.id.publicListView)).performItemClick(null, 0, 0);
        FabuzuoyeActivity view = Robolectric.buildActivity(FabuzuoyeActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(shows(view, "信息如下", "英语", "一年级2班", "背单词20个"));
        assertEquals(android.view.View.GONE, view.findViewById(R.id.btn_Commit).getVisibility());

        // a parent sees only the homework of their students' classes, with the student's name
        TestSupport.login("parent1");
        final Activity mine = Robolectric.buildActivity(MyHomeworkActivity.class).setup().get();
        TestSupport.waitFor(() -> shows(mine, "数学", "李小明"));
        assertFalse(shows(mine, "英语"));
        // and one whose details are under review cannot publish
        TestSupport.login("teacher1");
        // userState "1" in the share preferences marks the teacher as under review, so publishing
        // is refused with a toast.
        list.getSharedPreferences("share", 0).edit().putString("userState", "1").commit();
        Activity pending = Robolectric.buildActivity(MyHomeworkActivity.class).setup().get();
        pending.findViewById(R.id.iv_publish).performClick();
        TestSupport.waitForToast("您提交的信息正在审核或审核未通过!");
        // a refused profile answer is told instead of failing
        server.tokens.clear();
        // With no token known, the form's profile request is refused, and it shows a failure toast
        // rather than crashing.
        Robolectric.buildActivity(FabuzuoyeActivity.class).setup();
        TestSupport.waitForToast("请求数据失败");
        // the class picker waits for the teacher's classes instead of failing
        TestSupport.serverDown();
        // Offline, the classes never load, and the class picker reports that it is still loading.
        FabuzuoyeActivity offline = Robolectric.buildActivity(FabuzuoyeActivity.class).setup().get();
        TestSupport.waitForToast("网络异常");
        offline.findViewById(R.id.rl_banji).performClick();
        TestSupport.waitForToast("班级信息正在加载，请稍后！");
    }

    /** With a token the server no longer knows, the refusal is shown and the form stays. */
    private void refusedWithAStaleToken(Activity a, int submit) throws Exception {
        // Copied so the caller's later submit can succeed once the tokens are restored.
        Map<String, String> tokens = new HashMap<>(server.tokens);
        server.tokens.clear();
        pastFastClick();
        // The guard window is passed first, so this click is not ignored.
        a.findViewById(submit).performClick();
        TestSupport.waitForToast("发布失败");
        assertFalse(a.isFinishing());
        server.tokens.putAll(tokens);
    }

    @Test
    public void oldHomeworkListOpensTheDetail() throws Exception {
        TestSupport.login("parent1");
        // The older list in the activity package, distinct from the newAdd one used above.
        final Activity a = Robolectric.buildActivity(cn.selrorio.xabapp.activity.MyHomeworkActivity.class).setup().get();
        TestSupport.waitFor(() -> shows(a, "我的作业", "数学", "2026-06-08 18:00:00"));
        // The loading animation is hidden once the rows are in.
        assertEquals(android.view.View.GONE, a.findViewById(R.id.ll_anim).getVisibility());
        ((ListView) a.findViewById(R.id.publicListView)).performItemClick(null, 0, 0);
        Activity d = Robolectric.buildActivity(PublicHistoryDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(shows(d, "我的作业", "数学", "王老师", "一年级1班"));
    }
}
