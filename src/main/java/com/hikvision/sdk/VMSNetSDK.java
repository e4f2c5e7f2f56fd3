/*
 * Static entry point that splits requests by area. Login and logout go to c.b(), resource listing
 * and permission checks go to f.b(), and live view, snapshots, recording, audio, zoom, pan-tilt
 * and talk go to b.b(). Playback goes to d.b(). The class holds only the lazily created instance
 * and the Application stored by init, and its instance methods keep no fields. Every result or
 * callback therefore comes from those delegates, and operations that take an OnVMSNetSDKBusiness
 * receive it unchanged.
 */
package com.hikvision.sdk;

import android.app.Application;
import android.support.annotation.Keep;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hikvision.sdk.consts.SDKConstant;
import com.hikvision.sdk.net.bean.CameraInfo;
import com.hikvision.sdk.net.bean.CustomRect;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.net.business.b;
import com.hikvision.sdk.net.business.c;
import com.hikvision.sdk.net.business.d;
import com.hikvision.sdk.net.business.f;

import java.util.Calendar;

@Keep
public class VMSNetSDK
{

    /**
     * Null until the first getInstance call and not reset anywhere in this class.
     */
    private static VMSNetSDK mVMSNetSDK = null;
    /**
     * Set only by init and read only by getApplication, so it is null until init runs, and a later
     * init call replaces it.
     */
    private static Application APPLICATION;

    private VMSNetSDK()
    {

    }

    public static VMSNetSDK getInstance()
    {
        // The outer check avoids locking once the instance exists, and the inner check stops a
        // thread that waited on the lock from creating a second instance.
        if (mVMSNetSDK == null)
        {
            synchronized (VMSNetSDK.class)
            {
                if (mVMSNetSDK == null)
                {
                    mVMSNetSDK = new VMSNetSDK();
                }
            }
        }
        return mVMSNetSDK;
    }

    /**
     * Sdk 初始化
     */
    public static void init(Application application)
    {
        APPLICATION = application;
    }

    public static Application getApplication()
    {
        return APPLICATION;
    }

    /****************************** 帐号模块 ******************************/
    public  void Login(String ip, String psd, String userName, String filepath,
                                      OnVMSNetSDKBusiness vmsNetSDKBusiness){
        // Arguments are forwarded in declared order: ip, psd, userName, filepath, then the
        // callback.
        c.b().a(ip,psd,userName,filepath,vmsNetSDKBusiness);
    }
    public void Logout(OnVMSNetSDKBusiness vmsNetSDKBusiness) {
        c.b().a(vmsNetSDKBusiness);
    }

    /****************************** 资源模块 ******************************/
    /**
     * 获取根监控点信息
     */
    public  void getRootCtrlCenterInfo(int intValue,int pageSize,int type,OnVMSNetSDKBusiness vmsNetSDKBusiness) {
        f.b().a(intValue,pageSize,type,vmsNetSDKBusiness);
    }

    /**
     * 获取指定监控点信息
     */
    public  void getSubResourceList(int intValue,int pageSize,
                                   int type,int startIndex,String uuid,OnVMSNetSDKBusiness vmsNetSDKBusiness){
        // Passes the same first three values as getRootCtrlCenterInfo, plus startIndex and uuid,
        // to the six-argument a overload.
        f.b().a(intValue,pageSize,type,startIndex,uuid,vmsNetSDKBusiness);
    }

    /**
     * 检查直播权限
     */
    public boolean checkLivePermission(SubResourceNodeBean subResourceNodeBean){
        return f.b().a(subResourceNodeBean);
    }

    /**
     * 检查回放权限
     */
    public boolean checkPlayBackPermission(SubResourceNodeBean subResourceNodeBean){
        return f.b().b(subResourceNodeBean);
    }


    /****************************** 直播模块 ******************************/
    /**
     * 开启直播
     */
    public  void startLiveOpt(String cameraIndex, SurfaceView surfaceView, int mDefLivePlayBandWidth,OnVMSNetSDKBusiness vmsNetSDKBusiness){
        // An empty string goes in ahead of cameraIndex along with the bandwidth value. This
        // selects a five-argument overload, unlike RealPlayManagerEx.startRealPlay, which passes
        // neither.
        b.b().a("",cameraIndex, surfaceView,mDefLivePlayBandWidth,vmsNetSDKBusiness);
    }

    /**
     * 关闭直播
     */
    public  boolean stopLiveOpt(){
        // Same b.b().c() call as RealPlayManagerEx.stopRealPlay, returning its boolean unchanged.
        return b.b().c();
    }

    /**
     * 直播抓拍
     */
    public int captureLiveOpt(String path,String name){
        // Returns the int from b.b().a unchanged, and capturePlaybackOpt sends the same two
        // arguments to d.b() instead.
        return b.b().a(path, name);
    }

