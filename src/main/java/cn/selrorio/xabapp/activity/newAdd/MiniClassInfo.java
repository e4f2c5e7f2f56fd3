/*
 * Shows a list of mini classes fetched as JSON from URL_SUB_GETMINICLASS and lets the user narrow
 * it with a filter popup. onCreate reads the title and flag from the launching intent, wires the
 * filter bar through init, and loads the first page through initView with every filter at "0". The
 * popup's grids write their tapped positions into the kSubjects, kCategory, kGrade and kSemester
 * fields. Its commit button calls initView again, which rebuilds the query from those fields and
 * replaces the list. Tapping a row opens PlayClassActivity with that row's fields, and the search
 * icon opens MiniClassSearch with the same flag.
 */
package cn.selrorio.xabapp.activity.newAdd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.newAdd.view.HomeGridView;
import cn.selrorio.xabapp.activity.newAdd.xuanfuGroup.bean.XuanBean;
import cn.selrorio.xabapp.activity.newBean.ClassData;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MiniClassInfo extends Activity {
    private ListView listInfo;
    private String url;
    /**
     * Latest course list from the server, replaced on each response. The adapter and the row click
     * listener both read it at call time, so they see the same list.
     */
    private List<ClassData.ResultBean.InfoBean> info;
    private RelativeLayout rl;
    private PopupWindow popupWindow;
    private Button commit;
    private TextView classNum;
    /**
     * These grids live inside the popup layout and are looked up again each time showPopUpWindow
     * inflates a new popup.
     */
    private HomeGridView homeGrid,lei_bie_homeGrid,ke_mu_homeGrid,xue_qi_homeGrid;
    private LinearLayout nianji,llleibie,llxueqi;
    //类别
    private String[] categoryNames = {"全部","幼教","小学","初中","其他"};
    //年级
    private String[] primaryGradeNames = {"全部", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
    private String[] middleGradeNames = {"全部", "一年级", "二年级", "三年级"};
    private String[] preschoolGradeNames = {"全部"};
    //科目
    private String[] subjectNames = {"全部", "语文", "数学", "英语", "绘画", "物理", "化学", "生物", "地理", "政治", "历史", "其他"};
    //学期
    private String[] semesterNames = {"全部", "上学期", "下学期"};
    /**
     * Selection lists for the popup grids, one per name array. initData rebuilds all six each time
     * the popup opens, with only the first entry marked as clicked.
     */
    private ArrayList<XuanBean> leibie;
    private ArrayList<XuanBean> xiaoxue;
    private ArrayList<XuanBean> chuzhong;
    private ArrayList<XuanBean> youjiao;
    private ArrayList<XuanBean> kemu;
    private ArrayList<XuanBean> xueqi;
    private LinearLayout selecter;
    /**
     * The four filters hold grid positions as strings, where "0" is the 全部 entry of each name
     * array. initView sends them unchanged as query values.
     */
    private String kSubjects ="0";//学科
    private String kCategory = "0";//类别
    private String kGrade = "0";//年级
    private String kSemester = "0";//学期
    /**
     * Never changed in the shown code, so every request asks for page "1".
     */
    private String page = "1";
    /**
     * Read from the intent. The value "1" trims the query to subject only and hides the category,
     * grade and semester sections of the popup. The value is also passed on to MiniClassSearch.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.acticity_info_classmini);
        classNum = (TextView) findViewById(R.id.tv_classNum);
        selecter = (LinearLayout) findViewById(R.id.ll_selecter);
        listInfo = (ListView) findViewById(R.id.listInfo);
        rl = (RelativeLayout) findViewById(R.id.rl_11);
        TextView title = (TextView) findViewById(R.id.tv_title);
        ImageView back = (ImageView) findViewById(R.id.backarrow);
        ImageView search = (ImageView) findViewById(R.id.iv_publish);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //获取数据
        Intent intent = getIntent();
        String title1 = intent.getStringExtra("title");
        title.setText(title1);
        flag = intent.getStringExtra("flag");
        // The search icon hands the current flag to MiniClassSearch, so its search request carries
        // the same flag value.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                intent1.putExtra("flag",flag);
                intent1.setClass(MiniClassInfo.this,MiniClassSearch.class);
                startActivity(intent1);

            }
        });
        // init only wires the filter bar. initView then makes the first request, with all four
        // filters still at their initial "0".
        init();
        initView();
    }

    /**
     * Builds the query from flag, page and the filter fields, fetches it asynchronously and shows
     * the result. For example, flag "2" with default filters gives URL_SUB_GETMINICLASS +
     * "?flag=2&page=1&kSubjects=0&kCategory=0&kGrade=0&kSemester=0", while flag "1" stops after
     * kSubjects=0.
     */
    private void initView() {
        if(flag.equals("1")){
            System.out.println("ddddd"+flag+page+kSubjects);
            url = URLConsts.URL_SUB_GETMINICLASS + "?flag=" +flag+"&page="+page+"&kSubjects="+kSubjects;
        }else {
            url = URLConsts.URL_SUB_GETMINICLASS + "?flag=" +flag+"&page="+page+"&kSubjects="+kSubjects+"&kCategory="+kCategory+"&kGrade="+kGrade+"&kSemester="+kSemester;
        }

        // On success the JSON is parsed into ClassData, info is replaced and a new adapter is set,
        // which redraws the whole list. On failure a toast is shown and the previous list stays.
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(MiniClassInfo.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        ClassData openClassData = gson.fromJson(response, ClassData.class);
                        info = openClassData.getResult().getInfo();
                        listInfo.setAdapter(new IAdapter());
                        // The count is the number of entries in this one response.
                        classNum.setText("共"+info.size()+"门相关课程");
                    }
                });

        // The listener is set again on every call, replacing the previous one. It reads info at
        // tap time, so a position maps into the most recently loaded list.
        listInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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

    private void init(){
        // Resetting the four filters before opening matches the popup, whose grids are rebuilt
        // with 全部 selected. Closing the popup without commit leaves the filters at "0" while the
        // list on screen stays as last loaded.
        selecter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kSubjects = "0";//学科
                kCategory = "0";//类别
                kGrade = "0";//年级
                kSemester = "0";
                showPopUpWindow();
            }
        });

    }
    /**
     * Inflates a new popup on each call. It is focusable, spans the screen width and drops below
     * rl.
     */
    private void showPopUpWindow() {
        View inflate=View.inflate(this,R.layout.pop_up_window,null);
        popupWindow = new PopupWindow(inflate,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        homeGrid=(HomeGridView) inflate.findViewById(R.id.homeGrid);
        lei_bie_homeGrid=(HomeGridView) inflate.findViewById(R.id.lei_bie_homeGrid);
        ke_mu_homeGrid = (HomeGridView) inflate.findViewById(R.id.lei_xin_homeGrid);
        xue_qi_homeGrid = (HomeGridView) inflate.findViewById(R.id.xue_qi_homeGrid);
        commit = (Button) inflate.findViewById(R.id.bt_commit);
        nianji = (LinearLayout) inflate.findViewById(R.id.ll_nianji);
        llleibie = (LinearLayout) inflate.findViewById(R.id.ll_leibie);
        llxueqi = (LinearLayout) inflate.findViewById(R.id.ll_xueqi);
        // Flag "1" requests use only kSubjects, so the other three filter sections are hidden.
        if("1".equals(flag)){
            llleibie.setVisibility(View.GONE);
            nianji.setVisibility(View.GONE);
            llxueqi.setVisibility(View.GONE);
        }
        addView();
        popupWindow.showAsDropDown(rl,0,0);
    }

    /**
     * initData must run first so each popup starts from fresh lists with only 全部 selected. The
     * grade grid starts on the six primary grades because category 全部, at position 0, maps to
     * them.
     */
    private void addView() {
        initData();

        homeGrid.setXuanBean(xiaoxue);
        homeGrid.setOnListClickener(new HomeGridView.onListClickener() {
            @Override
            public void click(int position, XuanBean xuanBean) {
                // This is the position in whichever grade list is shown, e.g. 三年级 is "3" in both
                // the primary and the middle-school lists.
                kGrade = position+"";

            }
        });
        lei_bie_homeGrid.setXuanBean(leibie);
        lei_bie_homeGrid.setOnListClickener(new HomeGridView.onListClickener() {
            @Override
            public void click(int position, XuanBean xuanBean) {
                // Positions follow categoryNames. Both 1 (幼教) and 4 (其他) show only 全部, 3 (初中) shows three
                // grades, and 0 and 2 show all six grades.
                // Every category shows its grades from 全部 again, and kGrade follows the grid.
                for (int i = 0; i < xiaoxue.size(); i++) {
                    xiaoxue.get(i).isClicked = i < 1;
                }
                for (int i = 0; i < chuzhong.size(); i++) {
                    chuzhong.get(i).isClicked = i < 1;
                }
                kGrade = "0";
                if(position == 1){
                    homeGrid.setXuanBean(youjiao);
                } else if(position == 3){
                    homeGrid.setXuanBean(chuzhong);
                } else if(position == 2){
                    homeGrid.setXuanBean(xiaoxue);
                } else if(position == 4){
                    homeGrid.setXuanBean(youjiao);
                }else {
                    homeGrid.setXuanBean(xiaoxue);
                }
                // Position in categoryNames, e.g. 初中 gives "3".
                kCategory = position+"";
            }
        });
        ke_mu_homeGrid.setXuanBean(kemu);
        ke_mu_homeGrid.setOnListClickener(new HomeGridView.onListClickener() {
            @Override
            public void click(int position, XuanBean xuanBean) {
                // Position in subjectNames, e.g. 数学 gives "2" and 其他 gives "11".
                kSubjects = position+"";
            }
        });
        xue_qi_homeGrid.setXuanBean(xueqi);
        xue_qi_homeGrid.setOnListClickener(new HomeGridView.onListClickener() {
            @Override
            public void click(int position, XuanBean xuanBean) {
                // 上学期 gives "1" and 下学期 gives "2".
                kSemester = position+"";
            }
        });


        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initView reads the filter fields at this moment, so the query reflects the last
                // tap in each grid before the popup is dismissed.
                initView();
                popupWindow.dismiss();
            }
        });
    }
    /**
     * 初始化数据
     */
    private void initData() {
        //类别
        leibie = new ArrayList<>();
        // Each of the six lists is built the same way: one XuanBean per name, in array order, so a
        // grid position equals the array index. Only index 0 (全部) is marked clicked here.
        for (int i = 0; i < categoryNames.length; i++) {
            XuanBean xuanBean = new XuanBean();
            xuanBean.name = categoryNames[i];
            if (i < 1) {
                xuanBean.isClicked = true;
            }
            leibie.add(xuanBean);
        }
        //幼教
        youjiao = new ArrayList<>();
        for (int i = 0; i < preschoolGradeNames.length; i++) {
            XuanBean xuanBean = new XuanBean();
            xuanBean.name = preschoolGradeNames[i];
            if (i < 1) {
                xuanBean.isClicked = true;
            }
            youjiao.add(xuanBean);
        }
        //小学
        xiaoxue = new ArrayList<>();
        for (int i = 0; i < primaryGradeNames.length; i++) {
            XuanBean xuanBean = new XuanBean();
            xuanBean.name = primaryGradeNames[i];
            if (i < 1) {
                xuanBean.isClicked = true;
            }
            xiaoxue.add(xuanBean);
        }
        //初中
        chuzhong = new ArrayList<>();
        for (int i = 0; i < middleGradeNames.length; i++) {
            XuanBean xuanBean = new XuanBean();
            xuanBean.name = middleGradeNames[i];
            if (i < 1) {
                xuanBean.isClicked = true;
            }
            chuzhong.add(xuanBean);
        }
        //科目
        kemu = new ArrayList<>();
        for (int i = 0; i < subjectNames.length; i++) {
            XuanBean xuanBean = new XuanBean();
            xuanBean.name = subjectNames[i];
            if (i < 1) {
                xuanBean.isClicked = true;
            }
            kemu.add(xuanBean);
        }
        //学期
        xueqi = new ArrayList<>();
        for (int i = 0; i < semesterNames.length; i++) {
            XuanBean xuanBean = new XuanBean();
            xuanBean.name = semesterNames[i];
            if (i < 1) {
                xuanBean.isClicked = true;
            }
            xueqi.add(xuanBean);
        }
    }

    /**
     * Copies the eleven fields of the tapped row into string extras keyed by the parameter names,
     * then starts PlayClassActivity with a plain startActivity.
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
     * Keeps a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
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
     * Adapter over info. getItem and getItemId return the position itself, not the course object,
     * so callers index info directly, as the click listener does.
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
            // Only a new row is inflated and given a holder. A recycled convertView brings its
            // holder back through getTag.
            if (convertView == null) {
                convertView = View.inflate(MiniClassInfo.this, R.layout.item_info, null);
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
            // Loads the cover thumbnail scaled to 100 by 56 pixels, showing icon_error if the load
            // fails.
            Picasso.with(MiniClassInfo.this)
                    .load(info.get(i).getImgurl())
                    .error(R.drawable.icon_error)
                    .resize(100, 56)
                    .into(viewHolder.image);
            return convertView;
        }
    }
}
