/*
 * Holds app-wide data on an Application subclass. A static map is reachable from any code without
 * an instance, while the notice and notification counters are plain per-instance fields with
 * getters and setters.
 */
package cn.selrorio.xabapp.activity;

import android.app.Application;

import java.util.Map;

/**
 * 常用数据
 */
public class Declare extends Application {
    public static Map<String,Long> map = null;
    private int localNoticeCount;
    private int localNotificationCount;

    public int getLocalNoticeCount() {
        return localNoticeCount;
    }

    public void setLocalNoticeCount(int localNoticeCount) {
        this.localNoticeCount = localNoticeCount;
    }

    public int getLocalNotificationCount() {
        return localNotificationCount;
    }

    public void setLocalNotificationCount(int localNotificationCount) {
        this.localNotificationCount = localNotificationCount;
    }
}
