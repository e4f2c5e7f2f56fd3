package cn.selrorio.xabapp.activity.main;

import android.content.Intent;

import antelope.app.ANAppInterface;
import antelope.app.BaseActivity;

import cn.selrorio.xabapp.activity.LoginActivity;

/**
 * main的工具类。
 *
 */
public class MainUtils {

    /**
     * 当前没有登录时，跳转到登录页面。
     *
     * @param app 当前的{@link ANAppInterface}实例。
     * @return {@code true}：未登录，已跳转到登录页面；{@code false}：已经登录。
     * @param activity 调用者的实例。
     */
    public static boolean gotoLoginActivityIfNotLogin(ANAppInterface app, BaseActivity activity){
        boolean isLogin = app.isLogin();
        if(!isLogin){
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
        // Returns true exactly when the login screen was started, so callers can stop their own
        // work on true.
        return !isLogin;
    }

}
