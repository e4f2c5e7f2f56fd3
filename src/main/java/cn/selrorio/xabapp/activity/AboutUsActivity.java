/*
 * Shows the about screen with its title and the installed package's versionName, read from
 * PackageManager and prefixed with the version label.
 */
package cn.selrorio.xabapp.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;

/**
 * 关于学安宝：应用名称和版本号
 */
public class AboutUsActivity extends IphoneTitleBarActivity {

	@Override
	protected boolean doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about_us);
		setTitle("关于学安宝");
		try {
			((TextView) findViewById(R.id.tv_version)).setText("版本 "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// Only logged; the version view then keeps whatever text the layout gives it.
			e.printStackTrace();
		}
		return true;
	}
}
