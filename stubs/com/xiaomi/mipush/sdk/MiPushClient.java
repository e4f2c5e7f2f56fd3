package com.xiaomi.mipush.sdk;

import android.content.Context;

/** Stand-in for the Xiaomi push SDK's client (the push service cannot be had here): nothing is registered, so there is nothing to undo. */
public class MiPushClient {

    public static void unsetAlias(Context context, String alias, String category) {
    }
}
