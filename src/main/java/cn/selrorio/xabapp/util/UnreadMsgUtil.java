package cn.selrorio.xabapp.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import antelope.app.BaseApplicationImpl;

import com.xiaomi.mipush.sdk.MiPushMessage;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UnreadMsgUtil {

	private static Map<String, Integer> unreadCounttotal = new HashMap<String, Integer>();

	public static void setNewUnreadCounts(String merchantId, int unreadcount){
		Integer value = unreadCounttotal.get(merchantId);
		if(value == null)
			value = 0;
		value = unreadcount;
		unreadCounttotal.put(merchantId, value);
	}

	public static void changeBadge(){
		changeBadge(null);
	};


	public static void changeBadge(MiPushMessage message){
		int totalvalue = 0;
		Set<Map.Entry<String, Integer>> unreadSet = unreadCounttotal.entrySet();
		for(Map.Entry<String, Integer> onentry : unreadSet){
			totalvalue += onentry.getValue();
		}
		BadgeUtilImpl.setBadge(BaseApplicationImpl.applicationContext, totalvalue, true);		// 支持小米
		if(BadgeUtilImpl.isMIUI6() && message != null){
			BaseApplicationImpl.applicationContext.getPackageManager();
			Notification	mNotification;
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(BaseApplicationImpl.applicationContext)
			.setSmallIcon(BaseApplicationImpl.applicationContext.getApplicationInfo().icon)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true);

			String packageName = BaseApplicationImpl.applicationContext.getApplicationInfo().packageName;
			Intent msgIntent = BaseApplicationImpl.applicationContext.getPackageManager().getLaunchIntentForPackage(packageName);
			mBuilder.setContentTitle(message.getTitle());
			mBuilder.setContentText(message.getDescription());
			Message.obtain();
			PendingIntent	pendingIntent = PendingIntent.getActivity(BaseApplicationImpl.applicationContext, message.getNotifyId(), msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
			mNotification = mBuilder.build( );
			Field field;
			Object miuiNotification;
			try {
				miuiNotification = Class.forName("android.app.MiuiNotification").newInstance();
				field = miuiNotification.getClass().getDeclaredField("messageCount");
				field.setAccessible(true);
				field.set(miuiNotification, totalvalue);
				mNotification.getClass().getField("extraNotification").set(mNotification, miuiNotification);
			} catch (IllegalArgumentException | InstantiationException | IllegalAccessException
					| ClassNotFoundException | NoSuchFieldException e) {
				e.printStackTrace();
			}
			NotificationManager notificationManager = (NotificationManager) BaseApplicationImpl.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			notificationManager.notify(message.getNotifyId(), mNotification);
		}
	}
}
