/*
 * Shows a toast from any thread by posting to a Handler bound to the main looper, then schedules
 * its cancellation duration milliseconds later on that same handler.
 */
package antelope.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** 显示一个提示，duration毫秒后消失；可以在任何线程中调用。 */
    public static void showToast(final Context context, final String text, final long duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // LENGTH_LONG sets the longest display; the later cancel can only cut it short, so
                // a duration beyond that length changes nothing.
                final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                toast.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, duration);
            }
        });
    }
}
