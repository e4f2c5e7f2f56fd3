/*
 * Shows the service agreement screen by loading its layout and setting the title before returning
 * true.
 */
package cn.selrorio.xabapp.activity;

import android.os.Bundle;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;

/**
 * 服务协议
 *
 */
public class ServiceAgreementActivity extends IphoneTitleBarActivity {

	@Override
	protected boolean doOnCreate(Bundle paramBundle) {
		setContentView(R.layout.activity_service_agreement);
		setTitle("服务协议");
		return true;
	}
}
