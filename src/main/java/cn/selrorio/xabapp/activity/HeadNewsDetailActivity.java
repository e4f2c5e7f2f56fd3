/*
 * Shows one news item passed in the launching intent's extras. Title, author and time go into text
 * views, and the HTML content goes into a WebView. Before the content loads, each img tag gets a
 * width attribute derived from the screen width. getNewImage starts a background task on an
 * AsyncTask.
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

import org.json.JSONObject;

/**
 * 头条新闻详情
 */
public class HeadNewsDetailActivity extends IphoneTitleBarActivity {
	/**
	 * Holds the task started by getNewImage; each call replaces it.
	 */
	private AsyncTask<Void, Void, Boolean> asyncTask = null;
	public static String imagevot = null;

    @Override
    protected boolean doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_newsandnotice_detail);
        this.setTitle("新闻");

        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        Intent intent = getIntent();
        // The intent must carry extras, since getExtras returns null without them; a missing
        // content extra leaves noticeContent null, which fails at contains.
        String noticeTitle = intent.getExtras().getString("title");
        String noticeCreator = intent.getExtras().getString("creator");
        String noticeContent = intent.getExtras().getString("content");
        String noticeCreateTime = intent.getExtras().getString("createtime");

        ((TextView)findViewById(R.id.tv_notice_title)).setText(noticeTitle);
        ((TextView)findViewById(R.id.tv_notice_author)).setText(noticeCreator);
        ((TextView)findViewById(R.id.tv_notice_createtime)).setText(noticeCreateTime);

        getNewImage();
        WebView webview = (WebView) findViewById(R.id.tv_notice_content);
        if (noticeContent.contains("<img")) {
            // 限制图片宽度
            String sizedContent = noticeContent.replace("<img", "<img width=" + (width - 30) / 2 + "dp");
            // A null base URL makes the WebView use about:blank, so relative links in the content
            // do not resolve against any site.
            webview.loadDataWithBaseURL(null, sizedContent, "text/html", "utf-8", null);
        } else {
            webview.loadDataWithBaseURL(null, noticeContent, "text/html", "utf-8", null);
        }
        return true;
    }

    public void getNewImage() {
        // 异步线程方法
        asyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    JSONObject res_obj = new JSONObject();

                    SharedPreferences shared = getSharedPreferences("share", MODE_PRIVATE);
                    final String token = shared.getString("currentToken", "");
                    final ListView noticeListView = (ListView) findViewById(R.id.noticeListView);
                    runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        // The single null argument fills the Void varargs; execute has to be called on the UI
        // thread, and doOnCreate runs there.
        asyncTask.execute((Void) null);
    }

}
