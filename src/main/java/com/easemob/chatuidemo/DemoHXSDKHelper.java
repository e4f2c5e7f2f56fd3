/*
 * One shared helper over the Easemob chat manager: logged in means the manager reports a current
 * user, and logout passes the callback on to the manager.
 */
package com.easemob.chatuidemo;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 环信聊天的帮助类：登录状态与退出登录。
 */
public class DemoHXSDKHelper {

    private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();

    public static DemoHXSDKHelper getInstance() {
        return instance;
    }

    public boolean isLogined() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMChatManager.getInstance().logout(callback);
    }
}