    /**
     * 直播录屏
     */
    public int startLiveRecordOpt(String path,String ramdomFileName){
        // Mirrors RealPlayManagerEx.startRecord, and stopLiveRecordOpt ends it through the same
        // b.b().d() call as RealPlayManagerEx.stopRecord.
        return b.b().b(path, ramdomFileName);
    }

    public void stopLiveRecordOpt(){
        b.b().d();
    }

    /**
     * 打开音频
     */
    public boolean startLiveAudioOpt(){
        return b.b().e();
    }

    /**
     * 关闭音频
     */
    public boolean stopLiveAudioOpt(){
        return b.b().f();
    }


    /**
     * 直播数字变焦
     */
    public boolean zoomLiveOpt(boolean isZoomIn,CustomRect oRect,CustomRect currentRect){
        return b.b().a(isZoomIn,oRect,currentRect);
    }

    /**
     * 云台控制
     */
    public void sendPTZCtrlCommand(boolean isContinous, String cameraIndex,int action,int stepValue, OnVMSNetSDKBusiness vmsNetSDKBusiness) {

        // Continuous mode drops stepValue. When true, the call gets cameraIndex, action and the
        // callback, and when false it also receives stepValue, for example a step of 5 sent as the
        // third argument.
        if (isContinous) {
            b.b().a(cameraIndex, action, vmsNetSDKBusiness);
        } else {
            b.b().a(cameraIndex, action, stepValue, vmsNetSDKBusiness);
        }
    }

    /**
     * 获取对讲通道
     */
    public int getTalkChannelsOpt(){
        return b.b().g();
    }

    /**打开对讲
     * @param channel 通道
     */
    public void openLiveTalkOpt(int channel,OnVMSNetSDKBusiness vmsNetSDKBusiness) {
        // The matching close is closeLiveTalkOpt, which calls the same b.b().h() as
        // RealPlayManagerEx.stopTalking.
        b.b().a(channel,vmsNetSDKBusiness);
    }

    /**
     * 关闭对讲
     */
    public void closeLiveTalkOpt() {
        b.b().h();
    }
    /****************************** 直播模块 ******************************/

    /****************************** 回放  ******************************/
    public void getPlayBackCameraInfo(String cameraIndexCode, String name,OnVMSNetSDKBusiness vmsNetSDKBusiness) {
        d.b().a(cameraIndexCode, name,vmsNetSDKBusiness);
    }

    public void queryRecordSegment(CameraInfo obtainCameraInfo, Calendar rotateCalendar, Calendar dateCalendar, int mDefLivePlayBandWidth,
                                   String mCacheDir,OnVMSNetSDKBusiness vmsNetSDKBusiness) {
        // SDKConstant.VERSION is converted with Double.valueOf and sent as the first argument,
        // ahead of the caller's camera, calendars, bandwidth, cache directory and callback.
        d.b().a(Double.valueOf(SDKConstant.VERSION),obtainCameraInfo, rotateCalendar, dateCalendar, mDefLivePlayBandWidth,
                mCacheDir,vmsNetSDKBusiness);
    }

    public void startPlayBackOpt(SurfaceView playerSurface, String mCacheDir,Calendar startCalendar,Calendar stopCalendar,OnVMSNetSDKBusiness vmsNetSDKBusiness){
        // Receives a SurfaceView, while setVideoWindowOpt later passes a SurfaceHolder to a
        // different d.b().a overload.
        d.b().a(playerSurface,mCacheDir,startCalendar,stopCalendar,vmsNetSDKBusiness);
    }

    public boolean pausePlayBackOpt(){
        // Pause and resume map to d.b().c() and d.b().d(), and each boolean is returned unchanged.
        return d.b().c();
    }

    public boolean resumePlayBackOpt(){
        return d.b().d();
    }

    public boolean setVideoWindowOpt(SurfaceHolder holder){
        return d.b().a(holder);
    }

    public boolean stopPlayBackOpt(){
        // Playback stop uses d.b().e(), separate from stopLiveOpt, which calls b.b().c().
        return d.b().e();
    }

    public int  capturePlaybackOpt(String path,String name){
        return d.b().a(path,name);
    }

    public int startPlayBackRecordOpt(String path,String fileName){
       return d.b().b(path,fileName);
    }

    public void stopPlayBackRecordOpt(){
        // Ends the recording begun by startPlayBackRecordOpt, mirroring stopLiveRecordOpt on the
        // d.b() side.
        d.b().f();
    }

    public boolean startPlayBackAudioOpt(){
        return d.b().g();
    }

    public boolean stopPlayBackAudioOpt(){
        return d.b().h();
    }

    public boolean zoomPlayBackOpt(boolean isZoomIn, CustomRect oRect, CustomRect currentRect){
        // Same zoom arguments as zoomLiveOpt, sent to d.b() instead of b.b().
        return d.b().a(isZoomIn, oRect, currentRect);
    }

    public long getOSDTimeOpt(){
        // Returns the long from d.b().i() as given, with no conversion here.
        return d.b().i();
    }

    /****************************** 回放 ******************************/

}
