/*
 * Feeds XuanBean items to a grid. Each row shows the bean's name, and the bean's isClicked flag
 * picks between two looks: the selected one uses xuan_shape and text #138FEE, the unselected one
 * uses wei_xuan_shape and black text. The list is kept by reference, so changes made by the caller
 * appear after notifyDataSetChanged.
 */
package cn.selrorio.xabapp.activity.newAdd.xuanadapter;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.activity.newAdd.viewHolder.XuanHolder;
import cn.selrorio.xabapp.activity.newAdd.xuanfuGroup.bean.XuanBean;
import cn.selrorio.xabapp.util.UIUtlis;

import java.util.List;

public class XuanAdapter extends BaseAdapter{
    private List<XuanBean> list;
    public XuanAdapter(List<XuanBean> list){
        this.list=list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XuanHolder xuanHolder;
        if(convertView==null){
            // The holder is stored in the view's tag so that a recycled convertView reuses the
            // same XuanHolder.
            convertView=View.inflate(UIUtlis.getContext(), R.layout.item_xuan,null);
            xuanHolder=new XuanHolder(convertView);
            convertView.setTag(xuanHolder);
        }else{
            xuanHolder= (XuanHolder) convertView.getTag();
        }
        xuanHolder.text_color.setText(list.get(position).name);
        Log.e("数据::::::", "getView: "+list.get(position).name );
        // Both branches set the background and the text color, because a recycled row may still
        // carry the other state's styling.
        if(list.get(position).isClicked){
            xuanHolder.rl_back.setBackgroundResource(R.drawable.xuan_shape);
            xuanHolder.text_color.setTextColor(Color.parseColor("#138FEE"));
        }else{
            xuanHolder.rl_back.setBackgroundResource(R.drawable.wei_xuan_shape);
            xuanHolder.text_color.setTextColor(Color.parseColor("#000000"));
        }
        return convertView;
    }
}
