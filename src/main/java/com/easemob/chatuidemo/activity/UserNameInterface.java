/*
 * Callback contract that hands a list of strings to the implementer in one call.
 */
package com.easemob.chatuidemo.activity;

import java.util.List;

public interface UserNameInterface {
    public void onUserNameReturned(List<String> msgList);
}
