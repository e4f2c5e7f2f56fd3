/*
 * Builds an order screen for buying video access. The user picks one or more school terms and one
 * or more students or classes, sees a running price, and submits the order. On creation it works
 * out the current term from the system clock, fills a two-column year/term picker, and fetches the
 * user's profile over HTTP. The profile's students (usertype "2") or classes (any other usertype)
 * become checkboxes. The shared lists arr, info1, info2 and info3 hold the selection, and every
 * change to them is followed by submitorder, which recomputes the total and turns the submit
 * button on or off. Confirming the dialog sends the order as a GET request; a result flag of "1"
 * opens NewOrderPayActivity with the order details.
 */
package cn.selrorio.xabapp.activity.newAdd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.newBean.UserInfo1;
import cn.selrorio.xabapp.activity.newBean.UserInfo2;
import cn.selrorio.xabapp.activity.newUtils.ClickUtils;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen state lives in fields, because the network callback, the picker, the list adapter and
 * the checkbox listeners all read and change the same selection lists.
 */
public class NewAddNewOrderActivity extends IphoneTitleBarActivity {

    private RelativeLayout rel;
    private TextView username;
    private TextView name;
    private TextView userInfo;
    private TextView stuInfo;
    private TextView total;
    private Button submit;
    private ListView listView;
    private LinearLayout linearLayout;
    private LinearLayout linearLayout1;
    private String optionsItems;
    /**
     * First picker column: six consecutive years starting at the current one, filled by
     * initOptionData.
     */
    private ArrayList<Integer> options1Items = new ArrayList<Integer>();
    /**
     * Second picker column, one list per year at the same index as options1Items; each list holds
     * the term labels that may be chosen for that year.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
    /**
     * Entries are a year followed by a term label, e.g. "2024上学年"; they are shown in listView and
     * parsed again when pricing and submitting.
     */
    private ArrayList<String> arr = new ArrayList<>();       //选中的学年
    /**
     * Boxed Integers holding checkbox ids, which equal the item's index in the fetched students or
     * classinfo list, so submitorder can use them to look up prices.
     */
    private ArrayList<Integer> info1 = new ArrayList<>();    //选中班级或学生的id
    /**
     * Joined with commas into the info query parameter on submit; for usertype "1" the pay screen
     * gets info3 instead of this list.
     */
    private ArrayList info2 = new ArrayList();    //选中班级的id或学生的名字
    /**
     * Filled only in the non-parent branch, with class names at the same positions as the class
     * ids in info2.
     */
    private ArrayList info3 = new ArrayList();    //选中的字符串
    /**
     * Read from SharedPreferences in initCheckStu and sent as the token parameter of both
     * requests.
     */
    private String currtoken;
    private myAdapter adapter;
    private int year;
    /**
     * Calendar month from 1 to 12, set in initData and used to choose the current term.
     */
    private int month;
    /**
     * Raw profile JSON, kept so it can be handed unchanged to the pay screen.
     */
    private String response1;
    /**
     * "2" selects per-student pricing and the student UI; any other value uses school pricing and
     * classes.
     */
    private String usertype1;
    private UserInfo1 userInfo1;
    private UserInfo2 userInfo2;
    private OptionsPickerView pvOptions;
    /**
     * Last computed total at one decimal place; it keeps its old value when the selection becomes
     * empty.
     */
    private BigDecimal bigDecimal;
    /**
     * Unrounded total from the latest submitorder run.
     */
    double total1 = 0;

