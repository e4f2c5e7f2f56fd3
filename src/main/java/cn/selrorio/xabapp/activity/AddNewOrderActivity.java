/*
 * Lets a signed-in user pick a purchase period for video access, shows the deadline the server
 * quotes for it, and submits the order. doOnCreate wires the period dialog and the submit button,
 * then asks for a deadline once with month 0. Each dialog choice stores its month count in
 * currentSelectedMonth and asks again, and submitOrder later sends that same field. Both requests
 * run on AsyncTasks that read the token saved under currentToken in the share preferences and post
 * their UI changes back with runOnUiThread.
 */
package cn.selrorio.xabapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import antelope.app.IphoneTitleBarActivity;
import antelope.app.util.HttpConnection;
import antelope.app.util.InputStreamUtil;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewOrderActivity extends IphoneTitleBarActivity {
	private CheckBox applyprotocol;
	private TextView deadlineTime;
	private TextView confirmPwdEditText;
	private TextView verifycode;
	private Button submitorderbtn;
	private TextView buyperiodtime;
	/**
	 * Holds only the most recently started task; starting a new request replaces the reference
	 * without touching earlier tasks.
	 */
	private AsyncTask synctask = null;
	/**
	 * 0 until the user picks a period, then 1, 6 or 12; submitOrder sends whatever value it holds
	 * at that moment, so submitting before choosing sends timelength=0.
	 */
	private int currentSelectedMonth = 0;
	@Override
	protected boolean doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addorder);
		setTitle("购买视频");
		deadlineTime = (TextView) findViewById(R.id.deadlinetime);
		buyperiodtime = (TextView) findViewById(R.id.textView3);
		submitorderbtn = (Button) findViewById(R.id.submitorderbtn);
		submitorderbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitOrder();
			}
		});
		findViewById(R.id.selectmonthrelative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String[] items ={"15元/月","50元/学期","100元/学年"};
				new AlertDialog.Builder(AddNewOrderActivity.this)
				.setTitle("购买时长").setSingleChoiceItems(
						items, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									final int which) {
								buyperiodtime.setText(items[which]);
								// which 0/1/2 map to 1, 6 and 12 months
								if(which == 0){
									getNewDeadlineTime(which+1);
									currentSelectedMonth = which+1;
								}else if(which == 1){
									// For example, choosing the second item (which = 1) asks for
									// month=6 and stores 6.
									getNewDeadlineTime(which+5);
									currentSelectedMonth = which+5;
								}else if(which == 2){
									getNewDeadlineTime(which+10);
									currentSelectedMonth = which+10;
								}
								// Closes the dialog as soon as an item is tapped, so no confirm
								// button is needed.
								dialog.cancel();
							}
						}).show();
			}
		});
		// Runs before any choice, so the first deadline shown is the one the server gives for
		// month=0.
		getNewDeadlineTime(currentSelectedMonth);
		return true;
	}
	public void getNewDeadlineTime(final int monthint) {
		synctask = new AsyncTask<Object, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... arg0) {
				SharedPreferences share = getSharedPreferences("share",
				MODE_PRIVATE);
				String token = share.getString("currentToken", "");
				try {
					// With a choice of 12 the query ends in &month=12; a missing token is sent as
					// an empty token value.
					InputStream res_stream = HttpConnection
							.get(URLConsts.URL_SUB_GETORDERTIME + "?token=" + token
									+ "&month=" + monthint);
					JSONObject res_obj = new JSONObject(InputStreamUtil
							.toString(res_stream));
					final JSONObject regresult = res_obj.getJSONObject("result");
					// Views may only be changed on the UI thread, so the parsed result is handed
					// over here; if the request or parsing fails, the old deadline text stays.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								deadlineTime.setText(regresult
										.getString("deadlinetime"));
								System.out.println(deadlineTime.getText()
										+ "deadlinetime********");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		synctask.execute();
	}

	/**
	 * Sends currentSelectedMonth as timelength. On an exception the user is told that adding failed
	 * and the screen stays open.
	 */
	public void submitOrder() {
		Toast.makeText(this, "正在添加订单，请稍后！", Toast.LENGTH_LONG).show();
		synctask = new AsyncTask<Object, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... arg0) {
				SharedPreferences share = getSharedPreferences("share",
				MODE_PRIVATE);
				String token = share.getString("currentToken", "");
				try {
					System.out.println(currentSelectedMonth+"**^^**");
					InputStream res_stream = HttpConnection
							.get(URLConsts.URL_SUB_SUMBITORDER + "?token=" + token+ 
									"&timelength=" + currentSelectedMonth); 
					JSONObject res_obj = new JSONObject(InputStreamUtil
							.toString(res_stream));
					final JSONObject regresult = res_obj.getJSONObject("result");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Failure is detected by searching the result's JSON text for the
							// failure phrase; the server's message is then shown and the screen
							// stays open, while any other result counts as success and closes the
							// screen.
							if(regresult.toString().indexOf("订单添加失败")!=-1){
								try {
									Toast.makeText(AddNewOrderActivity.this,
											regresult.getString("message"),
											Toast.LENGTH_LONG).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								Toast.makeText(AddNewOrderActivity.this,
										"添加成功",
										Toast.LENGTH_LONG).show();
								finish();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AddNewOrderActivity.this, "添加失败",
									Toast.LENGTH_LONG).show();
						}
					});
				}
				return null;
			}
		};
		synctask.execute();
	}
	@Override
	public boolean onBackEvent () {
		finish();
		return false;
	}
	/**
	 * The View parameter matches the signature Android uses for onClick handlers named in a
	 * layout.
	 */
	public void back(View view) {
		finish();
	}

}
