/*
 * New-password screen: the button handler checks length and confirmation on the UI thread. A
 * background thread then sends telNumber and the new password to the reset endpoint as GET query
 * parameters. The resulting message is toasted in every case, and only flag "1" returns to
 * LoginActivity and closes this screen.
 */
package cn.selrorio.xabapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import antelope.app.IphoneTitleBarActivity;
import antelope.app.util.HttpConnection;
import antelope.app.util.InputStreamUtil;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 忘记密码-设置新密码：为通过短信验证的手机号（telNumber）重设密码，成功后回到登录页。
 */
public class ResetPwdActivity extends IphoneTitleBarActivity {

	@Override
	protected boolean doOnCreate(Bundle paramBundle) {
		setContentView(R.layout.activity_reset_pwd);
		setTitle("重置密码");
		// Taken from the launching Intent; if it is absent, URLEncoder.encode fails inside the
		// worker thread and the default network text is shown.
		final String telNumber = getIntent().getStringExtra("telNumber");
		final EditText pwdNew = (EditText) findViewById(R.id.pwd_new);
		final EditText pwdNewR = (EditText) findViewById(R.id.pwd_new_r);
		findViewById(R.id.edit_pwd_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String pwd = pwdNew.getText().toString().trim();
				// Length is checked after trimming, e.g. "12345" (5 characters) is rejected, while
				// 6 to 12 characters pass.
				if (pwd.length() < 6 || pwd.length() > 12) {
					Toast.makeText(getApplicationContext(), "密码请输入6-12个字符", Toast.LENGTH_SHORT).show();
				} else if (!pwd.equals(pwdNewR.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Defaults for a failed request: the generic network text, and an
							// empty flag that never equals "1".
							String message = "网络异常", flag = "";
							try {
								JSONObject result = new JSONObject(InputStreamUtil.toString(HttpConnection
										.get(URLConsts.URL_SUB_RESETPASSWORD + "?telNumber=" + URLEncoder.encode(telNumber, "UTF-8")
												+ "&newpwd=" + URLEncoder.encode(pwd, "UTF-8")))).getJSONObject("result");
								// message is read before flag, so if only "flag" is missing the
								// server's message still shows.
								message = result.getString("message");
								flag = result.getString("flag");
							} catch (Exception e) {
								e.printStackTrace();
							}
							final String msg = message, ok = flag;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
									if (ok.equals("1")) {
										// CLEAR_TOP removes screens above an existing
										// LoginActivity; the LENGTH_LONG toast stays visible
										// across the switch.
										startActivity(new Intent(ResetPwdActivity.this, LoginActivity.class)
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
										finish();
									}
								}
							});
						}
					}).start();
				}
			}
		});
		return true;
	}
}
