/*
 * Builds the main tab host: inflates the fragment layout, then adds four tabs in sequence, each
 * pairing a page class with an indicator view carrying its label. SplashActivity places it in the
 * content area and asks it for the current tab's frame.
 */
package cn.selrorio.xabapp.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antelope.app.FrameHelperActivity;

import cn.selrorio.xabapp.activity.newAdd.LearningPage;
import cn.selrorio.xabapp.activity.newAdd.SafeCampusPage;

import cn.selrorio.xabapp.R;

/**
 * 主界面：每个Frame一个Tab。
 */
public class MainFragment extends FrameHelperActivity {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited fragmentView field as well as returned.
        fragmentView = inflater.inflate(R.layout.fragment_main, container, false);
        addOneTab(fragmentView, SafeCampusPage.class, indicator(inflater, "平安校园"));
        addOneTab(fragmentView, LearningPage.class, indicator(inflater, "学习"));
        addOneTab(fragmentView, Conversation.class, indicator(inflater, "会话"));
        addOneTab(fragmentView, Mine.class, indicator(inflater, "我的"));
        return fragmentView;
    }

    private View indicator(LayoutInflater inflater, String label) {
        // Inflated with no parent, so the indicator's root layout parameters are not applied until
        // the tab host attaches it.
        View v = inflater.inflate(R.layout.tab_indicator, null);
        ((TextView) v.findViewById(R.id.tab_label)).setText(label);
        return v;
    }
}
