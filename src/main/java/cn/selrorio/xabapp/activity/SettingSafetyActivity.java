/*
 * Lets a user change their password. A button click validates the three trimmed inputs on the UI
 * thread, then a background thread posts the saved token with the old and new passwords to the
 * change-password URL. The JSON reply's result.flag decides the outcome: "1" toasts success, opens
 * LoginActivity and closes this screen; any other value, including a failed request, toasts the
 * server's message or a default failure text. The token is read from the private "share"
 * preferences under "currentToken", falling back to an empty string.
 */
package cn.selrorio.xabapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import antelope.app.IphoneTitleBarActivity;
import antelope.app.util.HttpConnection;
import antelope.app.util.InputStreamUtil;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置-安全
 * 
 */
public class SettingSafetyActivity extends IphoneTitleBarActivity {

	/**
	 * The three inputs are looked up in doOnCreate before the click listener is attached, so they
	 * are set whenever onClick reads them.
	 */
	private EditText pwdOldEditText;
	private EditText pwdNewEditText;
	private EditText pwdNewREditText;

	@Override
	public boolean doOnCreate(Bundle paramBundle) {
		setContentView(R.layout.activity_setting_safety);
		setTitle("修改密码");
		// 老密码输入框
		pwdOldEditText = (EditText) findViewById(R.id.pwd_old);
		// 新密码输入框
		pwdNewEditText = (EditText) findViewById(R.id.pwd_new);
		// 确认新密码输入框
		pwdNewREditText = (EditText) findViewById(R.id.pwd_new_r);
		Button editBtn = (Button) findViewById(R.id.edit_pwd_btn);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declared final because the background Runnable below captures them.
				final String pwd_old = pwdOldEditText.getText().toString()
						.trim();
				final String pwd_new = pwdNewEditText.getText().toString()
						.trim();
				String pwd_new_r = pwdNewREditText.getText().toString().trim();
				if (TextUtils.isEmpty(pwd_old)) {
					Toast.makeText(SettingSafetyActivity.this
							.getApplicationContext(), "请输入旧密码",
							Toast.LENGTH_SHORT).show();
					pwdOldEditText.requestFocus();
				} else if (TextUtils.isEmpty(pwd_new)) {
					Toast.makeText(SettingSafetyActivity.this
							.getApplicationContext(), "请输入新密码",
							Toast.LENGTH_SHORT).show();
					pwdNewEditText.requestFocus();
				} else if (pwd_new.length() < 6 || pwd_new.length() > 12) {
					Toast
							.makeText(SettingSafetyActivity.this
									.getApplicationContext(),
									"密码请输入6-12个字符", Toast.LENGTH_SHORT)
							.show();
					pwdNewEditText.requestFocus();
				} else if (TextUtils.isEmpty(pwd_new_r)) {
					Toast.makeText(SettingSafetyActivity.this
							.getApplicationContext(), "请确认密码",
							Toast.LENGTH_SHORT).show();
					pwdNewREditText.requestFocus();
				} else if (!pwd_new.equals(pwd_new_r)) {
					// Unlike the other checks, a mismatch does not move focus.
					Toast.makeText(SettingSafetyActivity.this
							.getApplicationContext(), "两次密码输入不一致",
							Toast.LENGTH_SHORT).show();
				} else {

					// The request runs off the main thread because Android forbids network calls
					// there; results go back through runOnUiThread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							JSONObject res_obj = new JSONObject();
							// Defaults for when the request or parsing throws: the message stays
							// the failure text and flag stays "", so the failure branch shows that
							// text.
							String regresult = "修改失败";
							String flag = "";
							final SharedPreferences settings = getSharedPreferences(
									"share", MODE_PRIVATE);
							String token = settings.getString("currentToken",
									"");
							try {
								// Each field is URL-encoded as UTF-8 so characters like & or = in
								// a password cannot split the form body; for example "a&b" is sent
								// as "a%26b".
								res_obj = new JSONObject(InputStreamUtil
										.toString(HttpConnection
												.post(URLConsts.URL_SUB_CHANGEPASSWORD,
														"token=" + URLEncoder.encode(token, "UTF-8")
														+ "&oldpwd=" + URLEncoder.encode(pwd_old, "UTF-8")
														+ "&newpwd=" + URLEncoder.encode(pwd_new, "UTF-8"))));
								// The message is read before the flag, so if "flag" is missing the
								// server's message is kept and shown by the failure branch.
								regresult = res_obj.getJSONObject("result")
										.getString("message");
								flag = res_obj.getJSONObject("result")
										.getString("flag");
							} catch (MalformedURLException e1) {
								e1.printStackTrace();
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Copied into a final variable so the UI Runnable can capture it.
							final String regresult2 = regresult;
							if (flag.equals("1")) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The check only skips the toast; navigation below still
										// runs.
										if (!isFinishing()) {
											Toast
													.makeText(
															SettingSafetyActivity.this
																	.getApplicationContext(),
															"修改成功",
															Toast.LENGTH_LONG)
													.show();
										}
										Intent intent = new Intent(
												SettingSafetyActivity.this,
												LoginActivity.class);
										startActivity(intent);
										// Passing 0 for both animations turns off the transition.
										overridePendingTransition(0, 0);
										// Closing this screen keeps Back on the login screen from
										// returning here.
										finish();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (!isFinishing()) {
											Toast
													.makeText(
															SettingSafetyActivity.this
																	.getApplicationContext(),
															regresult2,
															Toast.LENGTH_LONG)
													.show();
										}
									}
								});
							}
						}
					}).start();
				}
			}
		});
		return true;
	}
}
