/*
 * Template base for the app's screens: each overridden lifecycle callback forwards to a protected
 * do* hook, and subclasses override the hook instead of the callback. onCreate, onActivityResult
 * and onNewIntent run the framework's work before their hook. onDestroy runs its hook first, while
 * the activity is still alive. Back-press handling is left wholly to the hook.
 */
package antelope.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类：子类在doOnCreate等函数中完成各自的工作。
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Filled from ANAppInterface.getInstance() before doOnCreate runs, so subclass hooks such as
     * LoginActivity's login code can use it.
     */
    public ANAppInterface app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = ANAppInterface.getInstance();
        // The boolean returned by the hook is not read here.
        doOnCreate(savedInstanceState);
    }

    protected boolean doOnCreate(Bundle savedInstanceState) {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        doOnActivityResult(requestCode, resultCode, data);
    }

    protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        doOnDestroy();
        super.onDestroy();
    }

    protected void doOnDestroy() {
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called here; only doOnBackPressed's default calls it, so an
        // override that skips super keeps the screen open.
        doOnBackPressed();
    }

    protected void doOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        doOnNewIntent(intent);
    }

    protected void doOnNewIntent(Intent intent) {
    }
}
