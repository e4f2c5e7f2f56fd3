package com.hikvision.sdk.net.bean;

/**
 * Stand-in for the Hikvision SDK's camera bean (com.hikvision.sdk, a video SDK that cannot be had here):
 * the app only creates one.
 */
public class CameraInfo {
}
