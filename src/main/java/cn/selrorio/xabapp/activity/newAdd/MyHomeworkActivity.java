/*
 * Shows the signed-in user's homework list from the server, with a loading animation that plays
 * until data arrives. onCreate reads the token, usertype1 and userState from the "share"
 * preferences. getMyHomework then picks an endpoint by usertype1, parses the JSON with Gson into
 * infolist and installs IAdapter. initData opens FabuzuoyeActivity with the tapped entry's fields.
 * When usertype1 is "1", a publish button also appears, and coming back from it with result code
 * 10 reloads the list.
 */
package cn.selrorio.xabapp.activity.newAdd;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.newAdd.event.MessageEvent;
import cn.selrorio.xabapp.activity.newBean.HomeWorkData;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class MyHomeworkActivity extends AppCompatActivity {

    private ListView pub;
    private String token;
    private String usertype1;
    /**
     * Stays null until the first response with flag "1"; both IAdapter and the item click handler
     * read it by position.
     */
    private List<HomeWorkData.ResultBean.InfolistBean> infolist;
    private LinearLayout llanim;
    private ImageView anim;
    private AnimationDrawable drawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_history);
        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText("我的作业");
        ImageView back = (ImageView) findViewById(R.id.backarrow);
        llanim = findViewById(R.id.ll_anim);
        anim = findViewById(R.id.iv_anim);
        // The cast requires the image in iv_anim to be an AnimationDrawable; it keeps playing
        // until a response or an error hides ll_anim.
        drawable = (AnimationDrawable) anim.getDrawable();
        drawable.start();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        SharedPreferences preferences = getSharedPreferences("share", MODE_PRIVATE);
        token = preferences.getString("currentToken", "");
        usertype1 = getSharedPreferences("share",MODE_PRIVATE).getString("usertype1","");
        // Declared final so the publish listener can capture it; only the value "0" lets the
        // publish screen open, and any other value, including the "" default, shows the review
        // toast.
        final String userState = getSharedPreferences("share", MODE_PRIVATE).getString("userState", "");

        if ("1".equals(usertype1)) {
            ImageView publish = findViewById(R.id.iv_publish);
            publish.setVisibility(View.VISIBLE);
            publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userState.equals("0")) {
                        Intent intent = new Intent(MyHomeworkActivity.this,FabuzuoyeActivity.class);
                        // The request code 1 is not checked on return; onActivityResult looks only
                        // at the result code.
                        startActivityForResult(intent,1);
                    }else {
                        Toast.makeText(MyHomeworkActivity.this,"您提交的信息正在审核或审核未通过!",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }


        // Order matters: getMyHomework assigns pub before its network call starts, and initData
        // needs pub to be non-null when it attaches the click listener.
        getMyHomework();
        initData();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code ending with result code 10 triggers a fresh fetch, which replaces
        // infolist and the adapter.
        if (resultCode == 10) {
            getMyHomework();
        }
    }


    private void initData() {
        pub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyHomeworkActivity.this,FabuzuoyeActivity.class);
                intent.putExtra("flag","0");
                intent.putExtra("kemu",infolist.get(position).getTitle());
                // Joins the entry's class names with commas and no trailing comma, e.g. classes A,
                // B, C give "A,B,C"; an empty classinfos list gives "".
                String s = "";
                for (int i = 0; i < infolist.get(position).getClassinfos().size(); i++) {
                    if (i == infolist.get(position).getClassinfos().size()-1) {
                        s += infolist.get(position).getClassinfos().get(i).getClassname();
                    }else {
                        s = s + infolist.get(position).getClassinfos().get(i).getClassname()+",";
                    }
                }
                intent.putExtra("time",infolist.get(position).getCreatetime());
                intent.putExtra("banji",s);
                intent.putExtra("zuoye",infolist.get(position).getContent());
                intent.putExtra("name",infolist.get(position).getStudentname());
                startActivity(intent);
            }
        });
    }

    /**
     * 获取我的作业
     */
    private void getMyHomework() {
        pub = (ListView) findViewById(R.id.publicListView);
        String url = null;
        // "1" queries the teacher endpoint filtered by type 作业, and "2" the parent endpoint; both
        // pass the stored token as a query parameter.
        if (usertype1.equals("1")) {
            url = URLConsts.URL_SUB_GETTEACHERPUBLIC+"?token="+token+"&type="+"作业";
        }else if (usertype1.equals("2")) {
            url = URLConsts.URL_SUB_GETPARENTPUBLIC+"?token="+token;
        }

        OkHttpUtils.get().url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure the loading animation is stopped and hidden, and
                        // any list already shown stays as it is.
                        Toast.makeText(MyHomeworkActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        drawable.stop();
                        llanim.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        HomeWorkData homeWorkData = gson.fromJson(response,HomeWorkData.class);
                        // Only flag "1" updates the screen; any other flag leaves the list and the
                        // animation unchanged.
                        if (homeWorkData.getResult().getFlag().equals("1")) {
                            // Posts the "hm0" message on the default EventBus for whatever
                            // subscribers are registered elsewhere.
                            EventBus.getDefault().post(new MessageEvent("hm0"));
                            infolist = homeWorkData.getResult().getInfolist();
                            // With an empty list getView never runs, so its code that hides the
                            // animation never fires; the animation is stopped here instead.
                            if (infolist.size() == 0) {
                                drawable.stop();
                                llanim.setVisibility(View.GONE);
                            }

                            // A new adapter is set on each successful load, so a reload after
                            // publishing redraws from the latest infolist.
                            pub.setAdapter(new IAdapter());
                        }
                    }
                });
    }

    private class IAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return infolist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the entry; callers use infolist directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when there is no recycled view, and caches its three TextViews
            // in a ViewHolder tag so scrolling skips the findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_homework,null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.publicTitle);
                holder.desc = (TextView) convertView.findViewById(R.id.publicDesc);
                holder.time = (TextView) convertView.findViewById(R.id.publicTime);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.time.setText(infolist.get(position).getCreatetime());
            holder.title.setText(infolist.get(position).getTitle());

            // For usertype1 "1" the row lists the entry's class names one per line, e.g. A and B
            // give "A\nB"; other user types show the student name instead.
            if (usertype1.equals("1")) {
                String s ="";
                for (int i = 0; i < infolist.get(position).getClassinfos().size(); i++) {
                    if (i == 0) {
                        s += infolist.get(position).getClassinfos().get(i).getClassname();
                    }else {
                        s = s+"\n"+infolist.get(position).getClassinfos().get(i).getClassname();
                    }
                }
                holder.desc.setText(s);
            }else {
                holder.desc.setText(infolist.get(position).getStudentname());
            }
            // Hides the loading overlay once the first row is drawn; repeating this on later rows
            // has no further effect.
            drawable.stop();
            llanim.setVisibility(View.GONE);

            return convertView;
        }


    }


    /**
     * Static, so holders keep no reference to the activity; it caches the row's views between
     * getView calls.
     */
    static class ViewHolder{
        TextView title;
        TextView time;
        TextView desc;
    }
}
