package com.hikvision.sdk.net.business;

/**
 * Stand-in for the Hikvision SDK's result callback (com.hikvision.sdk, a video SDK that cannot be had
 * here): a class whose methods do nothing until the app overrides them.
 */
public class OnVMSNetSDKBusiness {

    public void onFailure() {
    }

    public void onStatusCallback(int status) {
    }

    public void onSuccess(Object sender) {
    }
}
