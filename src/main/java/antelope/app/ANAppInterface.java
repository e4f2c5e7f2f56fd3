/*
 * Tracks a simulated login state in a lazily created singleton, backed by the "currentAccount"
 * entry of the "share" preferences. login stores the account and sets the flag, logout clears both
 * and signs out of the chat SDK, and getInstance re-reads the stored account on every call.
 */
package antelope.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;

public class ANAppInterface {

    private static ANAppInterface mRuntime = null;

    private boolean isLogin = false;

    public static ANAppInterface getInstance() {

        if (mRuntime == null) {
            mRuntime = new ANAppInterface();
        }

        SharedPreferences sp = BaseApplicationImpl.getContext().getSharedPreferences("share", Context.MODE_PRIVATE);
        String currentAccount = sp.getString("currentAccount", null);

        // This only sets the flag; a missing account never clears it, so only logout resets it.
        if (currentAccount != null) {
            //模拟登录成功
            mRuntime.isLogin =  true;
        }
        return mRuntime;
    }

    public boolean isLogin() {
        return isLogin;
    }

     void setLogined() {
        this.isLogin = true;
    }

     public void logout() {
        isLogin = false;

        SharedPreferences sp = BaseApplicationImpl.getContext().getSharedPreferences("share", Context.MODE_PRIVATE);
        // Writing null makes later getString calls return the null default, so getInstance stops
        // marking the user as logged in.
        sp.edit().putString("currentAccount", null).commit();

        // The sign-out result is ignored; the local state is already cleared before this call.
        DemoHXSDKHelper.getInstance().logout(true, new EMCallBack() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    public boolean login(String account, String pwd) {
        // 模拟登录
        SharedPreferences sp = BaseApplicationImpl.getContext().getSharedPreferences("share", Context.MODE_PRIVATE);
        sp.edit().putString("currentAccount",account).commit();

        setLogined();

        return true;
    }
}
