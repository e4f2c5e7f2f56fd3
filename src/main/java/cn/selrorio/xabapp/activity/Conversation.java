/*
 * Supplies the conversation page for a Frame-based tab host. It inflates its own layout, and each
 * time the tab is shown it checks the saved current account, opening the login screen when none is
 * stored.
 */
package cn.selrorio.xabapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import antelope.app.BaseApplicationImpl;
import antelope.app.Frame;

import cn.selrorio.xabapp.R;

/**
 * 会话
 */
public class Conversation extends Frame {

	@Override
	public View createTabContentView(LayoutInflater inflater) {
		// Inflated with no parent, so layout parameters on the root of frame_conversation are not
		// applied.
		return inflater.inflate(R.layout.frame_conversation, null);
	}
	
	@Override
	public void initFrame() {
	}
	
	@Override
	public void onTabFrameShow() {
		// 未登录则跳转到登录页面
		SharedPreferences sp = BaseApplicationImpl.getContext().getSharedPreferences("share",
				Context.MODE_PRIVATE);
		String currentAccount = sp.getString("currentAccount", "");
		// A missing currentAccount key and an empty stored value both land here, because getString
		// falls back to the empty string.
		if ("".equals(currentAccount)){
			Activity activity= this.getViewBelongToActivity();
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}else{
			FragmentManager fManager = this.getSupportFragmentManager();
			fManager.beginTransaction();
		}
	}
}
