/*
 * Builds a tab page that shows a news banner, a pinned news line, three recommended slots with a
 * list below them, and three count badges, and opens other screens from tiles that are mostly
 * gated by a login flag. createTabContentView binds the views, reads the token from the "share"
 * preferences, and then calls initView (a counts request and a news request), initLunbo (the
 * banner request) and initData (click listeners); pull-to-refresh runs the same three again. The
 * response callbacks fill recommend, getNewsData, topBean and the three counts, which the click
 * handlers and hongdian later read, so handlers check for null or size first. EventBus events
 * either refetch the counts or zero one badge. The static initDorlaRex sets up the video SDK on a
 * background thread once per process and reports progress and outcome through static fields.
 */
package cn.selrorio.xabapp.activity.newAdd;

import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import antelope.app.BaseApplicationImpl;
import antelope.app.Frame;
import antelope.app.util.HttpConnection;
import antelope.app.util.InputStreamUtil;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.LoginActivity;
import cn.selrorio.xabapp.activity.MainFragment;
import cn.selrorio.xabapp.activity.Mine;
import cn.selrorio.xabapp.activity.NewsDetailActivity;
import cn.selrorio.xabapp.activity.newAdd.event.MessageEvent;
import cn.selrorio.xabapp.activity.newBean.GetNewsData;
import cn.selrorio.xabapp.activity.newUtils.VerticalSwipeRefreshLayout;
import cn.selrorio.xabapp.lunbo.GlideImageLoader;

import com.google.gson.Gson;
import com.huamaitel.api.HMDefines;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dorlarex.demo.DeviceActivity;
import dorlarex.demo.MainApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *平安校园界面
 */
