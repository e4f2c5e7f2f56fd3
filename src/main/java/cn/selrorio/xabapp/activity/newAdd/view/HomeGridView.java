/*
 * Wraps a MyGridView, inflated from my_layout_gridview, as a grid where only one item is selected
 * at a time. setXuanBean binds a XuanAdapter to the caller's list, and the click handler edits
 * that same list. A tap clears isClicked on every item, sets it on the tapped one and calls
 * notifyDataSetChanged so the adapter redraws the highlight. After that, the optional listener
 * receives the position and the bean.
 */
package cn.selrorio.xabapp.activity.newAdd.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.activity.newAdd.xuanadapter.XuanAdapter;
import cn.selrorio.xabapp.activity.newAdd.xuanfuGroup.bean.XuanBean;
import cn.selrorio.xabapp.util.UIUtlis;

import java.util.List;

public class HomeGridView extends LinearLayout {

    private MyGridView myGridView;


    public HomeGridView(Context context) {
        super(context);
        initView();
    }

    public HomeGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from every constructor, so myGridView is set before setXuanBean can be called.
     */
    public void initView(){
        View view=View.inflate(UIUtlis.getContext(), R.layout.my_layout_gridview,null);
        addView(view);
        myGridView = (MyGridView) view.findViewById(R.id.xuanfuGridView);

    }

    public void setXuanBean(final List<XuanBean> list){
        // The adapter and the click handler share the same list object, so the flags changed in
        // onItemClick are what getView reads on redraw.
        final XuanAdapter xuanAdapter=new XuanAdapter(list);
        myGridView.setAdapter(xuanAdapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag first keeps at most one item marked. For example, tapping
                // position 2 after position 0 leaves only item 2 set.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).isClicked=false;
                }
                list.get(position).isClicked=true;
                xuanAdapter.notifyDataSetChanged();
                // The listener is optional; with none set, the tap still updates the highlight.
                if(onListClickener!=null){
                    onListClickener.click(position,list.get(position));
                }
            }
        });

    }



    private onListClickener onListClickener;
    public interface onListClickener{
        void click(int index,XuanBean xuanbean);
    }

    public void setOnListClickener(onListClickener onListClickener){
        this.onListClickener=onListClickener;
    }
}
