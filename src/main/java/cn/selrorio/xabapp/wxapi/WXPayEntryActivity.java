package cn.selrorio.xabapp.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.selrorio.xabapp.activity.SplashActivity;
import cn.selrorio.xabapp.activity.newAdd.NewOrderPayActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	public static final String APP_ID = "YOUR_WX_APP_ID";

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
	private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {


		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if(resp.errCode == 0){
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("提示");
				ab.setMessage("支付成功!");
				ab.setCancelable(false);
				ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NewOrderPayActivity.activityN.finish();
						startActivity(new Intent(WXPayEntryActivity.this, SplashActivity.class));



						WXPayEntryActivity.this.finish();


					}
				});
				ab.show();
			}else{
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("提示");
				ab.setMessage("支付失败,请重新支付!!");
				ab.setCancelable(false);
				ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NewOrderPayActivity.activityN.finish();

						WXPayEntryActivity.this.finish();


					}
				});
				ab.show();

			}
		}
	}
}
