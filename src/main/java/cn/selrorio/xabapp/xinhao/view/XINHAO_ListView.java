/*
 * ListView measured as tall as all its rows, so an enclosing scroll view scrolls it as one block.
 */
package cn.selrorio.xabapp.xinhao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在滚动布局里的列表：按全部行的高度测量，不自己滚动。
 */
public class XINHAO_ListView extends ListView {

    public XINHAO_ListView(Context context) {
        super(context);
    }

    public XINHAO_ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift keeps the size within the bits MeasureSpec leaves free, since the top two bits
        // hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
