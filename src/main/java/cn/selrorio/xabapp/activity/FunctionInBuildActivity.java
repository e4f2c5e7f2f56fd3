/*
 * Shows a placeholder screen for features still being built, titled with the app name string
 * resource.
 */
package cn.selrorio.xabapp.activity;

import android.os.Bundle;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;

/**
* 功能页面正在建设中
*/
public class FunctionInBuildActivity extends IphoneTitleBarActivity {

	@Override
	public boolean doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_function_in_build);
		this.setTitle(R.string.app_name);
		return true;
	}
}
