/*
 * Plays a camera stream through the RealPlayManagerEx SDK, taking the stream URL from a JSON
 * camera list, and handles local recording, snapshots and VideoView playback for PlayActivity.
 * loginEx performs no login: it keeps the node id and callback and, on the UI thread, copies
 * DeviceActivity.cameralist1 before reporting success. videoStarting must therefore run only after
 * that step has set cameralist1. Recording and capture split the given path into a directory and a
 * file name for the SDK, and the recording path is kept for the toast shown when recording stops.
 */
package dorlarex.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import antelope.app.util.RegExpUtil;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.activity.SplashActivity;

import com.hikvision.sdk.RealPlayManagerEx;
import com.hikvision.sdk.net.bean.CameraInfo;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.UIUtil;
import com.hikvision.sdk.widget.CustomSurfaceView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HKPlayActivityStrategy extends IPlayActivityStrategy {
	private CustomSurfaceView mSurfaceView;
	private long mStreamRate = 0L;
	private String mNodeId;
	private JSONArray cameralist1;
	private static final String TAG = "LiveActivity";

	@SuppressWarnings("unused")
	private int pResType = 0;
	private Callback finalcallback = null;// 登录回调
	private Handler mHandler = null;
	private boolean mIsRecord;
	private FrameLayout surfaceView1;
	private CameraInfo cameraInfo = new CameraInfo();
    /**
     * Full recording path with .mp4 added, set whenever a recording is requested and shown by
     * stopLocalRecord.
     */
    private String tosaverecordpath=null;
	HKPlayActivityStrategy(PlayActivity playActivity,boolean createhandler) {
		super(playActivity,createhandler);
	}

	@Override
	public void showVideoView() {
		this.playActivity.findViewById(R.id.surfaceView).setVisibility(android.view.View.VISIBLE);
	}

	@Override
	public void hideVideoView() {
		this.playActivity.findViewById(R.id.surfaceView).setVisibility(android.view.View.INVISIBLE);
	}

	/**
	 * Reports every node as online without any check.
	 */
	@Override
	public boolean isOnline(String nodeId) {
		return true;
	}

	@Override
	public boolean loginEx(String nodeId, final Callback callback) {
		mSurfaceView = (CustomSurfaceView) playActivity.findViewById(R.id.surfaceView);
		finalcallback = callback;
		mNodeId = nodeId;
		// The callback fires inside this runnable, so it may run after loginEx has already
		// returned true.
		playActivity.runOnUiThread(new Runnable() {// 运行主线程方法，查询摄像头列表
					@Override
					public void run() {
						cameralist1 = DeviceActivity.cameralist1;
						finalcallback.callback(true, null);// 类似回调函数
					}
				});
		return true;
	}

	@Override
	public boolean videoStarting() {
			String play_url = null;
			// Looks for the entry whose sid matches mNodeId. A state of 0 supplies the URL; any
			// other state shows a dialog that closes the activity and ends the method. A
			// JSONException on one entry is printed and the search moves on to the next.
			for (int i = 0; i < cameralist1.length(); i++) {
				try {
					JSONObject camera = cameralist1.getJSONObject(i);
					String node_id = camera.getString("sid");
					if (node_id.equals(mNodeId)) {
						int status = Integer.parseInt(camera.getString("state"));
						if (status == 0) {
							play_url = camera.getString("url");
							Log.e("HKURL", play_url);
							break;
						} else {
							new AlertDialog.Builder(playActivity)
									.setMessage("监控已离线!")
									.setNegativeButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													playActivity.finish();
												}
											}).setCancelable(false).show();
							return true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 如果是海康设备，看看是不是可以走快速IP
			String ip = SplashActivity.fastIP;
			if (ip != null && !"".equals(ip) && play_url != null) {
				// 非空，就把play_url里的IP换过来
				int head = play_url.indexOf("//");
				int tail = play_url.indexOf(":", head);
				play_url = play_url.substring(0, head + 2) + ip
						+ play_url.substring(tail);
			}
					RealPlayManagerEx.getInstance()
							.startRealPlay(play_url, mSurfaceView,
									new OnVMSNetSDKBusiness() {
										@Override
										public void onFailure() {
											super.onFailure();
											Toast.makeText(playActivity, "播放失败！",
													Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onStatusCallback(int status) {
											super.onStatusCallback(status);
										}

										@Override
										public void onSuccess(Object sender) {
											super.onSuccess(sender);
											Toast.makeText(playActivity, "播放成功！",
													Toast.LENGTH_SHORT).show();
										}
									});
		return true;
	}

	public long getStreamRate() {
		return mStreamRate;
	}

	/**
	 * The arguments are ignored; only the SDK live play is stopped.
	 */
	@Override
	public void releaseResources(boolean isPlaying, boolean isLogin,PlayActivity.MyPlayThread playThread) {
		RealPlayManagerEx.getInstance().stopRealPlay();
	}

	@Override
	public boolean startLocalRecord(String path) {
		this.tosaverecordpath=path+".mp4";
		boolean success = false;
		String savepath = "";
		// [^/]*$ matches the text after the last slash, so /a/b/c gives directory /a/b/ and name
		// c, saved as c.mp4.
		String filename = RegExpUtil.getFirstMatched("[^/]*$", path);
		savepath = path.replaceFirst("[^/]*$", "");
		System.out.println("HK开始本地录制:" + path);
		int result = RealPlayManagerEx.getInstance().startRecord(savepath,
				filename+".mp4");
		// 1004 and 1005 show storage toasts and 1008 clears mIsRecord. Only 1009 sets mIsRecord
		// and returns true; other codes return false.
		switch (result) {
		case 1004:
			UIUtil.showToast(playActivity, R.string.sd_card_fail);
			break;
		case 1005:
			UIUtil.showToast(playActivity, R.string.sd_card_not_enough);
			break;
		case 1008:
			this.mIsRecord = false;
			break;
		case 1009:
			this.mIsRecord = true;// 录制标志位
			success = true;
			break;
		default:
			break;
		}
		return success;
	}

	@Override
	public void stopLocalRecord() {
		System.out.println("HK结束本地录制:");
		RealPlayManagerEx.getInstance().stopRecord();
		this.mIsRecord = false;
		Toast.makeText(playActivity.getApplicationContext(), "停止录像，视频存放在："+this.tosaverecordpath, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean localCapture(String path) {
		boolean success = false;
		String savepath = "";
		// Same directory and name split as startLocalRecord, but the name is passed on with no
		// extension added.
		String filename = RegExpUtil.getFirstMatched("[^/]*$", path);
		savepath = path.replaceFirst("[^/]*$", "");
		System.out.println("HK本地拍照:" + path);
		// Only result 1007 counts as success.
		int result = RealPlayManagerEx.getInstance().capture(savepath,
				filename);
		switch (result) {
		case 1004:
			UIUtil.showToast(playActivity, R.string.sd_card_fail);
			break;
		case 1005:
			UIUtil.showToast(playActivity, R.string.sd_card_not_enough);
			break;
		case 1007:
			success = true;
			break;
		default:
			break;
		}
		return success;
	}

	@Override
	public void startLocalPlayback(String path) {
		System.out.println("HK开始本地回放:" + path);
		VideoView videoview=(VideoView)playActivity.findViewById(R.id.videoView);
		videoview.setVideoPath(path);
		videoview.start();
	}

	@Override
	public void stopLocalPlayback() {
		System.out.println("HK结束本地回放:");
		((VideoView)playActivity.findViewById(R.id.videoView)).stopPlayback();
	}

	@Override
	public int getLocalPlaybackpostion() {
		System.out.println("HK获取本地回放位置:" + ((VideoView)playActivity.findViewById(R.id.videoView)).getCurrentPosition());
		// Gives the position as a percentage of the duration using integer division. 30000 ms of
		// 120000 ms gives 25, and a zero duration throws ArithmeticException.
		return ((VideoView)playActivity.findViewById(R.id.videoView)).getCurrentPosition()*100/((VideoView)playActivity.findViewById(R.id.videoView)).getDuration();
	}

	@Override
	public int getLocalRecordTime() {
		System.out.println("HK获取本地录像时长:" + ((VideoView)playActivity.findViewById(R.id.videoView)).getDuration());
		return ((VideoView)playActivity.findViewById(R.id.videoView)).getDuration();
	}

	/**
	 * Builds a fresh strategy on the same activity and flag; the node id, camera list and
	 * recording path are not carried over.
	 */
	@Override
	public IPlayActivityStrategy clone() {
		return new HKPlayActivityStrategy(playActivity,createhandler);
	}

}
