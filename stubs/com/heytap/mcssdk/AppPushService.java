// Stand-in for the vendor push SDK's service (obfuscated names), which can't be had here: a plain
// service; a(context, message) is where the SDK hands over a message.
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class AppPushService extends Service {
    public void a(Context context, com.heytap.mcssdk.d.e message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
