/*
 * Takes an order from the list screen to the pay screen and drives both ways to pay against the
 * StubServer. payScreen logs in, taps the first row of the order list, keeps the for-result Intent
 * in started and builds the pay screen from it. The list is kept in list so the pay screen's
 * result can be delivered back into it. The Alipay path ends in a failure dialog and a reloaded
 * list. The WeChat path shows nothing by itself, so its answers are handed to WXPayEntryActivity
 * directly. An order paid on the server beforehand makes the pay request fail.
 */
package cn.selrorio.xabapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.selrorio.xabapp.activity.SplashActivity;
import cn.selrorio.xabapp.activity.newAdd.NewOrderPayActivity;
import cn.selrorio.xabapp.activity.newAdd.NewOrderViewActivity;
import cn.selrorio.xabapp.wxapi.WXPayEntryActivity;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying an order from the list: Alipay (the stand-in never pays), WeChat Pay and its answer screen. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Tables read after paying to check the order state, and edited to mark an order paid
     * meanwhile.
     */
    private StubServer server;
    /**
     * The list screen payScreen opened; the pay screen's result is delivered back into it.
     */
    private NewOrderViewActivity list;
    /**
     * The list's for-result start, reused to rebuild a pay screen and to route a result back to
     * the list.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    @Test
    public void alipayFromTheListFailsAndTheOrderStaysUnpaid() throws Exception {
        Activity pay = payScreen("parent1");
        // parent1's unpaid order 10002 with its child, school, term, price and order time; the
        // Alipay radio button starts checked.
        shows(pay, "家长信息:", "parent1", "李家长", "   李小明", "   阳光小学", "实时视频", "10002", "2027上学年", "¥60.0",
                "2026-12-01 09:30:00", "立即支付");
        assertTrue(((RadioButton) pay.findViewById(R.id.radioButton)).isChecked());
        tapPay(pay);
        // The failure dialog is polled for, since the payment attempt answers off the main thread.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("支付失败!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming the dialog finishes the pay screen, and the server still holds the order as
        // -1.
        ok();
        assertTrue(pay.isFinishing());
        assertEquals("-1", server.find("orders", "sid", "10002").get("state"));

        // The current adapter is kept so the wait below sees the list reload after the result.
        final ListAdapter before = ((ListView) list.findViewById(R.id.lv_order)).getAdapter();
        shadowOf(list).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        TestSupport.waitFor(() -> ((ListView) list.findViewById(R.id.lv_order)).getAdapter() != before);
        // The reloaded list still holds the one unpaid order.
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_order)).getCount());
    }

    @Test
    public void aPaidOrderShowsItsPayTimeAndNoWayToPay() throws Exception {
        Activity pay = payScreen("teacher1");
        // teacher1's first row is a paid order, so it shows the pay time and hides the rl_pay area
        // and its 立即支付 text.
        shows(pay, "老师信息:", "   阳光小学", "   一年级1班", "2026下学年", "¥80.0", "2026-09-01 10:20:36");
        assertEquals(View.GONE, pay.findViewById(R.id.rl_pay).getVisibility());
        assertFalse(TestSupport.screen(pay).contains("立即支付"));
    }

    @Test
    public void wechatPayAndTheAnswersItsEntryScreenHandles() throws Exception {
        Activity pay = payScreen("parent1");
        pay.findViewById(R.id.radioButton1).performClick();
        tapPay(pay);
        // Waits 1.5 s of real time so any late dialog or toast would have shown.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        // The pay answer goes to the WeChat SDK, which finds no WeChat app here: nothing shows.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());

        // errCode -2 gives the retry message, finishes both screens and starts nothing.
        WXPayEntryActivity wx = answer(-2, "支付失败,请重新支付!!");
        assertTrue(pay.isFinishing());
        assertTrue(wx.isFinishing());
        assertNull(shadowOf(wx).getNextStartedActivity());

        // A new pay screen from the same Intent, since the previous one has finished.
        pay = Robolectric.buildActivity(NewOrderPayActivity.class, started.intent).setup().get();
        // errCode 0 reports success and starts SplashActivity, while the server row stays at -1.
        wx = answer(0, "支付成功!");
        assertTrue(pay.isFinishing());
        assertTrue(wx.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(wx).getNextStartedActivity().getComponent().getClassName());
        assertEquals("-1", server.find("orders", "sid", "10002").get("state"));
    }

    @Test
    public void anOrderPaidMeanwhileStartsNoAlipay() throws Exception {
        Activity pay = payScreen("parent1");
        server.find("orders", "sid", "10002").put("state", "1"); // paid on another phone: the server gives no sign
        tapPay(pay);
        // The pay request fails with a toast and no payment dialog opens.
        TestSupport.waitForToast("请求失败!");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The entry screen WeChat starts, handed a pay answer with this errCode by the test; taps 确定 on its dialog. */
    private static WXPayEntryActivity answer(int errCode, String message) {
        // Built with an empty Intent; onResp is then called directly with the prepared answer.
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        wx.onResp(resp);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        // The answer dialog is not cancelable, so its positive button is the way out that ok uses.
        assertFalse(shadowOf(d).isCancelable());
        ok();
        return wx;
    }

    /** My orders (as Mine starts it), a tap on the first row, and the pay screen that it opens. */
    private Activity payScreen(String account) throws Exception {
        TestSupport.login(account);
        list = Robolectric.buildActivity(NewOrderViewActivity.class).setup().get();
        final ListView lv = list.findViewById(R.id.lv_order);
        TestSupport.waitFor(() -> lv.getAdapter() != null);
        // An exact 480×800 layout creates the row views, so getChildAt(0) is the first order.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // Polls until the list has started a for-result activity with request code 6, keeping it
        // in started.
        TestSupport.waitFor(() -> (started = shadowOf(list).getNextStartedActivityForResult()) != null && started.requestCode == 6);
        // Pops the queued plain starts, so later checks on the list see only new ones.
        while (shadowOf(list).getNextStartedActivity() != null) {
            continue;
        }
        return Robolectric.buildActivity(NewOrderPayActivity.class, started.intent).setup().get();
    }

    private static void tapPay(Activity pay) throws Exception {
        Thread.sleep(3100); // ClickUtils: one 3 s window of the real clock for every guarded tap
        pay.findViewById(R.id.submitorderbtn).performClick();
    }

    private static void shows(Activity a, Object... texts) {
        List<String> s = TestSupport.screen(a);
        assertTrue(s.toString(), s.containsAll(Arrays.asList(texts)));
    }

    private static void ok() {
        // Taps the positive button of the latest dialog, then runs what it posted on the main
        // looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
