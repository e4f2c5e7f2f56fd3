/*
 * Shows one notification from the JSON string passed as the "notificationdata" extra. The title,
 * creator and creation time go into text views and the HTML content into a WebView, with image
 * tags given a fixed width derived from the screen width. A JSONException at any field stops the
 * rest of the page from being filled.
 */
package cn.selrorio.xabapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知详细页面
 * 
 */
public class NotificationDetailActivity extends IphoneTitleBarActivity {
	public static String imagevot = null;
	private AsyncTask<Void, Void, Boolean> asyncTask = null;

	@Override
	protected boolean doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_newsandnotice_detail);
		setTitle("通知");
		WindowManager wm = this.getWindowManager();
		// Width of the default display in pixels, used only to size images in the content.
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		Intent intent = getIntent();
		
		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with notificationdata set, as NotificationActivity does.
		String noticedatastr = intent.getExtras().getString("notificationdata");

		
		JSONObject noticedatajson;
		try {
			noticedatajson = new JSONObject(noticedatastr);
			((TextView) findViewById(R.id.tv_notice_title)).setText(noticedatajson
					.getString("title"));
			((TextView) findViewById(R.id.tv_notice_author)).setText(noticedatajson
					.getString("creator"));
			((TextView) findViewById(R.id.tv_notice_createtime)).setText(noticedatajson
					.getString("createtime"));
			
			getNewImage();
			WebView webview = ((WebView) findViewById(R.id.tv_notice_content));
			
			
			if (noticedatajson.getString("content").contains("<img")) {
				// Every "<img" becomes "<img width=Ndp" with N = (width-30)/2. On a 1080-pixel
				// display N is 525, so "<img src=a.png>" turns into "<img width=525dp src=a.png>".
				String sizedContent = noticedatajson.getString("content").replace("<img", "<img width="+((width-30)/2)+"dp");
				webview.loadDataWithBaseURL(null, sizedContent, "text/html", "utf-8", null);
			} else {
				// Without images the content is loaded as is, with no base URL for relative links.
				webview.loadDataWithBaseURL(null, noticedatajson.getString("content"),
						"text/html", "utf-8", null);
			}

			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return true;
	}

	public void getNewImage() {
		asyncTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					new JSONObject();
					// 获取token
					SharedPreferences spu = getSharedPreferences("share",
							MODE_PRIVATE);
					spu.getString("currentToken", "");
					ListView view = (ListView) findViewById(R.id.noticeListView);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}
		};
		asyncTask.execute((Void) null);

	}

}
