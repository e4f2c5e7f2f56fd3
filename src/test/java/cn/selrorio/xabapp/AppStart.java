package cn.selrorio.xabapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

import antelope.app.FrameHelperActivity;
import cn.selrorio.xabapp.activity.LoginActivity;
import cn.selrorio.xabapp.activity.SplashActivity;

/**
 * The host's part of the README's start command (not a test): launches the launcher activity in Robolectric
 * against the stand-in server named by -Dxab.server (optionally after logging in by typing into the login
 * screen: -Dxab.login=account, -Dxab.password=...), shows tab -Dxab.tab=N, clicks the visible views whose texts
 * -Dxab.click lists (comma separated, in the dialog on top if one shows, following each screen that a click opens),
 * then prints what the screen shows
 * and writes a picture of it to -Dxab.png (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
public class AppStart {

    private Activity current;

    @Test
    public void start() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage, as the app finds it
        String login = System.getProperty("xab.login", "");
        if (login.isEmpty()) {
            current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        } else {
            // as a user who logged in before: the login screen first, which then opens the tabs
            current = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(R.id.et_account, login);
            type(R.id.et_password, System.getProperty("xab.password", "123456"));
            click("登录");
        }
        if (current instanceof SplashActivity) {
            FrameHelperActivity.tabhost.setCurrentTab(Integer.getInteger("xab.tab", 0));
            settle();
        }
        for (String text : System.getProperty("xab.click", "").split(",")) {
            if (!text.isEmpty()) {
                click(text);
            }
        }
        follow();
        System.out.println("SCREEN " + current.getClass().getName() + " \"" + current.getTitle() + "\"");
        for (String t : TestSupport.screen(current)) {
            System.out.println("  " + t);
        }
        if (dialog() != null) {
            System.out.println("  dialog: " + TestSupport.texts(dialog().getWindow().getDecorView()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = current.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("xab.png", "target/screen.png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void type(int id, String text) {
        ((TextView) current.findViewById(id)).setText(text);
    }

    private void click(String text) throws Exception {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : current.getWindow().getDecorView();
        View v = find(root, text, true);
        if (v == null) {
            v = find(root, text, false);
        }
        if (v == null) {
            throw new IllegalStateException("no visible view shows \"" + text + "\" on " + current.getClass().getName());
        }
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        settle();
        follow();
    }

    /** The dialog on top of the screen, if one is showing. */
    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Moves to the screen that the last action started last, if any. */
    private void follow() throws Exception {
        Intent next = Shadows.shadowOf(current).getNextStartedActivity();
        while (Shadows.shadowOf(current).getNextStartedActivity() != null) {
            // older ones are left behind
        }
        if (next != null && next.getComponent() != null) {
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            settle();
        }
    }

    /** Lets the app's background work and the main looper run for a while, the app's clock moving with it. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("xab.wait", 3000);
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The first visible view showing the text (clickable itself, if asked). */
    private static View find(View v, String text, boolean clickable) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && (v.isClickable() || !clickable)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
