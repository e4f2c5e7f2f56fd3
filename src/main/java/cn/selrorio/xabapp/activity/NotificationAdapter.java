/*
 * Notification list adapter: rows are bound by MyAdapter, then getView sets each row's red dot
 * from a read flag keyed by the row's sid. Icons come from the bitmaps held by
 * NotificationActivity, looked up by the trailing digits of the image value.
 */
package cn.selrorio.xabapp.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import antelope.app.BaseApplicationImpl;
import antelope.app.util.RegExpUtil;

import cn.selrorio.xabapp.R;

import java.util.List;
import java.util.Map;

/**
 * 通知列表适配器：图标取自NotificationActivity已下载的bitmaps，未读的通知显示红点（GlobalVar的已读标记）。
 */
public class NotificationAdapter extends MyAdapter {

	/** 通知类型入口的id（R.id.noticeItem等） */
	int nnoticeitemid;
	/**
	 * Kept because SimpleAdapter does not expose its data list, and getView needs each row's sid.
	 */
	private final List<? extends Map<String, ?>> data;

	public NotificationAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// + "" turns a missing sid into the text "null" instead of throwing.
		boolean readed = GlobalVar.isReadedHomework(BaseApplicationImpl.applicationContext, data.get(position).get("sid") + "");
		// Set both ways on every call, because recycled rows keep the previous row's visibility.
		row.findViewById(R.id.noticeRedPoint).setVisibility(readed ? View.GONE : View.VISIBLE);
		return row;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// The pattern matches the digits at the end of value, e.g. "icon/27" gives "27" and "icon"
		// gives an empty match.
		v.setImageBitmap(NotificationActivity.bitmaps.get(RegExpUtil.getFirstMatched("\\d*$", value)));
	}
}
