/*
 * Shows one of three server lists (notices, courses or news) chosen by the "title" extra, which
 * also picks how the JSON is parsed, how rows look and where a tap leads. The "url" extra is
 * fetched with OkHttpUtils and parsed with Gson into exactly one of the three list fields, and a
 * fresh IAdapter is then attached. The title field is the shared switch: the adapter and the click
 * listener read it on every call, so each touches only the list that was filled. A loading
 * animation runs until the first response or error, and the list is fetched again on pull-down and
 * after a publish returns result code 8.
 */
package cn.selrorio.xabapp.activity.newAdd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import cn.selrorio.xabapp.activity.NewsDetailActivity;
import cn.selrorio.xabapp.activity.newAdd.event.MessageEvent;
import cn.selrorio.xabapp.activity.newBean.CoursesData;
import cn.selrorio.xabapp.activity.newBean.NewsData;
import cn.selrorio.xabapp.activity.newBean.NoticeData;
import cn.selrorio.xabapp.xinhao.listener.LoadData;
import cn.selrorio.xabapp.xinhao.view.PullToListView;
import cn.selrorio.xabapp.xinhao.view.ToDownListView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

// 列表界面：按标题显示通知公告、精品课程或新闻列表
public class ListInfoActivity extends Activity implements LoadData {

