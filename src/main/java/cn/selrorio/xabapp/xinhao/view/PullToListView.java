package cn.selrorio.xabapp.xinhao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.xinhao.listener.Listener;
import cn.selrorio.xabapp.xinhao.listener.LoadData;
import cn.selrorio.xabapp.xinhao.utlis.UIUtils;

public class PullToListView extends RelativeLayout {

    private ToDownListView toDownListView;
    private View list_pullto_view;

    private RelativeLayout empty_layout;

    private RelativeLayout no_http_layout;

    private RelativeLayout order_empty;

    public static  final int EMPTY_LAYOUT = 222;
    public static final int HTTP_ERROR_LAYOUT = 223;
    public static final int SAFE_LAYOUT = 224;
    public static final int ORDER_EMPTY = 225;

    public PullToListView(Context context) {
        super(context);
        initView();
    }

    public PullToListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PullToListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }




    public void initView(){
        list_pullto_view = UIUtils.getView(R.layout.list_pullto_view);
        toDownListView  = (ToDownListView) list_pullto_view.findViewById(R.id.toDownListView);
        empty_layout = (RelativeLayout) list_pullto_view.findViewById(R.id.empty_layout);
        no_http_layout = (RelativeLayout) list_pullto_view.findViewById(R.id.no_http_layout);
        order_empty = (RelativeLayout) list_pullto_view.findViewById(R.id.order_empty);
        addView(list_pullto_view);
    }

    public void setActivityToHome(final Listener listener){

        order_empty.findViewById(R.id.order_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnClick(v);
            }
        });


    }

    public void setOnRefreshListener(LoadData listener){
        toDownListView.setOnRefreshListener(listener);
    }

    public ListView getListView(){
        return toDownListView.getListView();
    }

    public void setTitleDown(String Title){
        toDownListView.setTitleDown(Title);
    }



    public void setIsRefresh(int hasdata){
        toDownListView.setIsRefresh(hasdata);
    }


    public void setListHasGrid(int hasgridview){

        toDownListView.setListHasGrid(hasgridview);

    }



    public GridView getGridView(){
        return toDownListView.getGridView();

    }

    public void setEmptyLayout(int resultCode){

        switch (resultCode){
            case EMPTY_LAYOUT:
                toDownListView.setVisibility(GONE);
                empty_layout.setVisibility(VISIBLE);
                no_http_layout.setVisibility(GONE);
                order_empty.setVisibility(GONE);
                break;
            case HTTP_ERROR_LAYOUT:
                toDownListView.setVisibility(GONE);
                empty_layout.setVisibility(GONE);
                no_http_layout.setVisibility(VISIBLE);
                order_empty.setVisibility(GONE);

                break;
            case SAFE_LAYOUT:
                toDownListView.setVisibility(VISIBLE);
                empty_layout.setVisibility(GONE);
                no_http_layout.setVisibility(GONE);
                order_empty.setVisibility(GONE);

                break;
            case ORDER_EMPTY:
                toDownListView.setVisibility(GONE);
                empty_layout.setVisibility(GONE);
                no_http_layout.setVisibility(GONE);
                order_empty.setVisibility(VISIBLE);
                order_empty.layout(0,0, UIUtils.getWeiSize(), UIUtils.getHeiSize());
                break;
            default:

                break;
        }

    }




}
