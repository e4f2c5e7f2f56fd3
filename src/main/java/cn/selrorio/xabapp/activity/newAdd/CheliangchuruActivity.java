/*
 * Lists vehicle entry and exit records under three tabs: all ("0"), a second tab that sends state
 * "2" and a third that sends state "1". Records are fetched by GET with the stored token and
 * type=2. The field state holds the selected tab: the click handlers set it and call getlist,
 * getlist's callbacks drop any answer whose request state no longer matches it, and
 * IAdapter.getView picks the row layout from it. A successful answer stores its list in list1,
 * posts a MessageEvent on the default EventBus and sets a new IAdapter, while failures show a
 * toast and clear the list. Tapping a row on the two filtered tabs opens CheLiangInfo for that
 * car.
 */
package cn.selrorio.xabapp.activity.newAdd;

import android.content.Intent;
import android.graphics.Color;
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

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.newAdd.event.MessageEvent;
import cn.selrorio.xabapp.activity.newBean.CheliangData;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 车辆出入
 *
 */
public class CheliangchuruActivity extends IphoneTitleBarActivity {


    //当前选中的标签状态 0 全部
    private String state = "0";
    //定义数据集合
    private List<CheliangData.ResultBean.ListBean> list1;
    //定义view
    private RelativeLayout all, no, yes;
    /**
     * Tab labels: the selected one is colored #ffa200 and the others #505050.
     */
    private TextView tvall, tvNo, tvYes;
    /**
     * Indicator bars under the tabs; a bar's visibility also records which tab is selected, and
     * the click handlers read it to decide whether to fetch again.
     */
    private View v1, v2, v3;
    private ListView list;
    private ImageView anim;
    /**
     * Taken afresh from anim on each getlist call, then stopped by the callbacks or by getView.
     */
    private AnimationDrawable drawable;
    /**
     * Loading area, shown by getlist and hidden once an answer is handled.
     */
    private LinearLayout llanim;
    //token值
    private String currtoken;
    //提示信息
    private TextView tishi;

