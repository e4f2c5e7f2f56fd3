/*
 * Shows the user's alarm records in a list and lets them raise a new alarm or release an active
 * one. doOnCreate binds the views, reads the saved token, wires the alarm button through initData,
 * and then starts the first load with initView. initView fetches the records, keeps them in list1
 * and sets a fresh IAdapter over them. Raising an alarm and releasing one both end by calling
 * initView again, so the list reloads after each action. The frame animation in drawable and the
 * llanim overlay are shared by the loader and the adapter: the loader starts the animation, and
 * either side can stop it and hide the overlay.
 */
package cn.selrorio.xabapp.activity.newAdd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.newAdd.event.MessageEvent;
import cn.selrorio.xabapp.activity.newBean.BaojingxinxiData;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警通知
 */

public class PoliceActivity extends IphoneTitleBarActivity {
    private Button btn;
    private String token;
    private ListView list;
    /**
     * Records from the last load whose flag was "1". IAdapter reads its row count and row data
     * from here, and each release dialog looks up its record here by row position when the user
     * confirms.
     */
    private List<BaojingxinxiData.ResultBean.ListBean> list1;
    private LinearLayout llanim;
    private ImageView anim;
    /**
     * Frame animation taken from anim's drawable. initView assigns it before any request, so the
     * callbacks and getView that stop it always see a value once a load has begun.
     */
    private AnimationDrawable drawable;

    @Override
    protected boolean doOnCreate(Bundle paramBundle) {
        setContentView(R.layout.activity_police);
        setTitle("报警通知");
        list = (ListView) findViewById(R.id.lv_list);
        btn = (Button) findViewById(R.id.btn_now);
        llanim = (LinearLayout) findViewById(R.id.ll_anim);
        anim = (ImageView) findViewById(R.id.iv_anim);
        // A missing token is read as an empty string, and every request is still sent with it.
        SharedPreferences share = getSharedPreferences("share", MODE_PRIVATE);
        token = share.getString("currentToken", "");
        // The views must be found before this point, because initView reads anim's drawable at
        // once.
        initData();
        initView();
        return true;
    }