    private PullToListView pullToListView;
    private ListView listInfo;
    private String title;       //列表标题,决定加载的数据类型
    private String url;
    /**
     * Only the list matching the title is ever assigned; the other two stay null for the life of
     * the activity.
     */
    private List<NoticeData.ResultBean.NoticelistBean> noticelist;
    private List<CoursesData.ResultBean.InfoBean> info;
    private List<NewsData.ResultBean.NewslistBean> newslist;
    private IAdapter adapter;
    /**
     * Hidden unless the stored user type is "1" and the title is the notice title; its click is
     * further gated by userState in initData.
     */
    private ImageView publish; //右上角发布按钮,只有在通知公告的界面才显示，点击进入发布界面
    private ImageView back;        //返回
    private String usertype;
    private AnimationDrawable drawable;
    private LinearLayout llanim;
    private ImageView ivanim;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listinfo);

        pullToListView = (PullToListView) findViewById(R.id.lv_list);
        listInfo = pullToListView.getListView();     //得到下拉listview
        pullToListView.setOnRefreshListener(this);    //用户自己处理下拉刷新
        TextView title1 = (TextView) findViewById(R.id.tv_title);//标题栏
        back = (ImageView) findViewById(R.id.backarrow);
        publish = (ImageView) findViewById(R.id.iv_publish);
        llanim = (LinearLayout) findViewById(R.id.ll_anim);
        ivanim = (ImageView) findViewById(R.id.iv_anim);
        // Read once here from the private "share" preferences, with "" as the default, so a
        // missing value never shows the publish button.
        usertype = getSharedPreferences("share", MODE_PRIVATE).getString("usertype1", "");


        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        if (usertype.equals("1")) {  //如果用户类型为1,且点击的是公告，则发布按钮可以显示
            if (title.equals("通知公告")) {
                publish.setVisibility(View.VISIBLE);
            }
        }


        title1.setText(title);
        // The overlay and animation are started before the request. Both callbacks in initView
        // stop them, so they stay visible only until the first answer.
        llanim.setVisibility(View.VISIBLE);
        drawable = (AnimationDrawable) ivanim.getDrawable();
        drawable.start();
        // initView is called before initData, but the adapter is set only in the async onResponse.
        // Because of that, the click listener can never fire before a list exists.
        initView();
        initData();
    }

    private void initData() {
        // Captured once by the publish listener below, so a change to userState while this screen
        // is open is not seen until it is created again.
        String userState = getSharedPreferences("share", MODE_PRIVATE).getString("userState", "");
        if ("精品课程".equals(title)) {   //如果是精品课程,跳转到播放界面
            listInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(ListInfoActivity.this, PlayClassActivity.class);
                    startActivity(intent);
                }
            });
        }

        // This listener replaces any listener set above, so every tap goes through this title
        // switch. The position indexes the same list that IAdapter is currently showing.
        listInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击列表事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("通知公告".equals(title)) {
                    startActivitytoResult(noticelist.get(position).getContent(), noticelist.get(position).getCreatetime(),
                            noticelist.get(position).getCreator(), noticelist.get(position).getIcon(), noticelist.get(position).getSid(),
                            noticelist.get(position).getText(), noticelist.get(position).getTitle());
                } else if ("精品课程".equals(title)) {

                    startActivitytoResult1(info.get(position).getAuthor(), info.get(position).getCover_file(), info.get(position).getDetail(),
                            info.get(position).getImgurl(), info.get(position).getName(), info.get(position).getPlays(), info.get(position).getSchool(),
                            info.get(position).getSid(), info.get(position).getSubject(), info.get(position).getTime(), info.get(position).getVideourl());

                } else {
                    startActivitytoResult(newslist.get(position).getContent(), newslist.get(position).getCreatetime(),
                            newslist.get(position).getCreator(), newslist.get(position).getIcon(), newslist.get(position).getSid(),
                            newslist.get(position).getText(), newslist.get(position).getTitle());

                }

            }
        });

        back.setOnClickListener(new View.OnClickListener() {   //返回图片点击事件
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        publish.setOnClickListener(new View.OnClickListener() {  //公告的发布文章按钮
            @Override
            public void onClick(View v) {
                // Only userState "0" may open the publish screen, with request code 1. Any other
                // value, including the "" default, gets the review message instead.
                if (userState.equals("0")) {
                    startActivityForResult(new Intent(ListInfoActivity.this, TongzhiActivity.class), 1);
                } else {
                    Toast.makeText(ListInfoActivity.this, "您提交的信息正在审核或审核未通过!", Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code, so any child that finishes with
        // code 8 triggers a full reload of the list.
        if (resultCode == 8) {
            initView();
        }
    }

    /**
     * Despite its name, this sends the request and fills the list; it runs once at startup, on a
     * pull-down and again after a publish returns result code 8.
     */
    private void initView() {
        // The callbacks come back on the UI thread, which is why they touch views directly. Each
        // success replaces the list reference and builds a new adapter, so rows are never appended
        // and a reload shows only the latest server result.
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(ListInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        drawable.stop();
                        llanim.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        drawable.stop();
                        llanim.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        if (title.equals("通知公告")) {
                            // Only the notice branch broadcasts the "sc0" event, and it does so on
                            // every successful notice load, including reloads after a publish.
                            EventBus.getDefault().post(new MessageEvent("sc0"));
                            NoticeData noticeData = gson.fromJson(response, NoticeData.class);
                            noticelist = noticeData.getResult().getNoticelist();
                        } else if ("精品课程".equals(title)) {
                            CoursesData coursesData = gson.fromJson(response, CoursesData.class);
                            info = coursesData.getResult().getInfo();
                        } else {
                            NewsData hotNewsData = gson.fromJson(response, NewsData.class);
                            newslist = hotNewsData.getResult().getNewslist();
                        }

                        // A new adapter is set rather than calling notifyDataSetChanged, because
                        // the list field now points to a different object.
                        adapter = new IAdapter();
                        listInfo.setAdapter(adapter);
                    }
                });

    }


    @Override
    public void loadData(boolean isUp) {

        if (isUp) {
            // Pull-down: reload the list, then close the refresh header; otherwise close the footer.
            initView();
            pullToListView.setIsRefresh(ToDownListView.DEF_UP_CLOSE);
        } else {
            pullToListView.setIsRefresh(ToDownListView.DEF_DOWN_CLOSE);
        }

    }

    private class IAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Picks the size from the same title switch as getView, so the count always matches
            // the list that getView indexes.
            return "通知公告".equals(title) ? noticelist.size() : ("精品课程".equals(title) ? info.size() : newslist.size());
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a data object, so callers get an Integer and
            // must look the row up in the list field.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder vh;
            // Rows are inflated once and then reused with a ViewHolder stored in the tag. Every
            // branch below therefore sets its own visibility instead of relying on the layout
            // defaults.
            if (convertView == null) {
                view = View.inflate(ListInfoActivity.this, R.layout.item_info, null);
                vh = new ViewHolder();
                vh.image = (ImageView) view.findViewById(R.id.iv_01);
                vh.title = (TextView) view.findViewById(R.id.tv_01);
                vh.title1 = (TextView) view.findViewById(R.id.tv_02);
                vh.time = (TextView) view.findViewById(R.id.tv_03);
                vh.title2 = (TextView) view.findViewById(R.id.tv_04);
                vh.title3 = (TextView) view.findViewById(R.id.tv_05);
                vh.rl_image = (RelativeLayout) view.findViewById(R.id.rl_image);
                vh.iv_02 = (ImageView) view.findViewById(R.id.iv_02);

                view.setTag(vh);
            } else {
                view = convertView;
                vh = (ViewHolder) convertView.getTag();
            }
            if ("通知公告".equals(title)) {  //如果是通知公告，在列表上显示时候需要显示 title和 发布日期 ，没有图片和副标题
                // Notices hide the whole image area and the subtitle, and show the creation time
                // beside the title.
                vh.rl_image.setVisibility(View.GONE);
                vh.time.setVisibility(View.VISIBLE);
                vh.time.setText(noticelist.get(position).getCreatetime());
                vh.title.setText(noticelist.get(position).getTitle());
                vh.title1.setVisibility(View.GONE);

            } else if ("精品课程".equals(title)) { //如果是精品课程的话，需要显示图片，标题，讲者，学校，播放次数，时间
                // The image is resized to 100 by 56. If loading fails, the icon_error drawable is
                // shown instead.
                Picasso.with(ListInfoActivity.this).load(info.get(position).getImgurl()).resize(100, 56).error(R.drawable.icon_error)
                        .into(vh.image);
                // Only courses turn on the extra icon and the plays and school fields, which hold
                // text such as "播放:" followed by the count from the JSON.
                vh.iv_02.setVisibility(View.VISIBLE);
                vh.time.setVisibility(View.VISIBLE);
                vh.title2.setVisibility(View.VISIBLE);
                vh.title3.setVisibility(View.VISIBLE);
                vh.title.setText(info.get(position).getName());
                vh.title1.setText(info.get(position).getAuthor() + "/");
                vh.title2.setText("播放:" + info.get(position).getPlays());
                vh.title3.setText(info.get(position).getSchool());
                vh.time.setText(info.get(position).getTime());
            } else { //如果不是通知公告和精品课程的话，显示图片和标题，隐藏副标题
                vh.title.setText(newslist.get(position).getTitle());
                System.out.println("ppppp" + newslist.get(position).getIcon());
                // News thumbnails use 200 by 112, which is the same aspect ratio as the course
                // image at twice the size.
                Picasso.with(ListInfoActivity.this).load(newslist.get(position).getIcon())
                        .error(R.drawable.icon_error).resize(200, 112).into(vh.image);
                vh.title1.setVisibility(View.GONE);

            }

            return view;
        }
    }


    /**
     * Despite the name, this uses startActivity, so no result comes back. The parameter title
     * shadows the field, so this.title is needed to pass the list title under "title1", while the
     * item's own title goes under "title".
     */
    private void startActivitytoResult(String content, String createtime, String creator,
                                       String icon, String sid, String text, String title) {//跳转到文章详情
        Intent intent = new Intent(this, NewsDetailActivity.class);
        intent.putExtra("title1", this.title);
        intent.putExtra("content", content);
        intent.putExtra("createtime", createtime);
        intent.putExtra("creator", creator);
        intent.putExtra("icon", icon);
        intent.putExtra("sid", sid);
        intent.putExtra("text", text);
        intent.putExtra("title", title);
        startActivity(intent);

    }

    /**
     * Copies all eleven course fields into extras with the same key names as the parameters. It
     * also starts the activity without asking for a result.
     */
    private void startActivitytoResult1(String author, String cover_file,
                                        String detail, String imgurl, String name, String plays, String school,
                                        String sid, String subject, String time, String videourl) { //跳转到播放界面
        Intent intent = new Intent(this, PlayClassActivity.class);
        intent.putExtra("author", author);
        intent.putExtra("cover_file", cover_file);
        intent.putExtra("detail", detail);
        intent.putExtra("imgurl", imgurl);
        intent.putExtra("name", name);
        intent.putExtra("plays", plays);
        intent.putExtra("school", school);
        intent.putExtra("sid", sid);
        intent.putExtra("subject", subject);
        intent.putExtra("time", time);
        intent.putExtra("videourl", videourl);

        startActivity(intent);

    }

    /**
     * Holds the views of one row so that getView looks them up only once, when the row is first
     * inflated.
     */
    static class ViewHolder {  //复用列表项的控件
        ImageView image;
        TextView title;
        TextView title1;
        TextView time;
        TextView title2;
        TextView title3;
        RelativeLayout rl_image;
        ImageView iv_02;
    }
}
