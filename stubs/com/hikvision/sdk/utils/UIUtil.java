package com.hikvision.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Hikvision SDK's UI helper (com.hikvision.sdk, a video SDK that cannot be had here):
 * shows a string resource as a short toast.
 */
public class UIUtil {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
