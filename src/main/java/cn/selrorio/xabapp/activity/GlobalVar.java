/*
 * Tracks which homework items have been read and how many are unread, all in the "homeworkjson"
 * preferences file. A read item is stored under "homework" plus its sid. recalcUnreadCount walks a
 * loaded list, counts items without such a key, and saves that count under "homeworkunreadcount"
 * plus a tag, which getUnreadCount reads back. On the first call for a tag, or when asked, every
 * listed item is marked read and the count becomes zero.
 */
package cn.selrorio.xabapp.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import antelope.app.BaseApplicationImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalVar {

	//阅读后状态保持
	public static HashMap<String,String> IS_HOMEWORK_READ = new HashMap<String,String>();
	/**
	 * 设置已读
	 * @param context
	 * @param sid
	 */
	public static void putReadedHomework(Context context,String sid ) {
		SharedPreferences sp = context.getSharedPreferences("homeworkjson", Context.MODE_PRIVATE);
		sp.edit().putString("homework"+sid, sid).commit();
	}
	/**
	 * 查询是否已读
	 * @param context
	 * @param sid
	 */
	public static boolean isReadedHomework(Context context,String sid ) {
		SharedPreferences sp = context.getSharedPreferences("homeworkjson", Context.MODE_PRIVATE);
		// An item counts as read when its key holds any non-empty value; a missing key reads as
		// empty.
		return sp.getString("homework"+sid, "")!= null && !sp.getString("homework"+sid, "").equals("");
	}
	/**
	 * 重新计算未读作业数量，默认为”isfirst“
	 * @param loadeddata 读取到的当前完整数据
	 * @return 未读数量
	 */
	public static int recalcUnreadCount(List<Map<String, Object>> loadeddata) {
		return recalcUnreadCount(loadeddata,"isfirst");
	}
	/**
	 * 重新计算未读作业数量
	 * @param loadeddata 读取到的当前完整数据
	 * @param isfirsttagstr 用于区分第一次查看，这时所有作业都默认为阅读状态，未读为0
	 * @param toSetAllReaded 是否设置所有作业为已读
	 * @return 未读数量
	 */
	public static int recalcUnreadCount(List<Map<String, Object>> loadeddata,String isfirsttagstr,boolean toSetAllReaded) {
		int unreadCount= 0;
		SharedPreferences sp = BaseApplicationImpl.applicationContext.getSharedPreferences("homeworkjson", Context.MODE_PRIVATE);
		// The per-tag flag defaults to true, so the first call for each tag takes this branch and
		// then stores false.
		if (sp.getBoolean(isfirsttagstr, true) || toSetAllReaded ) {//第一次使用则默认全部已读，或要求时设置全部已读
			Editor editor = sp.edit();
			editor.putBoolean(isfirsttagstr, false);
			//全部设置为已读
			for (Map<String, Object> homework:loadeddata) {
				// The sid is turned into a string by concatenation, so a map with no sid is stored
				// under "homeworknull".
				editor.putString("homework"+homework.get("sid"), homework.get("sid")+"");
			}	
			editor.commit();
			sp.edit().putInt("homeworkunreadcount"+isfirsttagstr, 0).commit();
		}else {
			//重新计算未读
			for (Map<String, Object> homework:loadeddata) {
				// For items with sids 1, 2 and 3 where only 2 is stored as read, this loop counts
				// 2 and saves that value.
				if (!GlobalVar.isReadedHomework(BaseApplicationImpl.applicationContext, homework.get("sid")+""))
					unreadCount++;
			}
			// 保存未读数量
			sp.edit().putInt("homeworkunreadcount"+isfirsttagstr, unreadCount).commit();
		}
		// The mark-all branch never changes unreadCount, so it returns 0, matching the zero it
		// saved.
		return unreadCount;
	}
	/**
	 * 重新计算未读作业数量
	 * @param loadeddata 读取到的当前完整数据
	 * @param isfirsttagstr 用于区分第一次查看，这时所有作业都默认为阅读状态，未读为0
	 * @return 未读数量
	 */
	public static int recalcUnreadCount(List<Map<String, Object>> loadeddata,String isfirsttagstr) {
		return recalcUnreadCount(loadeddata, isfirsttagstr,false);
	}
	public static int getUnreadCount() {
		return getUnreadCount("isfirst");
	}
	public static int getUnreadCount(String isfirsttagstr) {
		SharedPreferences sp = BaseApplicationImpl.applicationContext.getSharedPreferences("homeworkjson", Context.MODE_PRIVATE);
		// Returns 0 when recalcUnreadCount has never run for this tag.
		return sp.getInt("homeworkunreadcount"+isfirsttagstr, 0);
	}
}
