/*
 * Lazily created single instance that forwards each request to b.b(), adding no state or checks of
 * its own. It covers showing a camera on a SurfaceView, capture, recording, audio, pan-tilt and
 * talk. Calls that take an OnVMSNetSDKBusiness pass it on unchanged, and the boolean or int
 * results of the others come straight back from b.b(). VMSNetSDK calls several of the same b.b()
 * methods, such as c() and h().
 */
package com.hikvision.sdk;

import android.support.annotation.Keep;
import android.view.SurfaceView;

import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.net.business.b;

/** 直播
 */
@Keep
public class RealPlayManagerEx
{
    /**
     * Stays null until the first getInstance call.
     */
    private static RealPlayManagerEx mRealPlayManagerEx = null;

    private  RealPlayManagerEx()
    {

    }

    public static RealPlayManagerEx getInstance()
    {
        // The unlocked check skips synchronization once the instance exists, and the second check
        // inside the lock keeps a thread that waited from building another instance.
        if (mRealPlayManagerEx == null)
        {
            synchronized (RealPlayManagerEx.class)
            {
                if (mRealPlayManagerEx == null)
                {
                    mRealPlayManagerEx = new RealPlayManagerEx();
                }
            }
        }
        return mRealPlayManagerEx;
    }
    public void startRealPlay(String cameraIndex, SurfaceView surfaceView, OnVMSNetSDKBusiness vmsNetSDKBusiness) {
        b.b().a(cameraIndex,surfaceView,vmsNetSDKBusiness);

    }

    public boolean stopRealPlay() {
        return b.b().c();
    }

    public int capture(String path,String name) {

        return b.b().a(path,name);
    }

    public int startRecord(String path, String name) {
        return b.b().b(path,name);
    }

    public void stopRecord() {
        b.b().d();
    }

    public boolean openAudio() {
        return b.b().e();
    }

    public boolean turnoffAudio() {
        return b.b().f();
    }

    public void startPtzControl(String cameraIndex, String operationType, String action, int autoStopTime, boolean showWaiting,
                                String cameraName, int isPtz, OnVMSNetSDKBusiness vmsNetSDKBusiness) {
        // A zero or negative isPtz selects the seven-argument call that leaves it out. For
        // example, isPtz 0 uses that form, while isPtz 3 is passed as an extra argument to the
        // eight-argument form.
        if (isPtz <= 0) {
            b.b().a(cameraIndex, operationType, action, autoStopTime, showWaiting, cameraName, vmsNetSDKBusiness);
        } else {
            b.b().a(cameraIndex, operationType, action, autoStopTime, showWaiting, cameraName,isPtz, vmsNetSDKBusiness);
        }
    }

    public void startTalkingWithChannel(String channel, int channelNo, int showWaiting, OnVMSNetSDKBusiness vmsNetSDKBusiness) {
        b.b().b(channel,channelNo,showWaiting,vmsNetSDKBusiness);
    }

    public void stopTalking() {
        b.b().h();
    }

}
