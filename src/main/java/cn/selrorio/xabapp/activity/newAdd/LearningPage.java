/*
 * Builds a learning tab that shows a banner of news slides and a course list, both filled from two
 * GET requests, and sends taps on them or on fixed tiles to other activities. createTabContentView
 * inflates the layout, reads the stored account and user type, then calls initLunbo, initData and
 * initView. The two loaders run asynchronously, and each one stops the pull-to-refresh spinner
 * when it answers or fails. The course list lives in the info field, which the adapter and the
 * item click listener both read by position. Pulling down runs all three setup methods again, and
 * each time the tab is shown the login flags are checked.
 */
package cn.selrorio.xabapp.activity.newAdd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import antelope.app.BaseApplicationImpl;
import antelope.app.Frame;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.LoginActivity;
import cn.selrorio.xabapp.activity.NewsDetailActivity;
import cn.selrorio.xabapp.activity.newBean.CoursesData;
import cn.selrorio.xabapp.activity.newBean.GetNewsData;
import cn.selrorio.xabapp.activity.newUtils.VerticalSwipeRefreshLayout;
import cn.selrorio.xabapp.lunbo.GlideImageLoader;
import cn.selrorio.xabapp.xinhao.view.XINHAO_ListView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class LearningPage extends Frame implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private RelativeLayout miniClass;
    private Banner banner;
    /**
     * Course entries from the latest course response. This is null until that response arrives,
     * and both IAdapter and the item click listener index it by list position.
     */
    private List<CoursesData.ResultBean.InfoBean> info;
    private LinearLayout jpkc;
    private RelativeLayout jzxx, mingshizaixian;
    private XINHAO_ListView putu, listView;
    private VerticalSwipeRefreshLayout swpRefresh;
    /**
     * Both are read from the "share" preferences when the view is built. onTabFrameShow declares
     * its own local currentAccount, so it reads the preference again rather than this field.
     */
    private String usertype1, currentAccount;

    @Override
    public View createTabContentView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.frame_learning, null);
        miniClass = (RelativeLayout) view.findViewById(R.id.rl_miniClass);
        banner = (Banner) view.findViewById(R.id.lunbo);
        jpkc = (LinearLayout) view.findViewById(R.id.ll_jpkc);
        jzxx = (RelativeLayout) view.findViewById(R.id.rl_jzxx);
        putu = (XINHAO_ListView) view.findViewById(R.id.list3);
        mingshizaixian = (RelativeLayout) view.findViewById(R.id.rl_mingshizaixian);
        swpRefresh = (VerticalSwipeRefreshLayout) view.findViewById(R.id.swp_refresh);
        //获取数据
        SharedPreferences loginSp1 = getViewBelongToActivity().getSharedPreferences("share", getViewBelongToActivity().MODE_PRIVATE);
        currentAccount = loginSp1.getString("currentAccount", "");
        usertype1 = loginSp1.getString("usertype1", "");
        // listView is the same object as putu, and both the click listener and the adapter are
        // attached through listView.
        listView = putu;
        // initData attaches the item click listener before info exists. This works because the
        // listener reads info only on a tap, and rows exist only after initView's response has set
        // the adapter.
        initLunbo();
        initData();
        initView();
        // Registered last, so a pull calls onRefresh on this frame.
        swpRefresh.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onTabFrameShow() {
        //检验是否已经登录
        super.onTabFrameShow();
        // Both reads open the same "share" preferences file, one through the activity and one
        // through the application context, so they see the same stored values.
        final String isLogin = getViewBelongToActivity().getSharedPreferences("share", BaseApplicationImpl.getContext().MODE_PRIVATE).getString("loginflag", "");
        final String currentAccount = BaseApplicationImpl.getContext().getSharedPreferences("share", getViewBelongToActivity().MODE_PRIVATE).getString("currentAccount", "");
        // If loginflag is anything other than "1", or currentAccount is empty, LoginActivity
        // opens. Both keys default to an empty string, so the login screen also opens when neither
        // key has been stored.
        if (!isLogin.equals("1") || "".equals(currentAccount)) {
            getViewBelongToActivity().startActivity(new Intent(getViewBelongToActivity(), LoginActivity.class));
        }
    }

    /**
     * Only attaches click handlers and sends no request. onRefresh calls it again, and each set
     * call replaces the listener already on that view.
     */
    private void initData() {
        miniClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getViewBelongToActivity(), MiniClass.class);
                // MiniClass receives an empty leftViewText extra.
                intent.putExtra("leftViewText", "");
                getViewBelongToActivity().startActivity(intent);
            }
        });
        jzxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both list tiles open ListInfoActivity with a title and a URL for page 1. This
                // tile adds flag=parent to the news endpoint, while the banner on this screen
                // loads page 0 of the same feed.
                String url = URLConsts.URL_SUB_GETNEWS + "?page=1&flag=parent";
                Intent intent = new Intent(getViewBelongToActivity(), ListInfoActivity.class);
                intent.putExtra("title", "家长学校");
                intent.putExtra("url", url);
                getViewBelongToActivity().startActivity(intent);
            }
        });
        jpkc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = URLConsts.URL_SUB_GETCOURSES + "?page=1";
                Intent intent = new Intent(getViewBelongToActivity(), ListInfoActivity.class);
                intent.putExtra("title", "精品课程");
                intent.putExtra("url", url);
                getViewBelongToActivity().startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the eleven fields of the tapped course out of info and passes them in the
                // parameter order of startActivitytoResult1.
                startActivitytoResult1(
                        info.get(position).getAuthor(),
                        info.get(position).getCover_file(),
                        info.get(position).getDetail(),
                        info.get(position).getImgurl(),
                        info.get(position).getName(),
                        info.get(position).getPlays(),
                        info.get(position).getSchool(),
                        info.get(position).getSid(),
                        info.get(position).getSubject(),
                        info.get(position).getTime(),
                        info.get(position).getVideourl()
                );
            }
        });
        mingshizaixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tile opens nothing and only shows a short toast.
                Toast.makeText(getViewBelongToActivity(), "对不起,该功能暂未上线!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches page 0 of the news feed with flag=parent and rebuilds the banner from it. Every call
     * creates a new callback with its own newX, and the banner listener set in onResponse reads
     * that callback's list.
     */
    private void initLunbo() {
        final String url = URLConsts.URL_SUB_GETNEWS + "?page=0&flag=parent";
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    // This field holds the entries of the latest response of this request that
                    // got a slide. The click listener set below reads from it.
                    private List<GetNewsData.ResultBean.NewBean> newX;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Either loader stops the spinner when it answers, so after a pull the
                        // spinner can hide before the other request has finished.
                        swpRefresh.setRefreshing(false);
                        Toast.makeText(getViewBelongToActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        swpRefresh.setRefreshing(false);
                        Gson gson = new Gson();
                        GetNewsData data = gson.fromJson(response, GetNewsData.class);
                        newX = data.getResult().getNewX();
                        ArrayList<String> images = new ArrayList<>();
                        ArrayList<String> titles = new ArrayList<>();
                        ArrayList<GetNewsData.ResultBean.NewBean> shown = new ArrayList<>();
                        for (int i = 0; i < newX.size(); i++) {
                            // Entries with a null icon or title are dropped, so images, titles and
                            // shown stay the same length. For example, with four entries where the
                            // second has a null title, three slides are built and slide 1 is the
                            // third entry.
                            if (newX.get(i).getIcon() != null && newX.get(i).getTitle() != null) {
                                shown.add(newX.get(i));
                                // An entry with an empty icon string is still kept, but its image
                                // is the literal "xab"; its title still comes from the entry.
                                if ("".equals(newX.get(i).getIcon())) {
                                    images.add("xab");
                                } else {
                                    images.add(newX.get(i).getIcon());
                                }
                                titles.add(newX.get(i).getTitle());
                            }
                        }
                        // Slide positions count only the kept entries, so the clicks index those.
                        newX = shown;
                        // Style, image loader, data and timing are all set before start(). Slides
                        // autoplay and change every 3500 ms.
                        banner.setBannerStyle(5);
                        banner.setImageLoader(new GlideImageLoader());
                        banner.update(images, titles);
                        banner.setBannerAnimation(Transformer.Default);
                        banner.isAutoPlay(true);
                        banner.setDelayTime(3500);
                        banner.setIndicatorGravity(6);
                        banner.start();
                        //轮播图点击事件
                        banner.setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int position) {
                                // The seven news fields are passed in the order that
                                // startActivitytoResult declares them.
                                startActivitytoResult(
                                        newX.get(position).getContent(),
                                        newX.get(position).getCreatetime(),
                                        newX.get(position).getCreator(),
                                        newX.get(position).getIcon(),
                                        newX.get(position).getSid(),
                                        newX.get(position).getText(),
                                        newX.get(position).getTitle()
                                );
                            }
                        });
                    }
                });
    }

    /**
     * Loads page 0 of the course list, replaces info and attaches a fresh IAdapter, so each
     * refresh rebuilds the whole list's content.
     */
    private void initView() {
        final String url1 = URLConsts.URL_SUB_GETCOURSES + "?page=0";
        OkHttpUtils
                .get()
                .url(url1)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        swpRefresh.setRefreshing(false);
                        Toast.makeText(getViewBelongToActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        swpRefresh.setRefreshing(false);
                        Gson gson = new Gson();
                        CoursesData data = gson.fromJson(response, CoursesData.class);
                        // info must be assigned before setAdapter, because the adapter reads
                        // info.size() as soon as the list asks for its count.
                        info = data.getResult().getInfo();
                        listView.setAdapter(new IAdapter());
                    }
                });
    }

    /**
     * Reads the outer info field on every call rather than keeping a copy, so it shows whatever
     * list was last stored there.
     */
    private class IAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return info.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the course object; the code here looks
            // courses up in info instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and its views are cached in a ViewHolder tag only when no row is
            // passed in to reuse; otherwise the holder is taken from the tag.
            if (convertView == null) {
                convertView = View.inflate(getViewBelongToActivity(), R.layout.item_info, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.iv_01);
                holder.title = (TextView) convertView.findViewById(R.id.tv_01);
                holder.title1 = (TextView) convertView.findViewById(R.id.tv_02);
                holder.time = (TextView) convertView.findViewById(R.id.tv_03);
                holder.title2 = (TextView) convertView.findViewById(R.id.tv_04);
                holder.title3 = (TextView) convertView.findViewById(R.id.tv_05);
                holder.rl_image = (RelativeLayout) convertView.findViewById(R.id.rl_image);
                holder.iv_02 = (ImageView) convertView.findViewById(R.id.iv_02);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Visibility is set on every bind, because a reused row keeps whatever state its views
            // last had.
            holder.iv_02.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            holder.title2.setVisibility(View.VISIBLE);
            holder.title3.setVisibility(View.VISIBLE);
            //设置文本内容
            holder.title.setText(info.get(position).getName());
            // The author gets a trailing slash, so an author "A" is shown as "A/".
            holder.title1.setText(info.get(position).getAuthor() + "/");
            holder.title2.setText("播放:" + info.get(position).getPlays());
            holder.title3.setText(info.get(position).getSchool());
            holder.time.setText(info.get(position).getTime());
            //设置图片
            if ("".equals(info.get(position).getImgurl())) {
                Picasso
                        .with(getViewBelongToActivity())
                        .load("xab")
                        .error(R.drawable.icon_error)
                        .resize(100, 56)
                        .into(holder.image);
            } else {
                Picasso
                        .with(getViewBelongToActivity())
                        .load(info.get(position).getImgurl())     //imgUrl是图片地址
                        .error(R.drawable.icon_error)
                        .resize(100, 56)
                        .into(holder.image);
            }
            return convertView;
        }
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Both network loaders run again and each ends the spinner on its own; initData only
        // re-attaches the listeners.
        initLunbo();
        initView();
        initData();
    }

    @Override
    public void onClick(View v) {
        // Prints a fixed line to standard output and does nothing else.
        System.out.println("onclick la");
    }

    //轮播图startActivity
    private void startActivitytoResult(String content, String createtime, String creator,
                                       String icon, String sid, String text, String title) {
        // Each argument becomes a String extra stored under its own parameter name.
        Intent intent = new Intent(getViewBelongToActivity(), NewsDetailActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("createtime", createtime);
        intent.putExtra("creator", creator);
        intent.putExtra("icon", icon);
        intent.putExtra("sid", sid);
        intent.putExtra("text", text);
        intent.putExtra("title", title);
        getViewBelongToActivity().startActivity(intent);
    }

    private void startActivitytoResult1(String author, String cover_file, String detail,
                                        String imgurl, String name, String plays, String school,
                                        String sid, String subject, String time, String videourl) {
        // Follows the same pattern as the banner helper, but with eleven course fields, and starts
        // PlayClassActivity.
        Intent intent = new Intent(getViewBelongToActivity(), PlayClassActivity.class);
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
        getViewBelongToActivity().startActivity(intent);
    }

    /**
     * Caches a row's views so getView skips findViewById on reused rows. rl_image is looked up,
     * but nothing shown here sets it.
     */
    static class ViewHolder {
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
