/*
 * Collects camera connection settings (ip, port, user, pass, sn) from a form, prefilling them from
 * the private "info" preferences and saving them back on every tap of the play button. The click
 * shows a progress dialog, then posts a message to the Handler built in onCreate: EVENT_LOGIN_FAIL
 * if any field is empty, otherwise EVENT_LOGIN_SUCCESS. When the handler later runs on the main
 * thread, it closes the dialog and either starts PlayActivity with the five values and the HM
 * strategy key as extras, or shows a "Login fail." toast.
 */
package dorlarex.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.selrorio.xabapp.R;

public class OpenVideoDemo extends Activity {
	private EditText et_ip = null;
	private EditText et_port = null;
	private EditText et_user = null;
	private EditText et_pass = null;
	private EditText et_sn = null;
	private Button btn_play = null;
	private Handler handler = null;
	private ProgressDialog loginProcessDialog = null;
	
	/**
	 * Snapshot of the form taken at click time; the handler reads these when building the Intent,
	 * so edits made after the click are not sent.
	 */
	private String sip = null;
	private String sport = null;
	private String sSN = null;
	private String suser = null;
	private String spass = null;
	
	/**
	 * Message codes passed through the handler; only these two values are ever posted.
	 */
	private static final int EVENT_LOGIN_SUCCESS = 1;
	private static final int EVENT_LOGIN_FAIL = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		
		et_ip = (EditText)findViewById(R.id.id_edt_ip);
		
		et_port = (EditText)findViewById(R.id.id_edt_port);
		
		et_user = (EditText)findViewById(R.id.id_edt_user);
		
		et_pass = (EditText)findViewById(R.id.id_edt_pass);
		
		et_sn = (EditText)findViewById(R.id.id_edt_sn);
		
		btn_play = (Button)findViewById(R.id.id_btn_play);
		
		// Preferences file "info" (private) prefills the fields with the last values
		// entered; missing keys give empty text.
		SharedPreferences set = getSharedPreferences("info", MODE_PRIVATE);
        et_ip.setText(set.getString("ip", ""));
		
        et_port.setText(set.getString("port", ""));
		
		et_user.setText(set.getString("user", ""));
		
		et_pass.setText(set.getString("pass", ""));
		
		et_sn.setText(set.getString("sn", ""));
		
		// Must run before any click, because sendEmptyMessage silently drops events while handler
		// is still null.
		registerHander();
		
		btn_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sip = et_ip.getText().toString();
				sport = et_port.getText().toString();
				sSN = et_sn.getText().toString();
				suser = et_user.getText().toString();
				spass = et_pass.getText().toString();
				
				SharedPreferences set = getSharedPreferences("info", MODE_PRIVATE);
				SharedPreferences.Editor editor = set.edit();
				editor.putString("ip", sip);
				editor.putString("port", sport);
				editor.putString("sn", sSN);
				editor.putString("user", suser);
				editor.putString("pass", spass);
				// commit writes synchronously, so the values are stored before the dialog appears
				// and even if the check below fails.
				editor.commit();
				
				// The dialog is shown before posting; the handler runs only after this click
				// returns, so it always finds the dialog to close.
				showWaitDialog("connecting...");
				if (sip.equals("") || sport.equals("") ||
						suser.equals("") || sSN.equals("") ||
						spass.equals("")) {
					sendEmptyMessage(EVENT_LOGIN_FAIL);
				} else {
					sendEmptyMessage(EVENT_LOGIN_SUCCESS);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added to the menu.
		return true;
	}
	
	private void registerHander() {
		// The no-argument Handler binds to the current thread's looper, here the main thread since
		// this is called from onCreate.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Dismissed first on both outcomes so the dialog never stays over PlayActivity or
				// the toast.
				closeWaitDoalog();
				if (msg.what == EVENT_LOGIN_SUCCESS) {
					Intent intent = new Intent();
					intent.setClass(OpenVideoDemo.this, PlayActivity.class);
					
					intent.putExtra("ip", sip);
					intent.putExtra("port", sport);
					intent.putExtra("user", suser);
					intent.putExtra("pass", spass);
					intent.putExtra("sn", sSN);
					// HM_STRATEGY is the key PlayActivityStrategyFactory maps to
					// HMPlayActivityStrategy.
					intent.putExtra("strategykey", PlayActivityStrategyFactory.HM_STRATEGY);
					MainApp.mIsUserLogin = false;
					startActivity(intent);
				} else {
					Toast.makeText(OpenVideoDemo.this, "Login fail.", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * Events posted before registerHander has run are dropped instead of throwing.
	 */
	private void sendEmptyMessage(int event) {
		if (handler != null) {
			handler.sendEmptyMessage(event);
		}
		
	}
	
	private void showWaitDialog(String title) {
		//弹出等待对话框
    	loginProcessDialog = ProgressDialog.show(this, null, title);
		// Back can cancel it; closeWaitDoalog then sees it not showing and leaves the field set.
		loginProcessDialog.setCancelable(true);
	}

	private void closeWaitDoalog() {
		// The isShowing check and clearing the field make repeated calls do nothing.
		if (loginProcessDialog != null && loginProcessDialog.isShowing()) {
			loginProcessDialog.dismiss();
			loginProcessDialog = null;
		}
	}
	
}
