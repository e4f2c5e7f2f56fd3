package com.huamaitel.api;

/**
 * Stand-in for the Huamai camera SDK's callbacks (com.huamaitel.api, a native video library that
 * cannot be had here): only the LAN search callback that the app implements.
 */
public class HMCallback {

    public interface LanSearchCallback {
        void onLanDeviceFound(int errcode, HMDefines.LanSearchInfo deviceInfo);
    }
}
