/*
 * SimpleAdapter that registers itself as its own ViewBinder, taking over two cases and leaving
 * every other value to SimpleAdapter's default binding.
 */
package cn.selrorio.xabapp.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 列表适配器：按from/to绑定每行的值。文字可以是Spanned（保留其格式）；图片为网址时由布局中的图片控件加载，
 * 没有图片时保留布局中的默认图片。
 */
public class MyAdapter extends SimpleAdapter implements SimpleAdapter.ViewBinder {

	public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		setViewBinder(this);
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		// CharSequence values are set directly, so a Spanned keeps its styling; the default path
		// would use the plain textRepresentation instead.
		if (view instanceof TextView && data instanceof CharSequence) {
			((TextView) view).setText((CharSequence) data);
			return true;
		}
		// Returning true for a null image value leaves the layout's image untouched. Any other
		// image value returns false and goes through setViewImage, which subclasses such as
		// NotificationAdapter override.
		return view instanceof ImageView && data == null;
	}
}
