/*
 * Shows the entry and exit records of one vehicle. The vehicle number arrives as the "car_number"
 * extra, which CheliangchuruActivity puts when a row on one of its filtered tabs is tapped. On
 * create it binds the views of the activity_clcr layout it shares with that activity and hides
 * that layout's tab bar, then initView starts the loading animation and sends one GET for that
 * number. The answer is parsed with Gson; when its flag is "1" the list is stored in list1 and
 * shown through IAdapter, whose getView fills five text columns per row. Both the error and the
 * success callbacks hide the loading area.
 */
package cn.selrorio.xabapp.activity.newAdd;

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
import cn.selrorio.xabapp.activity.newBean.CheLiangInfoData;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class CheLiangInfo extends IphoneTitleBarActivity {
    //传递参数
    private String car_number ;
    /**
     * Taken from the anim image in initView; it is started before the request.
     */
    private AnimationDrawable drawable;
    //接口数据
    private List<CheLiangInfoData.ResultBean.ListBean> list1 ;
    //定义view
    private ListView list;
    private LinearLayout selector;
    private ImageView anim;
    private LinearLayout llanim;
    //url
    private String url=URLConsts.URL_SUB_CHELIANGCHURUINFO+"?car_number=";

    /**
     * The extra is read after the views are bound and before initView, because the request URL is
     * built from it.
     */
    @Override
    protected boolean doOnCreate(Bundle savedInstanceState) {        setContentView(R.layout.activity_clcr);
        //初始化组件
        selector = (LinearLayout) findViewById(R.id.ll_selector);
        anim = (ImageView) findViewById(R.id.iv_anim);
        llanim =(LinearLayout) findViewById(R.id.ll_anim);
        list = (ListView) findViewById(R.id.lv_list);
        //传递参数
        car_number=getIntent().getStringExtra("car_number");
        //隐藏标签
            selector.setVisibility(View.GONE);
        //创建
        initView();
        return true;
    }

    private void initView() {
        //初始化动画
        drawable = (AnimationDrawable) anim.getDrawable();
        // The spinner starts before the request and is stopped when the adapter draws a row, or
        // when the request ends with no row to draw.
        drawable.start();
        // The car number is appended as is after "?car_number=", with no encoding, and this is the
        // only request the screen sends.
        OkHttpUtils.get().url(url+car_number).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure only a toast is shown and no adapter is set, so the list stays empty.
                Toast.makeText(CheLiangInfo.this,"网络异常!",Toast.LENGTH_SHORT).show();
                //关闭动画
                drawable.stop();
                //关闭动画选项
                llanim.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {

                Gson gson = new Gson();
                // Gson maps the whole JSON body onto CheLiangInfoData, and the flag is then read
                // from its result object.
                CheLiangInfoData cheLiangInfoData=gson.fromJson(response,CheLiangInfoData.class);
                String flag = cheLiangInfoData.getResult().getFlag();
                // Only flag "1" sets the adapter; any other flag leaves the list as it was.
                if("1".equals(flag)){
                    //获得集合
                    list1 = cheLiangInfoData.getResult().getList();
                    //调用适配器
                    list.setAdapter(new IAdapter());
                }
                //关闭动画
                drawable.stop();
                //关闭动画选项
                llanim.setVisibility(View.GONE);
            }
        });
    }
    /**
     * viewholder
     */
    static class ViewHolder {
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

        /**
         * list1 is assigned in onResponse just before this adapter is created, so the count is the
         * size of that answer's list.
         */
        @Override
        public int getCount() {
            return list1.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId both return the position itself, not the record.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            CheliangchuruActivity.ViewHolder holder;
            if (convertView == null) {
                // A row is inflated from item_clcr only when no recycled view is offered; its
                // child views are looked up once and kept as the view's tag.
                convertView = View.inflate(CheLiangInfo.this, R.layout.item_clcr, null);
                holder = new CheliangchuruActivity.ViewHolder();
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
                holder = (CheliangchuruActivity.ViewHolder) convertView.getTag();
            }
                    // Columns one to five take the car number, entry or exit, week, push time and
                    // unit name of the record at this position, while the last two text views and
                    // the arrow are hidden.
                    holder.tv01.setText(list1.get(position).getCar_number());
                    holder.tv02.setText(list1.get(position).getEnterorexit());
                    holder.tv03.setText(list1.get(position).getWeek());
                    holder.tv04.setText(list1.get(position).getPushtime());
                    holder.tv05.setText(list1.get(position).getUnit_name());
                    holder.tv06.setVisibility(View.GONE);
                    holder.tv07.setVisibility(View.GONE);
                    holder.right.setVisibility(View.GONE);

            //关闭动画
            drawable.stop();
            //关闭动画选项
            llanim.setVisibility(View.GONE);
            // Each row drawn stops the animation again, so the spinner ends as soon as the first
            // row is shown.
            return convertView;
        }
    }


}
