/*
 * Caches the background layout and label of an item_xuan row so that XuanAdapter can restyle
 * recycled rows without looking the views up again.
 */
package cn.selrorio.xabapp.activity.newAdd.viewHolder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selrorio.xabapp.R;

public class XuanHolder {
    public RelativeLayout rl_back;
    public TextView text_color;

    public XuanHolder(View view) {
        rl_back = (RelativeLayout) view.findViewById(R.id.rl_back);
        text_color = (TextView) view.findViewById(R.id.text_color);
    }
}