    /**
     * The token must be read before initView runs, because initView sends the first request and
     * getlist puts currtoken into the URL.
     */
    @Override
    protected boolean doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_clcr);
        //设置标题
        setTitle("车辆出入");
        //初始化组件
        list = (ListView) findViewById(R.id.lv_list);
        all = (RelativeLayout) findViewById(R.id.ll_all);
        no = (RelativeLayout) findViewById(R.id.ll_no);
        yes = (RelativeLayout) findViewById(R.id.ll_yes);
        tvall = (TextView) findViewById(R.id.tv_all);
        tvNo = (TextView) findViewById(R.id.tv_no);
        tvYes = (TextView) findViewById(R.id.tv_yes);
        v1 = findViewById(R.id.view1);
        v2 = findViewById(R.id.view2);
        v3 = findViewById(R.id.view3);
        anim = (ImageView) findViewById(R.id.iv_anim);
        llanim = (LinearLayout) findViewById(R.id.ll_anim);
        tishi = (TextView) findViewById(R.id.tv_tishi);
        //设置默认
        tvall.setTextColor(Color.parseColor("#ffa200"));
        // Showing bar v1 marks the all tab as selected, so a later tap on that tab does not fetch
        // again.
        v1.setVisibility(View.VISIBLE);
        //token
        currtoken = getSharedPreferences("share", MODE_PRIVATE).getString("currentToken", "");
        //调用
        initView();
        // initData only attaches the tab listeners; the all tab's list has already been requested
        // by initView.
        initData();
        return true;
    }

    private void initView() {
        // The first load uses the initial state "0".
        getlist(state);
        //点击事件
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows of the all tab open nothing; on tabs "1" and "2" the car number of the
                // tapped record is passed as the "car_number" extra.
                if (!state.equals("0")) {
                    //跳转页面
                    Intent intent = new Intent();
                    intent.setClass(CheliangchuruActivity.this, CheLiangInfo.class);
                    intent.putExtra("car_number", list1.get(position).getCar_number());
                    startActivity(intent);
                }
            }
        });

    }

    //获取集合

    private void getlist(String state) {
        //初始化动画
        drawable = (AnimationDrawable) anim.getDrawable();
        drawable.start();
        llanim.setVisibility(View.VISIBLE);
        // Example: with state "2" the query ends in "&type=2&state=2"; the token is placed in the
        // URL unencoded.
        String url = URLConsts.URL_SUB_CHELIANGCHURU + "?token=" + currtoken + "&type=2&state=" + state;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A tab left before its answer came gives way to the tab shown now.
                if (!state.equals(CheliangchuruActivity.this.state)) {
                    return;
                }
                Toast.makeText(CheliangchuruActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
                //关闭动画
                drawable.stop();
                //关闭动画选项
                llanim.setVisibility(View.GONE);
                // The rows of the tab shown before would be drawn in this tab's layout.
                list.setAdapter(null);
            }

            @Override
            public void onResponse(String response, int id) {
                // The parameter state is the tab this request was made for and the field is the
                // tab shown now; for example, tapping tab "2" and then tab "1" before the first
                // answer arrives makes the "2" answer return here unused.
                if (!state.equals(CheliangchuruActivity.this.state)) {
                    return;
                }

                Gson gson = new Gson();
                // Gson maps the body onto CheliangData, and only flag "1" counts as success.
                CheliangData cheliangData = gson.fromJson(response, CheliangData.class);
                String flag = cheliangData.getResult().getFlag();
                if ("1".equals(flag)) {
                    //发送事件通知
                    EventBus.getDefault().post(new MessageEvent("cl0"));
                    //获得集合
                    list1 = cheliangData.getResult().getList();
                    // An empty list shows the tishi hint and stops the animation here, because
                    // getView, which otherwise stops it, is never called when there are no rows.
                    if (list1.size() < 1) {
                        tishi.setVisibility(View.VISIBLE);
                        //关闭动画
                        drawable.stop();
                        //关闭动画选项
                        llanim.setVisibility(View.GONE);
                    } else {
                        // With rows present, the hint is hidden and stopping the spinner is left
                        // to getView; in both cases a new adapter replaces the previous tab's
                        // rows.
                        tishi.setVisibility(View.GONE);
                    }
                    //调用适配器
                    list.setAdapter(new IAdapter());
                } else {
                    Toast.makeText(CheliangchuruActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
                    //关闭动画
                    drawable.stop();
                    //关闭动画选项
                    llanim.setVisibility(View.GONE);
                    // Clearing the adapter keeps the rows of an earlier tab from showing under
                    // this one.
                    list.setAdapter(null);
                }
            }
        });
    }

    //点击事件
    private void initData() {
        // Each tab handler sets state before calling getlist so that the answer matches the field,
        // and it checks its own bar before making it visible, since after that the check would
        // always fail and no request would be sent.
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //改变标签
                state = "0";
                // The bar is INVISIBLE only while another tab is selected, so tapping the tab
                // already shown does not fetch again.
                if (v1.getVisibility() == View.INVISIBLE) {
                    //请求数据
                    getlist(state);
                }
                tvall.setTextColor(Color.parseColor("#ffa200"));
                v1.setVisibility(View.VISIBLE);
                tvNo.setTextColor(Color.parseColor("#505050"));
                v2.setVisibility(View.INVISIBLE);
                tvYes.setTextColor(Color.parseColor("#505050"));
                v3.setVisibility(View.INVISIBLE);

            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second tab requests state "2".
                state = "2";
                if (v2.getVisibility() == View.INVISIBLE) {
                    //请求数据
                    getlist(state);
                }
                tvNo.setTextColor(Color.parseColor("#ffa200"));
                v2.setVisibility(View.VISIBLE);
                tvall.setTextColor(Color.parseColor("#505050"));
                v1.setVisibility(View.INVISIBLE);
                tvYes.setTextColor(Color.parseColor("#505050"));
                v3.setVisibility(View.INVISIBLE);

            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The third tab requests state "1".
                state = "1";
                if (v3.getVisibility() == View.INVISIBLE) {
                    //请求数据
                    getlist(state);
                }
                tvYes.setTextColor(Color.parseColor("#ffa200"));
                v3.setVisibility(View.VISIBLE);
                tvall.setTextColor(Color.parseColor("#505050"));
                v1.setVisibility(View.INVISIBLE);
                tvNo.setTextColor(Color.parseColor("#505050"));
                v2.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * viewholder
     */
    static class ViewHolder {
        /**
         * Holds the child views of one item_clcr row so they are looked up once per inflated view;
         * CheLiangInfo's adapter uses this holder type too.
         */
        TextView tv01;
        TextView tv02;
        TextView tv03;
        TextView tv04;
        TextView tv05;
        TextView tv06;
        TextView tv07;
        ImageView right;
    }

    /**
     * 适配器
     */
    private class IAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // list1 is set just before each new IAdapter, so the count is that of the last
            // accepted answer.
            return list1.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId both return the position, not the record.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered; otherwise the holder is
                // read back from the view's tag.
                convertView = View.inflate(CheliangchuruActivity.this, R.layout.item_clcr, null);
                holder = new ViewHolder();
                //获取组件
                holder.tv01 = (TextView) convertView.findViewById(R.id.tv_01);
                holder.tv02 = (TextView) convertView.findViewById(R.id.tv_02);
                holder.tv03 = (TextView) convertView.findViewById(R.id.tv_03);
                holder.tv04 = (TextView) convertView.findViewById(R.id.tv_04);
                holder.tv05 = (TextView) convertView.findViewById(R.id.tv_05);
                holder.tv06 = (TextView) convertView.findViewById(R.id.tv_06);
                holder.tv07 = (TextView) convertView.findViewById(R.id.tv_07);
                holder.right = (ImageView) convertView.findViewById(R.id.iv_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row layout follows the state field as it is when the row is drawn, so list1 must
            // hold data fetched for that same state; getlist drops the answers of tabs left.
            switch (state) {
                //全部
                case "0":
                    // All tab: five columns are filled from the record and the arrow is hidden.
                    holder.tv01.setText(list1.get(position).getCar_number());
                    holder.tv02.setText(list1.get(position).getEnterorexit());
                    holder.tv03.setText(list1.get(position).getWeek());
                    holder.tv04.setText(list1.get(position).getPushtime());
                    holder.tv05.setText(list1.get(position).getUnit_name());
                    holder.right.setVisibility(View.GONE);

                    break;
                case "1":
                    // On tabs "1" and "2" the third column shows "在校" when getEnterorexit() equals
                    // "入" and "未在校" otherwise, while week and push time go to tv06 and tv07.
                    if (list1.get(position).getEnterorexit().equals("入")) {
                        holder.tv03.setText("在校");
                    } else {
                        holder.tv03.setText("未在校");
                    }
                    holder.tv01.setText(list1.get(position).getCar_number());
                    holder.tv06.setText(list1.get(position).getWeek());
                    holder.tv07.setText(list1.get(position).getPushtime());

                    break;
                // Same row layout as case "1".
                case "2":
                    if (list1.get(position).getEnterorexit().equals("入")) {
                        holder.tv03.setText("在校");
                    } else {
                        holder.tv03.setText("未在校");
                    }
                    holder.tv01.setText(list1.get(position).getCar_number());
                    holder.tv06.setText(list1.get(position).getWeek());
                    holder.tv07.setText(list1.get(position).getPushtime());
                    break;
            }

            //关闭动画
            drawable.stop();
            //关闭动画选项
            llanim.setVisibility(View.GONE);
            // Each row drawn stops the animation, which is how a non-empty answer ends the
            // spinner.
            return convertView;
        }
    }

}
