/*
 * Stand-in of Umeng's SDK set-up (not the real SDK): init keeps nothing and contacts no service.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
