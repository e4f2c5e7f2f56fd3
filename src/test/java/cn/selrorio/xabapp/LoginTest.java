/*
 * Checks what a login leaves behind when run against the stub server: values in the "share"
 * preferences, a token the server knows, the app's login state, and the screen that opens next.
 * One test logs in through the TestSupport helper. The other two fill in the LoginActivity fields
 * and click the login button themselves. Because the result arrives in the background, they wait
 * on a toast or on the activity finishing.
 */
package cn.selrorio.xabapp;

import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import antelope.app.ANAppInterface;
import cn.selrorio.xabapp.activity.LoginActivity;
import cn.selrorio.xabapp.activity.SplashActivity;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server is kept so that assertions can look up, on the server side, the token that
        // the app stored.
        server = TestSupport.server();
    }

    @Test
    public void loginStoresTheAccountAndGoesBackToTheTabs() throws Exception {
        TestSupport.login("parent1");
        // Mode 0 is Context.MODE_PRIVATE; the app and the test both read the same "share" file.
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("share", 0);
        assertEquals("1", sp.getString("loginflag", ""));
        assertEquals("parent1", sp.getString("currentAccount", ""));
        assertEquals("2", sp.getString("usertype1", ""));
        assertEquals("0", sp.getString("userState", ""));
        // The stored token must map to a server user; userByToken gives null for a token the
        // server does not know.
        assertNotNull(server.userByToken(sp.getString("currentToken", "")));
        assertTrue(ANAppInterface.getInstance().isLogin());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_account)).setText("teacher1");
        ((EditText) a.findViewById(R.id.et_password)).setText("wrong");
        // The click only starts the request, so the refusal is awaited as a toast rather than
        // checked at once.
        a.findViewById(R.id.btn_login).performClick();
        TestSupport.waitForToast("账号或密码错误");
        // A refused login keeps the screen open and stores no token; the "" default also covers a
        // missing key.
        assertFalse(a.isFinishing());
        assertEquals("", a.getSharedPreferences("share", 0).getString("currentToken", ""));
    }

    @Test
    public void successReturnsToTheTabScreen() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_account)).setText("teacher1");
        ((EditText) a.findViewById(R.id.et_password)).setText("123456");
        a.findViewById(R.id.btn_login).performClick();
        // The activity finishing is the sign that the login went through; waitFor polls until it
        // does.
        TestSupport.waitFor(a::isFinishing);
        assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
