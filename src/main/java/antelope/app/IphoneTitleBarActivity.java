/*
 * Activity base that places every content layout beneath a shared title bar with a back label, a
 * centered title and an animated busy indicator. setContentView inflates the bar, puts the
 * caller's layout below it, then runs init once to bind the left and center views and to label the
 * left one from the intent. showBusyState and hideBusyState toggle the indicator on the UI thread.
 */
package antelope.app;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selrorio.xabapp.R;

public class IphoneTitleBarActivity extends BaseActivity {

    public TextView leftView;

    public TextView centerView;
    protected ViewGroup vg;

    public RelativeLayout titleRoot;
    private ImageView freshimage;

    /**
     * If the given layout fails to inflate, it is set directly with no title bar, and init is
     * skipped.
     */
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflate = LayoutInflater.from(this);
        RelativeLayout titleBar = (RelativeLayout) inflate.inflate(R.layout.activity_iphonetitlebar, null);
        View realContentView = null;
        try {
            // Inflating against titleBar without attaching lets the layout's root params resolve,
            // while the view is added later under new params.
            realContentView = inflate.inflate(layoutResID, titleBar,false);
        } catch (InflateException e) {
            e.printStackTrace();
            super.setContentView(layoutResID);
            return;
        }

        /**
         * 把真正的View添加在iphonetitlebar 下面
         */
        titleRoot = (RelativeLayout) titleBar.findViewById(R.id.iphonetitleroot);
        RelativeLayout.LayoutParams realpara = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT in both directions but anchored below the bar, so the content takes the
        // remaining area.
        realpara.addRule(RelativeLayout.BELOW, R.id.iphonetitlebar);
        titleRoot.addView(realContentView, realpara);

        super.setContentView(titleRoot);

        // Runs after the content is set so that findViewById in the view callbacks can reach the
        // bar.
        init(getIntent());

        freshimage = (ImageView) findViewById(R.id.iphonetitlerefreshimage);
        Drawable background = freshimage.getBackground();
        // The indicator's background must be an AnimationDrawable; it loops from here on and is
        // only hidden, not stopped.
        AnimationDrawable ad = (AnimationDrawable) background;
        ad.setOneShot(false);
        ad.start();
        freshimage.setVisibility(View.GONE);
    }

    public void showBusyState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                freshimage.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideBusyState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                freshimage.setVisibility(View.GONE);
            }
        });
    }

    public void init(Intent intent) {
        // leftView doubles as the done-once marker, so repeated calls do nothing.
        if (this.leftView == null) {
            vg = (ViewGroup) this.findViewById(R.id.iphonetitlebar);

            onCreateLeftView();
            onCreateCenterView();
            onCreateRightView();

            setLeftViewName(intent);
        }
        ;
    }

    public void onCreateRightView() {
    }


    /**
     * The activity title changes only when the center view exists.
     */
    public void setTitle(CharSequence s) {
        if (centerView != null && centerView instanceof TextView) {
            centerView.setText(s);
            super.setTitle(s);
        }
        ;
    }

    public boolean onBackEvent() {
        finish();
        return false;
    }

    public View onCreateCenterView() {
        centerView = (TextView) this.findViewById(R.id.iphonetitlecenterview);
        return centerView;
    }

    protected View onCreateLeftView() {
        leftView = (TextView) this.findViewById(R.id.iphonetitleleftview);
        leftView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The back arrow and the left label both finish the activity.
        findViewById(R.id.backarrow).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return leftView;
    }

    public void setLeftViewName(Intent intent) {
        // Uses the "leftViewText" extra when present, else a fixed default label; the label is
        // shown either way.
        if (intent != null && intent.getExtras() != null && intent.getExtras().getString("leftViewText") != null) {
            leftView.setText(intent.getExtras().getString("leftViewText"));
            leftView.setVisibility(View.VISIBLE);
        } else {
            leftView.setText("返回");
            leftView.setVisibility(View.VISIBLE);
        }
    }


}
