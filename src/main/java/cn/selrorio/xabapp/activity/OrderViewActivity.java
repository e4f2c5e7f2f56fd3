/*
 * Shows the signed-in user's orders in three tabs and loads each tab's rows in the background. A
 * tab change, or any result from an activity this screen started, calls getCurrentTabListData.
 * That method requests the orders for the current tab index, then requests the user info and keeps
 * it in userInfo. It binds the rows on the UI thread to that tab's list view, but only when the
 * response flag is "1". Tapping a row in the third tab opens the payment screen with that order's
 * fields and the saved userInfo.
 */
package cn.selrorio.xabapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;

import antelope.app.IphoneTitleBarActivity;
import antelope.app.util.HttpConnection;
import antelope.app.util.InputStreamUtil;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.newAdd.NewOrderPayActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderViewActivity extends IphoneTitleBarActivity implements
		TabHost.OnTabChangeListener {
	TabHost tabhost;
	/** 用户信息（原始JSON），支付页要用 */
	private String userInfo;
	/**
	 * Each load replaces this reference with a new task, and nothing else in this class reads it.
	 */
	private AsyncTask<Void, Void, Boolean> asyncTask = null;

	/**
	 * Request and result codes are ignored, so returning from the payment screen always reloads
	 * whichever tab is current.
	 */
	@Override
	protected void doOnActivityResult(int requestCode, int resultCode,
			Intent data) {
		getCurrentTabListData();
	}

	@Override
	protected boolean doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_view);
		setTitle(" 查看订单");

		tabhost = (TabHost) findViewById(R.id.th_order);
		tabhost.setOnTabChangedListener(this);
		// setup() must run before addTab because this TabHost comes from findViewById rather than
		// a TabActivity.
		tabhost.setup();
		// The order of addTab fixes the indices 0, 1 and 2, which are sent as "flog" and also pick
		// the list view; tab 1 ("已付款"), for example, sends flog "1" and fills lv_order2.
		tabhost.addTab(tabhost.newTabSpec("tag1").setIndicator("全部")
				.setContent(R.id.lv_order1));
		tabhost.addTab(tabhost.newTabSpec("tag2").setIndicator("已付款")
				.setContent(R.id.lv_order2));
		tabhost.addTab(tabhost.newTabSpec("tag3").setIndicator("未付款")
				.setContent(R.id.lv_order3));
		return true;
	}

	public void onTabChanged(String tabId) {
		getCurrentTabListData();
	}

	public void getCurrentTabListData() {
		// The tab is taken when the request starts, so its rows go to its own list even when another
		// tab is selected before they arrive.
		final int tab = tabhost.getCurrentTab();
		asyncTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					JSONObject res_obj = new JSONObject();
					String flog = tab + "";
					String flag = "";
					try {

						SharedPreferences sp = getSharedPreferences("share",
								Context.MODE_PRIVATE);
						String token = sp.getString("currentToken", "");
						res_obj = new JSONObject(InputStreamUtil
								.toString(HttpConnection.get(URLConsts.URL_SUB_GETORDER
										+ "?token=" + token + "&flog=" + flog)));
						// The message value is not used, but a missing key throws here and skips
						// reading the flag and userInfo.
						res_obj.getJSONObject("result").getString("message");
						flag = res_obj.getJSONObject("result").getString("flag");
						userInfo = InputStreamUtil.toString(HttpConnection.get(URLConsts.URL_SUB_GETUSERINFO + "?token=" + token));
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					final JSONArray orderinfoarr = res_obj.getJSONObject(
							"result").getJSONArray("orderinfo");

					final List<Map<String, Object>> objlist = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < orderinfoarr.length(); i++) {
						Map<String, Object> obj = new HashMap<String, Object>();
						// These keys must match mFrom below; a timelength of "6", for example, is
						// shown as "订购期限：（6）个月".
						obj.put("className",
								orderinfoarr.getJSONObject(i).getString("str"));
						obj.put("ItemPrice",
								"总价："
										+ orderinfoarr.getJSONObject(i)
												.getString("totalprice") + "元");
						obj.put("buyTime",
								"订购期限："
										+ "（"
										+ orderinfoarr.getJSONObject(i)
												.getString("timelength") + "）"
										+ "个月");
						obj.put("buyDate",
								orderinfoarr.getJSONObject(i)
										.getString("time"));

						objlist.add(obj);

					}
					// Resolve the list view id of the requested tab by name
					final Field orderlistid = R.id.class.getField(
							"lv_order" + (tab + 1));

					final ListView mListView = ((ListView) findViewById(orderlistid
							.getInt(null)));
					// With any other flag, including the empty default after a failed request, the
					// list keeps whatever adapter it had before.
					if (flag.equals("1")) {
						runOnUiThread(new Runnable() {
							public void run() {
								String[] mFrom = new String[] { "className",
										"buyTime", "ItemPrice", "buyDate" };

								SimpleAdapter mAdapter = new SimpleAdapter(
										OrderViewActivity.this, objlist,
										R.layout.activity_order_grid, mFrom,
										new int[] { R.id.tv_class_name,
												R.id.tv_buy_time, R.id.tv_price,
												R.id.tv_buy_date });
								mListView.setAdapter(mAdapter);
								mListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// The tab is checked at tap time, so only rows in
												// the third tab ("未付款") open the payment screen.
												if (tabhost.getCurrentTab() == 2) {

													Intent intent = new Intent(
															OrderViewActivity.this,
															NewOrderPayActivity.class);
													intent.putExtra(
															"leftViewText",
															"查看订单");
													try {
														intent.putExtra(
																"orderdata",
																orderinfoarr
																		.getJSONObject(
																				position)
																		.toString());
														// 支付页读取的各项
														JSONObject order = orderinfoarr.getJSONObject(position);
														intent.putExtra("ordersid", order.getString("sid"));
														intent.putExtra("createtime", order.getString("time"));
														intent.putExtra("type", order.getString("ordertype"));
														intent.putExtra("total", order.getString("totalprice"));
														intent.putExtra("state", order.getString("state"));
														intent.putExtra("paytime", order.getString("paytime"));
														// Comma-separated fields become string lists, so a
														// term of "1,3" arrives as ["1", "3"].
														intent.putStringArrayListExtra("term", new ArrayList<String>(Arrays.asList(order.getString("term").split(","))));
														intent.putStringArrayListExtra("info2", new ArrayList<String>(Arrays.asList(order.getString("str").split(","))));
														// userInfo is whatever the latest load stored, and
														// it is null if no load has reached that request
														// yet.
														intent.putExtra("userInfo", userInfo);
													} catch (JSONException e) {
														e.printStackTrace();
													}
													// Request code 1 only marks the call, because
													// doOnActivityResult reloads whatever the code is.
													startActivityForResult(
															intent, 1);
												}

											}
										});

							}
						});

					} else {
						runOnUiThread(new Runnable() {

							public void run() {

							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The Boolean result is always null, and no onPostExecute is defined, so all UI
				// work happens through runOnUiThread above.
				return null;
			}
		};
		asyncTask.execute((Void) null);

	}

}
