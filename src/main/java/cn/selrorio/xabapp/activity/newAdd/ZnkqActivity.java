/*
 * Builds the attendance screen in a fixed order: doOnCreate binds the views and reads the saved
 * token, and only then does initView start the loading animation and send a GET request. The
 * response is parsed with Gson into ZhinengkaoqinData, and its record list is stored in list1.
 * IAdapter reads list1 directly, so list1 must be assigned before the adapter is set. The loading
 * overlay is hidden from three places: the error callback, the empty or non-"1" branches of the
 * response, and IAdapter.getView once a row is bound.
 */
package cn.selrorio.xabapp.activity.newAdd;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.newAdd.event.MessageEvent;
import cn.selrorio.xabapp.activity.newBean.ZhinengkaoqinData;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists attendance records fetched with the stored token and shows a loading animation until rows
 * are drawn, the list turns out empty or the request fails.
 */
public class ZnkqActivity extends IphoneTitleBarActivity {
    private ListView list;
    /**
     * Records from the last successful response. This is null until onResponse assigns it, and
     * IAdapter reads it for its count and rows.
     */
    private List<ZhinengkaoqinData.ResultBean.ListBean> list1;
    private ImageView anim;
    private AnimationDrawable drawable;
    private LinearLayout llanim;
    private String token;
    private TextView tishi;



    @Override
    protected boolean doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_znkq);
        setTitle("智能考勤");

        list = (ListView) findViewById(R.id.lv_list);
        anim = (ImageView) findViewById(R.id.iv_anim);
        llanim = (LinearLayout) findViewById(R.id.ll_anim);
        tishi = (TextView) findViewById(R.id.tv_tishi);


        // The token is read from the "share" preferences under "currentToken". If none is stored,
        // the request goes out with the default empty string as its token.
        token = getSharedPreferences("share", Context.MODE_PRIVATE).getString("currentToken", "");

        // Must run after the views are bound, because initView reads the drawable of anim and uses
        // llanim in its callbacks.
        initView();


        return true;
    }

    private void initView() {
        // The cast needs the image in iv_anim to be an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        drawable = (AnimationDrawable) anim.getDrawable();
        drawable.start();


        // The query string is built by plain concatenation of the token and a fixed type of 1.
        String url = URLConsts.URL_SUB_GETONE + "?token=" + token + "&type=1";
        OkHttpUtils.get().url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(ZnkqActivity.this, "网络异常!", Toast.LENGTH_SHORT).show();
                        drawable.stop();
                        llanim.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        ZhinengkaoqinData zhinengkaoqinData = gson.fromJson(response, ZhinengkaoqinData.class);
                        // Only a flag of "1" sets the adapter; any other flag stops the animation
                        // and leaves the list empty.
                        if (zhinengkaoqinData.getResult().getFlag().equals("1")) {
                            // The event is posted to any EventBus subscribers before the list is
                            // read, whether or not the list holds rows.
                            EventBus.getDefault().post(new MessageEvent("mj0"));

                            list1 = zhinengkaoqinData.getResult().getList();

                                // With zero rows, getCount returns 0 and getView never runs, so
                                // the animation has to be stopped and the overlay hidden here, or
                                // the overlay would stay up.
                                if (list1.size() < 1) {
                                    tishi.setVisibility(View.VISIBLE);
                                    drawable.stop();
                                    llanim.setVisibility(View.GONE);
                                }else {
                                    // For a non-empty list the overlay stays up until getView
                                    // binds the first row.
                                    tishi.setVisibility(View.GONE);
                                }

                            // The adapter is set even for an empty list, so an earlier list is
                            // replaced by an empty one.
                            list.setAdapter(new IAdapter());
                        } else {
                            drawable.stop();
                            llanim.setVisibility(View.GONE);
                        }

                    }
                });


    }

    /**
     * Has no list of its own; each call reads the activity's list1 field, so replacing list1
     * changes what later calls see.
     */
    class IAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return list1.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the record at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                // Rows are inflated with the application context and no parent; the holder is
                // attached with setTag so recycled rows skip the lookups.
                convertView = View.inflate(getApplicationContext(), R.layout.item_znkq, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.schoolName = (TextView) convertView.findViewById(R.id.tv_school);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(list1.get(position).getPerson_name());
            viewHolder.schoolName.setText(list1.get(position).getSchool());
            viewHolder.time.setText(list1.get(position).getTime());
            // Hides the overlay once the first row is bound and repeats this for every later row.
            drawable.stop();
            llanim.setVisibility(View.GONE);
            return convertView;
        }
    }

    /**
     * Holds the three text views of one row so a recycled row can be filled without calling
     * findViewById again.
     */
    static class ViewHolder {
        TextView name;
        TextView schoolName;
        TextView time;
    }


}