    @Override
    protected boolean doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_add_new_order);
        setTitle("购买视频");

        rel = (RelativeLayout) findViewById(R.id.deadlinetime);
        username = (TextView) findViewById(R.id.tv_userName);
        name = (TextView) findViewById(R.id.tv_name);
        userInfo = (TextView) findViewById(R.id.tv1);
        stuInfo = (TextView) findViewById(R.id.tv7);
        linearLayout = (LinearLayout) findViewById(R.id.ll04);
        linearLayout1 = (LinearLayout) findViewById(R.id.ll05);

        // Order matters here. initOptionData reads year and month set by initData,
        // initOptionPicker needs the filled option lists, and initAddTerm reads
        // options2Items.get(0). initCheckStu sets usertype1 before initAddTerm prices anything,
        // but info1 stays empty until the profile response arrives.
        initData();
        initOptionData();
        initOptionPicker();
        initCheckStu();
        initAddTerm();
        // With no student or class selected yet, this call leaves the button disabled; the profile
        // callback calls it again once the first checkbox is checked.
        submitorder();

        return true;
    }

    /**
     * Recomputes the total from arr and info1, updates the total text and the submit button, and
     * re-attaches the submit listener so it holds the newly computed total. It is called after
     * every change to the terms or the selected students or classes.
     */
    private void submitorder() {
        double lastcount = 0, nextcount = 0, count = 0;
        total = (TextView) findViewById(R.id.tv_total);
        submit = (Button) findViewById(R.id.submitorderbtn);
        // Start disabled; only the non-empty branch below turns the button back on.
        submit.setBackgroundColor(Color.GRAY);
        submit.setEnabled(false);
        // If either list is empty there is nothing to price, so the total is cleared.
        if(arr.size()==0||info1.size()==0){
            total.setText("");
            submit.setBackgroundColor(Color.GRAY);
            submit.setEnabled(false);
        }else {
            if(arr!=null && info1!=null) {
                // Each term in arr falls into exactly one bucket. A term equal to year plus
                // optionsItems counts as the current term. Otherwise a term containing 上 counts as
                // a 上学年 term, and anything else as a 下学年 term.
                if("2".equals(usertype1)) {
                    for (int i = 0; i < arr.size(); i++) {
                        if ((year+optionsItems).equals(arr.get(i))) {
                            count = count + 1;        //当前学年的个数
                        } else if (arr.get(i).contains("上")) {
                            lastcount = lastcount + 1;        //上学年的个数
                        } else {
                            nextcount = nextcount + 1;       //下学年的个数
                        }
                    }

                    //选中的学生
                    double last = 0;
                    double next = 0;
                    double curr = 0;
                    // Students can each have their own prices, so each price kind is summed over
                    // the selected students, looked up by the index stored in info1.
                    for (int i = 0; i < info1.size(); i++) {
                        double last_price = Double.parseDouble(userInfo2.getResult().getStudents().get(info1.get(i)).getLast_price()); //上学年单价
                        double next_price = Double.parseDouble(userInfo2.getResult().getStudents().get(info1.get(i)).getNext_price());   //下学年单价
                        double curr_price = Double.parseDouble(userInfo2.getResult().getStudents().get(info1.get(i)).getCurr_price());   //当前学年单价
                        last += last_price;//上学年单价相加
                        next += next_price;//下学年单价相加
                        curr += curr_price;//当前学年单价相加
                    }
                    // Example: the current term is 2024上学年 and arr holds [2024上学年, 2025上学年,
                    // 2025下学年], so count = 1, lastcount = 1 and nextcount = 1. If two students'
                    // prices sum to last 20, next 24 and curr 16, the total is 20 + 24 + 16 = 60.
                    total1 = lastcount * last + nextcount * next + count * curr;
                    // Rounds half up to one decimal, e.g. 12.25 becomes 12.3, and the result is
                    // shown as text such as 60.0.
                    bigDecimal = BigDecimal.valueOf(total1).setScale(1, BigDecimal.ROUND_HALF_UP);
                    total.setText("" + bigDecimal);
                    submit.setBackgroundResource(R.drawable.zhucebt);
                    submit.setEnabled(true);

                }else {
                    // Here one school-wide price set applies to every class, so the per-term sum
                    // is multiplied by the number of selected classes.
                    double last = Double.parseDouble(userInfo1.getResult().getSchool().getLast_price()); //上学年单价
                    double next = Double.parseDouble(userInfo1.getResult().getSchool().getNext_price());   //下学年单价
                    double curr = Double.parseDouble(userInfo1.getResult().getSchool().getCurr_price());   //当前学年单价
                    for (int i = 0; i < arr.size(); i++) {
                        if ((year+optionsItems).equals(arr.get(i))) {
                            count = count + 1;        //当前学年的个数
                        } else if (arr.get(i).contains("上")) {
                            lastcount = lastcount + 1;        //上学年的个数
                        } else {
                            nextcount = nextcount + 1;       //下学年的个数
                        }
                    }

                    // Example: prices last 10, next 12 and curr 8; arr holds [2024上学年 (current),
                    // 2024下学年]; two classes are selected. The total is (0*10 + 1*12 + 1*8) * 2 =
                    // 40, shown as 40.0.
                    total1 = (lastcount*last+nextcount*next+count*curr)*(info1.size());
                    bigDecimal = BigDecimal.valueOf(total1).setScale(1, BigDecimal.ROUND_HALF_UP);
                    total.setText("" + bigDecimal);
                    submit.setBackgroundResource(R.drawable.zhucebt);
                    submit.setEnabled(true);
                }
            }
        }

        // Copied into a final local so the listener holds this run's total. Each call replaces the
        // listener, so a click sends the latest total.
        final BigDecimal finalTotal = bigDecimal;
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isFastClick()) {//防止快速点击
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewAddNewOrderActivity.this);
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setMessage("是否提交该订单?");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Joins info2 with commas: student names for parents, class ids
                            // otherwise.
                            StringBuilder name = new StringBuilder();
                            for (int j = 0; j < info2.size(); j++) {
                                if (name.toString().equals("")) {
                                    name.append(info2.get(j));
                                } else {
                                    name.append(",").append(info2.get(j));
                                }
                            }
                            // Each term becomes its first four characters plus -1 for a 上 term or
                            // -2 otherwise, e.g. 2024上学年 becomes 2024-1 and 2025下学年 becomes
                            // 2025-2. This relies on the year filling the first four characters.
                            StringBuilder semester = new StringBuilder();
                            for (int j = 0; j < arr.size(); j++) {
                                if (semester.toString().equals("")) {
                                    if (arr.get(j).contains("上")) {
                                        semester.append(arr.get(j).substring(0, 4)).append("-1");
                                    } else {
                                        semester.append(arr.get(j).substring(0, 4)).append("-2");
                                    }
                                } else {
                                    if (arr.get(j).contains("上")) {
                                        semester.append(",").append(arr.get(j).substring(0, 4)).append("-1");
                                    } else {
                                        semester.append(",").append(arr.get(j).substring(0, 4)).append("-2");
                                    }
                                }
                            }
                            // type is always 1 here, and total is the value captured when the
                            // listener was attached.
                            String url = URLConsts.URL_SUB_SUBMITORDER + "?token=" + currtoken + "&info=" + name + "&type=" + 1 + "&semester=" + semester + "&total=" + String.valueOf(finalTotal) + "&usertype=" + usertype1;

                            OkHttpUtils.get().url(url)
                                    .build().execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Toast.makeText(NewAddNewOrderActivity.this, "网络异常!", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    try {
                                        // The response must hold a result object with flag and
                                        // message. A missing key throws JSONException, which is
                                        // only printed, so the screen stays as it is.
                                        JSONObject result = new JSONObject(response).getJSONObject("result");
                                        String flag = result.getString("flag");
                                        String message = result.getString("message");
                                        Toast.makeText(NewAddNewOrderActivity.this, message, Toast.LENGTH_LONG).show();
                                        // Only flag "1" opens the payment screen; any other flag
                                        // just shows the server's message.
                                        if (flag.equals("1")) {
                                            // Both branches build the same intent except for the
                                            // info2 extra. Usertype "1" sends info3 (class names),
                                            // and every other usertype sends info2 as it is
                                            // (student names for parents).
                                            if (usertype1.equals("1")) {
                                                Intent intent = new Intent();
                                                intent.setClass(NewAddNewOrderActivity.this, NewOrderPayActivity.class);
                                                // Parses the response again to read ordersid,
                                                // createtime and type. These go to the payment
                                                // screen together with the chosen terms, the raw
                                                // profile JSON and state -1.
                                                JSONObject result1 = new JSONObject(response).getJSONObject("result");
                                                String ordersid = result1.getString("ordersid");
                                                String createtime = result1.getString("createtime");
                                                String type = result1.getString("type");
                                                intent.putExtra("ordersid", ordersid);
                                                intent.putExtra("createtime", createtime);
                                                intent.putExtra("type", type);
                                                intent.putStringArrayListExtra("term", arr);
                                                intent.putExtra("userInfo", response1);
                                                // This reads the bigDecimal field at response time,
                                                // not finalTotal.
                                                intent.putExtra("total", "" + String.valueOf(bigDecimal));
                                                intent.putStringArrayListExtra("info2", info3);
                                                intent.putExtra("state","-1");
                                                NewAddNewOrderActivity.this.startActivity(intent);
                                            } else {
                                                Intent intent = new Intent();
                                                intent.setClass(NewAddNewOrderActivity.this, NewOrderPayActivity.class);
                                                JSONObject result1 = new JSONObject(response).getJSONObject("result");
                                                String ordersid = result1.getString("ordersid");
                                                String createtime = result1.getString("createtime");
                                                String type = result1.getString("type");
                                                intent.putExtra("ordersid", ordersid);
                                                intent.putExtra("createtime", createtime);
                                                intent.putExtra("type", type);
                                                intent.putStringArrayListExtra("term", arr);
                                                intent.putExtra("userInfo", response1);
                                                intent.putExtra("total", "" + String.valueOf(bigDecimal));
                                                intent.putStringArrayListExtra("info2", info2);
                                                intent.putExtra("state","-1");
                                                NewAddNewOrderActivity.this.startActivity(intent);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    // Tapping outside or pressing back closes the dialog without sending anything,
                    // just like 取消.
                    builder.setCancelable(true);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    /**
     * Attaches the term list and seeds arr with the first picker entry, which is always the
     * current term. Up to August, initOptionData puts 上学年 first for the current year; from
     * September it offers only 下学年. So the entry equals year plus optionsItems.
     */
    private void initAddTerm() {
        //遍历listView
        listView = (ListView) findViewById(R.id.lv_list);
        adapter = new myAdapter(this);
        listView.setAdapter(adapter);
        // Throws if initOptionData has not run first, since the option lists would be empty.
        int o = options1Items.get(0);
        ArrayList<String> o1 = options2Items.get(0);
        arr.add(o + o1.get(0));
        adapter.notifyDataSetChanged();
        // info1 is still empty here, so this call leaves the button disabled.
        submitorder();
    }

    /**
     * Reads the token and usertype, then fetches the profile asynchronously; the response builds
     * the selection checkboxes and the price and remark blocks. The error callback does nothing,
     * so a failed request leaves the screen without checkboxes.
     */
    private void initCheckStu() {        //添加学生多选框
        currtoken = getSharedPreferences("share", MODE_PRIVATE).getString("currentToken", "");//获取token值
        usertype1 = getSharedPreferences("share", MODE_PRIVATE).getString("usertype1", "");
        String url = URLConsts.URL_SUB_GETUSERINFO + "?token=" + currtoken;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // Kept for the pay screen's userInfo extra.
                response1 = response;
                Gson gson = new Gson();
                if ("2".equals(usertype1)) {
                    userInfo.setText("家长信息");
                    stuInfo.setText("学生信息");

                    userInfo2 = gson.fromJson(response, UserInfo2.class);
                    username.setText(userInfo2.getResult().getUser().getUsername());
                    name.setText(userInfo2.getResult().getUser().getName());

                    // flag must be a numeric string or parseInt throws; only 1 builds the student
                    // UI.
                    int flag = Integer.parseInt(userInfo2.getResult().getFlag());
                    if (flag == 1) {
                        final int size = userInfo2.getResult().getStudents().size();
                        for (int i = 0; i < size; i++) {
                            final CheckBox checkBox = new CheckBox(NewAddNewOrderActivity.this);
                            LinearLayout.LayoutParams linerLayoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            linerLayoutParams.setMargins(15, 0, 0, 0);
                            checkBox.setLayoutParams(linerLayoutParams);
                            checkBox.setText(userInfo2.getResult().getStudents().get(i).getStudentname());
                            checkBox.setBackgroundResource(R.drawable.radio_group_selector);
                            checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                            checkBox.setPadding(30, 5, 30, 5);
                            // The id is the loop index, which is what info1 stores and submitorder
                            // uses to index getStudents().
                            checkBox.setId(i);

                            linearLayout1.addView(checkBox);
                            // The first student starts selected so a total can be shown right
                            // away.
                            if (i == 0) {
                                checkBox.setChecked(true);
                                Integer id1 = checkBox.getId();
                                String text = (String) checkBox.getText();
                                info1.add(id1);
                                info2.add(text);
                                submitorder();
                            }
                            checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    boolean checked = checkBox.isChecked();
                                    Integer id = checkBox.getId();
                                    String text = (String) checkBox.getText();
                                    if (checked) {
                                        info1.add(id);
                                        info2.add(text);
                                    } else {
                                        // Passing the boxed Integer calls remove(Object), which
                                        // removes the id value; a plain int would be taken as a
                                        // list position. info2.remove(text) removes the first
                                        // equal name.
                                        info1.remove(id);
                                        info2.remove(text);
                                    }
                                    submitorder();
                                }
                            });
                        }

                        // Builds one block per student with school, the three unit prices and
                        // remarks. The current-term price is labelled with year plus optionsItems,
                        // e.g. 2024上学年. Every block reuses ids 1 to 3 for its three text views.
                        int ID1 = 1;
                        final int ID2 = 2;
                        final int ID3 = 3;

                        for (int i = 0; i < size; i++) {
                            LinearLayout ll = new LinearLayout(NewAddNewOrderActivity.this);
                            LinearLayout.LayoutParams
                                    relLayoutParams = new
                                    LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            ll.setOrientation(LinearLayout.VERTICAL);

                            TextView temp = new TextView(NewAddNewOrderActivity.this);
                            temp.setId(ID1);
                            temp.setText("   学校:  " + userInfo2.getResult().getStudents().get(i).getSchool());
                            ll.addView(temp);

                            TextView temp1 = new TextView(NewAddNewOrderActivity.this);
                            temp1.setId(ID2);
                            temp1.setText("   单价: " + " \u00A5" + userInfo2.getResult().getStudents().get(i).getLast_price() + "/" + "上学年" + "  \u00A5" + userInfo2.getResult().getStudents().get(i).getNext_price() + "/" + "下学年" + "\n" + "               " + "\u00A5" + userInfo2.getResult().getStudents().get(i).getCurr_price()+"/" + "当前学年" + "  "+year+optionsItems);
                            ll.addView(temp1);

                            TextView temp2 = new TextView(NewAddNewOrderActivity.this);
                            temp2.setId(ID3);
                            temp2.setText("   备注: 上学年:" + userInfo2.getResult().getStudents().get(i).getLast() + "\n              下学年:" + userInfo2.getResult().getStudents().get(i).getNext());
                            ll.addView(temp2);
                            linearLayout.addView(ll, relLayoutParams);
                        }
                    }
                } else {
                    userInfo.setText("老师信息");
                    stuInfo.setText("班级信息");

                    // Non-parent users parse the profile as UserInfo1 and get classes instead of
                    // students.
                    userInfo1 = gson.fromJson(response, UserInfo1.class);

                    username.setText(userInfo1.getResult().getUser().getUsername());
                    name.setText(userInfo1.getResult().getUser().getName());
                    int flag = Integer.parseInt(userInfo1.getResult().getFlag());
                    if (flag == 1) {
                        final int size = userInfo1.getResult().getClassinfo().size();
                        for (int i = 0; i < size; i++) {
                            final CheckBox checkBox = new CheckBox(NewAddNewOrderActivity.this);
                            LinearLayout.LayoutParams linerLayoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            linerLayoutParams.setMargins(15, 0, 0, 15);
                            checkBox.setLayoutParams(linerLayoutParams);
                            checkBox.setText(userInfo1.getResult().getClassinfo().get(i).getClassname());
                            checkBox.setBackgroundResource(R.drawable.radio_group_selector);
                            checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                            checkBox.setGravity(Gravity.CENTER);
                            checkBox.setPadding(30, 5, 30, 5);
                            checkBox.setId(i);
                            linearLayout1.setOrientation(LinearLayout.VERTICAL);
                            linearLayout1.addView(checkBox);

                            // The first class starts selected, as in the student branch.
                            if (i == 0) {
                                checkBox.setChecked(true);
                                Integer id1 = checkBox.getId();
                                info1.add(id1);
                                // info2 and info3 take the class id and class name together, so
                                // the two lists stay parallel as classes are added and removed.
                                info2.add(userInfo1.getResult().getClassinfo().get(id1).getClasssid());
                                info3.add(userInfo1.getResult().getClassinfo().get(id1).getClassname());
                                submitorder();
                            }
                            checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    boolean checked = checkBox.isChecked();
                                    Integer id = checkBox.getId();
                                    if (checked) {
                                        info1.add(id);
                                        info2.add(userInfo1.getResult().getClassinfo().get(id).getClasssid());
                                        info3.add(userInfo1.getResult().getClassinfo().get(id).getClassname());
                                    } else {
                                        // Same boxed remove as in the student branch; info2 and
                                        // info3 each lose the first entry equal to this class's id
                                        // and name.
                                        info1.remove(id);
                                        info2.remove(userInfo1.getResult().getClassinfo().get(id).getClasssid());
                                        info3.remove(userInfo1.getResult().getClassinfo().get(id).getClassname());
                                    }
                                    submitorder();
                                }
                            });
                        }

                        // Only one info block is built here, because prices and remarks come from
                        // the school, not from each class.
                        int ID1 = 1;
                        final int ID2 = 2;
                        final int ID3 = 3;
                        LinearLayout ll = new LinearLayout(NewAddNewOrderActivity.this);
                        LinearLayout.LayoutParams
                                relLayoutParams = new
                                LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        ll.setOrientation(LinearLayout.VERTICAL);
                        TextView temp = new TextView(NewAddNewOrderActivity.this);
                        temp.setId(ID1);
                        temp.setText("   学校:  " + userInfo1.getResult().getSchool().getName());
                        ll.addView(temp);

                        TextView temp1 = new TextView(NewAddNewOrderActivity.this);
                        temp1.setId(ID2);
                        temp1.setText("   单价: " + " \u00A5" + userInfo1.getResult().getSchool().getLast_price() + "/" + "上学年" + "  \u00A5" + userInfo1.getResult().getSchool().getNext_price() + "/" + "下学年" + "\n" + "               " + "\u00A5" + userInfo1.getResult().getSchool().getCurr_price()+"/" + "当前学年" + "  "+year+optionsItems);
                        ll.addView(temp1);

                        TextView temp2 = new TextView(NewAddNewOrderActivity.this);
                        temp2.setId(ID3);
                        temp2.setText("   备注: 上学年:" + userInfo1.getResult().getSchool().getLast() + "\n             下学年:" + userInfo1.getResult().getSchool().getNext());
                        ll.addView(temp2);
                        linearLayout.addView(ll, relLayoutParams);
                    }
                }
            }
        });
    }

    private void initData() {
        //获取系统时间
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        year = t.year;           //年
        // Time.month is zero-based, so 1 is added to get 1 to 12.
        month = t.month + 1; //月

        // January through August counts as the current year's 上学年 term, September through December
        // as its 下学年 term; e.g. May 2024 gives 2024上学年.
        if (month <= 8) {
            optionsItems = "上学年";
        } else {
            optionsItems = "下学年";
        }

        // pvOptions is built later in doOnCreate, before the user can tap this row.
        rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pvOptions.show();
            }
        });
    }

    /**
     * Shows each entry of arr as a row with a delete icon; getItem and getItemId both just return
     * the position.
     */
    private class myAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        myAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arr.size();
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Recycled rows are reused, so the text and the delete listener are rebound on every
            // call.
            if (view == null) {
                view = inflater.inflate(R.layout.my_list, null);
            }
            TextView text = (TextView) view.findViewById(R.id.tv_text);
            text.setText(arr.get(position));
            ImageView del = (ImageView) view.findViewById(R.id.iv_delete);
            // The listener holds this row's position. Removing from arr, recomputing and then
            // refreshing keeps the total and the list in step. Deleting the last term empties arr,
            // so submitorder disables submit.
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    arr.remove(position);
                    submitorder();
                    adapter.notifyDataSetChanged();

                }
            });
            return view;
        }
    }

    /**
     * Builds the two-column picker; a selection adds year plus label to arr unless that entry is
     * already there.
     */
    private void initOptionPicker() {//条件选择器初始化
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                int o = options1Items.get(options1);
                ArrayList<String> o1 = options2Items.get(options1);
                // Example: picking indexes (1, 0) adds (year + 1) + 上学年, such as 2025上学年, because
                // every year after the current one lists 上学年 first.
                if (!arr.contains(o + o1.get(options2))) {
                    arr.add(o + o1.get(options2));
                    adapter.notifyDataSetChanged();
                    submitorder();
                } else {
                    Toast.makeText(NewAddNewOrderActivity.this, "请勿重复添加", Toast.LENGTH_SHORT).show();
                }
            }
        })
                .setContentTextSize(18)//设置滚轮文字大小
                .setSelectOptions(0, 0)//设置默认选中项
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels("年", null, null)//设置选择的三级单位
                .build();
        // The second column depends on the first: options2Items.get(i) is shown for the year at
        // options1Items.get(i).
        pvOptions.setPicker(options1Items, options2Items);//二级选择器
    }

    /**
     * Fills six years, the current one and the five after it, then their term labels.
     */
    private void initOptionData() {//将条件加入选择器中
        options1Items.add(year);
        options1Items.add(year + 1);
        options1Items.add(year + 2);
        options1Items.add(year + 3);
        options1Items.add(year + 4);
        options1Items.add(year + 5);

        /**
         * 添加二级数据
         */
        for (int i = 0; i < 6; i++) {
            ArrayList<String> options2Items_01 = new ArrayList<>();
            if (i == 0) {
                if (month <= 8) {
                    options2Items_01.add("上学年");
                    options2Items_01.add("下学年");
                } else {
                    options2Items_01.add("下学年");
                }
            } else {
                options2Items_01.add("上学年");
                options2Items_01.add("下学年");
            }
            options2Items.add(options2Items_01);
        }
    }
}
