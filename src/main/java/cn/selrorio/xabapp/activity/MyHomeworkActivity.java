/*
 * Fetches the signed-in user's homework list from the server and shows it as a list, where each
 * row opens a detail screen. getMyHomework runs the request on an AsyncTask and turns each
 * infolist item into a map of shortened title, plain-text description and time. It then hands that
 * list to MyAdapter on the UI thread. Opening a row records its sid through GlobalVar and starts
 * the detail screen with request code 1. When that screen returns, onActivityResult reloads the
 * whole list, so GlobalVar.recalcUnreadCount is run on the rows again after each visit.
 */
package cn.selrorio.xabapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import antelope.app.BaseApplicationImpl;
import antelope.app.IphoneTitleBarActivity;
import antelope.app.util.HttpConnection;
import antelope.app.util.InputStreamUtil;
import antelope.app.util.ToastUtil;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHomeworkActivity extends IphoneTitleBarActivity {
	/**
	 * The last loaded items. It is replaced on every reload, so a row click reads the items that
	 * its own list was built from.
	 */
	JSONArray newsarr;
	/**
	 * Only the latest load is referenced; each reload replaces it.
	 */
	private AsyncTask<Void, Void, Boolean> asyncTask = null;
	@Override
	protected boolean doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_public_history);
		setTitle("我的作业");
		getMyHomework();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code, including a cancelled return, triggers a reload.
		if (requestCode == 1) {
			getMyHomework();
		}
	}

	public void getMyHomework() {
		asyncTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... param) {
				try {
					try {
						SharedPreferences share = getSharedPreferences("share",
						MODE_PRIVATE);
						String token = share.getString("currentToken", "");
						InputStream res_stream = HttpConnection
				.get(URLConsts.URL_SUB_GETMYHOMEWORK+ "?token=" + token);
						JSONObject res_obj = new JSONObject(InputStreamUtil.toString(res_stream));
						// The value is discarded, but getString throws JSONException when message
						// is missing, which sends the load to the failure toast below.
						res_obj.getJSONObject("result").getString("message");
						final String flag =  res_obj.getJSONObject("result").getString("flag");
						newsarr = res_obj.getJSONObject("result").getJSONArray("infolist");
						System.out.println(newsarr+"MyHomeWork********");
						final List<Map<String, Object>> objlist = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < newsarr.length(); i++) {
							final Map<String, Object> obj = new HashMap<String, Object>();
							obj.put("sid",newsarr.getJSONObject(i).getString("sid"));
							System.out.println(newsarr.getJSONObject(i).getString("creator"));
							// Titles of 7 or more characters are cut to 6 and get "...".
							if(newsarr.getJSONObject(i).getString("title").length()<7){
								obj.put("noticeTitle",
										newsarr.getJSONObject(i).getString("title"));
							}else{
								obj.put("noticeTitle",
										newsarr.getJSONObject(i).getString("title").substring(0, 6)+"...");
							}
							// Content with an image gets an empty description. Otherwise HTML is
							// stripped: under 24 characters the Spanned is stored as is, and
							// longer text is cut to 23 and becomes a String with "..." appended.
							if(newsarr.getJSONObject(i).getString("content").contains("<img")){
								obj.put("noticeDesc","");
							} else if(Html.fromHtml(newsarr.getJSONObject(i).getString("content")).length()<24){
								System.out.println(Html.fromHtml(newsarr.getJSONObject(i).getString("content"))+"OO*O*OO");
								obj.put("noticeDesc", Html.fromHtml(newsarr.getJSONObject(i).getString("content")));
							}else{
								System.out.println(Html.fromHtml(newsarr.getJSONObject(i).getString("content"))+"OO*O*OO");
								obj.put("noticeDesc", Html.fromHtml(newsarr.getJSONObject(i).getString("content")).subSequence(0, 23)+ "...");
							}
							obj.put("noticeTime",
									newsarr.getJSONObject(i).getString("createtime"));
							objlist.add(obj);
						}
						final ListView mListView = (ListView) findViewById(R.id.publicListView);
						// Only flag 1 builds the list; any other flag posts an empty task, leaving
						// the list without an adapter and the ll_anim view visible.
						if (flag.equals("1")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Keys and view ids pair by position; no row map is given a
									// noticeIcon entry.
									final String[] mFrom = new String[] { "noticeIcon",
											"noticeTitle", "noticeDesc", "noticeTime" };
									final MyAdapter mAdapter = new MyAdapter(
											MyHomeworkActivity.this, objlist,
											R.layout.activity_public_history_item,
											mFrom,
									new int[] { R.id.publicIcon, R.id.publicTitle, R.id.publicDesc, R.id.publicTime });
									GlobalVar.recalcUnreadCount(objlist);
									// The click position i indexes this array directly, so rows
									// must stay in the same order as infolist.
									final JSONArray shown = newsarr;
									mListView.setAdapter(mAdapter);
									findViewById(R.id.ll_anim).setVisibility(View.GONE);
									mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> adapterview,
												View view, int i, long l) {
											System.out.println("进入到子项条目中。。。。。");
											Intent intent = new Intent(MyHomeworkActivity.this,PublicHistoryDetailActivity.class);
											try {
												intent.putExtra("noticedata",
														shown.getJSONObject(i).toString());
												intent.putExtra("title", "我的作业");
												intent.putExtra("leftViewText", "返回");
												String homeworkSid = new JSONObject(shown.getJSONObject(i).toString()).getString("sid");
												// mark the homework as read
												GlobalVar.IS_HOMEWORK_READ.put(homeworkSid, homeworkSid);
												GlobalVar.putReadedHomework(BaseApplicationImpl.applicationContext, homeworkSid);
												System.out.println(homeworkSid+"hsid"+GlobalVar.IS_HOMEWORK_READ.get(homeworkSid));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// Request code 1 is what onActivityResult checks to
											// reload the list when the detail screen closes.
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
					} catch (final MalformedURLException e1) {
						e1.printStackTrace();
					} catch (final IOException e1) {
						e1.printStackTrace();
						ToastUtil.showToast(MyHomeworkActivity.this, "请求数据失败", 1000L);
					} catch (JSONException e1) {
						e1.printStackTrace();
						ToastUtil.showToast(MyHomeworkActivity.this, "请求数据失败", 1000L);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
		};
		asyncTask.execute((Void) null);
	}
}
