/*
 * Host activity for MainFragment: doOnCreate puts the tab fragment in the content area, and
 * results from launched screens are forwarded to whichever tab's Frame is current.
 */
package cn.selrorio.xabapp.activity;

import android.content.Intent;
import android.os.Bundle;

import antelope.app.BaseActivity;
import antelope.app.Frame;

/**
 * 启动界面：显示主界面的各个Tab，并把界面返回的结果交给当前的Tab。
 */
public class SplashActivity extends BaseActivity {

    public static String fastIP;

    private MainFragment mainFragment;

    @Override
    protected boolean doOnCreate(Bundle savedInstanceState) {
        mainFragment = new MainFragment();
        // commitNow attaches the fragment synchronously, so mainFragment is in place before any
        // result arrives; this also runs on recreation, replacing a restored fragment with a fresh
        // one.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mainFragment).commitNow();
        return true;
    }

    @Override
    protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
        Frame frame = mainFragment.getCurrentTabFrame();
        // When there is no current frame, the result is dropped.
        if (frame != null) {
            frame.onActivityResult(requestCode, resultCode, data);
        }
    }
}
