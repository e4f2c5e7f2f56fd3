package com.huamaitel.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import cn.selrorio.xabapp.URLConsts;

/**
 * Stand-in for the Huamai camera SDK's JNI interface (com.huamaitel.api, a native video library and its
 * video server, which cannot be had here). A plain device stand-in: connectServer signs in with the video
 * account at the stand-in server (URLConsts.URL_SUB_GETCAMERALIST with name and pass) and takes that
 * account's cameras; the device tree is one root (node 1) with one video node per camera (nodes 2, 3, ...),
 * online when the camera's state is "0". Live video, sound and talk only hand out handles (nothing is
 * drawn or heard); a capture is a small JPEG with the camera's name; a local recording is a small text
 * file (camera name, then its length in ms once stopped) that local playback reads back to move on.
 */
public class HMJniInterface {

    private volatile List<JSONObject> devices = new ArrayList<JSONObject>();
    private int serverId = -1;
    private int next = 100;
    /** open handles: video, sound, talk, LAN search, recordings and playbacks */
    private final Map<Integer, Object> handles = new HashMap<Integer, Object>();

    public int init() {
        return 0;
    }

    public synchronized int connectServer(HMDefines.LoginServerInfo info, StringBuilder error) {
        serverId = -1;
        devices = new ArrayList<JSONObject>();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(URLConsts.URL_SUB_GETCAMERALIST + "?name="
                    + URLEncoder.encode("" + info.user, "UTF-8") + "&pass="
                    + URLEncoder.encode("" + info.password, "UTF-8")).openConnection();
            conn.setConnectTimeout(10000);
            InputStream in = conn.getInputStream();
            JSONObject result = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONObject("result");
            in.close();
            if (!"1".equals(result.optString("flag"))) {
                error.append(result.optString("message"));
                return -1;
            }
            JSONArray list = result.getJSONArray("cameralist");
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (int i = 0; i < list.length(); i++) {
                found.add(list.getJSONObject(i));
            }
            devices = found;
            serverId = 1;
        } catch (Exception e) {
            error.append(e.toString());
        }
        return serverId;
    }

    public int getDeviceList(int serverId) {
        return serverId == this.serverId && serverId != -1 ? 0 : -1;
    }

    public int getTransferInfo(int serverId) {
        return getDeviceList(serverId);
    }

    public HMDefines.UserInfo getUserInfo(int serverId) {
        return getDeviceList(serverId) == 0 ? new HMDefines.UserInfo() : null;
    }

    public int getTree(int serverId) {
        return getDeviceList(serverId) == 0 ? 1 : -1;
    }

    public int getRoot(int treeId) {
        return treeId == 1 ? 1 : 0;
    }

    public synchronized int disconnectServer(int serverId) {
        this.serverId = -1;
        devices = new ArrayList<JSONObject>();
        return 0;
    }

    private JSONObject node(int nodeId) {
        List<JSONObject> d = devices;
        return nodeId >= 2 && nodeId - 2 < d.size() ? d.get(nodeId - 2) : null;
    }

    public int getNodeType(int nodeId) {
        return node(nodeId) != null ? 1 : 0;
    }

    public String getNodeName(int nodeId) {
        return node(nodeId) != null ? node(nodeId).optString("name") : "";
    }

    public String getDeviceSn(int nodeId) {
        return node(nodeId) != null ? node(nodeId).optString("camerakey") : "";
    }

    public String getNodeUrl(int nodeId) {
        return node(nodeId) != null ? node(nodeId).optString("url") : "";
    }

    public int getChildrenCount(int nodeId) {
        return nodeId == 1 ? devices.size() : 0;
    }

    public int getChildAt(int nodeId, int index) {
        return nodeId == 1 ? index + 2 : 0;
    }

    public boolean isOnline(int nodeId) {
        return node(nodeId) != null && "0".equals(node(nodeId).optString("state"));
    }

    /** The device's login handle is its node id. */
    public int loginEx(int nodeId, int mode) {
        return isOnline(nodeId) ? nodeId : -1;
    }

    public int logout(int userId) {
        return 0;
    }

    public HMDefines.DeviceInfo getDeviceInfo(int userId) {
        return isOnline(userId) ? new HMDefines.DeviceInfo() : null;
    }

    public HMDefines.ChannelCapacity[] getChannelCapacity(int userId) {
        HMDefines.ChannelCapacity c = new HMDefines.ChannelCapacity();
        c.audioCodeType = 1;
        c.audioSample = 8000;
        c.audioChannel = 1;
        return new HMDefines.ChannelCapacity[]{c};
    }

    private synchronized int open(int userId, Object what) {
        if (!isOnline(userId)) {
            return -1;
        }
        handles.put(++next, what);
        return next;
    }

    private synchronized int close(int handle) {
        return handles.remove(handle) != null ? 0 : -1;
    }

    public int startVideo(int userId, HMDefines.OpenVideoParam param, HMDefines.OpenVideoRes res) {
        return open(userId, param);
    }

    public int stopVideo(int videoHandle) {
        return close(videoHandle);
    }

    public int startAudio(int userId, HMDefines.OpenAudioParam param, HMDefines.OpenAudioRes res) {
        return open(userId, param);
    }

    public int stopAudio(int audioHandle) {
        return close(audioHandle);
    }

    public int startTalk(int userId, HMDefines.OpenTalkParam param) {
        return open(userId, param);
    }

    public int stopTalk(int talkHandle) {
        return close(talkHandle);
    }

    public int disarming(int userId, int flag, String extra) {
        return isOnline(userId) ? 0 : -1;
    }

    /** Nothing is drawn, so the zoom and pan matrix changes no picture. */
    public void gLResizeMaritx(float[] matrix) {
    }

    public byte[] localCapture(int userId) {
        if (!isOnline(userId)) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.rgb(0x26, 0x32, 0x38));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        canvas.drawText(getNodeName(userId), 16, 96, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** {path, camera name, start ms, length ms or -1 while recording} */
    public int startLocalRecord(int userId, String path) {
        if (!isOnline(userId) || new File(path).getParentFile() == null) {
            return 0;
        }
        try {
            write(path, getNodeName(userId) + "\n");
        } catch (Exception e) {
            return 0;
        }
        return open(userId, new Object[]{path, getNodeName(userId), System.currentTimeMillis(), -1L});
    }

    public synchronized int stopLocalRecord(int recordHandle) {
        Object[] rec = (Object[]) handles.get(recordHandle);
        if (rec == null || (Long) rec[3] != -1L) {
            return -1;
        }
        rec[3] = System.currentTimeMillis() - (Long) rec[2];
        try {
            write((String) rec[0], rec[1] + "\n" + rec[3] + "\n");
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    /** Seconds recorded so far, or the whole length once stopped. */
    public synchronized int getLocalRecordTime(int recordHandle) {
        Object o = handles.get(recordHandle);
        if (!(o instanceof Object[])) {
            return 0;
        }
        Object[] rec = (Object[]) o;
        long ms = (Long) rec[3] != -1L ? (Long) rec[3] : System.currentTimeMillis() - (Long) rec[2];
        return (int) (ms / 1000);
    }

    /** {start ms, length ms} */
    public synchronized int startLocalPlayback(String path, HMDefines.LocalPlaybackRes res) {
        try {
            Scanner in = new Scanner(new File(path), "UTF-8");
            in.nextLine();
            long length = in.hasNextLine() ? Long.parseLong(in.nextLine().trim()) : 0;
            in.close();
            handles.put(++next, new long[]{System.currentTimeMillis(), length});
            return next;
        } catch (Exception e) {
            return -1;
        }
    }

    public int stopLocalPlayback(int handle) {
        return close(handle);
    }

    /** 0..100 */
    public synchronized int getLocalPlaybackpostion(int handle) {
        Object o = handles.get(handle);
        if (!(o instanceof long[])) {
            return 0;
        }
        long[] p = (long[]) o;
        return p[1] <= 0 ? 100 : (int) Math.min(100, (System.currentTimeMillis() - p[0]) * 100 / p[1]);
    }

    /** Finds the cameras of the connected account; each is reported with the host and port of its address. */
    public synchronized int openLanSearch(HMDefines.LanSearchParam param, HMCallback.LanSearchCallback callback) {
        handles.put(++next, callback);
        return next;
    }

    public int runLanSearch(final int lanId) {
        final HMCallback.LanSearchCallback callback = (HMCallback.LanSearchCallback) handles.get(lanId);
        if (callback == null) {
            return -1;
        }
        final List<JSONObject> found = devices;
        new Thread() {
            @Override
            public void run() {
                for (JSONObject d : found) {
                    HMDefines.LanSearchInfo info = new HMDefines.LanSearchInfo();
                    info.name = d.optString("name");
                    try {
                        URI uri = new URI(d.optString("url"));
                        info.ip = uri.getHost();
                        info.port = uri.getPort() == -1 ? 80 : uri.getPort();
                    } catch (Exception e) {
                        info.ip = "";
                    }
                    callback.onLanDeviceFound(0, info);
                }
            }
        }.start();
        return 0;
    }

    public int closeLanSearch(int lanId) {
        return close(lanId);
    }

    private static void write(String path, String text) throws Exception {
        FileWriter w = new FileWriter(path);
        w.write(text);
        w.close();
    }
}
