/*
 * Runs the forgotten-password flow under Robolectric against the StubServer. A phone number gets
 * an SMS code, the code is checked, and the reset screen sends the new password; logsIn then shows
 * which password works. Each step types into fields, taps and waits for the expected toast, and
 * tap clears the toast record so the next wait sees only new toasts. A second test gives bad input
 * at each step, and a third checks that the static pages build with their texts.
 */
package cn.selrorio.xabapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.selrorio.xabapp.activity.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forgotten password (SMS code, then a new password) and the static pages. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Before
    public void setUp() throws Exception {
        // The returned server is not kept, since these tests check results through toasts and
        // logins only.
        TestSupport.server();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id, String toast) throws Exception {
        a.findViewById(id).performClick();
        TestSupport.waitForToast(toast);
        // Clearing after the wait keeps this toast from satisfying the next tap's wait.
        ShadowToast.reset();
    }

    /**
     * Builds a new login screen for parent1 and returns true when it finishes, false when the
     * wrong-password toast shows; toasts are cleared first so an older failure toast cannot end
     * the wait early.
     */
    private static boolean logsIn(String password) throws Exception {
        ShadowToast.reset();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_account, "parent1");
        type(a, R.id.et_password, password);
        a.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> a.isFinishing() || ShadowToast.showedToast("账号或密码错误"));
        return a.isFinishing();
    }

    @Test
    public void codeFromTheSmsLetsTheUserSetANewPassword() throws Exception {
        TelephoneCheckActivity check = Robolectric.buildActivity(TelephoneCheckActivity.class).setup().get();
        type(check, R.id.tele_registed, "13800000002");
        tap(check, R.id.send_code_btn, "验证码发送成功");
        // 0002 is the code the server accepts for this number.
        type(check, R.id.code_text, "0002");
        tap(check, R.id.next_step, "验证成功");
        // On success the check screen passes the number on to the reset screen as telNumber.
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals("13800000002", next.getStringExtra("telNumber"));

        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, next).setup().get();
        type(reset, R.id.pwd_new, "654321");
        type(reset, R.id.pwd_new_r, "654321");
        tap(reset, R.id.edit_pwd_btn, "密码重置成功");
        assertTrue(reset.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // The old password 123456 no longer logs in, and the new one does.
        assertFalse(logsIn("123456"));
        assertTrue(logsIn("654321"));
    }

    @Test
    public void wrongInputsAreRefused() throws Exception {
        TelephoneCheckActivity check = Robolectric.buildActivity(TelephoneCheckActivity.class).setup().get();
        // An empty number is refused before any request.
        tap(check, R.id.send_code_btn, "请您输入手机号码");
        // Ten digits are refused as a malformed number.
        type(check, R.id.tele_registed, "1380000000");
        tap(check, R.id.send_code_btn, "请输入正确的手机号码");
        type(check, R.id.tele_registed, "13800000002");
        tap(check, R.id.send_code_btn, "验证码发送成功");
        type(check, R.id.code_text, "1234");
        // A wrong code clears the code field and starts no next screen.
        tap(check, R.id.next_step, "验证失败");
        assertEquals("", ((TextView) check.findViewById(R.id.code_text)).getText().toString());
        assertNull(shadowOf(check).getNextStartedActivity());

        // A number with no account, handed to the reset screen directly.
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class,
                new Intent().putExtra("telNumber", "13900000000")).setup().get();
        // Five characters fall below the 6 to 12 range.
        type(reset, R.id.pwd_new, "12345");
        type(reset, R.id.pwd_new_r, "12345");
        tap(reset, R.id.edit_pwd_btn, "密码请输入6-12个字符");
        type(reset, R.id.pwd_new, "654321");
        tap(reset, R.id.edit_pwd_btn, "两次密码输入不一致");
        type(reset, R.id.pwd_new_r, "654321");
        // Valid, matching passwords still fail for the unknown number; the screen stays open and
        // parent1's password is untouched.
        tap(reset, R.id.edit_pwd_btn, "该手机号未注册");
        assertFalse(reset.isFinishing());
        assertTrue(logsIn("123456"));
    }

    @Test
    public void staticPagesShowTheirTitlesAndTexts() throws Exception {
        Activity a = Robolectric.buildActivity(ServiceAgreementActivity.class).setup().get();
        assertTrue(TestSupport.screen(a).contains("服务协议"));
        // Entry 2 of the screen texts is the start of the agreement body.
        assertTrue(TestSupport.screen(a).get(2).startsWith("学安宝服务协议"));
        a = Robolectric.buildActivity(FunctionInBuildActivity.class).setup().get();
        assertTrue(TestSupport.screen(a).containsAll(Arrays.asList("学安宝", "功能正在建设中，敬请期待！")));
        a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        assertTrue(TestSupport.screen(a).contains(" 修改密码"));
        a = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        // The contact list only has to build without finishing.
        assertFalse(a.isFinishing());
    }
}
