/*
 * Shows a two-section course screen: a list with one row per title, each row holding a grid of
 * courses read from a single network response. The GET response is parsed with Gson into the
 * shared `result` field, and both adapters read it each time a view is drawn. Row 0 draws the
 * publics list and row 1 the web list; tapping a grid cell opens PlayClassActivity with that
 * course's fields. The loading animation shares the `drawable` and `llanim` fields and is stopped
 * by an error, by a response, or by any grid cell being drawn. initDatas has to run before
 * initView, because the response callback uses `mListView`, which initDatas looks up.
 */
package cn.selrorio.xabapp.activity.newAdd;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.newBean.MiniClassData;
import cn.selrorio.xabapp.activity.newUtils.Item;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MiniClass extends IphoneTitleBarActivity {
    /**
     * Holds the two section titles built by initDatas; its size sets the row count of the outer
     * list, and a row's position picks the publics or web data.
     */
    private List<Item> mListDatas;
    private ListView mListView;
    private EditText search;
    /**
     * Null until the response callback assigns it; the outer adapter is attached only after a flag
     * of "1", so the adapters below always find it set.
     */
    private MiniClassData.ResultBean result;
    private ImageView anim;
    private LinearLayout llanim;
    /**
     * Taken from the iv_anim image; the cast needs that image's drawable to be an
     * AnimationDrawable, otherwise a ClassCastException is thrown here.
     */
    private AnimationDrawable drawable;

    @Override
    protected boolean doOnCreate(Bundle savedInstanceState) {
        // The loading animation starts before the request is sent and runs until the response or
        // the error comes.
        setContentView(R.layout.activity_mini_class);
        setTitle("微课堂");
        search = (EditText) findViewById(R.id.et_search);
        anim = (ImageView) findViewById(R.id.iv_anim);
        llanim=(LinearLayout) findViewById(R.id.ll_anim);
        drawable = (AnimationDrawable) anim.getDrawable();
        drawable.start();
        initDatas();
        initView();
        init();
        return true;
    }

    private void init() {

        // A click on the search box opens MiniClassSearch with flag "0"; nothing else is wired to
        // the field here.
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) { // 启动搜索界面
                Intent intent = new Intent(MiniClass.this, MiniClassSearch.class);
                intent.putExtra("flag", "0");
                startActivity(intent);
            }
        });
    }

    private void initDatas() {
        mListDatas = new ArrayList<Item>();
        // Builds exactly two items: index 0 gets the first title and index 1 the second, matching
        // the position checks in ListAdapter.
        for (int i = 0; i < 2; i++) {
            Item item = new Item();
            if (i == 0) {
                item.setTitle("公开课");
            } else {
                item.setTitle("网络课程");
            }
            mListDatas.add(item);
        }
        mListView = (ListView) findViewById(R.id.listview);
    }

    private void initView() {
        // Base address from URLConsts with the query flag=0 appended.
        String url = URLConsts.URL_SUB_GETMINICLASS + "?" + "flag=0";
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(MiniClass.this, "数据拉取失败", Toast.LENGTH_SHORT).show();
                drawable.stop();
                llanim.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                // The whole body is mapped onto MiniClassData.
                MiniClassData minclassbean = gson.fromJson(response, MiniClassData.class);
                result = minclassbean.getResult();
                // Only "1" counts as success; on any other flag `result` is still stored, but no
                // adapter is set, so the list stays empty.
                if (result.getFlag().equals("1")) {
                    ListAdapter adapter = new ListAdapter();
                    mListView.setAdapter(adapter);
                } else {
                    Toast.makeText(MiniClass.this, "数据拉取失败", Toast.LENGTH_SHORT).show();
                }
                // Both outcomes end the loading state.
                drawable.stop();
                llanim.setVisibility(View.GONE);
            }
        });

    }

    /**
     * One row per entry of mListDatas; position 0 is bound to the publics list and every other
     * position to the web list.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mListDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                // Inflated with no parent, so the row is built without layout params from the
                // ListView.
                convertView = getLayoutInflater().inflate(R.layout.lv_item_item, null);
                holder = new Holder();
                holder.title = (TextView) convertView.findViewById(R.id.lv_item_tv_title);
                holder.gvImgs = (GridView) convertView.findViewById(R.id.lv_item_gv_imgs);
                holder.seeAll = (LinearLayout) convertView.findViewById(R.id.ll_all);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.title.setText(mListDatas.get(position).getTitle());
            // Each bind creates a fresh grid adapter whose count is the list size; for example, 5
            // publics give row 0 a grid of 5 cells with type "0".
            if (position == 0) {
                holder.gvImgs.setAdapter(new GridAdapter(result.getPublics().size(), "0"));
            } else {
                holder.gvImgs.setAdapter(new GridAdapter(result.getWeb().size(), "1"));
            }
            // Listeners are set on every bind, not only on inflation, because a reused row must
            // act for its current position.
            holder.seeAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The info screen receives flag "1" with the first title for row 0, and flag
                    // "2" with the second title for other rows.
                    if (position == 0) {
                        Intent intent = new Intent(MiniClass.this, MiniClassInfo.class);
                        intent.putExtra("flag", "1");
                        intent.putExtra("title", "公开课");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("flag", "2");
                        intent.putExtra("title", "网络课程");
                        intent.setClass(MiniClass.this, MiniClassInfo.class);
                        startActivity(intent);
                    }
                }
            });
            if (position == 0) {
                // Index i is the grid cell index; it reads the same publics list, in the same
                // order, that GridAdapter used to draw that cell.
                holder.gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                            long l) {
                        List<MiniClassData.ResultBean.PublicsBean> sublist = result.getPublics();
                        startActivitytoResult1(sublist.get(i).getAuthor(),
                                sublist.get(i).getCover_file(), sublist.get(i).getDetail(),
                                sublist.get(i).getImgurl(), sublist.get(i).getName(),
                                sublist.get(i).getPlays(), sublist.get(i).getSchool(),
                                sublist.get(i).getSid(), sublist.get(i).getSubject(),
                                sublist.get(i).getTime(), sublist.get(i).getVideourl());
                    }
                });
            } else {
                holder.gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                            long l) {
                        // Same as the publics case, but over the web list that type "1" grids
                        // draw.
                        List<MiniClassData.ResultBean.WebBean> sublist = result.getWeb();
                        startActivitytoResult1(sublist.get(i).getAuthor(),
                                sublist.get(i).getCover_file(), sublist.get(i).getDetail(),
                                sublist.get(i).getImgurl(), sublist.get(i).getName(),
                                sublist.get(i).getPlays(), sublist.get(i).getSchool(),
                                sublist.get(i).getSid(), sublist.get(i).getSubject(),
                                sublist.get(i).getTime(), sublist.get(i).getVideourl());
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Copies the eleven course strings into extras for PlayClassActivity, each under a key named
     * after its parameter, and starts it.
     */
    private void startActivitytoResult1(String author, String cover_file, String detail,
                                        String imgurl, String name, String plays, String school, String sid, String subject, String time, String videourl) {
        Intent intent = new Intent(MiniClass.this, PlayClassActivity.class);
        intent.putExtra("author", author);
        intent.putExtra("cover_file", cover_file);
        intent.putExtra("detail", detail);
        intent.putExtra("imgurl", imgurl);
        intent.putExtra("name", name);
        intent.putExtra("plays", plays);
        intent.putExtra("school", school);
        intent.putExtra("sid", sid);
        intent.putExtra("subject", subject);
        intent.putExtra("time", time);
        intent.putExtra("videourl", videourl);
        startActivity(intent);
    }

    /**
     * Caches the row's views on the row via setTag so a reused row skips the findViewById lookups.
     */
    static class Holder {
        TextView title;

        GridView gvImgs;
        LinearLayout seeAll;
    }

    /**
     * The cell count is fixed when the adapter is built; type "0" reads `result.getPublics()` and
     * any other value reads `result.getWeb()`.
     */
    private class GridAdapter extends BaseAdapter {
        private int size;
        private String type;

        public GridAdapter(int size, String type) {
            this.size = size;
            this.type = type;
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Views are looked up only on inflation; reused cells take them from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.lv_item_img, null);
                holder.img = (ImageView) convertView.findViewById(R.id.lv_item_iv_img);
                holder.title = (TextView) convertView.findViewById(R.id.tv01);
                holder.teacher = (TextView) convertView.findViewById(R.id.tv011);
                holder.playNum = (TextView) convertView.findViewById(R.id.tv012);
                holder.school = (TextView) convertView.findViewById(R.id.tv013);
                holder.shenglue = (TextView) convertView.findViewById(R.id.tv_014);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // String comparison picks the source list; the grid built for row 1 passes "1" and
            // falls to the web branch.
            if (type.equals("0")) {
                holder.title.setText(result.getPublics().get(i).getName());
                // A "/" is appended after the author.
                holder.teacher.setText(result.getPublics().get(i).getAuthor() + "/");
                holder.school.setText(result.getPublics().get(i).getSchool());
                // Visibility is set both ways because a reused cell keeps the state of its last
                // use; a 7-character school name shows shenglue, while a 6-character one hides it.
                if (result.getPublics().get(i).getSchool().length() > 6) {
                    holder.shenglue.setVisibility(View.VISIBLE);
                } else {
                    holder.shenglue.setVisibility(View.GONE);
                }
                holder.playNum.setText("播放:" + result.getPublics().get(i).getPlays());
                // Loads the cover into the cell, shows icon_error if loading fails, and resizes
                // the result to 200 by 150 pixels.
                Picasso.with(MiniClass.this)
                        .load(result.getPublics().get(i).getImgurl())
                        .error(R.drawable.icon_error)
                        .resize(200, 150)
                        .into(holder.img);
            } else {
                // Mirrors the publics branch field by field for the web list.
                holder.title.setText(result.getWeb().get(i).getName());
                holder.teacher.setText(result.getWeb().get(i).getAuthor() + "/");
                holder.school.setText(result.getWeb().get(i).getSchool());
                if (result.getWeb().get(i).getSchool().length() > 6) {
                    holder.shenglue.setVisibility(View.VISIBLE);
                } else {
                    holder.shenglue.setVisibility(View.GONE);
                }
                holder.playNum.setText("播放:" + result.getWeb().get(i).getPlays());
                Picasso.with(MiniClass.this)
                        .load(result.getWeb().get(i).getImgurl())
                        .error(R.drawable.icon_error)
                        .resize(200, 150)
                        .into(holder.img);
            }
            // Hidden at the first cell drawn in either grid, if the response has not hidden it
            // already.
            drawable.stop();
            llanim.setVisibility(View.GONE);
            return convertView;
        }
    }

    /**
     * Caches the six views of a grid cell so reused cells can be rebound without new lookups.
     */
    static class ViewHolder {
        ImageView img;
        TextView title, teacher, playNum, school, shenglue;
    }
}