public class SafeCampusPage extends Frame implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final int REFRESH_COMPLETE =0X110;
    /**
     * Holds the task built by initDorlaRex; stays null until the first call to that method, and
     * that method never replaces it afterwards.
     */
    public static AsyncTask asynctask;
    private Banner banner;
    private RelativeLayout rlLive;
    private RelativeLayout zhinengkaoqin;
    private RelativeLayout police;
    private RelativeLayout news;//公司新闻
    private RelativeLayout news1;
    private LinearLayout hot;
    private RelativeLayout cheliangchuru;
    private ListView list;
    private ImageView hot1;
    private ImageView hot2;
    private ImageView hot3;
    private VerticalSwipeRefreshLayout swipe_layout1;
    /**
     * Replaced by each news response in initView and null before the first one. Indices 0 to 2
     * feed the fixed slots and indices from 3 on feed IAdapter, so every reader offsets or
     * size-checks against this field.
     */
    private List<GetNewsData.ResultBean.RecommendBean> recommend;
    private FrameLayout fl01;
    private RelativeLayout rl02;
    private RelativeLayout rl03;
    private RelativeLayout oneCard;//一卡通
    /**
     * Read once in createTabContentView, with an empty string when the key is absent. onRefresh
     * and onMessageEvent reuse this value instead of reading the preferences again.
     */
    private String token;
    private TextView kaoqinnum;
    private TextView cheliangnum;
    private TextView baojingnum;
    /**
     * Raw count strings from the last counts response with flag "1", or "0" after a matching reset
     * event.
     */
    private String kaoqinText;
    private String cheliangText;
    private String baojingText;
    /**
     * Parsed forms of the strings above. hongdian sums them, so a count stays in the sum even when
     * its badge is hidden.
     */
    private int kaoqinCount;
    private int cheliangCount;
    private int baojingCount;
    /**
     * The last news response from initView. The news1 handler reads it, while the banner request
     * keeps its own local copy and never writes here.
     */
    private GetNewsData getNewsData;
    private TextView tv01;
    private TextView tv03;
    private TextView tv05;
    /**
     * Refreshed each time the tab shows, and read only by the onMessageEvent response handler.
     * initView reads its own local copy instead.
     */
    private String usertype1;
    /**
     * First top entry of the latest news response that had one. A later response with no top entry
     * leaves the older value here.
     */
    private GetNewsData.ResultBean.TopBean topBean;
    private TextView topText;
    /**
     * Flags for initDorlaRex, shared by every instance in the process. huamaiinitstate is 0
     * before init, 1 while it runs, 2 on success and 3 on failure.
     */
    public static boolean hasinitedhuamai = false;
    public static int huamaiinitstate = 0;//0:not yet 1:initing 2:success init 3:fail init

    /**
     * Progress from 0 to 100. The timer in initDorlaRex adds random steps, and the background task
     * overwrites it with 10, 30 and 75, so the value can move backwards when a fixed step lands
     * below what the timer has already added.
     */
    public static int initpercent = 0;
    /**
     * A single process-wide timer. initDorlaRex schedules on it only once because of its guard
     * flag.
     */
    public static Timer timer = new Timer();
    /**
     * 调用SDK获取的时间，转为秒
     */
    public static String hmTimes;


    @Override
    public View createTabContentView(LayoutInflater inflater) {
        // Inflated with no parent; the Frame base class decides where the returned view goes.
        View view = inflater.inflate(R.layout.frame_campus_safe, null);
        banner = (Banner) view.findViewById(R.id.banner);
        rlLive = (RelativeLayout) view.findViewById(R.id.rl_live);//视频云
        zhinengkaoqin = (RelativeLayout) view.findViewById(R.id.rl_znkq);//智能考勤
        police = (RelativeLayout) view.findViewById(R.id.rl_police);//我的警员
        news = (RelativeLayout) view.findViewById(R.id.rl_news);
        news1 = (RelativeLayout) view.findViewById(R.id.rl_news1);
        hot = (LinearLayout) view.findViewById(R.id.ll_hot);
        cheliangchuru = (RelativeLayout) view.findViewById(R.id.rl_clcr);
        list = (ListView) view.findViewById(R.id.list1);
        hot1 = (ImageView) view.findViewById(R.id.iv_hot1);
        tv01 = (TextView) view.findViewById(R.id.tv_01);
        hot2 = (ImageView) view.findViewById(R.id.iv_hot2);
        tv03 = (TextView) view.findViewById(R.id.tv_03);
        hot3 = (ImageView) view.findViewById(R.id.iv_hot3);
        swipe_layout1 = (VerticalSwipeRefreshLayout) view.findViewById(R.id.swipe_layout1);//刷新
        tv05 = (TextView) view.findViewById(R.id.tv_05);
        fl01 = (FrameLayout) view.findViewById(R.id.fl01);
        rl02 = (RelativeLayout) view.findViewById(R.id.rl02);
        rl03 = (RelativeLayout) view.findViewById(R.id.rl03);
        topText = (TextView) view.findViewById(R.id.tv_07);
        oneCard = (RelativeLayout) view.findViewById(R.id.rl_oneCard);//一卡通
        ScrollView mScrollView = (ScrollView) view.findViewById(R.id.mScrollView);
        mScrollView.smoothScrollTo(0, 20);
        kaoqinnum = (TextView) view.findViewById(R.id.tv_kaoqin_number);//考勤
        cheliangnum = (TextView) view.findViewById(R.id.tv_cheliangchuru_number);//车辆
        baojingnum = (TextView) view.findViewById(R.id.tv_baojing_number);//报警
        // Runs on every view creation, but after the first call in the process it returns at once.
        initDorlaRex();
        Mine.checkUpdate(getViewBelongToActivity(), true);
        // The token must be read before initView and onMessageEvent because both append it to the
        // counts URL.
        SharedPreferences sp_token = getViewBelongToActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
        token = sp_token.getString("currentToken", "");//全局键指向token
        // Both initView and initLunbo only send requests, so the views fill in later when the
        // responses arrive. initData sets listeners that may run before that, which is why they
        // check recommend and getNewsData.
        initView();
        initLunbo();//轮播图
        initData();


        // Each pull calls onRefresh. All three response paths stop the spinner, so it stops at
        // whichever request finishes first.
        swipe_layout1.setOnRefreshListener(this);
        return view;
    }

    /**
     * Fetches page 0 of the company news again, separately from the request in initView, and uses
     * only its new list to build the banner.
     */
    private void initLunbo() {
        String url = URLConsts.URL_SUB_GETNEWS+"?page=0&flag=company";//轮播图
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors stop the spinner and show a toast. The banner keeps whatever it
                        // showed before.
                        swipe_layout1.setRefreshing(false);
                        Toast.makeText(getViewBelongToActivity(),"网络异常",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        swipe_layout1.setRefreshing(false);
                        Gson gson = new Gson();
                        // This local variable hides the field, so the banner response never
                        // changes what the news1 handler sees.
                        GetNewsData getNewsData = gson.fromJson(response, GetNewsData.class);
                        // With an empty new list, the banner keeps its previous slides and click
                        // listener.
                        if (getNewsData.getResult().getNewX().size()>0){
                            final List<GetNewsData.ResultBean.NewBean> newX = getNewsData.getResult().getNewX();//新的
                            ArrayList<String> images = new ArrayList<>();
                            ArrayList<String> titles = new ArrayList<>();
                            // The entries that get a slide, so that a tapped slide's position finds
                            // its own entry.
                            final List<GetNewsData.ResultBean.NewBean> shown = new ArrayList<>();
                            for (int i=0;i<newX.size();i++){
                                // Entries without an icon or a title get no slide. For example,
                                // with four entries where entry 1 has no title, there are three
                                // slides, and slide 1 opens entry 2 through shown.
                                if (newX.get(i).getIcon()!=null && newX.get(i).getTitle()!=null) {
                                    shown.add(newX.get(i));
                                    // An empty icon is replaced by the same fixed string that the
                                    // recommend images use. The images and titles lists stay the
                                    // same length as shown.
                                    if ("".equals(newX.get(i).getIcon())){
                                        images.add("xab");
                                    }else {
                                        images.add(newX.get(i).getIcon());
                                    }
                                    titles.add(newX.get(i).getTitle());
                                }
                            }
                            banner.setBannerStyle(5);
                            banner.setImageLoader(new GlideImageLoader());
                            // update swaps in the new slide data, and the style, loader and timing
                            // are set again on each response before start.
                            banner.update(images,titles);
                            banner.setBannerAnimation(Transformer.Default);
                            banner.isAutoPlay(true);
                            banner.setDelayTime(3500);
                            banner.setIndicatorGravity(6);
                            banner.start();
                            // Set again on each response so that the listener reads the newest
                            // shown list; the old listener and its list are dropped.
                            banner.setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(int position) {
                                    startActivitytoResult(shown.get(position).getContent(), shown.get(position).getCreatetime(),
                                            shown.get(position).getCreator(), shown.get(position).getIcon(),
                                            shown.get(position).getSid(), shown.get(position).getText(), shown.get(position).getTitle());
                                }
                            });
                        }
                    }
                });



    }
    /**
     * fragment显示的回调
     */
    @Override
    public void onTabFrameShow() {
        super.onTabFrameShow();
        // Checking first keeps repeated shows from registering twice. Because of that, the destroy
        // observer is also added only once per registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            // The page takes events while its screen lives, also under the screens it opens, and
            // leaves the bus when the screen is destroyed.
            getViewBelongToActivity().getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                public void onScreenDestroy() {
                    EventBus.getDefault().unregister(SafeCampusPage.this);
                }
            });
        }
        // Read on each show, so a change of user type made elsewhere applies to the next counts
        // response handled by onMessageEvent.
        SharedPreferences sp_f = getViewBelongToActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
        usertype1 = sp_f.getString("usertype1","");
        // Redraws the tab marker from the counts already held, without a network call.
        hongdian();
    }
    /**
     * 发布事件响应
     * @param event  相关信息类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        String s = event.getEvent();
        // Any two-character event refetches all three counts. A three-character event such as
        // "mj0" skips this branch and goes to a reset below; any other string only reruns
        // hongdian.
        if (s.length()==2){
            String url1 = URLConsts.URL_SUB_MESSAGENUM + "?token=" + token;
            OkHttpUtils.get()
                    .url(url1)
                    .build()
                    .execute(new StringCallback() {
                        // Same handling as the counts request in initView, except that the user
                        // type comes from the field set in onTabFrameShow.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            swipe_layout1.setRefreshing(false);
                            Toast.makeText(getViewBelongToActivity(),"网络异常",Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onResponse(String response, int id) {
                            swipe_layout1.setRefreshing(false);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject result = jsonObject.getJSONObject("result");
                                String flag = result.getString("flag");
                                // Any flag other than "1" leaves the counts, the badges and the
                                // marker as they were.
                                if (flag.equals("1")) {
                                    kaoqinText = result.getString("mj");
                                    cheliangText = result.getString("cl");
                                    baojingText = result.getString("bj");
                                    kaoqinCount = Integer.parseInt(kaoqinText);
                                    cheliangCount = Integer.parseInt(cheliangText);
                                    baojingCount = Integer.parseInt(baojingText);
                                    // The kaoqin badge appears only for usertype1 "2". For other
                                    // types a positive count leaves the badge as it was, but the
                                    // count still counts in hongdian. For example, with type "1"
                                    // and mj 3, cl 0, bj 0, the kaoqin badge does not change and
                                    // the marker shows because the sum is 3.
                                    if (kaoqinCount > 0) {
                                        if (usertype1.equals("2")) {
                                            kaoqinnum.setVisibility(View.VISIBLE);
                                            kaoqinnum.setText(kaoqinText);
                                        }
                                    } else {
                                        kaoqinnum.setVisibility(View.GONE);
                                    }
                                    if (cheliangCount > 0) {
                                        cheliangnum.setVisibility(View.VISIBLE);
                                        cheliangnum.setText(cheliangText);
                                    } else {
                                        cheliangnum.setVisibility(View.GONE);
                                    }
                                    if (baojingCount > 0) {
                                        baojingnum.setVisibility(View.VISIBLE);
                                        baojingnum.setText(baojingText);
                                    } else {
                                        baojingnum.setVisibility(View.GONE);
                                    }
                                    // Needed here because the counts change only when the response
                                    // arrives. The hongdian call at the end of this method runs
                                    // earlier, with the old counts.
                                    hongdian();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
        // Each reset event zeroes one count and hides its badge. For example, with counts 2, 1, 0,
        // the event "mj0" leaves a sum of 1, so the tab marker stays visible.
        if (s.equals("mj0")){
            kaoqinText="0";
            kaoqinCount=0;
            kaoqinnum.setText(kaoqinText);
            kaoqinnum.setVisibility(View.GONE);
        }
        if (s.equals("cl0")){
        cheliangText="0";
        cheliangCount=0;
        cheliangnum.setText(cheliangText);
        cheliangnum.setVisibility(View.GONE);
    }
        if (s.equals("bj0")){
            baojingText="0";
            baojingCount=0;
            baojingnum.setText(baojingText);
            baojingnum.setVisibility(View.GONE);
        }
        // Runs for every event, even for a two-character one before its response arrives.
        hongdian();
    }
    /**
     * 红点显示
     */
    private void hongdian() {
        // runOnUiThread runs the block at once when already on the main thread, as onMessageEvent
        // is, and posts it otherwise. The block reaches the tab widget through MainFragment's
        // static tabhost and needs the tab at index 0 to exist.
        getViewBelongToActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A positive sum shows the unread_address_number view on tab 0, and a zero sum
                // hides it. For example, counts 0, 0, 2 give 2 and show it.
                int hongdianNum = kaoqinCount + baojingCount + cheliangCount;
                if (hongdianNum > 0) {
                    View tabView = MainFragment.tabhost.getTabWidget().getChildTabViewAt(0);
                    tabView.findViewById(R.id.unread_address_number).setVisibility(View.VISIBLE);
                } else {
                    View tabView = MainFragment.tabhost.getTabWidget().getChildTabViewAt(0);
                    tabView.findViewById(R.id.unread_address_number).setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * 界面显示
     */
    private void initView() {
        // The local copy is read when the request is sent and hides the field, so this response
        // uses the user type from that moment, while onMessageEvent uses the field.
        final String usertype1 = getViewBelongToActivity().getSharedPreferences("share", Context.MODE_PRIVATE).getString("usertype1", "");
        // The same counts request and badge rules as in onMessageEvent. Keep the two response
        // handlers matching if either changes.
        String url1 = URLConsts.URL_SUB_MESSAGENUM + "?token=" + token;
            OkHttpUtils.get()
                    .url(url1)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            swipe_layout1.setRefreshing(false);
                            Toast.makeText(getViewBelongToActivity(),"网络异常",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            swipe_layout1.setRefreshing(false);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject result = jsonObject.getJSONObject("result");
                                String flag = result.getString("flag");
                                if (flag.equals("1")){
                                    kaoqinText = result.getString("mj");
                                    cheliangText = result.getString("cl");
                                    baojingText = result.getString("bj");
                                    kaoqinCount = Integer.parseInt(kaoqinText);
                                    cheliangCount = Integer.parseInt(cheliangText);
                                    baojingCount = Integer.parseInt(baojingText);
                                    if (kaoqinCount>0){
                                        if (usertype1.equals("2")){
                                            kaoqinnum.setVisibility(View.VISIBLE);
                                            kaoqinnum.setText(kaoqinText);
                                        }
                                    }else {
                                        kaoqinnum.setVisibility(View.GONE);
                                    }
                                    if (cheliangCount>0){
                                        cheliangnum.setVisibility(View.VISIBLE);
                                        cheliangnum.setText(cheliangText);
                                    }else {
                                        cheliangnum.setVisibility(View.GONE);
                                    }
                                    if (baojingCount>0){
                                        baojingnum.setVisibility(View.VISIBLE);
                                        baojingnum.setText(baojingText);
                                    }else {
                                        baojingnum.setVisibility(View.GONE);
                                    }
                                    hongdian();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        // Sent right after the counts request without waiting for it. The two responses can arrive
        // in either order because they touch separate fields.
        String url = URLConsts.URL_SUB_GETNEWS+"?page=0&flag=company";//公司新闻
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        swipe_layout1.setRefreshing(false);
                        Toast.makeText(getViewBelongToActivity(),"网络异常",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        swipe_layout1.setRefreshing(false);
                        Gson gson = new Gson();
                        // Stored in the field so the news1 handler can check it; each response
                        // replaces it, including one with no top entry.
                        getNewsData = gson.fromJson(response, GetNewsData.class);
                        if (getNewsData.getResult().getTop().size()>0){
                            topBean = getNewsData.getResult().getTop().get(0);
                        }
                        // icons is filled in the same order as recommend, so index i of icons
                        // always belongs to recommend item i.
                        recommend = getNewsData.getResult().getRecommend();
                        ArrayList<String> icons = new ArrayList<String>();
                        for (GetNewsData.ResultBean.RecommendBean recommendBean:recommend){
                            // A null or empty icon becomes the same fixed string the banner uses,
                            // so Picasso always gets a non-empty value.
                            if ("".equals(recommendBean.getIcon()) || recommendBean.getIcon()==null){//有可能没有图片
                                icons.add("xab");
                            } else icons.add(recommendBean.getIcon());
                        }
                        if (getNewsData.getResult().getTop().size()>0){
                            topText.setText(getNewsData.getResult().getTop().get(0).getTitle());
                        }
                        // Recommended items 0 to 2 fill the three fixed slots (hot1 with its title
                        // tv01, and so on), as far as there are items. Items from index 3 on go to
                        // the list below.
                        if (recommend.size()>0) {
                            Log.e("hot1:", "" + icons.get(0));
                            // Slot 1 is resized to 200 by 200, slots 2 and 3 to 100 by 100, and
                            // any load failure shows icon_error.
                            Picasso.with(getViewBelongToActivity()).load(icons.get(0)).error(R.drawable.icon_error).resize(200, 200).into(hot1);
                            tv01.setText(recommend.get(0).getTitle());
                            if (recommend.size()>1) {
                                Picasso.with(getViewBelongToActivity()).load(icons.get(1)).error(R.drawable.icon_error).resize(100, 100).into(hot2);
                                tv03.setText(recommend.get(1).getTitle());
                            }
                            if (recommend.size()>2) {
                                Picasso.with(getViewBelongToActivity()).load(icons.get(2)).error(R.drawable.icon_error).resize(100, 100).into(hot3);
                                tv05.setText(recommend.get(2).getTitle());
                            }
                            // A new adapter is created on each response and reads the field
                            // recommend as it draws. With an empty list no adapter is set here,
                            // and the slots keep their earlier images and titles.
                            list.setAdapter(new IAdapter());
                        }
                    }
                });
    }
    /**
     * 单击事件展示
     */
    private void initData() {
        // onRefresh calls initData again. setOnClickListener replaces the earlier listener, so
        // each view keeps one listener.
        rlLive.setOnClickListener(new View.OnClickListener() {//视频云接口
            @Override
            public void onClick(View v) {
                SharedPreferences sp_f = getViewBelongToActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
                // Only a loginflag of "1" opens the screen; any other value, including a missing
                // key read as "", shows the login dialog.
                String islogin = sp_f.getString("loginflag", "");
                if (islogin.equals("1")) {
                    getViewBelongToActivity().startActivity(new Intent(getViewBelongToActivity(), DeviceActivity.class));
                }else {
                    DialogLogin();
                }
            }
        });
        zhinengkaoqin.setOnClickListener(new View.OnClickListener() {//智能考勤
            @Override
            public void onClick(View v) {
                SharedPreferences sp_f = getViewBelongToActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
                String usertype1 = sp_f.getString("usertype1", "");
                String strstate = sp_f.getString("userState", "");
                SharedPreferences sp = getViewBelongToActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
                String islogin = sp.getString("loginflag", "");
                if (islogin.equals("1")){
                    // Open to logged-in users whose type is anything but "1" (an empty type
                    // included) and whose userState is "0". Type "1" gets the no-permission
                    // dialog, and other states get a toast.
                    if (!"1".equals(usertype1)) {
                        if (strstate.equals("0")){//已经认证
                            Intent intent = new Intent(getViewBelongToActivity(), ZnkqActivity.class);
                            intent.putExtra("leftViewText","");
                            getViewBelongToActivity().startActivity(intent);
                        }else {
                            Toast.makeText(getViewBelongToActivity(),"您的信息正在审核中或未审核通过!",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getViewBelongToActivity());
                        builder.setTitle("提示");
                        builder.setMessage("抱歉:你无此权限!");
                        builder.setNegativeButton("确认",null);
                        builder.show();
                    }
                }else {
                    DialogLogin();
                }
            }
        });
        police.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//我的警员
                SharedPreferences sp = getViewBelongToActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
                String islogin = sp.getString("loginflag", "");
                SharedPreferences sp_f = getViewBelongToActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
                String usertype1 = sp_f.getString("usertype1", "");
                String strstate = sp_f.getString("userState", "");
                if (islogin.equals("1")) {
                    // The reverse of the kaoqin tile: only type "1" gets through, and only with
                    // userState "0".
                    if (usertype1.equals("1")){
                        if (strstate.equals("0")){//已经认证
                            getViewBelongToActivity().startActivity(new Intent(getViewBelongToActivity(), PoliceActivity.class));
                        }else {
                            Toast.makeText(getViewBelongToActivity(),"您的信息正在审核中或未审核通过!",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getViewBelongToActivity());
                        builder.setTitle("提示");
                        builder.setMessage("抱歉:你无此权限!");
                        builder.setNegativeButton("确认",null);
                        builder.show();
                    }
                } else {
                    DialogLogin();
                }
            }
        });
        news.setOnClickListener(new View.OnClickListener() {//公司新闻
            @Override
            public void onClick(View v) {
                SharedPreferences sp_f = getViewBelongToActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
                String islogin = sp_f.getString("loginflag", "");
                // Page 1 of the company news is handed to the list screen, while page 0 fills this
                // page.
                String url = URLConsts.URL_SUB_GETNEWS+"?page=1&flag=company";
                if (islogin.equals("1")) {
                    Intent intent = new Intent(getViewBelongToActivity(), ListInfoActivity.class);
                    intent.putExtra("title","公司新闻");
                    intent.putExtra("url",url);
                    getViewBelongToActivity().startActivity(intent);
                }else {
                    DialogLogin();
                }
            }
        });
        news1.setOnClickListener(new View.OnClickListener() {//置顶新闻
            @Override
            public void onClick(View v) {
                // Opens the pinned item only when a news response has come and the last one had a
                // top entry, which is also when topBean was set.
                if (getNewsData != null && getNewsData.getResult().getTop().size()>0) {
                    startActivitytoResult(topBean.getContent(), topBean.getCreatetime(), topBean.getCreator(),
                            topBean.getIcon(), topBean.getSid(), topBean.getText(), topBean.getTitle());
                }
            }
        });

        // This tile has no login check, unlike the other tiles with a login check.
        hot.setOnClickListener(new View.OnClickListener() {//热点推荐
            @Override
            public void onClick(View v) {
                String url = URLConsts.URL_SUB_GETNEWS+"?page=1&flag=all";
                Intent intent = new Intent();
                intent.putExtra("title","热门推荐");
                intent.putExtra("url",url);
                intent.setClass(getViewBelongToActivity(), ListInfoActivity.class);
                getViewBelongToActivity().startActivity(intent);
            }
        });
        cheliangchuru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//车辆出入
                SharedPreferences sp = getViewBelongToActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
                String islogin = sp.getString("loginflag", "");
                if (islogin.equals("1")){
                    Intent intent = new Intent(getViewBelongToActivity(), CheliangchuruActivity.class);
                    getViewBelongToActivity().startActivity(intent);
                }else {
                    DialogLogin();
                }
            }
        });
        // The three fixed slots open recommend items 0, 1 and 2 in that order. This matches the
        // fill order in initView; a slot opens nothing until the news response has its item.
        fl01.setOnClickListener(new View.OnClickListener() {//推荐界面
            @Override
            public void onClick(View v) {
                if (recommend != null && recommend.size()>0) {
                    startActivitytoResult(recommend.get(0).getContent(), recommend.get(0).getCreatetime(),
                            recommend.get(0).getCreator(), recommend.get(0).getIcon(),
                            recommend.get(0).getSid(), recommend.get(0).getText(), recommend.get(0).getTitle());
                }
            }
        });
        rl02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recommend != null && recommend.size()>1) {
                    startActivitytoResult(recommend.get(1).getContent(), recommend.get(1).getCreatetime(),
                            recommend.get(1).getCreator(), recommend.get(1).getIcon(),
                            recommend.get(1).getSid(), recommend.get(1).getText(), recommend.get(1).getTitle());
                }
            }
        });
        rl03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recommend != null && recommend.size()>2) {
                    startActivitytoResult(recommend.get(2).getContent(), recommend.get(2).getCreatetime(),
                            recommend.get(2).getCreator(), recommend.get(2).getIcon(),
                            recommend.get(2).getSid(), recommend.get(2).getText(), recommend.get(2).getTitle());
                }
            }
        });
        oneCard.setOnClickListener(new View.OnClickListener() {//一卡通接口
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getViewBelongToActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
                String islogin = sp.getString("loginflag", "");
                if (islogin.equals("1")){
                    // Logged-in users only get a toast; no screen opens.
                    Toast.makeText(getViewBelongToActivity(),"对不起,该功能暂未上线!",Toast.LENGTH_SHORT).show();
                }else {
                    DialogLogin();
                }
            }
        });
        // Row n of the list opens recommend item n + 3, matching IAdapter. Before the first news
        // response there is no adapter and so no row to click.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivitytoResult(recommend.get(position+3).getContent(), recommend.get(position+3).getCreatetime(),
                        recommend.get(position+3).getCreator(), recommend.get(position+3).getIcon(),
                        recommend.get(position+3).getSid(), recommend.get(position+3).getText(), recommend.get(position+3).getTitle());
            }
        });
    }

    /**
     * Confirming opens the login screen; cancelling only closes the dialog. This page does not
     * reload anything when the login finishes.
     */
    private void DialogLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getViewBelongToActivity());
        builder.setTitle("提示").setMessage("请先登录后,再使用该功能!")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getViewBelongToActivity().startActivity(new Intent(getViewBelongToActivity(), LoginActivity.class));
            }
        }).setNegativeButton("取消",null);
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Only prints a line; every tile uses its own listener from initData.
        System.out.println("onclick la");
    }

    @Override
    public void onRefresh() {
        // Listeners are reset first, then the counts, news and banner requests go out again with
        // the token read at creation.
        initData();
        initView();
        initLunbo();
    }

    /**
     * Uses plain startActivity, so no result comes back. Every caller, including the banner and
     * recommend items, passes the same fixed "title1" label.
     */
    private void startActivitytoResult(String content, String createtime, String creator, String icon, String sid, String text, String title) {
        Intent intent = new Intent(getViewBelongToActivity(),NewsDetailActivity.class);
        intent.putExtra("title1","公司新闻");
        intent.putExtra("content",content);
        intent.putExtra("createtime",createtime);
        intent.putExtra("creator",creator);
        intent.putExtra("icon",icon);
        intent.putExtra("sid",sid);
        intent.putExtra("text",text);
        intent.putExtra("title",title);
        getViewBelongToActivity().startActivity(intent);
    }

    /**
     * Caches a row's four views in the row's tag, so each inflated row calls findViewById only
     * once.
     */
    static class ViewHolder{
        ImageView image;
        TextView title;
        TextView title1;
        TextView time;
    }
    /**
     * Lists the recommend items after the first three. getCount is size minus 3; for example, 5
     * items give 2 rows, and row 0 shows recommend item 3. Three items or fewer give no rows.
     */
    private class IAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return Math.max(recommend.size()-3, 0);
        }
        @Override
        public Object getItem(int position) {
            // Returns the position, not the bean; the list click handler reads recommend itself.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A recycled row reuses its holder, so every field it shows must be set again below.
            if (convertView == null) {
                view = View.inflate(getViewBelongToActivity(), R.layout.item_info, null);
                holder=new ViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.iv_01);
                holder.title = (TextView) view.findViewById(R.id.tv_01);
                holder.title1 = (TextView) view.findViewById(R.id.tv_02);
                holder.time = (TextView) view.findViewById(R.id.tv_03);
                view.setTag(holder);
            } else {
                view = convertView;
                holder= (ViewHolder) view.getTag();
            }
            // Hidden on every call because a recycled row keeps the visibility it had before.
            holder.time.setVisibility(View.GONE);
            holder.title1.setVisibility(View.GONE);
            String titleX = recommend.get(position+3).getTitle();
            // A null title becomes "", so a recycled row never keeps the previous row's title.
            if (titleX==null){
                titleX="";
            }
            holder.title.setText(titleX);
            String icon1 = recommend.get(position + 3).getIcon();
            if (icon1==null||"".equals(icon1)){
                icon1 = "xab";
            }
            // Each row image is resized to 150 by 75, and a failed load shows icon_error.
            Picasso.with(getViewBelongToActivity()).load(icon1).error(R.drawable.icon_error).resize(150, 75).into(holder.image);
            return view;
        }
    }
    /**
     * 初始化Huamai SDK
     */
    public static synchronized void initDorlaRex() {
        // The flag is set before any work starts, so only the first caller proceeds. A run that
        // ends in state 3 is not retried in this process.
        if (hasinitedhuamai)
            return;
        hasinitedhuamai = true;
        huamaiinitstate = 1;
        //设置一个定时器，让进度条模拟一小段变化，
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Log.d("huamaiinit","timeouttimer--"+huamaiinitstate);
                if (huamaiinitstate==1){//init running

                }
                Random rd = new Random();
                initpercent += rd.nextInt(5);//随机加进度
                initpercent = Math.min(initpercent, 100);
                if (huamaiinitstate==2){
                    timer.purge();
                }
            }
        },300, 1000);

        // Taken before the task is queued, so hmTimes also counts the time spent waiting in the
        // thread pool.
        final long startTime = System.nanoTime();

        asynctask = new AsyncTask<Object, Void, Boolean>() {
            private static final String SERVER_ADDR = "video.example";
            private static final short SERVER_PORT = 80;


            private HMDefines.LoginServerInfo info = null;

            @Override
            protected Boolean doInBackground(Object... params) {
                JSONObject regresult = new JSONObject();
                // The method is static, so it reads the token from the application context, using
                // the same key as createTabContentView.
                SharedPreferences sp = BaseApplicationImpl.applicationContext.getSharedPreferences("share",
                        Context.MODE_PRIVATE);
                String token = sp.getString("currentToken", "");
                // 设置登录信息
                info = new HMDefines.LoginServerInfo();
                // A failed account request is caught and ignored. info.user and info.password then
                // keep whatever LoginServerInfo starts with, and the connection is still tried.
                try {
                    String fianlaccurl = URLConsts.URL_SUB_GETSDKACCOUNTINFO + "?token=" + token;
                    String resultstr = InputStreamUtil.toString(HttpConnection.get(fianlaccurl));
                    regresult = new JSONObject(resultstr);
                    regresult = regresult.getJSONObject("result");
                    info.user = regresult.getString("name");
                    info.password = regresult.getString("pass");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // init java lib and jni
                MainApp.getJni().init();
                info.ip = SERVER_ADDR;
                info.port = SERVER_PORT;
                info.model = Build.MODEL;
                info.version = Build.VERSION.RELEASE;
                // connect to server
                initpercent = 10;
                // A non-null message marks a failed connection: the state becomes 3 and the later
                // steps are skipped.
                final String msg = DeviceActivity.jni_connectServer(info);
                if (msg != null) {
                    huamaiinitstate = 3;
                    return null;
                }

                initpercent = 30;

                int nRet = MainApp.getJni().getDeviceList(MainApp.serverId);
                // Any nonzero return from this step or the next ends the run in state 3, with
                // initpercent left at its last fixed value.
                if (nRet != 0) {
                    huamaiinitstate = 3;
                    return null;
                }
                initpercent = 75;
                nRet = MainApp.getJni().getTransferInfo(MainApp.serverId);
                if (nRet != 0) {
                    huamaiinitstate = 3;
                    return null;
                }
                long consumingTime = System.nanoTime() - startTime;
                // Integer division drops the fraction, so 2,700,000,000 ns becomes "2".
                hmTimes = consumingTime / 1000000000 + "";
                // The task always returns null, and callers learn the outcome only from
                // huamaiinitstate.
                huamaiinitstate = 2;
                return null;
            }
        };
        // Uses the shared thread pool, so this task does not wait behind other AsyncTasks on the
        // default serial executor.
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
