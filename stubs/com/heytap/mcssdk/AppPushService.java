// Stand-in for the vendor push SDK's service (obfuscated names), which can't be had here. The
// device's push client (a_2.deliver) binds it with a message, which it hands over to
// a(context, message): b() is the message id, c() its content.
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class AppPushService extends Service {
    static final String EXTRA_ID = "com.heytap.mcssdk.message_id";
    static final String EXTRA_CONTENT = "com.heytap.mcssdk.message_content";

    public void a(Context context, com.heytap.mcssdk.d.e message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent.hasExtra(EXTRA_CONTENT)) {
            a(this, new com.heytap.mcssdk.d.e(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_CONTENT)));
        }
        return null;
    }
}
