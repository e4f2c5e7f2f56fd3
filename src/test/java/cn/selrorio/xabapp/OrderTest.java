/*
 * Drives the order screens under Robolectric against a StubServer. It covers new ordering by
 * school terms, for a teacher's classes or a parent's students, and the older ordering by months.
 * It also covers both order lists, with their tabs, the hand-off to the pay screen and cancelling.
 * Each test logs in through TestSupport and builds the activity, then polls with
 * TestSupport.waitFor or waitForToast, because server answers arrive off the main thread. It then
 * checks rows with server.find or server.table. Helpers such as orderScreen, submit, pickTerm and
 * reload wrap the tap-then-wait sequences, and layout sizes a ListView so getChildAt returns rows.
 */
package cn.selrorio.xabapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import cn.selrorio.xabapp.activity.AddNewOrderActivity;
import cn.selrorio.xabapp.activity.OrderViewActivity;
import cn.selrorio.xabapp.activity.newAdd.NewAddNewOrderActivity;
import cn.selrorio.xabapp.activity.newAdd.NewOrderPayActivity;
import cn.selrorio.xabapp.activity.newAdd.NewOrderViewActivity;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ordering (new by terms, old by months) and the order lists (new with tabs and cancel, old with a TabHost). */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Tables the assertions read and that some tests edit mid-run to change what the server
     * answers.
     */
    private StubServer server;
    /**
     * Calendar year at instance creation; expected term labels are built from it, so next year's
     * first half reads year + 1 followed by 上学年.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // The order screen takes the date from android.text.format.Time, i.e. Robolectric's clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @Test
    public void teacherOrdersTermsForClassesAndReachesThePayScreen() throws Exception {
        // Teacher with two classes; the first class box starts ticked for the current term, so the
        // total opens at 80.0.
        NewAddNewOrderActivity a = orderScreen("teacher1");
        shows(a, "监控", "老师信息", "王老师", "班级信息", "一年级1班", "一年级2班");
        assertEquals("80.0", total(a));
        // Ticking the second class doubles the one-term price: 2 × 80.0 = 160.0.
        box(a, 1).performClick();
        assertEquals("160.0", total(a));
        // Adding next year's term for both classes adds 120.0, giving 280.0.
        pickTerm(a, 1);
        assertEquals("280.0", total(a));
        // Picking the year-0 term again gives the duplicate toast instead of a third row.
        pickTerm(a, 0);
        assertTrue(ShadowToast.showedToast("请勿重复添加"));
        ListView terms = a.findViewById(R.id.lv_list);
        // Laid out so the term rows exist as children; the current term is labelled 上学年 for months
        // 1 to 8 and 下学年 after that.
        layout(terms);
        assertEquals(Arrays.asList(year + (month() <= 8 ? "上学年" : "下学年"), (year + 1) + "上学年"), TestSupport.texts(terms));
        // Deleting the current term leaves only next year's: 280.0 − 160.0 = 120.0.
        terms.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertEquals("120.0", total(a));

        // tapTwice also checks that a second tap while the confirm dialog is open brings up no new
        // dialog.
        Intent pay = submit(a, "订单提交成功", true);
        Map<String, Object> o = server.find("orders", "sid", pay.getStringExtra("ordersid"));
        // The stored order keeps the class ids, the semester as next year followed by -1, the
        // total as text and state -1, the state the lists show as 等待买家付款.
        assertEquals(Arrays.asList("teacher1", "[C1, C2]", (year + 1) + "-1", "120.0", "-1"),
                Arrays.asList(o.get("username"), o.get("info").toString(), o.get("semester"), o.get("total"), o.get("state")));
        // The started Intent carries ordersid, so the pay screen can be built straight from it.
        Activity p = Robolectric.buildActivity(NewOrderPayActivity.class, pay).setup().get();
        shows(p, "老师信息:", "   阳光小学", "   一年级1班\n   一年级2班",
                "实时视频", o.get("sid"), (year + 1) + "上学年", "¥120.0", "立即支付");
    }

    @Test
    public void parentOrdersForStudentsAtTheirSchoolsPrices() throws Exception {
        // Parent with two children at different schools; the first child starts ticked at 80.0.
        NewAddNewOrderActivity a = orderScreen("parent1");
        shows(a, "家长信息", "李家长", "学生信息", "李小明", "李小红");
        assertEquals("80.0", total(a));
        // The second child is priced by its own school: 80.0 + 90.0 = 170.0.
        box(a, 1).performClick();
        assertEquals("170.0", total(a));
        Intent pay = submit(a, "订单提交成功", false);
        Map<String, Object> o = server.find("orders", "sid", pay.getStringExtra("ordersid"));
        assertEquals("[ST1, ST2] 170.0", o.get("info") + " " + o.get("total"));
        Activity p = Robolectric.buildActivity(NewOrderPayActivity.class, pay).setup().get();
        // Each child is followed by its school on the pay screen.
        shows(p, "家长信息:", "   李小明", "   阳光小学", "   李小红", "   育才中学", "¥170.0");
    }

    @Test
    public void noClassMeansNoSubmitAndAStaleTotalIsRefused() throws Exception {
        NewAddNewOrderActivity a = orderScreen("teacher1");
        // Unticking the only ticked class blanks the total and disables submit; ticking it again
        // re-enables it.
        box(a, 0).performClick();
        assertEquals("", total(a));
        assertFalse(a.findViewById(R.id.submitorderbtn).isEnabled());
        box(a, 0).performClick();
        assertTrue(a.findViewById(R.id.submitorderbtn).isEnabled());
        // Raising every price of school S1 after the screen showed 80.0 makes the submitted total
        // stale.
        server.find("schools", "sid", "S1").put("curr_price", "90");
        server.find("schools", "sid", "S1").put("last_price", "90");
        server.find("schools", "sid", "S1").put("next_price", "90");
        // The server's correction comes back as a toast and no pay screen starts, so submit
        // returns null.
        assertNull(submit(a, "订单金额有误，应为90.0", false));
        // Only the two seeded orders remain, so the refused order was not stored.
        assertEquals(2, server.table("orders").size());
    }

    @Test
    public void oldOrderingByMonths() throws Exception {
        TestSupport.login("teacher1");
        Activity a = Robolectric.buildActivity(AddNewOrderActivity.class).setup().get();
        final TextView deadline = a.findViewById(R.id.deadlinetime);
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        // Once loaded, the deadline shows today's date as yyyy-MM-dd.
        TestSupport.waitFor(() -> today.equals(deadline.getText().toString()));
        // Submitting with no duration chosen is refused and the screen stays open.
        a.findViewById(R.id.submitorderbtn).performClick();
        TestSupport.waitForToast("订单添加失败,请选择购买时长");
        assertFalse(a.isFinishing());

        a.findViewById(R.id.selectmonthrelative).performClick();
        // Item 1 of the duration list moves the deadline six months ahead.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 6);
        final String later = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        TestSupport.waitFor(() -> later.equals(deadline.getText().toString()));
        assertEquals("50元/学期", ((TextView) a.findViewById(R.id.textView3)).getText().toString());
        a.findViewById(R.id.submitorderbtn).performClick();
        TestSupport.waitForToast("添加成功");
        assertTrue(a.isFinishing());
        // The new row lands at index 2 after the two seeded orders, with six months, 100.0 and the
        // unpaid state -1.
        Map<String, Object> o = server.table("orders").get(2);
        assertEquals("teacher1 6 100.0 -1", o.get("username") + " " + o.get("timelength") + " " + o.get("total") + " " + o.get("state"));
    }

    @Test
    public void myOrdersByTabAndCancellingOne() throws Exception {
        // A copy of paid order 10001 is stored as unpaid 10003, so both tabs have a row while the
        // seeded row itself is left as it was.
        Map<String, Object> unpaid = new HashMap<>(server.find("orders", "sid", "10001"));
        unpaid.put("sid", "10003");
        unpaid.put("state", "-1");
        server.table("orders").add(unpaid);
        TestSupport.login("teacher1");
        NewOrderViewActivity a = Robolectric.buildActivity(NewOrderViewActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_order);
        // A null old adapter lets the first adapter that appears count.
        reload(lv, null);
        // The unpaid row comes first and only it carries the cancel and pay buttons.
        assertEquals(Arrays.asList("80.0", "等待买家付款", "王老师(一年级1班)", "学期数1", "取消订单", "付款",
                "80.0", "交易成功", "王老师(一年级1班)", "学期数1"), TestSupport.texts(lv));
        // Each tab swap installs a new adapter, which reload waits for before reading rows.
        a.findViewById(R.id.ll_payed).performClick();
        reload(lv, lv.getAdapter());
        assertEquals(Arrays.asList("80.0", "交易成功", "王老师(一年级1班)", "学期数1"), TestSupport.texts(lv));
        a.findViewById(R.id.ll_noPay).performClick();
        reload(lv, lv.getAdapter());
        assertEquals("等待买家付款", TestSupport.texts(lv).get(1));

        // Kept so reload waits for the adapter set after the cancel, not the one already shown.
        ListAdapter before = lv.getAdapter();
        lv.getChildAt(0).findViewById(R.id.tv_cancelOrder).performClick();
        assertEquals("是否取消该订单?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ok();
        TestSupport.waitForToast("取消成功!");
        reload(lv, before);
        // The unpaid tab ends empty and shows tv_tishi; the server deletes 10003 but leaves 10001
        // paid.
        assertEquals(0, lv.getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_tishi).getVisibility());
        assertNull(server.find("orders", "sid", "10003"));
        assertEquals("1", server.find("orders", "sid", "10001").get("state"));
    }

    @Test
    public void oldOrderListByTabOpensPaymentForUnpaidRows() throws Exception {
        TestSupport.login("parent1");
        // Clears starts queued during login, so getNextStartedActivity later sees only what this
        // screen starts.
        drain();
        OrderViewActivity a = Robolectric.buildActivity(OrderViewActivity.class).setup().get();
        final ListView all = a.findViewById(R.id.lv_order1);
        TestSupport.waitFor(() -> all.getAdapter() != null);
        layout(all);
        // The parent's single order as it appears in the first tab.
        assertEquals(Arrays.asList("李小明", "订购期限：（6）个月", "总价：60.0元", "2026-12-01 09:30:00"), TestSupport.texts(all));
        all.performItemClick(all.getChildAt(0), 0, 0);
        // Tapping a row in the first tab starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());

        TabHost th = a.findViewById(R.id.th_order);
        // Tab 1 holds paid orders and tab 2 unpaid; each list is awaited only after its tab is
        // chosen.
        th.getTabWidget().getChildTabViewAt(1).performClick();
        final ListView paid = a.findViewById(R.id.lv_order2);
        TestSupport.waitFor(() -> paid.getAdapter() != null);
        assertEquals(0, paid.getCount());
        th.getTabWidget().getChildTabViewAt(2).performClick();
        final ListView unpaid = a.findViewById(R.id.lv_order3);
        TestSupport.waitFor(() -> unpaid.getAdapter() != null);
        layout(unpaid);
        // Tapping the unpaid row opens the pay screen for that order, 10002.
        unpaid.performItemClick(unpaid.getChildAt(0), 0, 0);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals("10002", pay.getStringExtra("ordersid"));
        Activity p = Robolectric.buildActivity(NewOrderPayActivity.class, pay).setup().get();
        shows(p, "查看订单", "家长信息:", "   李小明", "   阳光小学", "2027上学年", "¥60.0");
    }

    @Test
    public void myOrdersTellAFailedLoadAndARefusedCancel() throws Exception {
        TestSupport.login("parent1");
        NewOrderViewActivity a = Robolectric.buildActivity(NewOrderViewActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_order);
        reload(lv, null);
        server.find("orders", "sid", "10002").put("state", "1"); // paid meanwhile on another phone
        // Cancelling an order the server now holds as paid gets the failure toast, never the
        // success one.
        lv.getChildAt(0).findViewById(R.id.tv_cancelOrder).performClick();
        ok();
        TestSupport.waitForToast("取消失败!");
        assertFalse(ShadowToast.showedToast("取消成功!"));

        // With the server down, a fresh list screen toasts the failure, hides ll_anim and stops
        // the loading animation.
        TestSupport.serverDown();
        a = Robolectric.buildActivity(NewOrderViewActivity.class).setup().get();
        TestSupport.waitForToast("请求数据失败");
        assertEquals(View.GONE, a.findViewById(R.id.ll_anim).getVisibility());
        assertFalse(((AnimationDrawable) ((ImageView) a.findViewById(R.id.iv_anim)).getDrawable()).isRunning());
    }

    @Test
    public void oldOrderListPutsALateAnswerInItsOwnTab() throws Exception {
        TestSupport.login("parent1");
        drain();
        // Holds the orders route on the server's thread until the test releases it.
        final CountDownLatch gate = new CountDownLatch(1);
        // The route in place before the test, used to answer the held request and restored in
        // finally.
        final StubServer.Route orders = TestSupport.route(URLConsts.URL_SUB_GETORDER);
        server.on(URLConsts.URL_SUB_GETORDER, r -> {
            gate.await(); // the first tab's answer comes after the second tab is chosen
            return orders.answer(r);
        });
        try {
            OrderViewActivity a = Robolectric.buildActivity(OrderViewActivity.class).setup().get();
            ((TabHost) a.findViewById(R.id.th_order)).getTabWidget().getChildTabViewAt(1).performClick();
            gate.countDown();
            final ListView all = a.findViewById(R.id.lv_order1);
            final ListView paid = a.findViewById(R.id.lv_order2);
            TestSupport.waitFor(() -> all.getAdapter() != null && paid.getAdapter() != null);
            // The late answer fills only the first list (1 row); the paid list gets its own answer
            // (0 rows).
            assertEquals(Arrays.asList(1, 0), Arrays.asList(all.getCount(), paid.getCount()));
        } finally {
            // Releasing again in finally frees a held request if an assertion failed first;
            // countDown on a latch already at zero does nothing.
            gate.countDown();
            server.on(URLConsts.URL_SUB_GETORDER, orders);
        }
    }

    /** The order screen as DeviceActivity's 订购服务 starts it, once the profile has answered. */
    private NewAddNewOrderActivity orderScreen(String account) throws Exception {
        TestSupport.login(account);
        drain();
        // The leftViewText extra 监控 appears on the screen, as the teacher test checks.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewAddNewOrderActivity.class).putExtra("leftViewText", "监控");
        final NewAddNewOrderActivity a = Robolectric.buildActivity(NewAddNewOrderActivity.class, i).setup().get();
        // Two children in ll05 mean the profile has answered and its two boxes are built; both
        // accounts used here have two.
        TestSupport.waitFor(() -> ((ViewGroup) a.findViewById(R.id.ll05)).getChildCount() == 2);
        return a;
    }

    /** Taps 提交订单 and 确认, waits for the answer; the pay screen's Intent, or null when none opened. */
    private Intent submit(Activity a, String toast, boolean tapTwice) throws Exception {
        Thread.sleep(3100); // ClickUtils: one 3 s window of the real clock for every guarded tap
        a.findViewById(R.id.submitorderbtn).performClick();
        // The confirm dialog is the latest one; with tapTwice the same dialog must still be latest
        // after the second tap.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否提交该订单?", shadowOf(d).getMessage().toString());
        if (tapTwice) {
            a.findViewById(R.id.submitorderbtn).performClick();
            assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        }
        ok();
        TestSupport.waitForToast(toast);
        // Null when no pay screen was started, which the stale-total test relies on.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Picks the year (0 this, 1 next) and its first half-year in the term picker, then 确定. */
    private static void pickTerm(Activity a, int year) {
        a.findViewById(R.id.deadlinetime).performClick();
        // The dialog's view holds the wheels; child 0 is the year wheel, set to 0 for this year or
        // 1 for next.
        ViewGroup wheels = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((NumberPicker) wheels.getChildAt(0)).setValue(year);
        ok();
    }

    private static void shows(Activity a, Object... texts) {
        List<String> s = TestSupport.screen(a);
        // Passes when every given text appears among the screen texts in any order; on failure the
        // message lists the whole screen.
        assertTrue(s.toString(), s.containsAll(Arrays.asList(texts)));
    }

    private static View box(Activity a, int i) {
        // The i-th class or student box, in the order the screen built them.
        return ((ViewGroup) a.findViewById(R.id.ll05)).getChildAt(i);
    }

    private static String total(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_total)).getText().toString();
    }

    private static int month() {
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 for the term-label rule.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drain() {
        // Pops every queued start from the application until none is left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Waits until the list has a new adapter, then lays it out. */
    private static void reload(final ListView lv, final ListAdapter old) throws Exception {
        // Comparing with the old adapter skips the one still shown; layout then creates the row
        // views.
        TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter() != old);
        layout(lv);
    }

    private static void layout(ListView lv) {
        // A fixed exact 480×1600 size makes the ListView create its visible rows, so getChildAt
        // returns them.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 1600);
    }
}
