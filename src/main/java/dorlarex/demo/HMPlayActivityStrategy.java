/*
 * Drives a device through the HMJniInterface SDK from MainApp: login, live video on channel 0,
 * local recording, snapshots and playback of recorded files. loginEx must succeed before
 * videoStarting, because getDeviceInfo and startVideo use the user id it stores. Handles go both
 * into MainApp's static fields and into this instance's own copies. releaseResources uses the
 * copies, while recording, capture and record time read MainApp.mUserId and MainApp.mRecordHandle.
 */
package dorlarex.demo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import antelope.app.util.RegExpUtil;

import com.huamaitel.api.HMDefines;
import com.huamaitel.api.HMJniInterface;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class  HMPlayActivityStrategy extends IPlayActivityStrategy{
	private static final String TAG = "PlayActivity";
	private HMDefines.DeviceInfo mDeviceInfoInner;
	/**
	 * -1 means not logged in or no video, and releaseResources skips the matching SDK call while a
	 * field holds it.
	 */
	private int mUserIdInner = -1;
	private int mVideoHandleInner = -1;
	int localPlaybackHandle=0;
	public HMPlayActivityStrategy(PlayActivity playActivity,boolean createhandler) {
		super(playActivity,createhandler);
	}

	@Override
	public void showVideoView() {
		// Posts the visibility change to the UI thread; hideVideoView sets it directly, so it must
		// be called on that thread.
		playActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlayView.playview
						.setVisibility(android.view.View.VISIBLE);
			}
		});
	}

	@Override
	public void hideVideoView() {
		PlayView.playview.setVisibility(android.view.View.INVISIBLE);
	}

	@Override
	public boolean isOnline(String nodeId) {
		HMJniInterface sdk = MainApp.getJni();
		return sdk.isOnline(Integer.parseInt(nodeId));
	}
	
	@Override
	public boolean loginEx(String nodeId, Callback callback) {
		// A returned user id of -1 marks failure, and the callback gets the same outcome
		// synchronously with no message.
		MainApp.mUserId = MainApp.getJni().loginEx(
				Integer.parseInt(nodeId), 4);
		mUserIdInner = MainApp.mUserId; 
		callback.callback(MainApp.mUserId != -1,null);
		return MainApp.mUserId != -1;
	}

	@Override
	public boolean videoStarting() {
		boolean result = false;
		MainApp.mDeviceInfo = MainApp.getJni().getDeviceInfo(
				mUserIdInner);
		mDeviceInfoInner = MainApp.mDeviceInfo; 
		MainApp.mChannelCapacity = MainApp.getJni()
				.getChannelCapacity(mUserIdInner);
		// The video is opened only when device info came back. A handle of -1 means it failed to
		// open, and showVideoView is not called.
		if (MainApp.mDeviceInfo != null) {
			HMDefines.OpenVideoParam param = new HMDefines.OpenVideoParam();
			param.channel = 0;
			param.codeStream = 1;// 子流
			param.videoType = 1;
			HMDefines.OpenVideoRes res = new HMDefines.OpenVideoRes();
			MainApp.mVideoHandle = MainApp.getJni()
					.startVideo(mUserIdInner, param, res);
			mVideoHandleInner = MainApp.mVideoHandle; 
			if (MainApp.mVideoHandle != -1) {
				result = true;
				showVideoView();
			}
		}
		return result;
	}

	@Override
	public void releaseResources(boolean isPlaying, boolean isLoginSuccess,
			PlayActivity.MyPlayThread mMyPlayThread) {
		int result = 1;
		if (isPlaying && mVideoHandleInner != -1) {
			result = MainApp.getJni().stopVideo(mVideoHandleInner);
			if (result != 0) {
				Log.e(TAG, "stopvideo fail.");
			} else {
				Log.i(TAG, "stopvideo success.");
			}
			// 播放停止
			mMyPlayThread.mIsPlaying = false;
		}
		if (isLoginSuccess && mUserIdInner != -1) {
			// Any Throwable from logout is printed and swallowed, while a failed stopVideo is only
			// logged.
			try {
				result = MainApp.getJni().logout(mUserIdInner);
				if (result != 0) {
					Log.e(TAG, "logout fail.");
				} else {
					Log.i(TAG, "logout success.");
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean startLocalRecord(String path) {
		// mCapturePath is shared with localCapture, so the stop toast shows whichever path was
		// stored last.
		MainApp.mCapturePath = path+".hmv";
		MainApp.mRecordHandle = MainApp
				.getJni()
				.startLocalRecord(
						MainApp.mUserId,
						path+".hmv");
		// A record handle of 0 means the recording did not start.
		boolean result = (MainApp.mRecordHandle != 0) ? true
				: false;
		if (result) {
			Toast.makeText(
					playActivity.getApplicationContext(),
					"开始录像",
					Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	@Override
	public void stopLocalRecord() {
		MainApp.getJni().stopLocalRecord(MainApp.mRecordHandle);
		Toast.makeText(
				playActivity.getApplicationContext(),
				"停止录像，视频存放在："
						+ MainApp.mCapturePath,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean localCapture(String path) {
		System.out.println("HM本地拍照:"+path);
		String filename = RegExpUtil.getFirstMatched("[^/]*$", path);
		String savepath = path.replaceFirst("[^/]*$", "");
		MainApp.mCapturePath = path;
		byte[] data = MainApp.getJni()
				.localCapture(MainApp.mUserId);
		// A null snapshot from the SDK returns false; otherwise the bytes are written to the full
		// given path with no extension added.
		if (data == null) {
			return false;
		} else {
			return saveCapturedPic(data, MainApp.mCapturePath);
		}
	}

	@Override
	public void startLocalPlayback(String path) {
		HMDefines.LocalPlaybackRes localres = new HMDefines.LocalPlaybackRes();	
		// The handle is kept for stopLocalPlayback and getLocalPlaybackpostion.
		localPlaybackHandle = MainApp.getJni()
					.startLocalPlayback(path, localres);
		}

	@Override
	public void stopLocalPlayback() {
		MainApp.getJni().stopLocalPlayback(localPlaybackHandle);  
	}

	@Override
	public int getLocalPlaybackpostion() {
		return MainApp.getJni().getLocalPlaybackpostion(localPlaybackHandle);  
	}

	@Override
	public int getLocalRecordTime() {
		return  MainApp.getJni().getLocalRecordTime(MainApp.mRecordHandle);
	}

	@Override
	public IPlayActivityStrategy clone() {
		HMPlayActivityStrategy newstrategy=new HMPlayActivityStrategy(playActivity,createhandler);
		return newstrategy;
	}

	/**
	 * Returns false when the bytes do not decode to a bitmap or the file cannot be opened. Once
	 * the bitmap has been compressed as JPEG at quality 80, it returns true even if flush or close
	 * throws.
	 */
	public static boolean saveCapturedPic(byte[] data, String path) {
		boolean result = false;
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bmp != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return result;
			}
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			result = true;
		}
		return result;
	}
}
