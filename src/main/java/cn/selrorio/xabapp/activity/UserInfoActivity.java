/*
 * Collects the profile a user submits for review and sends it to the server. The profile is a
 * name, a user type and either a teacher's school and classes or a parent's students, each with a
 * school and a class. On create the screen reads the saved token and type, wires its listeners,
 * asks the server for the current profile (initList) and fetches the school and class lists
 * (getList); all of these answer later in callbacks. Every row lives in arr, which the adapter
 * draws and which the add, type-change, delete, picker and text-watcher code all change. Submit
 * checks arr, asks for confirmation and sends the profile as JSON in the query string. On flag "1"
 * it stores the new state and closes the screen.
 */
package cn.selrorio.xabapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.newBean.GetClassList;
import cn.selrorio.xabapp.activity.newBean.GetSchoolList;
import cn.selrorio.xabapp.activity.newBean.UserInfo1;
import cn.selrorio.xabapp.activity.newBean.UserInfo2;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen's setup runs in doOnCreate, which returns true once the views and listeners are in
 * place.
 */
public class UserInfoActivity extends IphoneTitleBarActivity {
    //arr集合存放:1.老师(班级名称和班级sid)
    //         2.家长(学生姓名,学校名称,学校sid,班级名称,班级sid)
    private List<ArrayList<String>> arr = new ArrayList<ArrayList<String>>();
    /**
     * Holds one school sid per parent row, at the same index as that row in arr. The add,
     * type-change and delete handlers grow and shrink it together with arr, and the row class
     * picker reads it to build its class-list request. Teacher rows do not use it.
     */
    private List<String> schoolIds = new ArrayList<String>();
    /**
     * The teacher profile parsed by Gson from the initList reply, when the type is not "0" or "2".
     */
    private UserInfo1 userInfo1;
    /**
     * The parent profile parsed by Gson from the initList reply when the type is "2".
     */
    private UserInfo2 userInfo2;
    /**
     * The last school-list reply parsed by getList. It stays null until the first reply arrives,
     * and the school pickers test for that.
     */
    private GetSchoolList getSchoolList;
    /**
     * The last class-list reply. Each getList call and each parent-row class request overwrite it,
     * and the teacher class picker reads it.
     */
    private GetClassList getClassList;
    /**
     * Created only in initList's response callback, after arr has been filled. The handlers that
     * change arr call notifyDataSetChanged on it afterwards.
     */
    private myAdapter adapter;
    private Button commit;
    private TextView add, school, usertype;
    /**
     * schoolSid is the school the teacher has chosen, and "" means none. Parent-row school pickers
     * overwrite it too. usertype1 is "1" for a teacher and "2" for a parent, matching the type
     * dialog's which+1.
     */
    private String schoolSid = "",token,usertype1;
    private EditText username;
    private ListView list;
    private LinearLayout school2;
    /**
     * linearLayout refers to the whole-form container ll_all. It stays hidden until a class-list
     * reply arrives.
     */
    private RelativeLayout usertype2, school1, linearLayout;

    @Override
    protected boolean doOnCreate(Bundle paramBundle) {
        setContentView(R.layout.activity_user_info);
        setTitle("完善用户信息");

        username = (EditText) findViewById(R.id.username1);
        usertype = (TextView) findViewById(R.id.usertype);
        school2 = (LinearLayout) findViewById(R.id.ll_school);
        usertype2 = (RelativeLayout) findViewById(R.id.select_usertype_relative);
        school1 = (RelativeLayout) findViewById(R.id.select_school1_relative);
        school = (TextView) findViewById(R.id.tv_school);
        list = (ListView) findViewById(R.id.lv_list1);
        add = (TextView) findViewById(R.id.tv_addstu);
        commit = (Button) findViewById(R.id.bt_commit);
        linearLayout= (RelativeLayout) findViewById(R.id.ll_all);

        // The token and the user type come from the private "share" preferences. A missing key
        // gives "", and every request carries the token as a query parameter.
        SharedPreferences userInfo = getSharedPreferences("share", MODE_PRIVATE);
        token = userInfo.getString("currentToken", "");
        usertype1 = getSharedPreferences("share", MODE_PRIVATE).getString("usertype1", "");

        // The form stays hidden until getList's class-list callback makes it visible.
        linearLayout.setVisibility(View.GONE);

        // The calls run in a set order. init wires the add, type and school listeners, and
        // initList starts the profile request that builds the adapter. commit wires submit, and
        // getList("") starts the school-list request so the school pickers have data.
        init();
        initList();
        commit();
        getList("");
        return true;
    }

