/*
 * Shows one published item passed in the "noticedata" extra as a JSON string. Its title, creator
 * and creation time go into text views. Class names are shown when "classinfos" is present, and
 * the HTML "content" is shown in a WebView. doOnCreate does all of this while the screen is
 * created, starts getNewImage after the header fields, and returns true.
 */
package cn.selrorio.xabapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicHistoryDetailActivity extends IphoneTitleBarActivity {
    public static String imagevot = null;
    /**
     * Holds the task most recently started by getNewImage.
     */
    private AsyncTask<Void, Void, Boolean> asyncTask = null;


    @Override
    protected boolean doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_newsandnotice_detail);
        setTitle("发布历史");
        // An optional "title" extra replaces the default title set just above.
        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        }
        WindowManager wm=getWindowManager();
        int width =wm.getDefaultDisplay().getWidth();
        int height=wm.getDefaultDisplay().getHeight();
        System.out.println(width+"kuan 和 高"+height);

        Intent intent = getIntent();
        // The extras bundle must be present; the list screen always supplies "noticedata" as JSON
        // from Gson.
        String noticeData = intent.getExtras().getString("noticedata");
        System.out.println(noticeData+"数据取出imageURL");



        try {
            // All parsing runs inside one try. A malformed string or a missing title, creator,
            // createtime or content key stops at that point; views filled before it keep their
            // text, the exception is only printed, and the screen still opens.
            JSONObject publicdata = new JSONObject(noticeData);
            ((TextView) findViewById(R.id.tv_notice_title)).setText(publicdata.getString("title"));
            ((TextView) findViewById(R.id.tv_notice_author)).setText(publicdata.getString("creator"));
            ((TextView) findViewById(R.id.tv_notice_createtime)).setText(publicdata.getString("createtime"));

            // classinfos is optional. Names are joined with commas and no trailing comma, so
            // classes A and B give "A,B". The container is made visible only in this case and
            // otherwise keeps its layout visibility.
            if (publicdata.has("classinfos")) {
                String classnames = "";
                JSONArray jsonarray = publicdata.getJSONArray("classinfos");
                for (int i = 0; i < jsonarray.length(); i++) {
                    classnames += jsonarray.getJSONObject(i).getString("classname");
                    if (i < (jsonarray.length() - 1)) {
                        classnames += ",";
                    }
                }
                findViewById(R.id.tv_publicschoolcontainer).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.schoolclass)).setText(classnames);
            }
            getNewImage();


            // content is wrapped in a full HTML page whose viewport meta fits the device width and
            // turns off user zoom. It is loaded with a null base URL, so relative links in it have
            // no base to resolve against.
            WebView webview = (WebView) findViewById(R.id.tv_notice_content);
            String content = publicdata.getString("content");
            if (publicdata.getString("content").contains("<img")) {
                webview.loadDataWithBaseURL(null, "<html><head><meta name='viewport' content='width=device-width,height=device-height,inital-scale=1.0,maximum-scale=1.0,user-scalable=no;'></head><body>" + content + "</body></html>", "text/html", "utf-8", null);

            }else
                webview.loadDataWithBaseURL(null, "<html><head><meta name='viewport' content='width=device-width,height=device-height,inital-scale=1.0,maximum-scale=1.0,user-scalable=no;'></head><body>" + content + "</body></html>", "text/html", "utf-8", null);




        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }





    public void getNewImage() {
        // The task is stored in asyncTask and started at once by execute with a single null
        // argument; doInBackground returns null as its Boolean result.
        asyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    JSONObject params1 = new JSONObject();
                    SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
                    String token = sp.getString("currentToken", "");
                    final ListView listView = (ListView) findViewById(R.id.noticeListView);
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
