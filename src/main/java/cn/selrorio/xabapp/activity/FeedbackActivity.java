/*
 * Sends user feedback to the server. doOnCreate reads the saved token once, and the button hands
 * the opinion and contact text to addFeedback. That method runs the GET request on a new thread,
 * reads the message and flag from the result object, and posts a toast back to the UI thread,
 * closing the screen when the flag is "1".
 */
package cn.selrorio.xabapp.activity;

import android.content.SharedPreferences;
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

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends IphoneTitleBarActivity {

	private EditText mOpinion;
	private EditText mContact;

	@Override
	protected boolean doOnCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_feedback);
		this.setTitle("意见反馈");

		mOpinion = (EditText) this.findViewById(R.id.et_add_feedback);
		mContact = (EditText) this.findViewById(R.id.et_phoneoremail);

        // 获取TOKEN
        SharedPreferences shared = this.getSharedPreferences("share", MODE_PRIVATE);
        // Read once at creation, so the click handler sends the token saved when the screen
        // opened; a missing token becomes an empty string.
        final String token = shared.getString("currentToken", "");

		// 意见反馈
		View btnFeedback = this.findViewById(R.id.btn_feedback);
		btnFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String opinion = mOpinion.getText().toString();
				String contact = mContact.getText().toString();
				addFeedback(token, opinion, contact);
			}
		});

		return true;
	}
	
	/**
	 * 添加意见
	 */
    public void addFeedback(final String token, final String opinion, final String contact){
        // Empty opinion text sends nothing and shows no message; the contact text may be empty.
        if (!TextUtils.isEmpty(opinion)){
            // The network call runs off the UI thread, so toasts and finish are posted through
            // runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject res_obj = new JSONObject();
                        String regresult = "反馈失败";
						// If the request or parse throws, flag stays "", which takes the failure
						// branch and shows regresult, still "反馈失败".
						String flag = "";
                        try {
							// The opinion is URL-encoded twice, so a space becomes + and then %2B
							// in the query; the contact is encoded only once.
							String subOpinion = URLEncoder.encode(URLEncoder.encode(opinion, "UTF-8"), "UTF-8");
                            res_obj = new JSONObject(InputStreamUtil.toString(HttpConnection.get(URLConsts.URL_SUB_FEEDBACK
                                    + "?token=" + token + "&opinion=" + subOpinion + "&contact="
                                    + URLEncoder.encode(contact, "UTF-8"))));
                            // Both values come from the nested result object; if message is read
                            // but flag is missing, the failure toast shows the server's message
                            // instead of the default text.
                            regresult = res_obj.getJSONObject("result").getString("message");
							flag = res_obj.getJSONObject("result").getString("flag");
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final String regresult2 = regresult;
                        // Only the exact string "1" closes the screen; any other flag leaves the
                        // form open for another try.
                        if (flag.equals("1")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()){
                                        Toast.makeText(getApplicationContext(), "反馈成功",
                                                Toast.LENGTH_LONG).show();
                                    }
									// finish runs even when the activity is already finishing;
									// only the toast is skipped in that case.
									finish();
                                }
                            });
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()){
                                        Toast.makeText(getApplicationContext(), regresult2, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }

                    } catch (Exception e) {
                        // Catches anything else thrown while building the request or posting to
                        // the UI thread, so the background thread ends without taking the app
                        // down.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
