/*
 * Login screen: the button handler checks the trimmed fields on the UI thread, then runs login on
 * a new thread because HttpConnection blocks. login sends both values as GET query parameters and
 * reads the JSON "result" object. On flag "1" it stores the session in the "share" preferences,
 * signs in to the app object and the Easemob chat client, and returns to SplashActivity. Any other
 * outcome becomes a toast posted back to the UI thread.
 */
package cn.selrorio.xabapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;

import org.json.JSONObject;

import java.net.URLEncoder;

import antelope.app.IphoneTitleBarActivity;
import antelope.app.util.HttpConnection;
import antelope.app.util.InputStreamUtil;
import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;

/**
 * 登录：服务器核对账号和密码，成功后保存登录信息并回到主界面。
 */
public class LoginActivity extends IphoneTitleBarActivity {

    private EditText accountEditText;
    private EditText pwdEditText;

    @Override
    protected boolean doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        setTitle("登录");
        accountEditText = (EditText) findViewById(R.id.et_account);
        pwdEditText = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String account = accountEditText.getText().toString().trim();
                final String pwd = pwdEditText.getText().toString().trim();
                // Both values are trimmed first, so input made only of spaces counts as empty and
                // sends no request.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                    Toast.makeText(getApplicationContext(), "请输入账号和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        login(account, pwd);
                    }
                }).start();
            }
        });
        return true;
    }

    private void login(final String account, final String pwd) {
        // Default text shown when the request, the JSON parsing or a missing key throws.
        String message = "网络错误!";
        try {
            // URLEncoder keeps characters such as & or = from splitting the query, e.g. an account
            // "a&b" is sent as a%26b.
            JSONObject result = new JSONObject(InputStreamUtil.toString(HttpConnection.get(URLConsts.URL_SUB_USERLOGIN
                    + "?username=" + URLEncoder.encode(account, "UTF-8")
                    + "&password=" + URLEncoder.encode(pwd, "UTF-8")))).getJSONObject("result");
            if ("1".equals(result.getString("flag"))) {
                // commit is synchronous, which is acceptable because login runs off the UI thread.
                getSharedPreferences("share", MODE_PRIVATE).edit()
                        .putString("loginflag", "1")
                        .putString("currentToken", result.getString("token"))
                        .putString("username", account)
                        .putString("usertype1", result.getString("usertype"))
                        .putString("userState", result.getString("userstate"))
                        .commit();
                // Runs after the preferences are committed, so an exception from this or the chat
                // login reaches the catch below and shows the network error text while the saved
                // values remain.
                app.login(account, pwd);
                // With a null callback, the chat login's outcome is not observed here.
                EMChatManager.getInstance().login(account, pwd, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // CLEAR_TOP removes any activities above an existing SplashActivity in the
                        // task instead of stacking another copy.
                        startActivity(new Intent(LoginActivity.this, SplashActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                });
                // Returning skips the toast below, which serves only failures.
                return;
            }
            // Server-supplied failure text replaces the default; if "message" is absent, getString
            // throws and the default stays.
            message = result.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String text = message;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
