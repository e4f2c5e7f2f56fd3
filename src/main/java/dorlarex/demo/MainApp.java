/*
 * Process-wide static holder for the Huamai SDK: a lazily created HMJniInterface, plus server,
 * tree, user, video, recording, audio and talk handles, most of which use -1 for unset.
 */
package dorlarex.demo;

import com.huamaitel.api.HMDefines;
import com.huamaitel.api.HMJniInterface;

import java.util.List;

/**
 * 华迈SDK的全局状态：SDK实例、服务器与设备树的句柄、当前设备的登录、视频、录像、音频和对讲句柄。
 * 只有静态成员，不是应用的Application。
 */
public class MainApp {

	private static HMJniInterface jni;

	public static int serverId = -1;
	public static int treeId = -1;
	public static List<Integer> rootList;
	public static boolean mIsUserLogin = false;

	public static int mUserId = -1;
	public static HMDefines.DeviceInfo mDeviceInfo;
	public static HMDefines.ChannelCapacity[] mChannelCapacity;
	public static int mVideoHandle = -1;
	public static int mRecordHandle = 0;
	public static String mCapturePath;
	public static int mAudioHandle = -1;
	public static int mTalkHandle = -1;

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized HMJniInterface getJni() {
		if (jni == null) {
			jni = new HMJniInterface();
		}
		return jni;
	}
}
