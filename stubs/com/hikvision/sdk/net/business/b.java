package com.hikvision.sdk.net.business;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

/**
 * Stand-in for the Hikvision SDK's live-view business class (com.hikvision.sdk.net.business.b, a video SDK
 * that cannot be had here), with the members RealPlayManagerEx calls. A plain device stand-in: a live view
 * of a stream address (scheme://host...) succeeds and one of anything else fails, reported on the main
 * thread; nothing is drawn. While a view is open, a capture writes a small JPEG with the address
 * (1007, 1004 when there is no folder) and a recording writes a small file with the address (1009 started,
 * 1008 failed, 1004 no folder). Sound, PTZ and talk do nothing.
 */
public class b {

    private static final b instance = new b();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String playing;

    public static b b() {
        return instance;
    }

    public void a(final String cameraIndex, SurfaceView surfaceView, final OnVMSNetSDKBusiness callback) {
        playing = cameraIndex != null && cameraIndex.matches("\\w+://.+") ? cameraIndex : null;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (playing != null) {
                    callback.onSuccess(cameraIndex);
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    public boolean c() {
        boolean was = playing != null;
        playing = null;
        return was;
    }

    /** capture */
    public int a(String path, String name) {
        if (path.isEmpty() || !new File(path).isDirectory()) {
            return 1004;
        }
        if (playing == null) {
            return 1008;
        }
        Bitmap bmp = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.rgb(0x37, 0x47, 0x4F));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(14);
        canvas.drawText(playing, 8, 96, paint);
        try {
            FileOutputStream out = new FileOutputStream(new File(path, name));
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return 1007;
        } catch (Exception e) {
            return 1008;
        }
    }

    /** start recording */
    public int b(String path, String name) {
        if (path.isEmpty() || !new File(path).isDirectory()) {
            return 1004;
        }
        if (playing == null) {
            return 1008;
        }
        try {
            FileWriter w = new FileWriter(new File(path, name));
            w.write(playing + "\n");
            w.close();
            return 1009;
        } catch (Exception e) {
            return 1008;
        }
    }

    /** stop recording */
    public void d() {
    }

    public boolean e() {
        return playing != null;
    }

    public boolean f() {
        return true;
    }

    public void a(String cameraIndex, String operationType, String action, int autoStopTime, boolean showWaiting,
                  String cameraName, OnVMSNetSDKBusiness callback) {
    }

    public void a(String cameraIndex, String operationType, String action, int autoStopTime, boolean showWaiting,
                  String cameraName, int isPtz, OnVMSNetSDKBusiness callback) {
    }

    public void b(String channel, int channelNo, int showWaiting, OnVMSNetSDKBusiness callback) {
    }

    public void h() {
    }
}
