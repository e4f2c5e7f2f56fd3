/*
 * Loads a teacher's published items from a server endpoint and shows them in one list, with two
 * tabs that pick which type is fetched. onCreate reads the stored token and builds a URL prefix
 * ending in "&type=". selector sets up the tabs, and getPublicHistory then fetches the first tab.
 * Each tab click sets currentType and fetches again only when that tab's underline view was
 * INVISIBLE. The response callback parses JSON with Gson into HomeWorkData, stores infolist and
 * sets a fresh IAdapter, which reads infolist and currentType as it draws rows. Tapping a row
 * opens PublicHistoryDetailActivity with that item as JSON.
 */
package cn.selrorio.xabapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.newBean.HomeWorkData;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * Shows the teacher's published history in one list, switching between the "作业" and "通知" types.
 * Field currentType holds the type last chosen, and the adapter reads it for the row labels.
 */
public class PublicHistoryActivity extends AppCompatActivity {

    private TextView work;
    private TextView publish;
    private ListView listView;
    /**
     * Request prefix ending in "&type="; each fetch appends "作业" or "通知" to it.
     */
    private String url;
    private View v1;
    private View v2;
    /**
     * Items from the last response with flag "1". It stays null until then and is replaced on each
     * accepted response; the row click and IAdapter index into it by position.
     */
    private List<HomeWorkData.ResultBean.InfolistBean> infolist;
    private ImageView ivanim;
    private AnimationDrawable drawable;
    /**
     * Either "作业" or "通知". Tab clicks set it before fetching; the response check compares it with
     * the request URL, and IAdapter uses it for labels.
     */
    private String currentType;
    private TextView tishi;
    private LinearLayout llanim;
    private LinearLayout tec;
    private RelativeLayout llwork;
    private RelativeLayout llpublish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_history);
        TextView title = (TextView) findViewById(R.id.tv_title);
        tec = (LinearLayout) findViewById(R.id.ll_tec);
        llwork = (RelativeLayout) findViewById(R.id.ll_work);
        llanim = (LinearLayout) findViewById(R.id.ll_anim);
        ivanim = (ImageView) findViewById(R.id.iv_anim);
        tishi = (TextView) findViewById(R.id.tv_tishi);
        llpublish = (RelativeLayout) findViewById(R.id.ll_publish);
        work = (TextView) findViewById(R.id.tv_work);
        publish = (TextView) findViewById(R.id.tv_publish);
        v1 = findViewById(R.id.view1);
        v2 = findViewById(R.id.view2);
        listView = (ListView) findViewById(R.id.publicListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is sent as a Gson JSON string under "noticedata". The detail screen
                // reads title, creator, createtime, content and classinfos from it, so the field
                // names in HomeWorkData's item bean must match those keys.
                startActivity(new Intent(PublicHistoryActivity.this, PublicHistoryDetailActivity.class)
                        .putExtra("noticedata", new Gson().toJson(infolist.get(position))));
            }
        });
        tec.setVisibility(View.VISIBLE);
        title.setText("发布历史");
        ImageView back = (ImageView) findViewById(R.id.backarrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Token stored under "currentToken" in the "share" preferences, defaulting to an empty
        // string when none is stored.
        SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
        String token = sp.getString("currentToken", "");

        url = URLConsts.URL_SUB_GETTEACHERPUBLIC + "?token=" + token + "&type=";
        // Runs before the first fetch so the 作业 tab starts active with v1 visible; a later tap on
        // that tab then does not fetch again.
        selector();
        getPublicHistory(url + "作业");
        // currentType is set only after the request starts. Rows are drawn in the response
        // callback, which reads currentType.
        currentType = "作业";

    }


    //切换作业和通知
    private void selector() {

        // The visibility of v1 and v2 doubles as the record of which tab is active, and the click
        // handlers below test it.
        work.setTextColor(Color.parseColor("#ffa200"));
        v1.setVisibility(View.VISIBLE);
        llwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                currentType = "作业";
                // v1 is INVISIBLE only when the other tab was active, so tapping the active tab
                // again only repaints colors and never fetches. currentType is set first so the
                // response check accepts this request.
                if (v1.getVisibility() == View.INVISIBLE) {
                    getPublicHistory(url + "作业");
                }
                work.setTextColor(Color.parseColor("#ffa200"));
                v1.setVisibility(View.VISIBLE);
                publish.setTextColor(Color.parseColor("#505050"));
                v2.setVisibility(View.INVISIBLE);
            }
        });

        llpublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentType = "通知";
                // Same rule as the 作业 tab: fetch only when v2 is INVISIBLE.
                if (v2.getVisibility() == View.INVISIBLE) {
                    getPublicHistory(url + "通知");
                }
                publish.setTextColor(Color.parseColor("#ffa200"));
                v2.setVisibility(View.VISIBLE);
                work.setTextColor(Color.parseColor("#505050"));
                v1.setVisibility(View.INVISIBLE);
            }
        });

    }


    // 作业通知的列表
    private void getPublicHistory(String url) {
        // The iv_anim image must be an animation drawable, or this cast fails. The animation runs
        // until the list is drawn or found empty, or the load fails.
        drawable = (AnimationDrawable) ivanim.getDrawable();
        drawable.start();
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the previous list and adapter stay as they were; only a toast
                        // is shown and the loading panel is hidden.
                        Toast.makeText(PublicHistoryActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        drawable.stop();
                        llanim.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The answer of a tab left since is dropped; the current tab's own follows.
                        if (!url.endsWith(currentType)) {
                            return;
                        }
                        // Here url is the method parameter, the full request URL, which shadows
                        // the field. For example, "...&type=作业" answered after a switch to 通知
                        // fails the check above.
                        Gson gson = new Gson();
                        HomeWorkData homeWorkData = gson.fromJson(response, HomeWorkData.class);
                        // Only flag "1" replaces the list. Any other flag leaves the list as it
                        // was and stops the animation.
                        if (homeWorkData.getResult().getFlag().equals("1")) {
                            infolist = homeWorkData.getResult().getInfolist();
                            // A new adapter is set on each accepted response, so the rows are
                            // rebuilt from the new infolist.
                            listView.setAdapter(new IAdapter());
                            // With zero rows getView never runs, so the animation must be stopped
                            // here; otherwise it would keep running.
                            if (infolist.size() < 1) {
                                tishi.setVisibility(View.VISIBLE);
                                drawable.stop();
                                llanim.setVisibility(View.GONE);
                            } else {
                                // With rows present, the animation is stopped from getView when a
                                // row is drawn.
                                tishi.setVisibility(View.GONE);
                            }

                        } else {
                            drawable.stop();
                            llanim.setVisibility(View.GONE);
                        }
                    }
                });
    }


    /**
     * Holds no data of its own: it reads the activity's infolist and currentType at draw time, so
     * both must be set before the list redraws. getItem and getItemId return just the position.
     */
    private class IAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return infolist.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates a row once and caches its five TextViews in the tag; recycled rows reuse
            // them without further lookups.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_public, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.title1 = (TextView) convertView.findViewById(R.id.tv_title1);
                holder.time = (TextView) convertView.findViewById(R.id.tv_Time);
                holder.time1 = (TextView) convertView.findViewById(R.id.tv_Time1);
                holder.class1 = (TextView) convertView.findViewById(R.id.tv_class1);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // Labels follow the active tab through currentType, not the data in the row.
            if (currentType.equals("作业")) {

                holder.title.setText("作业标题:");
                holder.time.setText("作业时间:");
            } else {
                holder.title.setText("通知标题:");
                holder.time.setText("通知时间:");
            }

            holder.title1.setText(infolist.get(i).getTitle());
            holder.time1.setText(infolist.get(i).getCreatetime());

            // Class names are joined with newlines and no trailing one. For example, classes A and
            // B give "A\nB"; an empty classinfos gives "".
            String classNames = "";
            for (int i1 = 0; i1 < infolist.get(i).getClassinfos().size(); i1++) {
                if (i1 == (infolist.get(i).getClassinfos().size() - 1)) {
                    classNames = classNames + (infolist.get(i).getClassinfos().get(i1).getClassname());
                } else {
                    classNames = classNames + (infolist.get(i).getClassinfos().get(i1).getClassname()) + "\n";
                }
            }
            holder.class1.setText(classNames);
            // Runs for every row drawn, so drawing the first row ends the loading state.
            drawable.stop();
            llanim.setVisibility(View.GONE);
            return convertView;
        }

    }

    /**
     * title and time get the tab-dependent labels, title1 and time1 the item's title and creation
     * time, and class1 the joined class names.
     */
    static class ViewHolder {

        TextView title;
        TextView title1;
        TextView time;
        TextView time1;
        TextView class1;
    }
}
