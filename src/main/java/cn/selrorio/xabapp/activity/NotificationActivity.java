/*
 * Lists notifications of one of four kinds, chosen by the view id passed as "nnoticeitemid" and
 * mapped to a noticetype code that is sent to the server. getNews fetches the list on a background
 * task with the stored token, shortens titles and descriptions, and downloads each icon into the
 * static bitmaps map. On the UI thread it then sets a NotificationAdapter, updates the unread
 * count for that kind in GlobalVar and wires row clicks. Tapping a row marks its sid as read,
 * broadcasts a red-dot refresh and opens NotificationDetailActivity. Returning from that screen or
 * from HomeworkActivity, both started with request code 1, reloads the list.
 */
package cn.selrorio.xabapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import antelope.app.BaseApplicationImpl;
import antelope.app.util.HttpConnection;
import antelope.app.util.InputStreamUtil;
import antelope.app.util.RegExpUtil;
import antelope.app.util.ToastUtil;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends Activity {

	public static final String UNREAD_INFO_KEY = "notificationfirst";
	public static final String UNREAD_INFO_KEY_CARD = "notificationfirstcard";
	public static final String UNREAD_INFO_KEY_ALERT = "notificationfirstalert";
	public static final String UNREAD_INFO_KEY_CAR = "notificationfirstcar";
	/**
	 * Static, so the kind chosen last stays in effect for every instance, and for the adapter,
	 * until another onCreate changes it.
	 */
	public static int nnoticeitemid;
	/**
	 * Starts as "" and is overwritten only when the id matches one of the four items; an unmatched
	 * id keeps whatever an earlier onCreate set.
	 */
	public static String noticetype="";
	public static Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private TextView leftView;
	private AsyncTask<Void, Void, Boolean> asyncTask = null;
	JSONArray newsarr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, which matches none of the generated resource ids checked below.
		nnoticeitemid = getIntent().getIntExtra("nnoticeitemid", 0);
		if (nnoticeitemid == R.id.noticeItem) {// 公告
			noticetype = "0";
		}

		if (nnoticeitemid == R.id.cardnoticeItem) {// 一卡通
			noticetype = "1";
		}

		if (nnoticeitemid == R.id.alertnoticeItem) {// 警情
			noticetype = "2";
		}

		if (nnoticeitemid == R.id.carnoticeItem) {// 移动车辆
			noticetype = "3";
		}
		setContentView(R.layout.activity_notification_list);

		// The fetch starts before the back and homework buttons get their listeners; its results
		// reach the views only through runOnUiThread.
		getNews();

		leftView = (TextView) findViewById(R.id.leftview);
		leftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NotificationActivity.this.finish();
			}
		});
		findViewById(R.id.leftbackarrow).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NotificationActivity.this.finish();
					}
				});

		// usertype1为"0"时隐藏布置作业按钮
		SharedPreferences spu = BaseApplicationImpl.getContext()
				.getSharedPreferences("share", MODE_PRIVATE);
		String usertype1 = spu.getString("usertype1", "");
		if ("0".equals(usertype1)) {
			findViewById(R.id.publichomework).setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.publichomework).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						NotificationActivity.this,
						HomeworkActivity.class);
				// Request code 1 makes onActivityResult reload the list when the homework screen
				// returns.
				startActivityForResult(intent, 1);
			}

		});
	}

	/**
	 * Builds a "yyyy-MM-dd HH:mm:ss" string by slicing Date.toString(), whose form is "EEE MMM dd
	 * HH:mm:ss zzz yyyy". The fixed offsets assume a three-letter zone name. For "Mon Jan 05
	 * 09:03:07 GMT 2015" the year sits at 24-28, the month name at 4-7, the day at 8-10 and the
	 * time at 11-19, giving "2015-01-05 09:03:07".
	 */
	public static String DateToMySQLDateTimeString(Date date) {
		String MONTH[] = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
				"Aug", "Sep", "Oct", "Nov", "Dec" };
		StringBuffer ret = new StringBuffer();
		String dateToString = date.toString();
		ret.append(dateToString.substring(24, 28));
		String sMonth = dateToString.substring(4, 7);
		// Turns the month name into its number, adding a leading zero below 10, so January gives
		// "-01" and December "-12". A name that matches no entry appends no month at all.
		for (int i = 0; i < 12; i++) {
			if (sMonth.equalsIgnoreCase(MONTH[i])) {
				if (i + 1 < 10) {
					ret.append("-0");
				} else {
					ret.append("-");
				}
				ret.append((i + 1));
				break;
			}

		}
		ret.append("-");
		ret.append(dateToString.substring(8, 10));
		ret.append(" ");
		ret.append(dateToString.substring(11, 19));
		return ret.toString();
	}
	/**
	 * Get image from network
	 * 
	 * @param url
	 *            The url of image
	 * @return
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// A malformed URL returns null without opening a connection.
		if (myFileUrl == null) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// A timeout of 0 means no limit, so a server that never answers blocks the calling
			// thread. Because this does network I/O, it must run off the UI thread, as getNews
			// does.
			conn.setConnectTimeout(0);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data that is not a decodable image, and the
			// IOException path also leaves bitmap null, so callers get null on any failure.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled and the result code and data are ignored, so any return
		// from the detail or homework screen fetches the list again.
		if (requestCode == 1) {
			getNews();
		}
	}

	/*
	 * 获取新闻通知
	 */
	public void getNews() {
		asyncTask = new AsyncTask<Void, Void, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				try {
					JSONObject res_obj = new JSONObject();
					try {
						// 获取token
						SharedPreferences spu = getSharedPreferences("share",
								MODE_PRIVATE);
						String token = spu.getString("currentToken", "");
						res_obj = new JSONObject(
								InputStreamUtil.toString(HttpConnection
										.get(URLConsts.URL_SUB_GETMESSAGELIST
												+ "?token=" + token + "&noticetype="
												+ noticetype)));
					} catch (IOException e) {
						e.printStackTrace();
						// A network failure ends the task silently, leaving any list already on
						// screen in place.
						return null;
					} catch (JSONException e) {
						e.printStackTrace();
						// A response that is not valid JSON shows a toast instead and ends the
						// task.
						ToastUtil.showToast(NotificationActivity.this, "请求数据失败", 1000L);
						return null;
					}
					res_obj.getJSONObject("result").getString(
							"message");
					String flag = res_obj.getJSONObject("result").getString(
							"flag");
					// A missing result object, flag or infolist throws JSONException. The outer
					// handler catches it and shows the same toast.
					newsarr = res_obj.getJSONObject("result").getJSONArray(
							"infolist");
					final List<Map<String, Object>> objlist = new ArrayList<Map<String, Object>>();

					for (int i = 0; i < newsarr.length(); i++) {
						Map<String, Object> obj = new HashMap<String, Object>();
						obj.put("sid", newsarr.getJSONObject(i).getString(
								"sid"));
						if (newsarr.getJSONObject(i).getString("icon") != null) {
							obj.put("noticeIcon", newsarr.getJSONObject(i)
									.getString("icon"));
						}
						// Titles of 7 characters or more are cut to 6 and get "..." appended.
						if (newsarr.getJSONObject(i).getString("title")
								.length() < 7) {
							obj.put("noticeTitle", newsarr.getJSONObject(i)
									.getString("title"));
						} else {
							obj.put("noticeTitle",
									newsarr.getJSONObject(i).getString("title").substring(0, 6)
											+ "...");
						}
						// Descriptions whose HTML contains an image tag are left blank rather than
						// rendered as text.
						if (newsarr.getJSONObject(i).getString("text")
								.contains("<img")) {
							obj.put("noticeDesc", "");
						} else {
							// Length is measured on the rendered text. Short values are stored as
							// the Spanned itself; longer ones are cut to 23 and become a String
							// with "...".
							if (Html.fromHtml(
									newsarr.getJSONObject(i).getString("text"))
									.length() < 24) {

								System.out.println(Html.fromHtml(
										newsarr.getJSONObject(i).getString(
												"text"))
										+ "OO*O*OO");
								obj.put("noticeDesc", Html.fromHtml(newsarr
										.getJSONObject(i).getString("text")));
							} else {
								System.out.println(Html.fromHtml(
										newsarr.getJSONObject(i).getString(
												"text"))
										+ "OO*O*OO");
								// For example, a rendered text of 30 characters keeps its first 23
								// and becomes a 26-character String.
								obj.put("noticeDesc", Html.fromHtml(newsarr
										.getJSONObject(i).getString("text")).subSequence(0, 23)
										+ "...");
							}
						}
						obj.put("noticeTime", newsarr.getJSONObject(i)
								.getString("createtime"));
						objlist.add(obj);

					}
					bitmaps.clear();
					// The list view is only looked up here; it is changed only inside the runnable
					// on the UI thread.
					final ListView mListView = (ListView) findViewById(R.id.notificationListView);
					//动态网络获取报文图片
					for (int i = 0; i < objlist.size(); i++) {
						Map<String, Object> map = objlist.get(i);
						if (!TextUtils.isEmpty((String) map.get("noticeIcon"))) {
							// Keyed by RegExpUtil's first match of "\d*$" on the icon URL. Items
							// whose keys come out equal overwrite each other, the later one
							// winning, and a failed download stores null.
							bitmaps.put(RegExpUtil.getFirstMatched("\\d*$", (String) map.get("noticeIcon")), getHttpBitmap((String) map.get("noticeIcon")));
						}
					}
					// Any flag other than "1" leaves the list view unchanged, while the icons
					// downloaded above stay in bitmaps.
					if (flag.equals("1")) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String mFrom[] = { "noticeIcon",
										"noticeTitle", "noticeDesc",
										"noticeTime" };
								NotificationAdapter mAdapter = new NotificationAdapter(
										NotificationActivity.this, objlist,
										R.layout.activity_newsandnotice_itemcard,
										mFrom, new int[] { R.id.noticeIcon,
												R.id.noticeTitle,
												R.id.noticeDesc,
												R.id.noticeTime });
								// The adapter gets the same kind id that selects the unread key
								// below.
								mAdapter.nnoticeitemid=nnoticeitemid;
								// 更新未读列表到GlobalVar
								if (nnoticeitemid == R.id.noticeItem) {
									// Each kind keeps its own unread key; the notice kind uses the
									// two-argument call while the other three pass true.
									GlobalVar.recalcUnreadCount(objlist, UNREAD_INFO_KEY);
								}
								if (nnoticeitemid == R.id.cardnoticeItem) {
									GlobalVar.recalcUnreadCount(objlist,
											UNREAD_INFO_KEY_CARD, true);
								}
								if (nnoticeitemid == R.id.alertnoticeItem) {
									GlobalVar.recalcUnreadCount(objlist,
											UNREAD_INFO_KEY_ALERT, true);
								}
								if (nnoticeitemid == R.id.carnoticeItem) {
									GlobalVar.recalcUnreadCount(objlist,
											UNREAD_INFO_KEY_CAR, true);
								}
								// Captures the array this adapter was built from, so a later
								// reload that reassigns newsarr cannot make a row open an item
								// from another list.
								final JSONArray shown = newsarr;
								mListView.setAdapter(mAdapter);
								mListView.setDividerHeight(0);
								mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent,
											View view, int position,
											long id) {
										Intent intent = new Intent(
												NotificationActivity.this,
												NotificationDetailActivity.class);
										intent.putExtra("leftViewText",
												"查看通知");
										//跳转到通知详细页面
										try {
											intent.putExtra(
													"notificationdata", 
													shown.getJSONObject(position).toString());
											// The sid is read from a fresh copy of the row's JSON.
											// A JSONException skips the read marking and the
											// broadcast, but the detail screen still opens,
											// without notificationdata if the first put failed.
											String homeworkSid = new JSONObject(shown.getJSONObject(position).toString()).getString("sid");
											//将作业放入已经阅读的map
											GlobalVar.IS_HOMEWORK_READ.put(homeworkSid, homeworkSid);
											//保存已读作业sid
											GlobalVar.putReadedHomework(
													BaseApplicationImpl.applicationContext,
													homeworkSid);
											//发送广播，刷新红点
											Intent localIntent = new Intent(
													"mobile.android.MYBROADCAST");
											localIntent.putExtra("name",
													"refreshredpoint");
											sendBroadcast(localIntent);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// Request code 1 makes returning from the detail screen
										// reload the list, which also recounts unread items.
										startActivityForResult(intent, 1);
									}
								});
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any other failure, including a missing field in any item, ends the task with
					// a toast and leaves the adapter unchanged.
					ToastUtil.showToast(NotificationActivity.this, "请求数据失败", 1000L);
				}
				return null;
			}
		};
		// The single null argument fills the varargs, and doInBackground ignores its parameters.
		asyncTask.execute((Void) null);
	}

}
