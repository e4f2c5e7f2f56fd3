/*
 * Lets a user write a homework notice, pick a subject and classes, and publish it; when started
 * with flag "0" it instead shows an existing notice read-only from intent extras. doOnCreate binds
 * the views, reads the saved token and user type from the "share" preferences, and then calls
 * initData and submit. initData fetches the user's info by token to fill the school line and, for
 * new notices, wires the subject and class pickers. The pickers write the kemu field and two
 * parallel lists of class names and ids, which the submit listener joins into the publish request.
 */
package cn.selrorio.xabapp.activity.newAdd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.newBean.HomeWorkData;
import cn.selrorio.xabapp.activity.newBean.UserInfo1;
import cn.selrorio.xabapp.activity.newBean.UserInfo2;
import cn.selrorio.xabapp.activity.newUtils.ClickUtils;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

public class FabuzuoyeActivity extends IphoneTitleBarActivity {

    /**
     * Holds "0" when viewing an existing notice; null or any other value means a new notice is
     * being written.
     */
    private String flag;
    private RelativeLayout rlkemu;
    private TextView tvkemu;
    private RelativeLayout rlbanji;
    private TextView tvbanji;
    private EditText etWork;
    private Button commit;
    /**
     * Set only by the user-info callback when usertype1 is "1"; its class list is what the class
     * picker offers.
     */
    private UserInfo1 userInfo1;
    private TextView schoolName,banji,time;
    private String token;
    /**
     * Subject chosen in the subject dialog; it stays null until a pick, and submit refuses to
     * publish without it.
     */
    private String kemu;
    private String usertype1;
    /**
     * arrayList holds the picked class names and arrayList1 their ids, added and removed together,
     * so picking A then B gives [A, B] and [idA, idB].
     */
    private final ArrayList<String> arrayList = new ArrayList<>();
    private final ArrayList<String> arrayList1 = new ArrayList<>();

