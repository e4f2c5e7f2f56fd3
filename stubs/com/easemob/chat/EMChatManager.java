package com.easemob.chat;

import com.easemob.EMCallBack;

/**
 * Stand-in for the Easemob chat SDK's manager (a chat service that cannot be had here): it only keeps
 * which user is signed in, so that the app's code runs.
 */
public class EMChatManager {

    private static final EMChatManager instance = new EMChatManager();

    private String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(String user, String password, EMCallBack callback) {
        currentUser = user;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logout(EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }
}
