/*
 * Fragment that fills a TabHost with Frame pages. Each tab's tag is a Frame class name; when the
 * TabHost asks for content, that class is instantiated, wired to the activity and cached by tag.
 * Tab changes look the frame up in that cache and call its onTabFrameShow.
 */
package antelope.app;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;

import cn.selrorio.xabapp.R;

import java.util.HashMap;
import java.util.Map;

public class FrameHelperActivity extends Fragment implements TabHost.TabContentFactory, TabHost.OnTabChangeListener {
    protected View fragmentView;
    /**
     * Static, so all instances share the last TabHost found by addOneTab.
     */
    public static TabHost tabhost;
    private final Map<String, Object> dataCache; // 界面对数据的缓存

    public FrameHelperActivity() {
        dataCache = new HashMap(3);
    }

    // 该函数是TabHost.TabContentFactory 的接口函数，Tabhost用它来 真正生成Tab的View
    public View createTabContent(String tag) {
        View v = null;
        Frame f = null;
        try {
            f = (Frame) Class.forName(tag).newInstance();
        } catch (Exception e) {
            // A class that cannot be loaded, built or cast yields a null view.
            return v;
        }
        // Without an attached activity nothing is built or cached, and null is returned.
        if (getActivity() != null) {
            f.setActivityBelongTo((BaseActivity) getActivity());
            v = f.createTabContentView(getActivity().getLayoutInflater());
            f.setFrameView(v);
            f.initFrame();
            f.mainFragment = this;

            dataCache.put(tag, f);
        }
        return v;
    }

    protected void addOneTab(View contentParentView, Class frameclass, View indicatorview) {
        tabhost = (TabHost) contentParentView.findViewById(R.id.tabhost);
        tabhost.setup();
        tabhost.setOnTabChangedListener(this);
        tabhost.addTab(tabhost.newTabSpec(frameclass.getName()).setIndicator(indicatorview).setContent(this));
    }


    /**
     * Returns null if the current tab's content was never created.
     */
    public Frame getCurrentTabFrame() {
        return (Frame) dataCache.get(tabhost.getCurrentTabTag());
    }

    public void onTabChanged(String tabId) {
        final Frame currentFrame = (Frame) dataCache.get(tabhost.getCurrentTabTag());
        currentFrame.onTabFrameShow();
    }

}
