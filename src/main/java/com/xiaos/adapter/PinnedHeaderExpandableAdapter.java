/*
 * Expandable-list adapter over a list of group maps and a parallel list of child-map lists, where
 * group i's children are childrenData.get(i). Group rows show name and onlineoffline; child rows
 * show name, name2 and the monitoricon drawable. Rows are inflated once and then reused through
 * convertView.
 */
package com.xiaos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selrorio.xabapp.R;

import com.xiaos.view.PinnedHeaderExpandableListView;

import java.util.List;
import java.util.Map;

/**
 * 摄像头分组列表的适配器：分组是学校（name、在线数onlineoffline），子项是摄像头
 * （name、监控状态name2、状态图标monitoricon）。
 */
public class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * This is public, so callers can replace it. It must have at least as many lists as groupData,
	 * or getChildrenCount throws for the extra groups.
	 */
	public List<List<Map<String, Object>>> childrenData;
	private List<Map<String, Object>> groupData;
	private Context context;

	public PinnedHeaderExpandableAdapter(List<List<Map<String, Object>>> childrenData,
			List<Map<String, Object>> groupData, Context context, PinnedHeaderExpandableListView listView) {
		this.childrenData = childrenData;
		this.groupData = groupData;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childrenData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrenData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, so they shift when data moves, which is why hasStableIds
		// returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.group_head, parent, false);
		// Prefixing "" turns any value into text, so a missing key shows "null" rather than
		// throwing.
		Map<String, Object> group = groupData.get(groupPosition);
		((TextView) view.findViewById(R.id.groupname)).setText("" + group.get("name"));
		((TextView) view.findViewById(R.id.onlineoffline)).setText("" + group.get("onlineoffline"));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
		Map<String, Object> camera = childrenData.get(groupPosition).get(childPosition);
		((TextView) view.findViewById(R.id.id_device_name)).setText("" + camera.get("name"));
		// A missing name2 shows empty text instead, unlike name, which would show "null".
		Object state = camera.get("name2");
		((TextView) view.findViewById(R.id.jiankonging)).setText(state == null ? "" : state.toString());
		// monitoricon must hold an Integer drawable id. When it is absent, resource 0 clears the
		// image, so a reused row does not keep its old icon.
		Object icon = camera.get("monitoricon");
		((ImageView) view.findViewById(R.id.monitorin)).setImageResource(icon == null ? 0 : (Integer) icon);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
