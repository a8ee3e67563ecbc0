// Stand-in for the vendor push SDK's entry (obfuscated names) and the device's push client behind
// it, which can't be had here. c(context) answers that push is supported. a(context, key, secret,
// callback) registers the app with the push client: it keeps the app's push service (the service
// of its manifest that extends AppPushService) under a register id and answers code 0 with the id;
// the key and secret are taken as given, there being no push server here to check them.
// deliver(...) is the push client's part when a message for an app comes in: it binds the app's
// registered push service with the message, which AppPushService hands to a(context, message).
package com.heytap.mcssdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.heytap.mcssdk.c.b;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private static final Map<String, ComponentName> REGISTERED = new HashMap<>();

    public static boolean c(Context context) {
        return true;
    }

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(Context context, String appKey, String appSecret, b callback) {
        ComponentName service = null;
        try {
            for (ServiceInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES).services) {
                if (AppPushService.class.isAssignableFrom(Class.forName(info.name))) {
                    service = new ComponentName(info.packageName, info.name);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            service = null;
        }
        if (service == null) {
            callback.a(-1, null);
            return;
        }
        synchronized (REGISTERED) {
            REGISTERED.put(context.getPackageName(), service);
        }
        callback.a(0, UUID.nameUUIDFromBytes(context.getPackageName().getBytes(StandardCharsets.UTF_8)).toString());
    }

    /**
     * Hands a message to the push service that packageName registered; false when it registered none.
     */
    public static boolean deliver(Context context, String packageName, String messageId, String content) {
        ComponentName service;
        synchronized (REGISTERED) {
            service = REGISTERED.get(packageName);
        }
        if (service == null) {
            return false;
        }
        Intent message = new Intent().setComponent(service)
                .putExtra(AppPushService.EXTRA_ID, messageId).putExtra(AppPushService.EXTRA_CONTENT, content);
        return context.bindService(message, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
