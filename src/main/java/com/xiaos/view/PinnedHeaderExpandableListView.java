/*
 * Expands every group when an adapter is set. After drawing its rows, it draws the setHeaderView
 * layout, filled by the adapter's getGroupView, as a pinned header for the first visible row's
 * group, and pushes it up as the next group row arrives.
 */
package com.xiaos.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组列表：所有分组默认展开，列表顶部固定显示当前分组的组头（setHeaderView给出组头布局，
 * 内容由适配器的getGroupView填写），下一个组头到达时把它推上去。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	private View header;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderView(int layoutId) {
		header = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		invalidate();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// This runs only inside setAdapter, so groups the adapter gains later are not expanded
		// here.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			expandGroup(i);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition();
		int group = getPackedPositionGroup(getExpandableListPosition(first));
		if (header == null || getExpandableListAdapter() == null || group < 0 || !isGroupExpanded(group)) {
			return;
		}
		// Passing header as convertView lets an adapter that reuses convertView fill this view
		// instead of inflating a new one.
		getExpandableListAdapter().getGroupView(group, true, header, this);
		header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		header.layout(0, 0, getWidth(), header.getMeasuredHeight());
		int y = 0;
		View next = getChildAt(1);
		// Example: a 40 px header with the next group row's top at 25 gives y = -15, so the pinned
		// header slides up by 15.
		if (next != null && getPackedPositionType(getExpandableListPosition(first + 1)) == PACKED_POSITION_TYPE_GROUP
				&& next.getTop() < header.getMeasuredHeight()) {
			y = next.getTop() - header.getMeasuredHeight();
		}
		canvas.save();
		canvas.translate(0, y);
		header.draw(canvas);
		canvas.restore();
	}
}
