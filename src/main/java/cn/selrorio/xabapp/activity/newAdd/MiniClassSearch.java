/*
 * Searches mini classes by title and shows the matches in the same row layout as MiniClassInfo.
 * doOnCreate binds the views and reads the flag passed in by the caller, then initData wires the
 * search button and the list. Each tap on the button with non-empty text sends a GET to
 * URL_SUB_SEARCHCLASS carrying the flag and the encoded text. A response with status "1" replaces
 * info, shows the count header and sets a new adapter. Tapping a row opens PlayClassActivity with
 * that row's fields.
 */
package cn.selrorio.xabapp.activity.newAdd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.newBean.ClassData;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class MiniClassSearch extends IphoneTitleBarActivity {

    /**
     * search is the view whose tap starts a query, and classNum shows the match count.
     */
    private TextView search,classNum;
    private String flag;
    private ListView list;
    private EditText etSearch;
    /**
     * Set only from a successful response. The adapter and the row click listener both read it, so
     * neither has data before the first successful search.
     */
    private List<ClassData.ResultBean.InfoBean> info;
    /**
     * Shown only after a successful search.
     */
    private RelativeLayout rl2;
    @Override
    protected boolean doOnCreate(Bundle paramBundle) {
        setContentView(R.layout.activity_search_classmini);
        search = (TextView) findViewById(R.id.tv_search);
        etSearch = (EditText) findViewById(R.id.et_search);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        classNum = (TextView) findViewById(R.id.tv_classNum1);
        list = (ListView) findViewById(R.id.classList);
        // Sent unchanged as the flag query value of every search.
        flag = getIntent().getStringExtra("flag");
        initData();
        return true;
    }
    private void initData() {
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field sends nothing. The check uses the raw text, so a field holding
                // only spaces still searches.
                if(!TextUtils.isEmpty(etSearch.getText())){
                    // Uri.encode percent-escapes the text so spaces, & and Chinese characters
                    // cannot break the query, e.g. "a b" is sent as "a%20b".
                    String url = URLConsts.URL_SUB_SEARCHCLASS+"?flag="+flag+"&title="+Uri.encode(etSearch.getText().toString());
                    OkHttpUtils.get().url(url).build()
                            .execute(new StringCallback() {
                                // Network failures are ignored: no message is shown and the list
                                // keeps its previous contents.
                                @Override
                                public void onError(Call call, Exception e, int id) {

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Gson gson = new Gson();
                                    ClassData classData = gson.fromJson(response, ClassData.class);
                                    // This local flag is the status from the response, not the
                                    // screen's flag field. Any other status than "1" shows the toast
                                    // and keeps the list as it was.
                                    String flag = classData.getResult().getFlag();
                                    if(!"1".equals(flag)){
                                        Toast.makeText(MiniClassSearch.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    info = classData.getResult().getInfo();
                                    // The header appears with the count of the returned list, e.g.
                                    // three matches give "共3门相关课程".
                                    rl2.setVisibility(View.VISIBLE);
                                    classNum.setText("共"+info.size()+"门相关课程");
                                    list.setAdapter(new IAdapter());

                                }
                            });
                }
            }
        });

        // The listener is set once and reads info at tap time, so positions map into the latest
        // successful result.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivitytoResult1(info.get(position).getAuthor(),
                        info.get(position).getCover_file(),info.get(position).getDetail(),info.get(position).getImgurl(),
                        info.get(position).getName(),info.get(position).getPlays(),
                        info.get(position).getSchool(),info.get(position).getSid(),
                        info.get(position).getSubject(),info.get(position).getTime(),
                        info.get(position).getVideourl());
            }
        });
    }
    /**
     * Copies the eleven row fields into string extras keyed by the parameter names and starts
     * PlayClassActivity with a plain startActivity.
     */
    private void startActivitytoResult1(String author, String cover_file, String detail, String imgurl, String name,
                                        String plays, String school, String sid, String subject, String time, String videourl
    ){
        Intent intent = new Intent(this, PlayClassActivity.class);
        intent.putExtra("author",author);
        intent.putExtra("cover_file",cover_file);
        intent.putExtra("detail",detail);
        intent.putExtra("imgurl",imgurl);
        intent.putExtra("name",name);
        intent.putExtra("plays",plays);
        intent.putExtra("school",school);
        intent.putExtra("sid",sid);
        intent.putExtra("subject",subject);
        intent.putExtra("time",time);
        intent.putExtra("videourl",videourl);
        startActivity(intent);
    }
    /**
     * Keeps a row's child views in the row's tag, so recycled rows skip the lookups.
     */
    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView title1;
        TextView time;
        TextView title2;
        TextView title3;
        RelativeLayout rl_image;
        ImageView iv_02;
    }
    /**
     * Same binding as in MiniClassInfo. getItem and getItemId return the position, and getView
     * fills in the name, author, plays, school and time and loads the thumbnail.
     */
    private class IAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return info.size();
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(MiniClassSearch.this, R.layout.item_info, null);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_01);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_01);
                viewHolder.title1 = (TextView) convertView.findViewById(R.id.tv_02);
                viewHolder.time = (TextView) convertView.findViewById(R.id.tv_03);
                viewHolder.title2 = (TextView) convertView.findViewById(R.id.tv_04);
                viewHolder.title3 = (TextView) convertView.findViewById(R.id.tv_05);
                viewHolder.rl_image = (RelativeLayout) convertView.findViewById(R.id.rl_image);
                viewHolder.iv_02 = (ImageView) convertView.findViewById(R.id.iv_02);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //布局控制
            viewHolder.iv_02.setVisibility(View.VISIBLE);
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.title2.setVisibility(View.VISIBLE);
            viewHolder.title3.setVisibility(View.VISIBLE);
            //赋值
            viewHolder.title.setText(info.get(i).getName());
            viewHolder.title1.setText(info.get(i).getAuthor()+"/");
            viewHolder.title2.setText("播放:"+info.get(i).getPlays());
            viewHolder.title3.setText(info.get(i).getSchool());
            viewHolder.time.setText(info.get(i).getTime());
            // Thumbnail is resized to 100 by 56 pixels, with icon_error shown if the load fails.
            Picasso.with(MiniClassSearch.this)
                    .load(info.get(i).getImgurl())
                    .error(R.drawable.icon_error)
                    .resize(100, 56)
                    .into(viewHolder.image);
            return convertView;
        }
    }
}
