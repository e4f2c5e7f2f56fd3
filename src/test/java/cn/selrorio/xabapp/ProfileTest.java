/*
 * Drives the profile screens in Robolectric against the in-process stub server, logging in through
 * TestSupport as seed accounts. The view tests read a screen as a flat list of visible texts. The
 * edit tests tap views, pick from list dialogs and confirm, then check the records the stub server
 * holds. The helpers share the list field that edit sets, so edit must run before row, and each
 * helper idles the main looper so posted UI work has run before the next assertion.
 */
package cn.selrorio.xabapp;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import cn.selrorio.xabapp.activity.GetUserInfoActivity;
import cn.selrorio.xabapp.activity.UserInfoActivity;
import server.StubServer;

import static cn.selrorio.xabapp.TestSupport.screen;
import static cn.selrorio.xabapp.TestSupport.waitFor;
import static cn.selrorio.xabapp.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile view (GetUserInfoActivity) and the profile edit submitted for review (UserInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Reset to its seed data before each test by TestSupport.server, so a submit in one test does
     * not change what the next test starts with.
     */
    private StubServer server;
    private UserInfoActivity a;
    /**
     * The edit screen's list lv_list1; row reads rows from it, so edit must set it first.
     */
    private ListView lv;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /** The edit screen as the mine tab starts it, once the profile and lists have come. */
    private void edit(String account, final int rows) throws Exception {
        // The account reaches the edit screen only through this login.
        TestSupport.login(account);
        a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        lv = a.findViewById(R.id.lv_list1);
        // Waits for the content layout to show and the list to hold exactly rows rows, e.g. 2 for
        // teacher1's two classes or 0 for newuser; a wrong count fails after the 15 seconds that
        // waitFor allows.
        waitFor(() -> a.findViewById(R.id.ll_all).getVisibility() == View.VISIBLE && lv.getAdapter() != null
                && lv.getCount() == rows);
    }

    /** A view of list row i, scrolled into sight. */
    private View row(int i, int id) {
        // Idling first lets an adapter change from the last tap lay out its rows before any
        // positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        // This only scrolls down: a row above the first visible one is not brought back, so a test
        // calls lv.setSelection(0) itself before reading row 0.
        if (i > lv.getLastVisiblePosition()) {
            lv.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Children are counted from the first visible row, so with rows 1 to 3 on screen, row 2 is
        // child 1.
        return lv.getChildAt(i - lv.getFirstVisiblePosition()).findViewById(id);
    }

    private static boolean click(View v) {
        // Idling after the click runs what the click posted, such as showing a dialog, before the
        // caller looks for it.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return false;
    }

    /** Chooses an item of the list dialog just shown. */
    private static boolean pick(String item) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The index is -1 when no dialog is showing or the dialog lacks the item; if the latest
        // dialog lists 阳光小学 then 育才中学, picking 育才中学 clicks index 1.
        int i = d == null || !d.isShowing() ? -1 : Arrays.asList(shadowOf(d).getItems()).indexOf(item);
        if (i >= 0) {
            shadowOf(d).clickOnItem(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returning false instead of failing lets a waitFor repeat the tap until the dialog offers
        // the item.
        return i >= 0;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void submitted(String account) throws Exception {
        click(a.findViewById(R.id.bt_commit));
        assertEquals("提交审核后,在审核期内您将无法购买和查看监控视频!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        confirm();
        waitForToast("已提交审核");
        assertTrue(a.isFinishing());
        // After a submit, both the server record and the local preference userState in "share"
        // must read "1".
        assertEquals("1", server.find("users", "username", account).get("userstate"));
        assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("share", 0).getString("userState", ""));
    }

    @Test
    public void profileViewShowsTeacherClassesAndParentStudents() throws Exception {
        TestSupport.login("teacher1");
        GetUserInfoActivity v = Robolectric.buildActivity(GetUserInfoActivity.class).setup().get();
        // Waits for the last class to appear, because the profile arrives from the server in the
        // background.
        waitFor(() -> screen(v).contains("一年级2班"));
        // The first two texts of the screen are left out of the comparison; a teacher gets one 班级
        // pair per class.
        assertEquals(Arrays.asList("姓名", "王老师", "用户类型", "老师", "学校", "阳光小学", "班级", "一年级1班", "班级", "一年级2班"),
                screen(v).subList(2, 12));

        TestSupport.login("parent1");
        GetUserInfoActivity p = Robolectric.buildActivity(GetUserInfoActivity.class).setup().get();
        waitFor(() -> screen(p).contains("初一1班"));
        // A parent gets a name, school and class triple per student, and each student keeps its
        // own school.
        assertEquals(Arrays.asList("姓名", "李家长", "用户类型", "家长", "学生姓名", "李小明", "学校", "阳光小学", "班级", "一年级1班",
                "学生姓名", "李小红", "学校", "育才中学", "班级", "初一1班"), screen(p).subList(2, 18));
    }

    @Test
    public void profileScreensOfANewUserStayUpWhenTheReplyIsNotJson() throws Exception {
        TestSupport.login("newuser");
        // The real route is kept so that finally can put it back on the shared server.
        final StubServer.Route real = TestSupport.route(URLConsts.URL_SUB_GETUSERINFO);
        final AtomicInteger asked = new AtomicInteger();
        // Every profile request now gets plain text that is not JSON, and asked counts the
        // requests.
        server.on(URLConsts.URL_SUB_GETUSERINFO, r -> {
            asked.incrementAndGet();
            return "服务器维护中";
        });
        try {
            GetUserInfoActivity v = Robolectric.buildActivity(GetUserInfoActivity.class).setup().get();
            waitForToast("您的网络位于二次元!");
            assertFalse(v.isFinishing());
            // Cleared so that the second waitForToast needs a new toast from the edit screen and
            // is not met by the view screen's toast.
            org.robolectric.shadows.ShadowToast.reset();
            a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
            waitForToast("您的网络位于二次元!");
            assertEquals(2, asked.get());
        } finally {
            server.on(URLConsts.URL_SUB_GETUSERINFO, real);
        }
    }

    @Test
    public void schoolTapWithoutTheSchoolListSaysNetworkError() throws Exception {
        final StubServer.Route real = TestSupport.route(URLConsts.URL_SUB_GETSCHOOLLIST);
        server.on(URLConsts.URL_SUB_GETSCHOOLLIST, r -> null); // the school list request fails
        try {
            // edit still waits for both class rows, so only the school list request fails here.
            edit("teacher1", 2);
            click(a.findViewById(R.id.select_school1_relative));
            waitForToast("网络错误!");
        } finally {
            server.on(URLConsts.URL_SUB_GETSCHOOLLIST, real);
        }
    }

    @Test
    public void teacherChoosesSchoolAndClassAndSubmits() throws Exception {
        edit("teacher1", 2);
        assertTrue(screen(a).containsAll(Arrays.asList("王老师", "老师", "阳光小学", "一年级1班", "一年级2班", "添加班级")));
        click(a.findViewById(R.id.tv_addstu));
        assertEquals(3, lv.getCount());
        // The class row just added is still empty, so the commit is refused with a toast.
        click(a.findViewById(R.id.bt_commit));
        waitForToast("请完善信息后再提交!");

        click(a.findViewById(R.id.select_school1_relative));
        assertTrue(pick("育才中学"));
        // Choosing another school replaces teacher1's two class rows with one empty row.
        assertEquals(1, lv.getCount());
        // Repeated because the class dialog may not be showing yet, or may not list 初一1班 yet.
        waitFor(() -> {
            click(row(0, R.id.ll_classname));
            return pick("初一1班");
        });
        assertEquals("初一1班", ((TextView) row(0, R.id.tv_classname)).getText().toString());
        ((TextView) a.findViewById(R.id.username1)).setText("");
        click(a.findViewById(R.id.bt_commit));
        waitForToast("老师姓名不能为空!");
        ((TextView) a.findViewById(R.id.username1)).setText("王明 \"Tom\"");
        submitted("teacher1");
        Map<String, Object> u = server.find("users", "username", "teacher1");
        assertEquals("王明 \"Tom\"", u.get("name"));
        // These are the ids that the stub server holds for the school and class picked above.
        assertEquals("S2", u.get("schoolsid"));
        assertEquals(Arrays.asList("C3"), u.get("classsids"));
    }

    @Test
    public void parentAddsAStudentAndSubmits() throws Exception {
        edit("parent1", 2);
        assertTrue(screen(a).containsAll(Arrays.asList("李家长", "家长", "李小明", "阳光小学", "一年级1班", "李小红", "育才中学", "初一1班")));
        click(a.findViewById(R.id.tv_addstu));
        // Tapping the new row's school before its name is typed is refused with a toast.
        click(row(2, R.id.ll_schoolname));
        waitForToast("请先输入学生姓名!");
        ((TextView) row(2, R.id.et_stuname)).setText("李小明");
        click(row(2, R.id.ll_schoolname));
        assertTrue(pick("育才中学"));
        click(row(2, R.id.ll_classname));
        waitFor(() -> pick("初一1班"));
        click(a.findViewById(R.id.bt_commit));
        // The name matches the first student even though the school differs, and the commit is
        // refused.
        waitForToast("请勿重复添加!");

        ((TextView) row(2, R.id.et_stuname)).setText("王小五");
        click(row(2, R.id.ll_schoolname));
        assertTrue(pick("育才中学"));
        click(row(2, R.id.ll_classname));
        waitFor(() -> pick("初一1班"));
        // a student renamed after the school was chosen goes with the new name
        lv.setSelection(0);
        ((TextView) row(0, R.id.et_stuname)).setText("李大明");
        submitted("parent1");
        // students keeps the row order: the renamed first student is at index 0 and the new one at
        // index 2.
        List<?> students = (List<?>) server.find("users", "username", "parent1").get("students");
        assertEquals("李大明", server.find("students", "sid", students.get(0)).get("studentname"));
        assertEquals(3, students.size());
        Map<String, Object> st = server.find("students", "sid", students.get(2));
        assertEquals("王小五", st.get("studentname"));
        assertEquals("C3", st.get("classsid"));
    }

    @Test
    public void parentRowsShowTheirOwnTypedNames() throws Exception {
        // a loaded parent adds a row after typing a name: the redrawn row keeps the name
        edit("parent1", 2);
        click(a.findViewById(R.id.tv_addstu));
        ((TextView) row(2, R.id.et_stuname)).setText("王小五");
        click(a.findViewById(R.id.tv_addstu));
        // The second add redraws the list, and row 2 must still show its typed name rather than
        // another row's text.
        assertEquals("王小五", ((TextView) row(2, R.id.et_stuname)).getText().toString());

        // a parent not loaded from the server deletes the first row: the row left shows its own name
        edit("newuser", 0);
        click(a.findViewById(R.id.tv_addstu));
        click(a.findViewById(R.id.tv_addstu));
        ((TextView) row(0, R.id.et_stuname)).setText("张一");
        ((TextView) row(1, R.id.et_stuname)).setText("张二");
        click(row(0, R.id.iv_delete1));
        confirm();
        assertEquals(1, lv.getCount());
        assertEquals("张二", ((TextView) row(0, R.id.et_stuname)).getText().toString());
    }

    @Test
    public void newUserTurnsTeacherFromScratch() throws Exception {
        edit("newuser", 0);
        assertEquals("家长", ((TextView) a.findViewById(R.id.usertype)).getText().toString());
        click(a.findViewById(R.id.select_usertype_relative));
        assertTrue(pick("老师"));
        // Changing the type asks for confirmation first.
        assertEquals("您确定要修改用户类型?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        confirm();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_school).getVisibility());
        assertEquals(1, lv.getCount());
        click(row(0, R.id.ll_classname));
        waitForToast("请先选择学校!");
        click(a.findViewById(R.id.select_school1_relative));
        assertTrue(pick("阳光小学"));
        waitFor(() -> {
            click(row(0, R.id.ll_classname));
            return pick("一年级2班");
        });
        submitted("newuser");
        Map<String, Object> u = server.find("users", "username", "newuser");
        // A teacher is stored as usertype "1", and the seed name 新用户 stays because it was not
        // edited.
        assertEquals("1", u.get("usertype"));
        assertEquals("新用户", u.get("name"));
        assertEquals(Arrays.asList("C2"), u.get("classsids"));
    }
}
