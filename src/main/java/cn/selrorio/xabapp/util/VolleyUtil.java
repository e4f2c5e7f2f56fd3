package cn.selrorio.xabapp.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 请求网络的帮助类
 */
public class VolleyUtil {
	/**
	 * 请求队列
	 */

	private static RequestQueue mInstance = null;

	/**
	 * 获取消息队列
	 * 
	 * @param mContext
	 * @return RequestQueue 请求队列
	 */
	public static RequestQueue doGetInstance(Context mContext) {
		if (mInstance == null) {
			mInstance = Volley.newRequestQueue(mContext);
		}
		return mInstance;
	}

}