    @Override
    protected boolean doOnCreate(Bundle paramBundle) {
        setContentView(R.layout.activity_release);
        setTitle("发布作业");
        schoolName = (TextView) findViewById(R.id.tv_school);
        time = (TextView) findViewById(R.id.tv_time);
        rlkemu = (RelativeLayout) findViewById(R.id.rl_kemu);
        tvkemu = (TextView) findViewById(R.id.tv_kemu);
        rlbanji = (RelativeLayout) findViewById(R.id.rl_banji);
        tvbanji = (TextView) findViewById(R.id.tv_banji);
        etWork = (EditText) findViewById(R.id.et_work);
        commit = (Button) findViewById(R.id.btn_Commit);
        banji = (TextView) findViewById(R.id.tv_class);
        TextView slBanji = (TextView) findViewById(R.id.slbanji);
        // An empty string stands in when nothing was saved, and it is appended as is to both
        // request URLs.
        token = getSharedPreferences("share", Context.MODE_PRIVATE).getString("currentToken", "");
        usertype1 = getSharedPreferences("share", Context.MODE_PRIVATE).getString("usertype1", "");
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        String kemu = intent.getStringExtra("kemu");
        String banji = intent.getStringExtra("banji");
        String work = intent.getStringExtra("zuoye");
        String time = intent.getStringExtra("time");
        String teachername = intent.getStringExtra("name");
        // View mode hides the publish button so nothing can be sent, reuses the class label as a
        // heading, fills every field from the extras and makes the text unfocusable.
        if (flag != null&&flag.equals("0")){
            commit.setVisibility(View.GONE);
            slBanji.setVisibility(View.INVISIBLE);
            tvbanji.setText("信息如下");
            tvkemu.setText(kemu);
            this.time.setText(time);
            // For user type "1" the class row shows the class names passed in; for any other type
            // it shows the teacher's name instead.
            if (usertype1.equals("1")){
                this.banji.setText(banji);
            }else{
                this.banji.setText(teachername);
            }
            etWork.setText(work);
            etWork.setFocusable(false);
        }

        // initData runs in both modes, because the school line comes from its request; only the
        // pickers are limited to new notices.
        initData();//初始话数据
        submit();
        return true;
    }
//提交
    private void submit() {
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is acted on only when ClickUtils.isFastClick returns false.
                if (!ClickUtils.isFastClick()){
                    String banji1 = banji.getText().toString();
                    String work = etWork.getText().toString();
                    String classSids = "";
                    // Joins the ids with commas and no trailing comma, so ids [12, 30] give
                    // "12,30" and an empty list gives "".
                    for (int k = 0; k < arrayList1.size(); k++) {
                        if (k != arrayList1.size() - 1) {
                            classSids += arrayList1.get(k) + ",";
                        } else {
                            classSids += arrayList1.get(k);
                        }
                    }
                    // kemu here is the field set by the subject picker, not the local read from
                    // the intent in doOnCreate. banji1 is the displayed class text, so both must
                    // have been picked.
                    if (!TextUtils.isEmpty(kemu) && !TextUtils.isEmpty(banji1) && !TextUtils.isEmpty(work)) {
                        // The homework text goes through Uri.encode so its spaces and punctuation
                        // survive the query string; token, ids and subject are inserted as they
                        // are, and the type is fixed to 作业.
                        String addzuoyeUrl = URLConsts.URL_SUB_ADDTEACHERPUBLIC + "?token=" + token + "&classsids=" + classSids + "&text=" + Uri.encode(work) + "&title=" + kemu + "&type=作业";
                        OkHttpUtils.get().url(addzuoyeUrl).build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // On a network failure the screen stays open with the form filled,
                                // so publishing can be tried again.
                                Toast.makeText(FabuzuoyeActivity.this, "网络异常,发布失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                // Only flag "1" counts as published; a refusal keeps the form.
                                if (!"1".equals(new Gson().fromJson(response, HomeWorkData.class).getResult().getFlag())) {
                                    Toast.makeText(FabuzuoyeActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(FabuzuoyeActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                                // Result code 10 tells the caller a publish went through.
                                setResult(10);
                                finish();
                            }
                        });
                    } else {
                        // Reached when the subject, the class text or the homework text is empty.
                        Toast.makeText(FabuzuoyeActivity.this, "请填写完整信息!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
//数据
    private void initData() {
        // The token alone identifies the user; the response carries the school, the user and the
        // class list.
        String url = URLConsts.URL_SUB_GETUSERINFO + "?token=" + token;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(FabuzuoyeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                // A refused answer (flag other than "1", e.g. for an unknown token) has no user,
                // school or classes to read.
                if (!"1".equals(gson.fromJson(response, UserInfo2.class).getResult().getFlag())) {
                    Toast.makeText(FabuzuoyeActivity.this, "请求数据失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Type "1" keeps the parsed UserInfo1 for the class picker and shows the school
                // name; type "2" shows the user's own name in the same view; any other type leaves
                // the view and userInfo1 untouched.
                if (usertype1.equals("1")) {
                    userInfo1 = gson.fromJson(response, UserInfo1.class);
                    String name = userInfo1.getResult().getSchool().getName();
                    schoolName.setText(name);
                } else if (usertype1.equals("2")) {
                    UserInfo2 userInfo2 = gson.fromJson(response, UserInfo2.class);
                    String name = userInfo2.getResult().getUser().getName();
                    schoolName.setText(name);
                }
            }
        });
        // The current time and both pickers exist only when writing a new notice.
        if (flag==null||!flag.equals("0")){
            //时间
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
            Date curDate = new Date(System.currentTimeMillis());
            String date = formatter.format(curDate);
            time.setText(date);
            // Dialog item indexes match this array, so the clicked index picks the subject
            // directly; 全部 is stored like any other subject.
            final String[] subjects ={"全部","语文","数学","英语","绘画","物理","化学","生物","地理","政治","历史","其他"};
            //科目
            rlkemu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickUtils.isFastClick()){
                        AlertDialog.Builder builder = new AlertDialog.Builder(FabuzuoyeActivity.this);
                        builder.setIcon(R.drawable.ic_launcher).setTitle("请选择科目").setItems(subjects, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Each pick replaces the previous subject in both the field and
                                // the label.
                                String s = subjects[arg1];
                                kemu = s;
                                tvkemu.setText(s);
                            }
                        });
                        builder.create().show();
                    }
                }
            });
            //班级
            rlbanji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // userInfo1 is only set when the user-info response arrives with usertype1
                    // "1", so until then the picker does not open.
                    if (userInfo1 == null) {
                        Toast.makeText(FabuzuoyeActivity.this, "班级信息正在加载，请稍后！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final List<UserInfo1.ResultBean.ClassinfoBean> classinfo = userInfo1.getResult().getClassinfo();
                    // Index i in both arrays refers to the same class, so the dialog's item index
                    // finds a class's name and id alike.
                    final String[] arrayFruit = new String[classinfo.size()];
                    final String[] arrayFruitSid = new String[classinfo.size()];
                    for (int i=0;i<classinfo.size();i++){
                        arrayFruit[i] = classinfo.get(i).getClassname();
                        arrayFruitSid[i] = classinfo.get(i).getClasssid();
                    }
                    // The dialog writes each item's checked state into this array, and the item
                    // listener reads it back.
                    final boolean[] arrayFruitSelectedBooleans = new boolean[classinfo.size()];
                    for (int i=0;i<classinfo.size();i++){
                        arrayFruitSelectedBooleans[i] = false;
                    }
                    // Each opening starts from no classes picked, because every checkbox starts
                    // unchecked. Both lists and the shown classes are cleared together so names,
                    // ids and the text submit checks stay in step, even if the dialog is cancelled.
                    arrayList.clear();
                    arrayList1.clear();
                    FabuzuoyeActivity.this.banji.setText("");
                    //复选框
                    Dialog alertDialog = new AlertDialog.Builder(FabuzuoyeActivity.this).setTitle("请选择班级")
                            .setIcon(R.drawable.ic_launcher)
                            .setMultiChoiceItems(arrayFruit, arrayFruitSelectedBooleans, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    // The dialog updates arrayFruitSelectedBooleans[which] before
                                    // calling this listener, so this branch follows isChecked.
                                    // Unticking removes the first equal name and id, so ticking A,
                                    // then B, then unticking A leaves [B].
                                    if (arrayFruitSelectedBooleans[which]) {
                                        arrayList.add(arrayFruit[which]);
                                        arrayList1.add(arrayFruitSid[which]);
                                    } else {
                                        arrayList1.remove(arrayFruitSid[which]);
                                        arrayList.remove(arrayFruit[which]);
                                    }
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Joins the names the same way submit joins ids, e.g. [一班, 二班]
                                    // gives "一班,二班". Submit later reads this text to check that a
                                    // class was chosen.
                                    String shuju = "";
                                    for (int j = 0; j < arrayList.size(); j++) {
                                        if (j == arrayList.size() - 1) {
                                            shuju += arrayList.get(j);
                                        } else {
                                            shuju += arrayList.get(j) + ",";
                                        }
                                    }
                                    FabuzuoyeActivity.this.banji.setText(shuju);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                    // The dialog and its arrays are rebuilt on every opening, so a changed class
                    // list shows the next time the row is tapped.
                    alertDialog.show();
                }
            });
        }
    }
}
