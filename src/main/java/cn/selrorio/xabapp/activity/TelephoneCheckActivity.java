/*
 * Verifies a phone number through SMSSDK for password recovery before opening ResetPwdActivity.
 * The send button checks the number is non-empty and 11 characters, then requests a code under
 * country code 86. The next-step button registers a fresh event handler and submits the number
 * with the entered code; afterEvent forwards the event and result to a Handler, which on a
 * completed submit passes the number as "telNumber" to ResetPwdActivity and otherwise clears the
 * code field. doOnDestroy removes the registered handlers.
 */
package cn.selrorio.xabapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import antelope.app.IphoneTitleBarActivity;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.selrorio.xabapp.R;

/**
 * 忘记密码-手机号码验证
 * 
 */
public class TelephoneCheckActivity extends IphoneTitleBarActivity {

	private EditText telText;
	private EditText codeText;
	private Button sendcodebtn;
	private Button nextStepBtn;

	@Override
	protected boolean doOnCreate(Bundle paramBundle) {
		setContentView(R.layout.activity_telephone_check);
		setTitle("忘记密码");
		// 手机号码输入框
		telText = (EditText) findViewById(R.id.tele_registed);
		// 手机验证码发送按钮
		sendcodebtn = (Button) findViewById(R.id.send_code_btn);
		sendcodebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The raw, untrimmed text is checked, so spaces count toward the 11
					// characters.
					if (TextUtils.isEmpty(telText.getText().toString())) {
						Toast.makeText(getApplicationContext(), "请您输入手机号码",
								Toast.LENGTH_LONG).show();
						telText.requestFocus();
					} else if (telText.getText().toString().length() != 11) {
						Toast.makeText(getApplicationContext(), "请输入正确的手机号码",
								Toast.LENGTH_LONG).show();
						telText.requestFocus();
					} else {
						// 请求发送验证码
						SMSSDK.getVerificationCode("86", telText.getText()
								.toString());
						// This toast appears as soon as the request call returns; only an
						// exception thrown by that call reaches the failure toast.
						Toast.makeText(getApplicationContext(), "验证码发送成功",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "验证码发送失败",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// 验证码输入框
		codeText = (EditText) findViewById(R.id.code_text);
		// 下一步按钮
		nextStepBtn = (Button) findViewById(R.id.next_step);
		nextStepBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A Handler built with no arguments binds to the looper of the thread creating it,
				// here the UI thread running onClick, so handleMessage may update views.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// arg1 and arg2 carry the event and result as packed by afterEvent below.
						int event = msg.arg1;
						int result = msg.arg2;
						// 提交验证码事件
						if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
							// 操作完成
							if (result == SMSSDK.RESULT_COMPLETE) {
								Toast.makeText(getApplicationContext(), "验证成功",
										Toast.LENGTH_LONG).show();
								Bundle bundle = new Bundle();
								bundle.putString("telNumber", telText.getText()
										.toString());
								// 验证正确，走向下一个页面
								Intent intent = new Intent(
										TelephoneCheckActivity.this,
										ResetPwdActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								// 输入验证码错误
								Toast.makeText(getApplicationContext(), "验证失败",
										Toast.LENGTH_LONG).show();
								codeText.setText("");
								codeText.requestFocus();
							}
						}
					}
				};
				// Wraps each SDK callback in a Message so the handling runs through the Handler
				// instead of inside the callback.
				EventHandler eh = new EventHandler() {
					@Override
					public void afterEvent(int event, int result, Object data) {
						Message msg = new Message();
						msg.arg1 = event;
						msg.arg2 = result;
						msg.obj = data;
						handler.sendMessage(msg);
					}
				};
				// Clearing first leaves only this click's handler registered, so repeated clicks
				// do not stack handlers that would each react to one result.
				SMSSDK.unregisterAllEventHandler();
				SMSSDK.registerEventHandler(eh);
				// Sends the current text of both fields; the outcome arrives later through eh.
				SMSSDK.submitVerificationCode("86", telText.getText()
						.toString(), codeText.getText().toString());
			}
		});

		return true;
	}

	@Override
	protected void doOnDestroy() {
		super.doOnDestroy();
		// 关闭页面时注销短信回调，SDK不再持有本页面
		SMSSDK.unregisterAllEventHandler();
	}
}
