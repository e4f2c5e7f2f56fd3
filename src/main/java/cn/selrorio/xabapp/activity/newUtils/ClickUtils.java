/*
 * Reports true for calls within 3000 ms of the last accepted call. Only accepted calls reset the
 * timer, so repeated rejected calls do not extend the wait.
 */
package cn.selrorio.xabapp.activity.newUtils;

public class ClickUtils {
    private static  long lastClickTime;

    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 3000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
