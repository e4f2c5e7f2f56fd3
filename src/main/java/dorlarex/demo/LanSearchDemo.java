/*
 * Shows the current Wi-Fi SSID and, on a button press, runs a LAN device search through the
 * MainApp SDK, listing each found device name on screen. Results reach the screen only through a
 * handler message: the search callback appends to sb and posts MSG_REFERSH_LIST, and handleMessage
 * copies sb into the text view. The id returned by openLanSearch is kept so that back and
 * onDestroy can close the search.
 */
package dorlarex.demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.selrorio.xabapp.R;

import com.huamaitel.api.HMCallback;
import com.huamaitel.api.HMDefines;

public class LanSearchDemo extends Activity {
	private Button btnSearch = null;
	private TextView mtvWifiTitle = null;
	private WifiAdmin mWifiAdmin = null;
	private TextView mtvDeviceName = null;

	private int lanId = 0;
	private String mWifiSSID = "";
	private static final int MSG_REFERSH_LIST = 10;// 刷新界面
	private static final String TAG = "LanSearchDemo";
	private HMDefines.LanSearchInfo mDeviceInfo = new HMDefines.LanSearchInfo();
	/**
	 * A StringBuffer, so appends from the search callback are synchronized; names accumulate and
	 * are never cleared.
	 */
	private StringBuffer sb = new StringBuffer();
	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) { // 重写OnCreat方法
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lansearch); // 加载界面
		mtvWifiTitle = (TextView) findViewById(R.id.id_tv_wifitile);
		btnSearch = (Button) findViewById(R.id.id_btn_search);
		mtvDeviceName = (TextView) findViewById(R.id.id_tv_devicename);

		mWifiAdmin = new WifiAdmin(LanSearchDemo.this);
		mWifiAdmin.getWifiInfo(); // 调用当前的WiFi信息
		String ssid = mWifiAdmin.GetSSID();
		mtvWifiTitle.setText(ssid);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled before the search opens, and nothing in this activity enables it again.
				btnSearch.setEnabled(false);
				HMDefines.LanSearchParam param = new HMDefines.LanSearchParam();
				param.lanSearchMode = 1;
				param.ipAddress = mWifiAdmin.GetIPAddress();
				param.gateway = mWifiAdmin.GetGateway();
				param.mask = mWifiAdmin.GetMask();
				Log.i(TAG, "IP:" + param.ipAddress + "," + "网关：" + param.gateway);
				lanId = MainApp.getJni().openLanSearch(param,
						new HMCallback.LanSearchCallback() {
							@Override
							public void onLanDeviceFound(int errcode,
									HMDefines.LanSearchInfo deviceInfo) {
								Log.i(TAG, "发现局域网设备，ip" + deviceInfo.ip
										+ ",port:" + deviceInfo.port + ",name:"
										+ deviceInfo.name);
								sb.append(deviceInfo.name + "\n\n");
								handler.sendEmptyMessage(MSG_REFERSH_LIST);
							}
						});
				MainApp.getJni().runLanSearch(lanId);
			}
		});

		// Created after the click listener is set but still inside onCreate, so it exists before
		// any click can happen. The no-argument constructor binds it to this thread's looper,
		// which is the UI thread here.
		handler = new Handler() { // 相当于消息接收器
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_REFERSH_LIST:
					mtvDeviceName.setText(sb.toString());
					break;
				default:
					break;
				}
			}
		};

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.i(TAG, "Release some resource.");
			MainApp.getJni().closeLanSearch(lanId);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also closed when the activity ends without the back key (rotation, finish).
		MainApp.getJni().closeLanSearch(lanId);
	}

}
