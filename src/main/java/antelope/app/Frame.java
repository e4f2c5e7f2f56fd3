/*
 * Base class for one tab page hosted by FrameHelperActivity, which builds it by reflection from
 * its class name, so subclasses need a public no-argument constructor. The helper links the owning
 * activity, builds the view, stores it, calls initFrame and then sets mainFragment, in that order.
 */
package antelope.app;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 主界面Frame init的时候要重新初始化一下
 */
public abstract class Frame {
    private View frameView;//一个frame一定对应了一个main中的view

    public FrameHelperActivity mainFragment;
    private BaseActivity viewBelongToActivity;//这个view所属的activity

    public Frame(){
    }

    void setActivityBelongTo(BaseActivity mainframe){
        viewBelongToActivity = mainframe;
    }
    void setFrameView(View frameView) {
        this.frameView = frameView;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 子类并且重载这个函数，用来创建真正的Content
     * @param inflater
     * @return
     */
    public View createTabContentView(LayoutInflater inflater){
        return null;
    }

    //在onCreate的时候，一定要调用这个函数，不能在new的时候就做View的初始化，必须得在onCreate以后
    public void initFrame(){};

    public final BaseActivity getViewBelongToActivity(){
        return this.viewBelongToActivity;
    }

    /**
     * Searches only inside this frame's view, which is null until setFrameView runs, or if
     * createTabContentView returned null.
     */
    public View findViewById(int viewid){
        return this.frameView.findViewById(viewid);
    }

    public FragmentManager getSupportFragmentManager(){
        return this.viewBelongToActivity.getSupportFragmentManager();
    }

    public void onTabFrameShow(){};

}
