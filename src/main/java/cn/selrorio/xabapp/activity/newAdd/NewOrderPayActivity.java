/*
 * Shows one order's details and lets the user pay it through Alipay or WeChat Pay. doOnCreate
 * reads the order from the launching Intent and the login token from the "share" preferences, then
 * setInfo fills the views and pay wires the submit button. A tap asks the server at
 * URL_SUB_PAYORDER for payment data, with paytype 1 for Alipay or 2 for WeChat. For Alipay, the
 * returned sign goes to PayTask on a worker thread and the result comes back through mHandler as a
 * dialog; for WeChat, a PayReq is built from the response and sent. Both requests and setInfo read
 * the fields that doOnCreate fills, so it must run first.
 */
package cn.selrorio.xabapp.activity.newAdd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.SplashActivity;
import cn.selrorio.xabapp.activity.newBean.UserInfo1;
import cn.selrorio.xabapp.activity.newBean.UserInfo2;
import cn.selrorio.xabapp.activity.newUtils.ClickUtils;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayResult;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NewOrderPayActivity extends IphoneTitleBarActivity {

    /**
     * Views that setInfo fills; usertype is the header label, which reads as teacher info or
     * parent info depending on usertype1.
     */
    private TextView userName,name,orderType,orderNum,term,money,total,usertype,time;
    /**
     * stuinfo1 receives the label columns and stuinfo the matching value columns, so each label
     * sits beside its value.
     */
    private LinearLayout stuinfo,stuinfo1;
    private Intent intent;
    private Button bpay;
    /**
     * Term lines from the Intent, shown in the term view joined by newlines.
     */
    private ArrayList<String> term01;
    /**
     * Order values copied from the Intent and preferences in doOnCreate and setInfo; the click
     * handlers and request builders read them later.
     */
    private String userInfo,total1,usertype1,ordersid,currtoken,name1,type,createtime;
    /**
     * Holds class names in the teacher branch of setInfo and student names in the parent branch.
     */
    private ArrayList<String> info2;
    /**
     * The same id is used to register with WeChat and as PayReq.appId, so the two always match.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Set to the current instance in doOnCreate and overwritten on each new creation; it is not
     * cleared in this class.
     */
    public static Activity activityN;

    /**
     * Tags messages posted by the Alipay worker thread; handleMessage ignores any other what
     * value.
     */
    private static final int SDK_PAY_FLAG = 1;


    /**
     *
     * 支付宝支付业务示例
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The Handler is created while the activity is constructed, so it runs on the main thread
        // and can build dialogs while the blocking pay call runs elsewhere.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map that payV2 returned; the cast is unchecked because
                    // Message.obj is typed Object.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        AlertDialog.Builder ab = new AlertDialog.Builder(
                                NewOrderPayActivity.this);
                        ab.setTitle("提示");
                        ab.setMessage("支付成功!");
                        // The success dialog cannot be dismissed with back, so the only way out is
                        // the button, which opens SplashActivity and finishes this screen.
                        ab.setCancelable(false);
                        ab.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        startActivity(new Intent(
                                                NewOrderPayActivity.this,
                                                SplashActivity.class));
                                        NewOrderPayActivity.this.finish();
                                    }
                                });
                        ab.show();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        AlertDialog.Builder ab = new AlertDialog.Builder(
                                NewOrderPayActivity.this);
                        ab.setTitle("提示");
                        ab.setMessage("支付失败!");
                        // The failure dialog stays cancelable; its button only finishes this
                        // screen, which returns to the one that launched it.
                        ab.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        finish();
                                    }
                                });
                        ab.show();
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    @Override
    protected boolean doOnCreate(Bundle paramBundle) {
        setContentView(R.layout.activity_new_order_pay);
        setTitle("订单支付");

        userName = (TextView) findViewById(R.id.tv_userName);
        name = (TextView) findViewById(R.id.tv_name);
        orderType = (TextView) findViewById(R.id.tv_orderType);
        orderNum = (TextView) findViewById(R.id.tv_orderNum);
        term = (TextView) findViewById(R.id.tv_term);
        money = (TextView) findViewById(R.id.tv_money);
        total = (TextView) findViewById(R.id.tv_total);
        usertype = (TextView) findViewById(R.id.tv1);
        time = (TextView) findViewById(R.id.tv_Time);
        stuinfo = (LinearLayout) findViewById(R.id.ll_06); stuinfo1 = (LinearLayout) findViewById(R.id.ll_05);

        bpay = (Button) findViewById(R.id.submitorderbtn);
        LinearLayout payTime = (LinearLayout) findViewById(R.id.ll_time);
        RelativeLayout rlPay = (RelativeLayout) findViewById(R.id.rl_pay);
        LinearLayout llmit = (LinearLayout) findViewById(R.id.linearLayout2);
        TextView paytime1 = (TextView) findViewById(R.id.tv_Time1);

        // setInfo expects the extras term, info2, userInfo and type to be present; state is
        // compared with equals just below, so it must be present too.
        intent = getIntent();
        term01 = intent.getStringArrayListExtra("term");
        userInfo = intent.getStringExtra("userInfo");
        total1= intent.getStringExtra("total");
        info2 = intent.getStringArrayListExtra("info2");

        ordersid = intent.getStringExtra("ordersid");
        createtime = intent.getStringExtra("createtime");
        type = intent.getStringExtra("type");

        String state = intent.getStringExtra("state");
        String paytime = intent.getStringExtra("paytime");
        // When state is "1", the pay-time row is shown with paytime and the pay controls are
        // hidden. Any other state keeps the layout's defaults.
        if (state.equals("1")){
            payTime.setVisibility(View.VISIBLE);
            rlPay.setVisibility(View.GONE);
            llmit.setVisibility(View.GONE);
            paytime1.setText(paytime);
        }

        // Defaults to an empty string if no token is stored; both pay requests send it as the
        // token query parameter.
        currtoken = getSharedPreferences("share", MODE_PRIVATE).getString("currentToken","");

        activityN = this;

        // setInfo runs before pay because it only fills views; pay just attaches the listener and
        // sends nothing yet.
        setInfo();

        pay();



        return true;
    }



    private void pay(){
        final RadioButton alipay1 = (RadioButton) this.findViewById(R.id.radioButton);
        final RadioButton wxpay1 = (RadioButton) this.findViewById(R.id.radioButton1);
        bpay.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // isFastClick drops repeated taps that come too close together, so one tap starts
                 // at most one payment request.
                 if (ClickUtils.isFastClick()) {
                     return;
                 }
                 Intent intent1 = new Intent();
                 intent1.putExtra("aaa","sssss");
                 // Result code 15 and its extra are set before payment starts, so the caller gets
                 // them whenever this activity finishes, whatever the payment outcome.
                 setResult(15,intent1);
                // If neither radio button is checked, the tap only sets the result and sends no
                // request.
                if (alipay1.isChecked()){
                    aliPay();

                }else  if(wxpay1.isChecked()){
                    wxPay();
                }
             }
         });
    }

    /**
     * Chooses the layout by usertype1 from preferences. "1" parses userInfo as UserInfo1; any
     * other value, including the empty default, parses it as UserInfo2.
     */
    private void setInfo(){
        usertype1 = getSharedPreferences("share", MODE_PRIVATE).getString("usertype1","");
        Gson gson= new Gson();
        /**
         * 老师
         */
        if ("1".equals(usertype1)){
            usertype.setText("老师信息:");
            final UserInfo1 userInfo1 = gson.fromJson(userInfo,UserInfo1.class);
            String username = userInfo1.getResult().getUser().getUsername();
            name1 = userInfo1.getResult().getUser().getName();
            name.setText(name1);
            userName.setText(username);
            total.setText(total1);
            // Places a newline between items and none after the last: ["A","B","C"] gives
            // "A\nB\nC", ["A"] gives "A", and an empty list gives "".
            StringBuilder term02 = new StringBuilder();
            for (int i = 0; i < term01.size(); i++) {
                if (term01.size()>1) {
                    if (i == term01.size() - 1) {

                        term02.append(term01.get(i));
                    } else {
                        term02.append(term01.get(i) + "\n");
                    }
                }else {
                    term02.append(term01.get(i));
                }

            }
            for (int i = 0; i < term01.size(); i++) {
                term01.set(i, term01.get(i));


            }
            term.setText(term02.toString());
            money.setText("¥"+total1);
            orderNum.setText(ordersid);
            time.setText(createtime);
            // orderType is set only when type is "1"; other types keep the layout's text.
            if(type.equals("1")){
                orderType.setText("实时视频");
            }
                // The teacher branch adds a single label column (school, class info) to stuinfo1
                // and a single value column to stuinfo, whatever the number of classes.
                LinearLayout ll1 = new LinearLayout(this);

                LinearLayout.LayoutParams relLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ll1.setOrientation(LinearLayout.VERTICAL);
            // setMargins takes pixels, so each label gets an 8 px top margin.
            relLayoutParams.setMargins(0, 8, 0, 0);
            TextView temp = new TextView(NewOrderPayActivity.this);
            temp.setLayoutParams(relLayoutParams);
            temp.setText("        学校:");
            temp.setTextColor(Color.parseColor("#a2a5aa"));
            temp.setTextSize(15);
            ll1.addView(temp);

            TextView temp1 = new TextView(NewOrderPayActivity.this);
            temp1.setLayoutParams(relLayoutParams);
            temp1.setTextSize(15);
            temp1.setTextColor(Color.parseColor("#a2a5aa"));
            temp1.setText("班级信息:");
            ll1.addView(temp1);

            stuinfo1.addView(ll1, relLayoutParams);

            LinearLayout ll = new LinearLayout(this);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.setOrientation(LinearLayout.VERTICAL);
            layoutParams.setMargins(0, 8, 0, 0);

            TextView temp2 = new TextView(NewOrderPayActivity.this);
            temp2.setLayoutParams(layoutParams);
            temp2.setText("   " + userInfo1.getResult().getSchool().getName());
            temp2.setTextSize(15);
            ll.addView(temp2);

            TextView temp3 = new TextView(NewOrderPayActivity.this);
            temp3.setTextSize(15);
            temp3.setLayoutParams(layoutParams);
            StringBuilder s = new StringBuilder();
            // Each class name gets three leading spaces, with newlines between names: ["C1","C2"]
            // gives "   C1\n   C2", all in one TextView.
            for (int i = 0; i < info2.size(); i++) {
                String classname = info2.get(i);
                if (i == info2.size() - 1) {
                    s.append("   " + classname);
                } else {
                    s.append("   " + classname).append("\n");
                }
            }
            temp3.setText(s.toString());
            ll.addView(temp3);

            // The value column is added with relLayoutParams, which holds the same sizes and
            // margins as layoutParams.
            stuinfo.addView(ll, relLayoutParams);

        /**
         * 家长
         */
        }else {
            usertype.setText("家长信息:");
            final UserInfo2 userInfo2 = gson.fromJson(userInfo, UserInfo2.class);
            String username = userInfo2.getResult().getUser().getUsername();
            name1 = userInfo2.getResult().getUser().getName();
            name.setText(name1);
            userName.setText(username);
            total.setText(total1);
            StringBuilder term02 = new StringBuilder();
            for (int i = 0; i < term01.size(); i++) {
                if (term01.size()>1) {
                    if (i == term01.size() - 1) {

                        term02.append(term01.get(i));
                    } else {
                        term02.append(term01.get(i) + "\n");
                    }
                }else {
                    term02.append(term01.get(i));
                }

            }
            for (int i = 0; i < term01.size(); i++) {
                term01.set(i, term01.get(i));


            }
            term.setText(term02.toString());
            money.setText("¥"+total1);
            orderNum.setText(ordersid);
            time.setText(createtime);
            if(type.equals("1")){
                orderType.setText("实时视频");
            }
            // The parent branch adds one label column and one value column for each entry in
            // info2, so three students give three pairs of columns.
            for (int i = 0; i < info2.size(); i++) {
                LinearLayout ll1 = new LinearLayout(this);

                LinearLayout.LayoutParams relLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ll1.setOrientation(LinearLayout.VERTICAL);
                relLayoutParams.setMargins(0, 8, 0, 0);
                TextView temp = new TextView(NewOrderPayActivity.this);
                temp.setLayoutParams(relLayoutParams);
                temp.setText("学生姓名:");
                temp.setTextColor(Color.parseColor("#a2a5aa"));
                temp.setTextSize(15);
                ll1.addView(temp);

                TextView temp1 = new TextView(NewOrderPayActivity.this);
                temp1.setLayoutParams(relLayoutParams);
                temp1.setTextSize(15);
                temp1.setTextColor(Color.parseColor("#a2a5aa"));
                temp1.setText("        学校:");
                ll1.addView(temp1);

                stuinfo1.addView(ll1, relLayoutParams);

                LinearLayout ll = new LinearLayout(this);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setOrientation(LinearLayout.VERTICAL);
                layoutParams.setMargins(0, 8, 0, 0);

                TextView temp2 = new TextView(NewOrderPayActivity.this);
                temp2.setLayoutParams(layoutParams);
                temp2.setText("   " + info2.get(i));
                temp2.setTextSize(15);
                ll.addView(temp2);

                TextView temp3 = new TextView(NewOrderPayActivity.this);
                temp3.setTextSize(15);
                temp3.setLayoutParams(layoutParams);
                String s = info2.get(i);
                int size = userInfo2.getResult().getStudents().size();

                // Finds the school by exact student-name match. If several students match, the
                // last match wins; if none match, temp3 stays empty.
                for (int i1 = 0; i1 < size; i1++) {
                    if (userInfo2.getResult().getStudents().get(i1).getStudentname().equals(s)) {
                        String school = userInfo2.getResult().getStudents().get(i1).getSchool();
                        temp3.setText("   " + school);
                    }
                }
                ll.addView(temp3);

                stuinfo.addView(ll, relLayoutParams);
            }


        }
    }

    /**
     * Requests Alipay order data with the token, ordersid and paytype=1, using a 3000 ms connect
     * timeout.
     */
    private void aliPay(){
        String Aurl=URLConsts.URL_SUB_PAYORDER+"?token="
                +currtoken+"&ordersid="+ordersid+"&paytype=1";

        OkHttpUtils
                .get()
                .url(Aurl)
                .build()
                .connTimeOut(3000)
                .execute(new StringCallback() {
                    // Filled from result.sign in the response and read later by the worker
                    // runnable.
                    private String sign;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), "请求失败!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // If result or sign is missing, a JSONException shows the toast and
                        // returns before any payment call.
                        try {
                            JSONObject object= new JSONObject(response);
                            JSONObject result= object.getJSONObject("result");
                            sign = result.getString("sign");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "请求失败!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // payV2 blocks until the payment flow returns, so it runs on a new thread
                        // instead of in this callback.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(NewOrderPayActivity.this);
                                Map<String, String> result = alipay.payV2(sign,true);
                                Log.i("msp", result.toString());

                                // The raw result map is handed to mHandler, which turns it into
                                // the success or failure dialog on the main thread.
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();

                    }
                });


    }
    /**
     * Requests WeChat payment data with the same query keys as aliPay but paytype=2 and a 5000 ms
     * connect timeout.
     */
    private void wxPay(){

        String Turl = URLConsts.URL_SUB_PAYORDER+"?ordersid="+ordersid+"&token="+currtoken+"&paytype=2";
        OkHttpUtils
                .get()
                .url(Turl)
                .build()
                .connTimeOut(5000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(NewOrderPayActivity.this,"网络异常!",Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A new API object is created and registered with APP_ID on every
                        // response, before the response is parsed.
                        IWXAPI mWxApi = WXAPIFactory.createWXAPI(NewOrderPayActivity.this, null);
                        mWxApi.registerApp(APP_ID);

                        try {
                            JSONObject object= new JSONObject(response);
                            JSONObject result= object.getJSONObject("result");
                            if (mWxApi != null) {


                                        // Each field except appId and packageValue comes from the
                                        // response's result object; if any key is missing, the
                                        // JSONException skips sendReq, so nothing is sent.
                                        PayReq req = new PayReq();

                                        req.appId = APP_ID;//商家在微信注册申请的appid（同应用绑定时的一致）
                                        req.partnerId = result.getString("partner_id");
                                        req.prepayId = result.getString("prepay_id");//从服务器取
                                        req.nonceStr = result.getString("noncestr");//从服务器取
                                        req.timeStamp = result.getString("timestamp");//从服务器取
                                        // packageValue is the fixed value that the WeChat app-pay
                                        // request expects.
                                        req.packageValue = "Sign=WXPay";//固定
                                        req.sign = result.getString("sign");//从服务器取
                                        // Hands the request to the WeChat app; its payment outcome
                                        // is not handled in this class.
                                        mWxApi.sendReq(req);
                                    }
                                } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(NewOrderPayActivity.this,"请求失败!",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }
}
