/*
 * Shows the signed-in user's profile: name, role, school, and a list of classes or students.
 * setInfo sends the saved token to the user-info URL. In the callback it reads the user type from
 * the JSON, then parses the reply with Gson into UserInfo1 or UserInfo2. The parsed object and the
 * shared usertype1 field drive both the header text and the adapter. The adapter reads rows
 * straight from that object, while arr only supplies the row count. A new intent repeats the whole
 * request.
 */
package cn.selrorio.xabapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.newBean.UserInfo1;
import cn.selrorio.xabapp.activity.newBean.UserInfo2;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class GetUserInfoActivity extends IphoneTitleBarActivity {

    private TextView username;
    private TextView usertype;
    private TextView schoolname;
    private ListView list;
    private myAdapter adapter;
    private LinearLayout school;
    private UserInfo1 userInfo1;
    private UserInfo2 userInfo2;
    /**
     * Starts as the type saved in preferences and is overwritten by the type in each reply; the
     * adapter reads it to choose the row layout.
     */
    private String usertype1;
    private Gson gson;

    /**
     * Shared with the adapter, which uses only its size; it is cleared and refilled on every
     * reply.
     */
    private List arr = new ArrayList<>();

    @Override
    protected boolean doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_getuser_info);
        setTitle("个人信息");
        //学校信息布局
        school = (LinearLayout) findViewById(R.id.ll_00);

        //获取本地存的usertype
        SharedPreferences sp = this.getSharedPreferences("share", MODE_PRIVATE);
        // An unset value becomes empty, which matches none of the "0" or "2" checks until a reply
        // sets the real type.
        usertype1 = sp.getString("usertype1", "");
        System.out.println(usertype1 + "usertype输出。。。。。");

        setInfo();

        // Type "2" hides the school block right away, before any reply arrives; the callback hides
        // it again.
        if ("2".equals(usertype1)) {
            school.setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * 请求网络数据
     * 方法,处理数据
     */
    private void setInfo() {
        //用户名
        username = (TextView) findViewById(R.id.username);
        //用户类型
        usertype = (TextView) findViewById(R.id.usertype);
        //学校名称
        schoolname = (TextView) findViewById(R.id.tv_schoolname);
        //班级或学生列表
        list = (ListView) findViewById(R.id.lv_list);
        //得到数据
        SharedPreferences sharedpreferences = getSharedPreferences("share", Context.MODE_PRIVATE);
        String token = sharedpreferences.getString("currentToken", "");
        // With no saved token, the request is still sent, carrying an empty token parameter.
        String url = URLConsts.URL_SUB_GETUSERINFO + "?token=" + token;
        //与服务端交互
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    // Kept on the callback so the catch block can tell whether parsing got as far
                    // as the result object.
                    private JSONObject result;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only a short toast appears; the header and list keep whatever they
                        // showed before.
                        Toast.makeText(GetUserInfoActivity.this,"您的网络位于二次元!",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        gson = new Gson();
                        // Cleared first so that a repeated request does not append to the previous
                        // rows.
                        arr.clear();
                        try {
                            JSONObject json = new JSONObject(response);
                            result = json.getJSONObject("result");
                            // If result exists but user or usertype is missing, the exception is
                            // caught and usertype1 keeps its earlier value for the branching
                            // below.
                            usertype1 = result.getJSONObject("user").getString("usertype");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not JSON or has no result is handled like a failed request.
                            if (result == null) {
                                Toast.makeText(GetUserInfoActivity.this,"您的网络位于二次元!",Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // Type "0" fills the name and role from the raw JSON and adds no rows.
                        if ("0".equals(usertype1)) {
                            try {
                                String flag = result.getString("flag");
                                if ("1".equals(flag)) {
                                    username.setText(result.getJSONObject("user").getString("name"));
                                    usertype.setText("家长");
                                    school.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if ("2".equals(usertype1)) {

                            // Type "2" parses the whole reply again with Gson; its students fill
                            // arr and, through the adapter, the rows.
                            userInfo2 = gson.fromJson(response, UserInfo2.class);
                            String flag = userInfo2.getResult().getFlag();
                            if ("1".equals(flag)) {
                                String name = userInfo2.getResult().getUser().getName();
                                username.setText(name);
                                usertype.setText("家长");
                                school.setVisibility(View.GONE);
                                int size = userInfo2.getResult().getStudents().size();
                                for (int i = 0; i < size; i++) {
                                    arr.add(userInfo2.getResult().getStudents().get(i));
                                }
                            }
                        } else {
                            // Every other type, including "1", is read as UserInfo1, with a school
                            // name and a class list.
                            userInfo1 = gson.fromJson(response, UserInfo1.class);
                            String flag = userInfo1.getResult().getFlag();
                            if ("1".equals(flag)) {
                                String name = userInfo1.getResult().getUser().getName();
                                String name1 = userInfo1.getResult().getSchool().getName();
                                username.setText(name);
                                usertype.setText("老师");
                                schoolname.setText(name1);

                                int size = userInfo1.getResult().getClassinfo().size();
                                for (int i = 0; i < size; i++) {
                                    arr.add(userInfo1.getResult().getClassinfo().get(i));
                                }
                            }

                        }
                        // A new adapter is set on every reply, even when flag is not "1" and arr
                        // stays empty, which gives an empty list.
                        adapter = new myAdapter(GetUserInfoActivity.this);
                        list.setAdapter(adapter);
                    }

                });
    }

    @Override
    protected void doOnNewIntent(Intent intent) {
        // Repeats the request and rebinds the views when the activity receives a new intent.
        setInfo();
    }


    /**
     * 班级或学生列表的adapter
     */
    private class myAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public myAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count comes from arr, while getView reads the same positions from userInfo1 or
            // userInfo2; they match because arr is filled from those same lists.
            return GetUserInfoActivity.this.arr.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself, not the row data.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflates my_list1 only when there is no recycled row to reuse.
                convertView = inflater.inflate(R.layout.my_list1, null);
            }

            TextView schoolname = (TextView) convertView.findViewById(R.id.tv_schoolname);
            TextView classname = (TextView) convertView.findViewById(R.id.tv_classname);
            EditText stuname = (EditText) convertView.findViewById(R.id.et_stuname);

            // Type "1" rows show only the class name from userInfo1, with both detail sections and
            // the action icons hidden.
            if ("1".equals(usertype1)) {
                convertView.findViewById(R.id.ll_01).setVisibility(View.GONE);
                convertView.findViewById(R.id.ll_02).setVisibility(View.GONE);
                convertView.findViewById(R.id.iv_delete1).setVisibility(View.GONE);
                convertView.findViewById(R.id.iv_down).setVisibility(View.GONE);
                convertView.findViewById(R.id.iv_down1).setVisibility(View.GONE);

                String classname1 = userInfo1.getResult().getClassinfo().get(position).getClassname();
                classname.setText(classname1);
            } else {
                // Student rows show name, class and school from userInfo2, with the delete and
                // expand icons hidden.
                convertView.findViewById(R.id.iv_delete1).setVisibility(View.GONE);
                convertView.findViewById(R.id.iv_down).setVisibility(View.GONE);
                convertView.findViewById(R.id.iv_down1).setVisibility(View.GONE);
                String studentname = userInfo2.getResult().getStudents().get(position).getStudentname();
                String classX = userInfo2.getResult().getStudents().get(position).getClassX();
                String school = userInfo2.getResult().getStudents().get(position).getSchool();
                // Without focus in touch mode, tapping the name field does not start editing it.
                stuname.setFocusableInTouchMode(false);
                stuname.setText(studentname);
                schoolname.setText(school);
                classname.setText(classX);
            }
            return convertView;
        }

    }
}
