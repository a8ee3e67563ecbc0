// Stand-in for the vendor push SDK's entry (obfuscated names), which can't be had here: there is no
// push service on this device, so c(context) answers that push is not supported and nothing registers.
package com.heytap.mcssdk;

import android.content.Context;

import com.heytap.mcssdk.c.b;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static boolean c(Context context) {
        return false;
    }

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(Context context, String appKey, String appSecret, b callback) {
        callback.a(-1, null);
    }
}
