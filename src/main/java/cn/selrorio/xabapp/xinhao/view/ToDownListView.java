package cn.selrorio.xabapp.xinhao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.xinhao.listener.LoadData;
import cn.selrorio.xabapp.xinhao.listener.OnRefreshListener;
import cn.selrorio.xabapp.xinhao.utlis.UIUtils;

/**
 * 为了listView而准备
 */
public class ToDownListView extends RelativeLayout implements OnRefreshListener {
    private View downView;
    private PullToRefreshLayout refreshLayout;
    public static final int ERROR = 0;
    public static final int YES = 1;
    public static final int CLOSE = 2;
    public static final int OPEN = 3;
    public static final int DEF_UP_ERROR = 10;
    public static final int DEF_UP_YES = 11;
    public static final int DEF_UP_CLOSE = 121;
    public static final int DEF_DWON_ERROR = 101;
    public static final int DEF_DOWN_YES = 111;
    public static final int DEF_DOWN_CLOSE = 131;
    private LoadData listener;

    public static final int LIST_VIEW = 888;
    public static final int GRID_VIEW= 999;

    public ToDownListView(Context context) {
        super(context);
        initView();
    }

    public ToDownListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public ToDownListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    public void setTitleDown(String titleDown) {
        refreshLayout.setDownTitle(titleDown);
    }
    public void initView(){
        this.downView = UIUtils.getView(R.layout.item_to_down_list);
        refreshLayout = (PullToRefreshLayout) downView;
        refreshLayout.setOnRefreshListener(this);
        addView(downView);
    }

    public void setListHasGrid(int stat){

        switch (stat){
            case LIST_VIEW:

                break;
            case GRID_VIEW:

                break;
        }




    }

    public GridView getGridView(){

        return null;

    }

    public ListView getListView(){
        return (ListView) downView.findViewById(R.id.list);
    }

    public void setIsRefresh(int stat){
        switch (stat) {
            case ERROR:
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                //listView拉取完成
                break;
            case YES:
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                //listView拉取完成
                break;
            case CLOSE:
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                //listView拉取完成
                break;
            case OPEN:
                refreshLayout.autoLoad();

                break;
            case DEF_UP_ERROR:
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                break;

            case DEF_UP_YES:
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);//listView拉取完成

                break;
            case DEF_UP_CLOSE:
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

                break;

            case DEF_DWON_ERROR:
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);//listView拉取完成

                break;

            case DEF_DOWN_YES:
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);//listView拉取完成

                break;
            case DEF_DOWN_CLOSE:
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);//listView拉取完成

                break;

        }





    }

    /**
     * 设置刷新和加载的监听
     * @param listener
     */
    public void setOnRefreshListener(LoadData listener){

        this.listener = listener;

    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if(listener != null)
            listener.loadData(true);

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if(listener != null)
            listener.loadData(false);

    }
}
