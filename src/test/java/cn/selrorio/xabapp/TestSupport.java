package cn.selrorio.xabapp;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.selrorio.xabapp.activity.LoginActivity;
import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the tests: the stand-in server in-process, logging in, and waiting for the app's background work. */
public final class TestSupport {

    private static StubServer server;
    private static int port;
    private static boolean down;

    /** The stand-in server on a free port of 127.0.0.1, back at its seed data and up; the app is pointed at it. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            System.setProperty("xab.server", "http://127.0.0.1:" + port);
            server = new StubServer().start(port);
        } else if (down) {
            server.start(port);
        }
        down = false;
        server.reset();
        return server;
    }

    /** Takes the stand-in server off the network until the next server(): the app's requests fail as with no network. */
    public static synchronized void serverDown() {
        server.stop();
        down = true;
    }

    /** The stand-in server's own endpoint for a URLConsts address, for a test to wrap with server.on and put back. */
    @SuppressWarnings("unchecked")
    public static StubServer.Route route(String url) throws Exception {
        java.lang.reflect.Field routes = StubServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        return ((java.util.Map<String, StubServer.Route>) routes.get(server)).get(java.net.URI.create(url).getPath());
    }

    /** Runs the main looper until the condition holds (background threads go on meanwhile). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Logs in through the login screen as a seed account (password 123456). */
    public static void login(String account) throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity a = c.get();
        ((EditText) a.findViewById(R.id.et_account)).setText(account);
        ((EditText) a.findViewById(R.id.et_password)).setText("123456");
        a.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
        c.pause().stop().destroy();
    }

    /** Waits until a toast with this text is shown. */
    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** The texts of the visible TextViews under a view, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** What the screen of an activity shows, as text. */
    public static List<String> screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private TestSupport() {
    }
}