    /**
     * Wires the submit button. The branch is chosen by usertype1 at click time, which initList or
     * the type picker may have changed since create.
     */
    private void commit() {
        commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is the teacher path. Rows are [class name, class sid]. Duplicate classes
                // are not checked here because the class picker already rejects a name that is in
                // arr.
                if ("1".equals(usertype1)) {
                    // Any row that still holds "" blocks the submit. For example, the ["", ""] row
                    // added by the add button blocks it until a class is picked.
                    for (int i = 0; i < arr.size(); i++) {
                        if (arr.get(i).contains("")) {
                            Toast.makeText(UserInfoActivity.this, "请完善信息后再提交!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The name is required and read straight from the field. Whitespace counts as
                    // typed text.
                    final String name1 = username.getText().toString();
                    if (name1.equals("")) {
                        Toast.makeText(UserInfoActivity.this, "老师姓名不能为空!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The confirmation warns that during the review period the user cannot buy or
                    // view monitoring video. The request is only sent from its positive button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setTitle("提示");
                    builder.setMessage("提交审核后,在审核期内您将无法购买和查看监控视频!");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Joins the class sids at index 1 of every row with commas. The first
                            // sid goes in with no separator because classX1 starts empty.
                            String classX1 = "";
                            for (int i = 0; i < arr.size(); i++) {
                                if (classX1.equals("")) {
                                    classX1 = classX1 + arr.get(i).get(1);
                                } else {
                                    classX1 = classX1 + "," + arr.get(i).get(1);
                                }
                            }
                            // The userinfo JSON is built by string concatenation, the typed name
                            // quoted as a JSON string, and sent as a query parameter. Name "Li",
                            // usertype "1", classes "11,12" and school "S" give
                            // {"user":{"name":"Li","usertype":"1"},"class":"11,12","schoolsid":"S"}.
                            String url = URLConsts.URL_SUB_UPUSERINFO
                                    + "?token=" + token + "&userinfo=" + Uri.encode("{\"user\":{\"name\":" + JSONObject.quote(name1)
                                    + ",\"usertype\":\"" + usertype1
                                    + "\"},\"class\":\"" + classX1 + "\",\"schoolsid\":\"" + schoolSid + "\"}");
                            // Sends the request as a GET, with the whole userinfo string encoded
                            // by Uri.encode so its quotes and braces survive in the query.
                            OkHttpUtils
                                    .get()
                                    .url(url).build()
                                    .execute(new StringCallback() {

                                        @Override
                                        public void onError(Call arg0, Exception arg1, int arg2) {
                                            Toast.makeText(UserInfoActivity.this, "网络错误!", Toast.LENGTH_SHORT).show();

                                        }

                                        @SuppressWarnings("deprecation")
                                        @Override
                                        public void onResponse(String arg0, int arg1) {
                                            // A reply must look like {"result":{"flag":"1"}} to
                                            // count as success. Any other flag leaves the screen
                                            // open without a message. A reply that is not JSON or
                                            // has no result is only printed.
                                            try {
                                                JSONObject jsonObject = new JSONObject(arg0);
                                                JSONObject result = jsonObject.getJSONObject("result");
                                                // The cast requires flag to be a JSON string. A
                                                // number there would throw ClassCastException, which
                                                // the JSONException catch does not handle.
                                                String flag = (String) result.get("flag");
                                                if ("1".equals(flag)) {
                                                    // getUserState refreshes the stored state and type
                                                    // asynchronously. The next line writes "1" at once,
                                                    // so the stored state is set before finish even if
                                                    // the refresh lands later.
                                                    getUserState();
                                                    Toast.makeText(UserInfoActivity.this, "已提交审核", Toast.LENGTH_LONG).show();
                                                    getSharedPreferences("share", MODE_PRIVATE).edit().putString("userState", "1").commit();
                                                    // Closes the screen only on success. On failure the
                                                    // user stays on the form with the rows intact.
                                                    finish();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        }
                    });
                    // Cancel only closes the dialog, and arr and the form stay as they were.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
                    builder.create().show();
                } else {
                    // Any blank field in any student row blocks the submit. A student with a name
                    // but no school or class is one such case.
                    for (int i = 0; i < arr.size(); i++) {
                        if (arr.get(i).contains("")) {
                            Toast.makeText(UserInfoActivity.this, "请完善信息后再提交!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Student names at index 0 must be unique. Two rows named "Tom" put one entry
                    // in the set against two rows, so 1 != 2 and the submit is refused.
                    Set<String> hs = new HashSet<String>();
                    for (int i = 0; i < arr.size(); i++) {
                        hs.add(arr.get(i).get(0));
                    }
                    if (hs.size() != arr.size()) {
                        Toast.makeText(UserInfoActivity.this, "请勿重复添加!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final String name2 = username.getText().toString();
                    if (name2.equals("")) {
                        Toast.makeText(UserInfoActivity.this, "家长姓名不能为空!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setTitle("提示");
                    builder.setMessage("提交审核后,在审核期内您将无法购买和查看监控视频!");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            //家长

                            String studentinfo = "";
                            // Each row becomes one JSON object, and the objects are joined with
                            // commas, the first without one. The row ["Tom","A","5","C1","9"]
                            // gives {"name":"Tom","schoolsid":"5","classsid":"9"}. The school and
                            // class names are not sent.
                            for (int i = 0; i < arr.size(); i++) {
                                if (i == 0) {
                                    studentinfo += "{\"name\":" + JSONObject.quote(arr.get(i).get(0)) + ",\"schoolsid\":\""
                                            + arr.get(i).get(2) + "\",\"classsid\":\"" + arr.get(i).get(4)
                                            + "\"}";
                                } else {
                                    studentinfo += ",{\"name\":" + JSONObject.quote(arr.get(i).get(0)) + ",\"schoolsid\":\""
                                            + arr.get(i).get(2) + "\",\"classsid\":\"" + arr.get(i).get(4)
                                            + "\"}";
                                }
                            }

                            // Wraps the student objects in the studentinfo array next to the user
                            // object, then sends them through the same endpoint as the teacher
                            // path.
                            String url = URLConsts.URL_SUB_UPUSERINFO
                                    + "?token=" + token + "&userinfo=" + Uri.encode("{\"user\":{\"name\":" + JSONObject.quote(name2)
                                    + ",\"usertype\":\"" + usertype1
                                    + "\"},\"studentinfo\":[" + studentinfo + "]}");
                            OkHttpUtils
                                    .get()
                                    .url(url).build()
                                    .execute(new StringCallback() {

                                        @Override
                                        public void onError(Call arg0, Exception arg1, int arg2) {
                                            Toast.makeText(UserInfoActivity.this, "网络错误!", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onResponse(String arg0, int arg1) {
                                            // Handles the reply like the teacher path: flag "1"
                                            // refreshes and stores the state and closes the
                                            // screen. Here a non-string flag throws in the cast,
                                            // and a missing flag throws in equals.
                                            JSONObject jsonObject = null;
                                            try {
                                                jsonObject = new JSONObject(arg0);
                                                JSONObject result = jsonObject.getJSONObject("result");

                                                String flag = (String) result.get("flag");
                                                if (flag.equals("1")) {
                                                    getUserState();
                                                    Toast.makeText(UserInfoActivity.this, "已提交审核", Toast.LENGTH_SHORT).show();
                                                    getSharedPreferences("share", MODE_PRIVATE).edit().putString("userState", "1").commit();
                                                    finish();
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
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
                    builder.create().show();
                }

            }
        });

    }

    /**
     * Re-reads the profile after a successful submit and stores the server's userstate and
     * usertype in the "share" preferences. Network errors are ignored, and parse errors are only
     * printed.
     */
    private void getUserState() {
        OkHttpUtils
                .get()
                .url(URLConsts.URL_SUB_GETUSERINFO+"?token=" + token).build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {

                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        try {
                            JSONObject jsonObject = new JSONObject(arg0);
                            JSONObject result = jsonObject.getJSONObject("result");
                            String userState = result.getJSONObject("user").getString("userstate");
                            // This local variable hides the field, so only the preferences change
                            // here and the screen's usertype1 is left alone.
                            String usertype1 = result.getJSONObject("user").getString("usertype");
                            getSharedPreferences("share", MODE_PRIVATE).edit().putString("userState", userState).commit();
                            getSharedPreferences("share", MODE_PRIVATE).edit().putString("usertype1", usertype1).commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Loads the existing profile, then fills arr to match the user type, creates the adapter and
     * labels the add button. Every form change in this method happens inside the response
     * callback.
     */
    private void initList() {
        String url = URLConsts.URL_SUB_GETUSERINFO+"?token=" + token;
        OkHttpUtils
                .get()
                .url(url).build()
                .execute(new StringCallback() {
                    // Kept on the callback so the catch below can tell whether parsing reached the
                    // result object before it failed.
                    private JSONObject result;

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        Toast.makeText(UserInfoActivity.this, "您的网络位于二次元!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(arg0);
                            result = jsonObject.getJSONObject("result");
                            // Overwrites the type read from the preferences. If result parsed but
                            // the user object or usertype is missing, the catch sees result is
                            // non-null and processing goes on with the earlier usertype1.
                            usertype1 = result.getJSONObject("user").getString("usertype");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not JSON or has no result is handled like a failed request.
                            if (result == null) {
                                Toast.makeText(UserInfoActivity.this, "您的网络位于二次元!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        Gson gson = new Gson();
                        // Type "0" or a null type is shown as a new parent. The name is filled,
                        // the label reads parent, and usertype1 becomes "2" so the adapter and
                        // submit take the parent path. No rows are added here, so the user adds
                        // students with the add button.
                        if ("0".equals(usertype1) || usertype1 == null) {
                            school2.setVisibility(View.GONE);
                            try {
                                String flag = (String) result.get("flag");
                                if ("1".equals(flag)) {
                                    String name = result.getJSONObject("user").getString("name");
                                    username.setText(name);
                                    usertype.setText("家长");
                                    usertype1 = "2";
                                }
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        } else if ("2".equals(usertype1)) {
                            school2.setVisibility(View.GONE);
                            // Gson maps the whole reply onto UserInfo2. The student list is read
                            // only when flag is "1".
                            userInfo2 = gson.fromJson(arg0, UserInfo2.class);
                            String flag = userInfo2.getResult().getFlag();
                            if ("1".equals(flag)) {
                                String name = userInfo2.getResult().getUser().getName();
                                username.setText(name);
                                usertype.setText("家长");

                                // Each student becomes a five-field row in the order described on
                                // arr. Its school sid also goes into schoolIds, so index i in both
                                // lists refers to the same student.
                                int size = userInfo2.getResult().getStudents().size();
                                if (size > 0) {
                                    for (int i = 0; i < size; i++) {
                                        ArrayList<String> user = new ArrayList<String>();
                                        user.clear();
                                        user.add(userInfo2.getResult().getStudents().get(i).getStudentname());
                                        user.add(userInfo2.getResult().getStudents().get(i).getSchool());
                                        user.add(userInfo2.getResult().getStudents().get(i).getSchoolsid());
                                        user.add(userInfo2.getResult().getStudents().get(i).getClassX());
                                        user.add(userInfo2.getResult().getStudents().get(i).getClasssid());
                                        arr.add(user);
                                        schoolIds.add(userInfo2.getResult().getStudents().get(i).getSchoolsid());
                                    }
                                } else {
                                    // With no students, one blank row and a matching "" school id
                                    // are added, so the list opens with one editable entry.
                                    ArrayList<String> row = new ArrayList<String>();
                                    row.clear();
                                    row.add("");
                                    row.add("");
                                    row.add("");
                                    row.add("");
                                    row.add("");
                                    schoolIds.add("");
                                    arr.add(row);
                                }
                            }
                        } else {
                            // Every other type, "1" included, is read as a teacher profile with
                            // one school and a class list.
                            userInfo1 = gson.fromJson(arg0, UserInfo1.class);
                            String flag = userInfo1.getResult().getFlag();
                            if ("1".equals(flag)) {
                                String name = userInfo1.getResult().getUser().getName();
                                String schoolname = userInfo1.getResult().getSchool().getName();
                                // Storing the school sid and calling getList fetches that school's
                                // classes. The teacher class picker then offers them, and the add
                                // button is enabled.
                                schoolSid = userInfo1.getResult().getSchool().getSid();
                                getList(schoolSid);
                                username.setText(name);
                                usertype.setText("老师");
                                school.setText(schoolname);
                                // Each class becomes a row [class name, class sid]. With zero
                                // classes arr stays empty until the user adds a row.
                                int size = userInfo1.getResult().getClassinfo().size();
                                for (int i = 0; i < size; i++) {
                                    ArrayList<String> user = new ArrayList<String>();
                                    user.clear();
                                    user.add(userInfo1.getResult().getClassinfo().get(i).getClassname());
                                    user.add(userInfo1.getResult().getClassinfo().get(i).getClasssid());
                                    arr.add(user);
                                }
                            }
                        }
                        // The adapter is made only after arr is filled, so the first draw shows
                        // the loaded rows.
                        adapter = new myAdapter(UserInfoActivity.this);
                        list.setAdapter(adapter);
                        // This check runs after the "0" case has rewritten usertype1 to "2", so a
                        // new user gets the parent label. In both cases the name cursor stays
                        // hidden until the field is touched.
                        if ("0".equals(usertype1) || "2".equals(usertype1)) {
                            school2.setVisibility(View.GONE);
                            add.setText("添加学生");
                            username.setCursorVisible(false);
                        } else {
                            add.setText("添加班级");
                            username.setCursorVisible(false);
                        }
                    }
                });

    }

    /**
     * Wires the add button, the name field's cursor, the user-type picker and the teacher school
     * picker.
     */
    private void init() {
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A teacher can add a class row only once a school is chosen, because the class
                // picker lists the classes fetched for schoolSid.
                if ("1".equals(usertype1)) {
                    if (!schoolSid.equals("")) {
                        ArrayList<String> row = new ArrayList<String>();
                        row.clear();
                        row.add("");
                        row.add("");
                        arr.add(row);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(UserInfoActivity.this, "请先选择学学校", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    // A parent row needs five blank fields, plus a "" in schoolIds so both lists
                    // keep the same length.
                    ArrayList<String> row = new ArrayList<String>();
                    row.clear();
                    row.add("");
                    row.add("");
                    row.add("");
                    row.add("");
                    row.add("");
                    arr.add(row);
                    schoolIds.add("");
                    adapter.notifyDataSetChanged();
                }

            }
        });
        // Shows the cursor on the first touch. Returning false lets the EditText still take focus
        // and open the keyboard.
        username.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                username.setCursorVisible(true);
                return false;
            }
        });
        // Changing the type takes two dialogs, a pick and then a confirmation. Nothing changes
        // unless the confirmation is accepted.
        usertype2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String[] items = {"老师", "家长"};
                AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
                builder.setIcon(R.drawable.ic_launcher).setTitle("请选择用户类别")
                        .setItems(items, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0,
                                                final int which) {
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(UserInfoActivity.this);
                                builder2.setIcon(R.drawable.ic_launcher)
                                        .setTitle("提示")
                                        .setMessage("您确定要修改用户类型?")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                usertype.setText(items[which]);
                                                // Item 0 (teacher) gives "1" and item 1 (parent)
                                                // gives "2", the codes used across the screen and
                                                // sent as usertype.
                                                usertype1 = (which + 1) + "";
                                                // Switching to parent drops every row and school id
                                                // and hides the teacher school row. It starts over
                                                // with one blank student row and a matching "" id.
                                                if (!"1".equals(usertype1)) {
                                                    school2.setVisibility(View.GONE);
                                                    add.setText("添加学生");
                                                    arr.clear();
                                                    schoolIds.clear();
                                                    ArrayList<String> row = new ArrayList<String>();
                                                    row.clear();
                                                    row.add("");
                                                    row.add("");
                                                    row.add("");
                                                    row.add("");
                                                    row.add("");
                                                    schoolIds.add("");
                                                    arr.add(row);
                                                } else {
                                                    add.setText("添加班级");
                                                    arr.clear();
                                                    schoolSid = "";
                                                    school.setText("");
                                                    ArrayList<String> row = new ArrayList<String>();
                                                    row.clear();
                                                    row.add("");
                                                    row.add("");
                                                    arr.add(row);
                                                    school2.setVisibility(View.VISIBLE);
                                                }

                                                // Redraws the list so it matches the rebuilt arr and
                                                // the new type.
                                                adapter.notifyDataSetChanged();
                                            }
                                        }).setNegativeButton("取消",

                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {

                                            }
                                        }).create().show();
                            }
                        });
                builder.create().show();
            }
        });
        school1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The school list comes from the last getList response; without one (failed or not
                // answered yet) the tap reports a network error. Any flag other than "1" is
                // reported as not logged in.
                if (getSchoolList == null) {
                    Toast.makeText(UserInfoActivity.this, "网络错误!", Toast.LENGTH_SHORT).show();
                    return;
                }
                String flag = getSchoolList.getResult().getFlag();
                if ("1".equals(flag)) {
                    // Builds two parallel lists, so dialog item i shows school name i and
                    // selecting it yields sid i.
                    int size = getSchoolList.getResult().getSchoolInfoList().size();
                    List<String> schoollist = new ArrayList<String>();
                    final List<String> schoolIdList = new ArrayList<String>();
                    for (int i = 0; i < size; i++) {
                        schoollist.add(getSchoolList.getResult().getSchoolInfoList().get(i).getName());
                        schoolIdList.add(getSchoolList.getResult().getSchoolInfoList().get(i).getSid());
                    }
                    final String[] items = schoollist.toArray(new String[schoollist.size()]);

                    AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
                    builder.setIcon(R.drawable.ic_launcher).setTitle("请选择学校")
                            .setItems(items, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                    // Picking a school sets schoolSid and refetches its class
                                    // list. It also resets arr to one blank class row, since the
                                    // classes chosen before belonged to the old school.
                                    school.setText(items[arg1]);
                                    schoolSid = schoolIdList.get(arg1);
                                    getList(schoolSid);
                                    arr.clear();
                                    ArrayList<String> row = new ArrayList<String>();
                                    row.clear();
                                    row.add("");
                                    row.add("");
                                    arr.add(row);
                                    adapter.notifyDataSetChanged();

                                }
                            });
                    builder.create().show();

                } else {
                    Toast.makeText(UserInfoActivity.this, "用户未登录!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts two independent GETs. The school list ignores the parameter, which hides the field of
     * the same name. The class list sends it as schoolsid. Replies overwrite getSchoolList and
     * getClassList in whatever order they arrive, and an error keeps the earlier value.
     */
    private void getList(String schoolSid) {
        String getSchoolList1 = URLConsts.URL_SUB_GETSCHOOLLIST+"?token=" + token;
        OkHttpUtils
                .get()
                .url(getSchoolList1).build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {

                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        Gson gson = new Gson();
                        // The school list is parsed without checking its flag. The pickers check
                        // the flag (teacher) or only test for null (parent).
                        getSchoolList = gson.fromJson(arg0, GetSchoolList.class);
                    }
                });
        String getClassList1 = URLConsts.URL_SUB_GETCLASSLIST+"?token=" + token + "&schoolsid=" + schoolSid;

        OkHttpUtils
                .get()
                .url(getClassList1).build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        // The first class-list reply reveals the form, even when it was requested
                        // with an empty school sid.
                        linearLayout.setVisibility(View.VISIBLE);
                        Gson gson = new Gson();
                        getClassList = gson.fromJson(arg0, GetClassList.class);
                    }
                });
    }

    /**
     * Draws one row per arr entry using the my_list1 layout. Parent rows show name, school and
     * class pickers. Teacher rows show only a class picker. Each row's listeners capture its
     * position and write their choices back into arr at that index.
     */
    private class myAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Holds the [class name, class sid] row built by the last teacher class pick, and that row
         * is placed into arr.
         */
        private ArrayList arrayList;

        myAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself rather than the row data. Only getView reads arr.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            // A recycled row view still holds the previous row's listeners, text and visibility,
            // so every one of them is reset below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_list1, null);
            }

            final TextView schoolname = (TextView) convertView.findViewById(R.id.tv_schoolname);
            final TextView classname = (TextView) convertView.findViewById(R.id.tv_classname);
            final EditText stuname = (EditText) convertView.findViewById(R.id.et_stuname);
            // A recycled view still carries the name watcher of the row it showed before.
            stuname.removeTextChangedListener((TextWatcher) stuname.getTag());
            // Clears the class text so a recycled view does not show another row's class before it
            // is refilled.
            classname.setText("");
            ImageView delete1 = (ImageView) convertView.findViewById(R.id.iv_delete1);
            final LinearLayout ll01 = (LinearLayout) convertView.findViewById(R.id.ll_01);
            final LinearLayout ll02 = (LinearLayout) convertView.findViewById(R.id.ll_02);

            // Hides delete when fewer than two rows exist, so the list keeps at least one row.
            if (arr.size() < 2) {
                delete1.setVisibility(View.GONE);
            } else {
                delete1.setVisibility(View.VISIBLE);
            }
            // Redrawing recreates the EditTexts' state. The touch listener records the last tapped
            // row, and focus goes back only to that row's field.
            stuname.setOnTouchListener(new OnEditTextTouched(position));
            stuname.clearFocus();
            if (position == mCurrentTouchedIndex) stuname.requestFocus();
            // setMinWidth takes pixels, so both labels stay at least 100 px wide when empty.
            classname.setMinWidth(100);
            schoolname.setMinWidth(100);

            if ("2".equals(usertype1)) {
                ll01.setVisibility(View.VISIBLE);
                ll02.setVisibility(View.VISIBLE);
                final RelativeLayout schoolList1 = (RelativeLayout) convertView.findViewById(R.id.ll_schoolname);
                final RelativeLayout classList1 = (RelativeLayout) convertView.findViewById(R.id.ll_classname);

                // Text is copied from arr, where the watcher below keeps the name typed so far.
                stuname.setText(arr.get(position).get(0));
                schoolname.setText(arr.get(position).get(1));
                classname.setText(arr.get(position).get(3));
                // The watcher is kept in the tag so the next getView can remove it. The watcher is
                // added only after setText, so filling the field does not fire a watcher. Removing
                // the old one first stops it from copying this row's name into the previous row's
                // index.
                stuname.setTag(new OnStudentNameChanged(position));
                stuname.addTextChangedListener((TextWatcher) stuname.getTag());
                // A school can be picked only after the student has a name.
                schoolList1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!stuname.getText().toString().equals("")) {
                            // If the row already has a school, schoolSid is set and the lists are
                            // refetched. The dialog below is built from the getSchoolList already
                            // held, because that refetch answers later.
                            if (!arr.get(position).get(2).equals("")) {
                                schoolSid = arr.get(position).get(2);
                                getList(schoolSid);
                            }
                            if (getSchoolList == null) {
                                Toast.makeText(context, "网络错误!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            int size = getSchoolList.getResult().getSchoolInfoList().size();
                            List<String> schoolList = new ArrayList<String>();
                            final List<String> schoolIdList = new ArrayList<String>();
                            for (int i = 0; i < size; i++) {
                                schoolList.add(getSchoolList.getResult().getSchoolInfoList().get(i).getName());
                                schoolIdList.add(getSchoolList.getResult().getSchoolInfoList().get(i).getSid());
                            }
                            final String[] items = schoolList.toArray(new String[schoolList.size()]);

                            AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
                            builder.setIcon(R.drawable.ic_launcher).setTitle("请选择学校")
                                    .setItems(items, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // Picking a school updates schoolSid, starts a fresh
                                            // class fetch, shows the school and clears the shown
                                            // class.
                                            schoolSid = schoolIdList.get(arg1);
                                            getList(schoolSid);
                                            schoolname.setText(items[arg1]);
                                            classname.setText("");
                                            if (!schoolname.getText().toString().equals("")) {
                                                // Writes the typed name, the school name and the
                                                // school sid into the row, and blanks the class
                                                // fields at 3 and 4. A class from the old school
                                                // then cannot be submitted.
                                                ArrayList<String> strings = arr.get(position);
                                                strings.set(0, stuname.getText().toString());
                                                strings.set(1, items[arg1]);
                                                strings.set(2, schoolIdList.get(arg1));
                                                strings.set(3, "");
                                                strings.set(4, "");
                                                System.out.println("ssss" + strings);
                                                arr.set(position, strings);
                                            }
                                            // Keeps schoolIds in step with the row, so the class
                                            // picker requests the classes of the newly chosen
                                            // school.
                                            schoolIds.set(position, schoolIdList.get(arg1));
                                        }
                                    });
                            builder.create().show();

                        } else {
                            Toast.makeText(context, "请先输入学生姓名!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // A class can be picked only when the row has both a name and a school. The class
                // list is requested fresh for this row's school id.
                classList1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!stuname.getText().toString().equals("") && !schoolname.getText().toString().equals("")) {
                            if (!schoolname.getText().toString().equals("")) {
                                String getClassList1 = URLConsts.URL_SUB_GETCLASSLIST + "?token=" + token + "&schoolsid=" + schoolIds.get(position);
                                OkHttpUtils
                                        .get()
                                        .url(getClassList1).build()
                                        .execute(new StringCallback() {

                                            @Override
                                            public void onError(Call arg0, Exception arg1, int arg2) {
                                            }

                                            @Override
                                            public void onResponse(String arg0, int arg1) {
                                                Gson gson = new Gson();
                                                // This reply also replaces the shared getClassList.
                                                // The dialog opens only if the name is still
                                                // non-empty when the reply arrives.
                                                getClassList = gson.fromJson(arg0, GetClassList.class);
                                                if (!stuname.getText().toString().equals("")) {
                                                    int size = getClassList.getResult().getClassList().size();
                                                    List<String> classList = new ArrayList<String>();
                                                    final List<String> classIdList = new ArrayList<String>();
                                                    for (int i = 0; i < size; i++) {
                                                        classList.add(getClassList.getResult().getClassList().get(i).getName());
                                                        classIdList.add(getClassList.getResult().getClassList().get(i).getSid());
                                                    }

                                                    final String[] items = classList.toArray(new String[classList.size()]);

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
                                                    builder.setIcon(R.drawable.ic_launcher).setTitle("请选择班级")
                                                            .setItems(items, new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(DialogInterface arg0, int arg1) {
                                                                    // The chosen class's name goes to index 3 and its
                                                                    // sid to index 4, the fields the submit sends as
                                                                    // classsid.
                                                                    classname.setText(items[arg1]);
                                                                    ArrayList<String> strings = arr.get(position);
                                                                    strings.set(3, items[arg1]);
                                                                    strings.set(4, classIdList.get(arg1));
                                                                    arr.set(position, strings);
                                                                }
                                                            });
                                                    builder.create().show();
                                                }
                                            }
                                        });
                            } else {
                                int size = getClassList.getResult().getClassList().size();
                                List<String> classList = new ArrayList<String>();
                                final List<String> classIdList = new ArrayList<String>();
                                for (int i = 0; i < size; i++) {
                                    classList.add(getClassList.getResult().getClassList().get(i).getName());
                                    classIdList.add(getClassList.getResult().getClassList().get(i).getSid());
                                }

                                final String[] items = classList.toArray(new String[classList.size()]);

                                AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
                                builder.setIcon(R.drawable.ic_launcher).setTitle("请选择班级")
                                        .setItems(items, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                classname.setText(items[arg1]);
                                                ArrayList<String> strings = arr.get(position);
                                                strings.set(3, items[arg1]);
                                                strings.set(4, classIdList.get(arg1));
                                                arr.set(position, strings);
                                            }
                                        });
                                builder.create().show();
                            }
                        } else {
                            Toast.makeText(context, "请先输入学生姓名和学校!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } else {
                // Teacher rows hide the student and school parts and show only the class name held
                // at index 0.
                ll01.setVisibility(View.GONE);
                ll02.setVisibility(View.GONE);
                classname.setText(arr.get(position).get(0));
                RelativeLayout className = (RelativeLayout) convertView.findViewById(R.id.ll_classname);
                className.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A class can be picked only once a school is chosen. The items come from
                        // the last class list fetched for that school.
                        if (!schoolSid.equals("")) {
                            int size = getClassList.getResult().getClassList().size();
                            List<String> classList = new ArrayList<String>();
                            final List<String> classIdList = new ArrayList<String>();
                            for (int i = 0; i < size; i++) {
                                classList.add(getClassList.getResult().getClassList().get(i).getName());
                                classIdList.add(getClassList.getResult().getClassList().get(i).getSid());
                            }

                            final String[] items = classList.toArray(new String[classList.size()]);

                            AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
                            builder.setIcon(R.drawable.ic_launcher).setTitle("请选择班级")
                                    .setItems(items, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // Builds a new two-field row [class name, class sid]
                                            // for this position.
                                            arrayList = new ArrayList<>();
                                            arrayList.add(items[arg1]);
                                            arrayList.add(classIdList.get(arg1));
                                            // Rejects a class whose name is already in any row,
                                            // this row included. For example, rows "Class 1" and
                                            // "" refuse a second "Class 1", and nothing changes.
                                            for (ArrayList<String> strings : arr) {
                                                if (items[arg1].equals(strings.get(0))) {
                                                    Toast.makeText(UserInfoActivity.this, "请勿重复选择", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }
                                            classname.setText(items[arg1]);
                                            // The new row replaces the old one in arr. The shown
                                            // label is set directly, so no redraw is needed.
                                            arr.set(position, arrayList);
                                        }
                                    });
                            builder.create().show();

                        } else {
                            Toast.makeText(UserInfoActivity.this, "请先选择学校!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            // Deletes the row at the position captured when this view was drawn, after a
            // confirmation.
            delete1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
                    builder.setTitle("确认删除吗?");
                    builder.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    // Removes the row and redraws. Parent rows also drop their
                                    // school id, so the indexes of arr and schoolIds still line
                                    // up.
                                    arr.remove(position);
                                    adapter.notifyDataSetChanged();
                                    if (usertype1.equals("2")) {
                                        schoolIds.remove(position);
                                    }
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });

            return convertView;
        }
    }

    /**
     * Index of the row whose name field was last tapped, and -1 until a tap. getView reads it to
     * decide which EditText gets focus back after a redraw.
     */
    private int mCurrentTouchedIndex = -1;

    /**
     * Touch listener for one row's name field, created in getView with that row's position.
     */
    private class OnEditTextTouched implements View.OnTouchListener {
        private int position;

        OnEditTextTouched(int position) {
            this.position = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The row index is recorded only when the finger lifts.
            // Returning false lets the EditText still handle the touch itself (focus, cursor,
            // keyboard).
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mCurrentTouchedIndex = position;
            }
            return false;
        }
    }

    /**
     * Writes the typed student name into its parent row (index 0), so a redraw of the list and the
     * submit read what the field shows.
     */
    private class OnStudentNameChanged implements TextWatcher {
        /**
         * The row index fixed when getView attached this watcher, and it is replaced on every
         * redraw.
         */
        private int position;

        OnStudentNameChanged(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Replaces index 0 of the row with the field's full text after each edit. Submit's
            // empty-name and duplicate checks read this value.
            arr.get(position).set(0, s.toString());
        }
    }
}