    private void initData() {
        // btn按钮添加监听事件
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences share = getSharedPreferences("share", MODE_PRIVATE);
                // Read again on each click rather than at creation, so a state saved while the
                // screen is open still applies.
                String userState = share.getString("userState", "");
                // Only "1" and "2" block the alarm. Any other value, including the empty default
                // when nothing is stored, goes on to the confirmation dialog.
                if (userState.equals("1")||userState.equals("2")) {
                    Toast.makeText(PoliceActivity.this, "正在审核中或未审核通过,不能报警!", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            PoliceActivity.this);
                    builder.setTitle("报警提示");
                    builder.setMessage("您确定要报警吗");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The alarm is raised by a GET request that carries only the token.
                            String url = URLConsts.URL_SUB_CALLPOLICE + "?token=" + token;
                            OkHttpUtils
                                    .get()
                                    .url(url)
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            Toast.makeText(PoliceActivity.this, "网络异常!", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            try {
                                                // The reply must be an object whose "result" object
                                                // holds "message". If parsing fails, the stack trace
                                                // is printed and nothing else happens: no toast and
                                                // no reload.
                                                JSONObject jsonObject = new JSONObject(response);
                                                String result = jsonObject.getJSONObject("result").getString("message");
                                                Toast.makeText(PoliceActivity.this, result, Toast.LENGTH_SHORT).show();
                                                // Reloads after any reply that parses, so the list
                                                // reflects whatever the server now holds.
                                                initView();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                        }
                    });
                    // A null listener means "取消" only closes the dialog.
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
            }
        });
    }

    private void initView() {
        // Restarted on every load, including the reloads after raising or releasing an alarm. It
        // is stopped from getView, and when a load ends with no row to bind.
        drawable = (AnimationDrawable) anim.getDrawable();
        drawable.start();
        // Records are requested with type=3 and the same token.
        String url = URLConsts.URL_SUB_GETONE + "?token=" + token + "&type=3";
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(PoliceActivity.this, "网络异常!", Toast.LENGTH_SHORT).show();
                        drawable.stop();
                        llanim.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        // The flag check below dereferences getResult() directly, so the reply
                        // must contain a result object with a flag.
                        BaojingxinxiData baojingxinxiData = gson.fromJson(response, BaojingxinxiData.class);
                        // Only flag "1" replaces the records. Any other flag keeps the previous
                        // list and adapter, and a network error shows a toast; either way the
                        // loading overlay goes.
                        if (baojingxinxiData.getResult().getFlag().equals("1")) {
                            // Posts "bj0" on the default EventBus, only when a load succeeds, for
                            // any subscriber elsewhere in the app.
                            EventBus.getDefault().post(new MessageEvent("bj0"));
                            list1 = baojingxinxiData.getResult().getList();
                            // A new adapter is set on every successful load, so the list is
                            // rebuilt from the new list1 starting at position 0.
                            IAdapter adapter = new IAdapter();
                            list.setAdapter(adapter);
                        }
                        drawable.stop();
                        llanim.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Binds one row per record in list1. getCount reads list1.size(), so list1 must be assigned
     * before this adapter is set, which onResponse does.
     */
    private class IAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list1.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the record. Row data is always read through list1.get(i).
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                // Holder pattern: a new row finds its child views once and stores them as the tag.
                // A recycled row reuses them, which is why every bind below sets each view's
                // visibility and image again.
                view = View.inflate(getApplicationContext(), R.layout.item_police, null);
                holder = new ViewHolder();
                holder.release = (ImageView) view.findViewById(R.id.Alarm_release);//解除报警
                holder.title = (ImageView) view.findViewById(R.id.iv_01);//标题
                holder.policeMan = (TextView) view.findViewById(R.id.tv_policeMan);//解除报警人
                holder.number = (TextView) view.findViewById(R.id.tv_Number);//解除报警人电话
                holder.removeTime = (TextView) view.findViewById(R.id.tv_removeTime);//解除时间
                holder.policeTime = (TextView) view.findViewById(R.id.tv_policeTime);//报警时间
                holder.policeMan1 = (TextView) view.findViewById(R.id.tv_policeMan1);//解除报警人
                holder.number1 = (TextView) view.findViewById(R.id.tv_Number1);//解除报警人电话
                holder.removeTime1 = (TextView) view.findViewById(R.id.tv_removeTime1);//解除时间
                holder.address = (TextView) view.findViewById(R.id.tv_address);//报警地址
                holder.address1 = (TextView) view.findViewById(R.id.tv_address1);
                holder.hk = (TextView) view.findViewById(R.id.tv_Hk);//用户海康画面
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The title is reset to icon_08 first, because a recycled row may still show icon_06
            // from a record that was already lifted.
            holder.title.setImageResource(R.drawable.icon_08);
            holder.policeTime.setText(list1.get(i).getAlarmtime());
            holder.address1.setText(list1.get(i).getAddress());
            // Three layouts. With ishaikang "1", the release button, person, phone and time fields
            // are hidden and hk is shown. Otherwise, islift "0" shows who lifted the alarm and
            // when. Any other islift value shows the person, and shows the release button only
            // when isMySelf is "1".
            if (list1.get(i).getIshaikang().equals("1")) {//海康接入
                holder.release.setVisibility(View.GONE);//报警释放
                holder.number.setVisibility(View.GONE);
                holder.number1.setVisibility(View.GONE);
                holder.policeMan.setVisibility(View.GONE);
                holder.policeMan1.setVisibility(View.GONE);
                holder.removeTime.setVisibility(View.GONE);
                holder.removeTime1.setVisibility(View.GONE);
                holder.hk.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the hk slot's space in the row layout.
                holder.hk.setVisibility(View.INVISIBLE);
                holder.policeMan1.setText(list1.get(i).getName());
                holder.number.setVisibility(View.VISIBLE);
                holder.number1.setVisibility(View.VISIBLE);
                holder.number1.setText(list1.get(i).getPhone());
                // Every getIs… and getIslift value is compared with equals on the returned string,
                // so each record must carry these fields.
                if (list1.get(i).getIslift().equals("0")) {//显示解除人和解除时间
                    holder.policeMan.setVisibility(View.VISIBLE);
                    holder.policeMan1.setVisibility(View.VISIBLE);
                    holder.removeTime.setVisibility(View.VISIBLE);
                    holder.removeTime1.setVisibility(View.VISIBLE);
                    holder.title.setImageResource(R.drawable.icon_06);
                    holder.removeTime1.setText(list1.get(i).getLifttime());
                    holder.release.setVisibility(View.GONE);//报警释放
                } else {
                    if (list1.get(i).getIsMySelf().equals("1")) {
                        holder.release.setVisibility(View.VISIBLE);//报警释放
                    } else {
                        holder.release.setVisibility(View.GONE);//报警释放
                    }
                    holder.policeMan.setVisibility(View.VISIBLE);
                    holder.policeMan1.setVisibility(View.VISIBLE);
                    holder.removeTime.setVisibility(View.GONE);
                    holder.removeTime1.setVisibility(View.GONE);
                }
            }
            // Set on every bind, even while the button is hidden, replacing the listener of a
            // recycled row. The captured final i makes the confirmed release use the record at
            // this position in list1 at click time.
            holder.release.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AlertDialog.Builder builder = new AlertDialog    //弹出对话框
                            .Builder(PoliceActivity.this);
                    builder.setIcon(R.drawable.ic_launcher);    //设置icon
                    builder.setMessage("是否解除报警?");    //设置提示信息

                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // A release is identified by the record's sid alone; the token is not
                            // sent.
                            String url = URLConsts.URL_SUB_JIECHUBAOJING + "?sid=" + list1.get(i).getSid();
                            OkHttpUtils
                                    .get()
                                    .url(url)
                                    .build()
                                    .execute(new StringCallback() {

                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            Toast.makeText(PoliceActivity.this, "网络异常!", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            // Reloads whatever the reply says, so the list shows
                                            // the server's state after the release attempt.
                                            initView();
                                        }
                                    });
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  //取消按钮
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.create().show();
                }

            });
            // Every row bind stops the animation and hides the overlay. When a load returns
            // records, the overlay goes when the first row is drawn, and later binds repeat the
            // same calls.
            drawable.stop();
            llanim.setVisibility(View.GONE);
            return view;
        }
    }

    /**
     * Per-row cache of child views, stored as the row view's tag. The paired fields hold a label
     * view and a value view for the same item.
     */
    static class ViewHolder {
        TextView hk;
        TextView address, address1;
        TextView policeMan, policeMan1;
        TextView removeTime, removeTime1;
        TextView policeTime;
        TextView number, number1;
        ImageView title;
        ImageView release;
    }
}
