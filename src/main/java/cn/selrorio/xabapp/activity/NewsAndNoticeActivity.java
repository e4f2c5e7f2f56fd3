/*
 * Shows the notice list. doOnCreate sets up Fresco, the layout and the list view, then getNews
 * fetches the list on a background task using the stored token. getNews flattens the JSON items
 * into maps with shortened titles and plain-text descriptions, and on the UI thread a MyAdapter
 * binds them to rows. The raw JSON array is kept in newsarr so that a tapped row can pass its full
 * item to PublicHistoryDetailActivity.
 */
package cn.selrorio.xabapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import antelope.app.BaseApplicationImpl;
import antelope.app.IphoneTitleBarActivity;
import antelope.app.util.HttpConnection;
import antelope.app.util.InputStreamUtil;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页导航栏-通知公告
 *
 */
public class NewsAndNoticeActivity extends IphoneTitleBarActivity {

	/**
	 * Static, so every instance of this activity shares it; getNews empties it each time a list is
	 * fetched.
	 */
	public static Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private ListView mListView = null;
	private AsyncTask<Void, Void, Boolean> asyncTask = null;
	/**
	 * Set on the background thread and read by the item click handler. Row positions index it
	 * directly because objlist is built from it one map per item, in the same order.
	 */
	JSONArray newsarr;

	@Override
	public boolean doOnCreate(Bundle savedInstanceState) {
		//初始化fresco组件
		Fresco.initialize(BaseApplicationImpl.applicationContext);
		System.out.println("frescoinitcomplte");
		setContentView(R.layout.activity_newsandnotice_list);
		setTitle("通知公告");

		mListView = (ListView) findViewById(R.id.noticeListView);
		LayoutInflater.from(this).inflate(
				R.layout.over_scroll_header, null);
		mListView.setOverscrollHeader(getResources().getDrawable(
				R.drawable.home_nav_icon1));

		// The fetch starts right away, so the list stays empty until the task posts its adapter.
		getNews();
		return true;

	}

	/*
	 * 获取新闻通知
	 */
	public void getNews() {
		asyncTask = new AsyncTask<Void, Void, Boolean>() {

			protected Boolean doInBackground(Void... params) {
				try {
					JSONObject res_obj;
					try {
						// 获取token
						SharedPreferences spu = getSharedPreferences("share",
								MODE_PRIVATE);
						// With no stored token the empty default is sent, giving "?token=" with no
						// value in the query.
						String token = spu.getString("currentToken", "");
						res_obj = new JSONObject(
								InputStreamUtil.toString(HttpConnection
										.get(URLConsts.URL_SUB_GETNOTICEANDINFO
												+ "?token=" + token)));
						// Only "1" in result.flag leads to the list being shown. A missing result
						// object or flag throws JSONException, which is printed, and nothing is
						// shown.
						String flag = res_obj.getJSONObject("result")
								.getString("flag");
						System.out.println(flag + "flag*******");
						newsarr = res_obj.getJSONObject("result").getJSONArray(
								"noticelist");
						System.out.println(newsarr);
						final List<Map<String, Object>> objlist = new ArrayList<Map<String, Object>>();

						// A missing sid, title, text or createtime in any item throws
						// JSONException. That ends the loop and drops the whole list, not just
						// that item.
						for (int i = 0; i < newsarr.length(); i++) {
							Map<String, Object> obj = new HashMap<String, Object>();
							obj.put("sid", newsarr.getJSONObject(i).getString(
									"sid"));
							if (newsarr.getJSONObject(i).getString("icon") != null) {
								obj.put("noticeIcon", newsarr.getJSONObject(i)
										.getString("icon"));
							}
							System.out.println(newsarr.getJSONObject(i)
									.getString("icon"));
							// Titles of 30 characters or more are cut to 29 and get "..." appended.
							// A 35-character title is shown as 32 characters.
							if(newsarr.getJSONObject(i).getString("title").length()<30){
								
								obj.put("noticeTitle", newsarr.getJSONObject(i)
										.getString("title"));
							}else{
								obj.put("noticeTitle", newsarr.getJSONObject(i)
										.getString("title").substring(0, 29)+"...");
							}
							
							// Plain description text: tags, CR/LF characters and "&nbsp;" are
							// removed. "<p>Hi&nbsp;there</p>\r\n" becomes "Hithere".
							String originhtml=newsarr.getJSONObject(i).getString("text").replaceAll("<[^>]*>","").replaceAll("[\\\r\\\n]","").replaceAll("&nbsp;", "");
							// Below 24 characters the text is shown as is. Longer text is cut to 23
							// and gets "..." appended. htmlstr is only printed.
							if(originhtml.length()<24){
								String htmlstr=Html.fromHtml(newsarr.getJSONObject(i).getString("text")).toString();
								System.out.println(htmlstr);
								obj.put("noticeDesc",originhtml );
							}else{
								String htmlstr=Html.fromHtml(newsarr.getJSONObject(i).getString("text")).toString();
								System.out.println(htmlstr);
								obj.put("noticeDesc", originhtml.substring(0, 23)+"...");
							}
							
							obj.put("noticeTime", newsarr.getJSONObject(i)
									.getString("createtime"));
							objlist.add(obj);

						}
						bitmaps.clear();
						if (flag.equals("1")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// These four keys are the ones put into each row map above, so
									// a key renamed there must be renamed here too.
									String mFrom[] = { "noticeIcon",
											"noticeTitle", "noticeDesc",
											"noticeTime" };
									MyAdapter mAdapter = new MyAdapter(
											NewsAndNoticeActivity.this,
											objlist,
											R.layout.activity_newsandnotice_item2,
											mFrom, new int[] {
													R.id.noticeIcon,
													R.id.noticeTitle,
													R.id.noticeDesc,
													R.id.noticeTime });
									mListView.setAdapter(mAdapter);
									mListView
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int position, long id) {
													System.out.println("进入到子项条目中。。。。。");
													// The whole JSON item is passed as a string, not the
													// shortened row values, so the detail screen
													// receives the full title and the original HTML
													// text.
													Intent intent = new Intent(
															NewsAndNoticeActivity.this,
															PublicHistoryDetailActivity.class);
													try {
														intent.putExtra(
																"noticedata",
																newsarr.getJSONObject(
																		position)
																		.toString());
													} catch (JSONException e) {
														e.printStackTrace();
													}
													intent.putExtra("title", "通知公告");

													// This runs inside the click listener, so it only
													// reaches newsarr after the task has filled it and
													// set the adapter.
													startActivityForResult(
															intent, 1);
												}
											});

									hideBusyState();
								}
							});
						} else {
							// Any other flag sets no adapter, and this class calls getNews only
							// once, so the screen stays empty.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
								}
							});
						}

					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// The result is always null, so the outcome is handled only through runOnUiThread.
				// hideBusyState posts to the UI thread itself, so every outcome ends the busy state.
				hideBusyState();
				return null;
			}
		};
		// The busy state is shown before the task starts and is hidden when it ends, whatever the outcome.
		showBusyState();
		// The single null argument fills the varargs, and doInBackground ignores its parameters.
		asyncTask.execute((Void) null);

	}

}
