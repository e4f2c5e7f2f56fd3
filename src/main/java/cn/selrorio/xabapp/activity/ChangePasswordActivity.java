/*
 * Shows the change-password screen: doOnCreate sets the layout and title, then returns true to the
 * title-bar base class.
 */
package cn.selrorio.xabapp.activity;

import android.os.Bundle;
import android.widget.TabHost;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;

public class ChangePasswordActivity extends IphoneTitleBarActivity {

	TabHost tabhost;

	@Override
	protected boolean doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_change_password);
		this.setTitle(" 修改密码");
		return true;
	}

}
