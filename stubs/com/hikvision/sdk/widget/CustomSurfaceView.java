package com.hikvision.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the Hikvision SDK's video surface (com.hikvision.sdk, a video SDK that cannot be had
 * here): a plain SurfaceView that the live view is given.
 */
public class CustomSurfaceView extends SurfaceView {

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
