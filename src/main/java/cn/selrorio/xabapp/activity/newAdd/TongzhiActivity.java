/*
 * Builds a notice with a title and body and publishes it to one or more classes. initData asks the
 * server for the current class list. Until that reply sets flag to "1", clicking the class field
 * does nothing. Clicking the field opens a multi-select dialog with a "全选" row at index 0 followed
 * by one row per class. ItemOnClick keeps bl, arrayList (class names) and arrayList1 (class sids)
 * in step, and SetSimpleAdapter draws each checkbox from bl. Submit joins the chosen sids with
 * commas and sends them with the token and the encoded title and text. On flag "1" it returns
 * result 8 and closes the screen.
 */
package cn.selrorio.xabapp.activity.newAdd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.newBean.GetClassList;
import cn.selrorio.xabapp.activity.newBean.HomeWorkData;
import cn.selrorio.xabapp.activity.newUtils.ClickUtils;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class TongzhiActivity extends IphoneTitleBarActivity {
    private EditText biaoti;//标题
    private EditText etInfo;//具体内容
    private TextView classList1;//班级列表
    private Button submit;//提交按钮
    private String token;
    private GetClassList getClassList;
    private List<GetClassList.ResultBean.ClassListBean> classList;
    /**
     * Parallel arrays of class names and sids in server order. The class at index k appears in the
     * dialog at row k+1, after the "全选" row.
     */
    private String[] arrayFruit;
    private String[] arrayFruitSid;
    View getlistview;
    SimpleAdapter adapter;
    AlertDialog.Builder builder;
    /**
     * Checked state for each dialog row, one longer than the class list. Index 0 is "全选" and index
     * k is class k-1.
     */
    private boolean[] bl;
    /**
     * Names of the chosen classes, shown in the class field. arrayList1 holds the matching sids in
     * the same order, which is the order they were ticked or, after "全选", the server order.
     */
    private final ArrayList<String> arrayList = new ArrayList<>();
    private final ArrayList<String> arrayList1 = new ArrayList<>();
    ArrayList<Map<String, Object>> mData = new ArrayList<>();
    /**
     * Stays null until the class list reply arrives. "1".equals guards the dialog, so it never
     * opens before a successful reply or after a network error.
     */
    private String flag;

    @Override
    protected boolean doOnCreate(Bundle paramBundle) {
        setContentView(R.layout.activity_tongzhi);
        setTitle("发布通知");
        biaoti = (EditText) findViewById(R.id.et_biaoti);
        etInfo = (EditText) findViewById(R.id.etInfo);
        classList1 = (TextView) findViewById(R.id.tv_classlist);
        submit = (Button) findViewById(R.id.btn_submit);
        // 从Sp中取出token，没有则赋空值
        SharedPreferences share = getSharedPreferences("share", MODE_PRIVATE);
        token = share.getString("currentToken", "");
        initData();
        return true;
    }

    private void initData() {
        // The class list request carries only the token, unencoded.
        String URL_GETCLASSLIST = URLConsts.URL_SUB_GETNOWCLASSLIST + "?token=" + token;
        OkHttpUtils
                .get()
                .url(URL_GETCLASSLIST)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(TongzhiActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        getClassList = gson.fromJson(response, GetClassList.class);
                        flag = getClassList.getResult().getFlag();
                        // classList is used only after flag has been checked as "1", which is why
                        // the click handler can size arrays from it.
                        classList = getClassList.getResult().getClassList();
                    }
                });

        classList1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrays and the selection are rebuilt each time the dialog opens, so earlier
                // choices are dropped even if it is then cancelled, and the field's text with them.
                if ("1".equals(flag)) {
                    arrayFruit = new String[classList.size()];
                    arrayFruitSid = new String[classList.size()];
                    for (int i = 0; i < classList.size(); i++) {
                        arrayFruit[i] = classList.get(i).getName();
                        arrayFruitSid[i] = classList.get(i).getSid();
                    }
                    // The extra slot is for the "全选" row at index 0.
                    bl = new boolean[classList.size() + 1];
                    for (int i = 0; i < classList.size() + 1; i++) {
                        bl[i] = false;
                    }
                    mData.clear();
                    arrayList.clear();
                    arrayList1.clear();
                    // The field is cleared together with the selection, so cancelling the dialog
                    // leaves it empty.
                    classList1.setText("");
                    Map<String, Object> temp = new HashMap<>();
                    temp.put("text", "全选");
                    mData.add(temp);
                    // mData follows the same indexing as bl: row 0 is "全选" and rows 1 to n are the
                    // class names.
                    for (String aMlistText : arrayFruit) {
                        temp = new HashMap<>();
                        temp.put("text", aMlistText);
                        mData.add(temp);
                    }

                    LayoutInflater inflater = LayoutInflater.from(TongzhiActivity.this);
                    getlistview = inflater.inflate(
                            R.layout.checkbox_listview, null);
                    //ListView
                    ListView listview = (ListView) getlistview
                            .findViewById(R.id.X_listview);
                    //SimpleAdapter
                    adapter = new SetSimpleAdapter(
                            TongzhiActivity.this,
                            mData, R.layout.checkbox_listitem,
                            new String[]{"text"}, new int[]{R.id.X_item_text});

                    // SetSimpleAdapter draws each checkbox from bl, and ItemOnClick changes bl and
                    // both lists.
                    listview.setAdapter(adapter);
                    listview.setItemsCanFocus(false);
                    listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);//将ListView的模式设置为多选
                    listview.setOnItemClickListener(new ItemOnClick());    //单个item点击事件
                    builder = new AlertDialog.Builder(TongzhiActivity.this);
                    builder.setTitle("请选择班级");
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setView(getlistview);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Joins the chosen names with commas and no trailing comma. For
                            // example, names A and B give "A,B", and no selection gives an empty
                            // field.
                            String str = "";
                            for (int i = 0; i < arrayList.size(); i++) {
                                if (i == arrayList.size() - 1) {
                                    str += arrayList.get(i);
                                } else {
                                    str += arrayList.get(i) + ",";
                                }
                            }
                            classList1.setText(str);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.create().show();
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String biaotis = biaoti.getText().toString();
                String neirong = etInfo.getText().toString();
                String classSid = "";
                // Builds the same kind of join from the sids. For example, sids 3 and 7 give
                // "3,7". With nothing chosen the result is empty, and the check below refuses to
                // submit.
                for (int i = 0; i < arrayList1.size(); i++) {
                    if (i != arrayList1.size() - 1) {
                        classSid += arrayList1.get(i) + ",";
                    } else {
                        classSid += arrayList1.get(i);
                    }
                }

                // TextUtils.isEmpty is true only for null or zero length, so a title or body made
                // only of spaces still passes.
                if (TextUtils.isEmpty(biaotis)
                        || TextUtils.isEmpty(neirong)
                        || TextUtils.isEmpty(classSid)
                        ) {
                    Toast.makeText(TongzhiActivity.this, "请填写完整信息!", Toast.LENGTH_SHORT).show();
                } else {
                    // 防止连续点击出现多余确定
                    if (!ClickUtils.isFastClick()) {
                        // Title and text go through Uri.encode, while the comma-joined sids and
                        // the type are appended as they are.
                        String addTongzhiUrl = URLConsts.URL_SUB_ADDTEACHERPUBLIC + "?token="
                                + token + "&classsids=" + classSid + "&text="
                                + Uri.encode(neirong) + "&title=" + Uri.encode(biaotis) + "&type=通知";
                        OkHttpUtils
                                .get()
                                .url(addTongzhiUrl)
                                .build()
                                .execute(new StringCallback() {

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Toast.makeText(TongzhiActivity.this, "网络异常,发布失败", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        // Only flag "1" counts as success; a refusal keeps the form.
                                        // Result code 8 is handed back to the caller before closing.
                                        if (!"1".equals(new Gson().fromJson(response, HomeWorkData.class).getResult().getFlag())) {
                                            Toast.makeText(TongzhiActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        Toast.makeText(TongzhiActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                                        setResult(8);
                                        finish();
                                    }
                                });
                    }
                }
            }
        });
    }

    //定义ListView每项的点击事件
    private class ItemOnClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position,
                                long id) {
            // A tap lands on the whole row, so the row's checkbox is toggled here by hand. The
            // branches below act on its new state.
            CheckBox cBox = (CheckBox) view.findViewById(R.id.X_checkbox);  // view为每个item的布局
            if (cBox.isChecked()) {
                cBox.setChecked(false);
            } else {
                Log.i("TAG", "取消该选项");
                cBox.setChecked(true);
            }
            // Ticking "全选" rebuilds both lists from scratch in server order and marks every row,
            // so no class is added twice.
            if (position == 0 && cBox.isChecked()) {
                arrayList.clear();
                arrayList1.clear();
                for (int i = 0; i < bl.length; i++) {
                    bl[i] = true;
                    if (i > 0) {
                        arrayList1.add(arrayFruitSid[i - 1]);
                        arrayList.add(arrayFruit[i - 1]);
                    }
                }
                // Redraws the visible rows so that every checkbox follows bl through
                // SetSimpleAdapter.
                adapter.notifyDataSetChanged();
            } else if (position == 0 && !cBox.isChecked()) {
                for (int i = 0; i < bl.length; i++) {
                    bl[i] = false;
                    arrayList.clear();
                    arrayList1.clear();
                }
                adapter.notifyDataSetChanged();
            }
            // Unticking one class also unticks "全选". remove deletes the first equal entry from
            // each list, so the matching name and sid are taken out.
            if (position != 0 && !cBox.isChecked()) {
                bl[0] = false;
                bl[position] = false;
                arrayList.remove(arrayFruit[position - 1]);
                arrayList1.remove(arrayFruitSid[position - 1]);
                adapter.notifyDataSetChanged();
            } else if (position != 0 && cBox.isChecked()) {
                // A newly ticked class is appended to both lists, so they keep the order of the
                // ticks.
                bl[position] = true;
                arrayList.add(arrayFruit[position - 1]);
                arrayList1.add(arrayFruitSid[position - 1]);
                // 所有班级都选中时勾选“全选”
                int checkedCount = 0;
                // Counts ticked classes from row 1 and stops at the first unticked one, so "全选" is
                // ticked only when all classes are ticked. For example, with three classes and bl
                // = [false, true, true, true], the count reaches 3, which is bl.length - 1, and
                // bl[0] becomes true.
                for (int i = 1; i < bl.length; i++) {
                    if (bl[i]) {
                        checkedCount++;
                        if (checkedCount == bl.length - 1) {
                            bl[0] = true;
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        break;
                    }
                }
            }

        }
    }

    /**
     * A SimpleAdapter that sets each row's checkbox from bl before the parent class binds the
     * text, so recycled rows and rows redrawn after notifyDataSetChanged show the current
     * selection.
     */
    private class SetSimpleAdapter extends SimpleAdapter {

        SetSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                         int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates the same item layout that the adapter was given. super.getView then
                // receives a non-null view and binds the "text" value into X_item_text.
                convertView = LinearLayout.inflate(getBaseContext(),
                        R.layout.checkbox_listitem, null);
            }
            CheckBox ckBox = (CheckBox) convertView
                    .findViewById(R.id.X_checkbox);
            // position indexes bl directly, because mData and bl share the same row numbering.
            if (bl[position]) {
                ckBox.setChecked(true);
            } else if (!bl[position]) {
                ckBox.setChecked(false);
            }
            return super.getView(position, convertView, parent);
        }

    }
}
