/*
 * Accepts a started-service request to upgrade an app jar, checks it, and re-sends it as an
 * explicit intent with action "com.coloros.sau.APP_JAR_UPGRADE_SERVICE" to this app's own package.
 * onStartCommand drops the request unless four checks pass: the action matches, the "action" extra
 * is 0 or 1, the package is installed, and DbHelper.queryPkgNames lists it. Every path returns
 * START_NOT_STICKY, so a killed process is not restarted to redeliver the request.
 */
package com.coloros.sau.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.coloros.sau.db.DbHelper;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;

import java.util.List;

public class AppJarService extends Service {

    /**
     * Set in onCreate, which the system runs before onStartCommand, so the checks below can rely
     * on it.
     */
    private Context appContext;

    private static final String TAG = "AppJarService";
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; clients can only start this service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if ("oppo.intent.action.SAU_APP_JAR_UPGRADE_SERVICE".equals(action) == false) {
            return START_NOT_STICKY;
        }

        // -1 is outside the accepted 0/1 range, so an absent extra or a failed read is rejected at
        // the range check below.
        int state = -1;

        try {
            state = intent.getIntExtra("action", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String pkgName = intent.getStringExtra("pkgName");

        SauLogUtil.infoTypeA(TAG, "");

        if (TextUtils.isEmpty(pkgName)) {
            SauLogUtil.debugTypeA(TAG, "null pkg for app jar");
            return START_NOT_STICKY;
        }

        if (state != 0 && state != 1) {
            SauLogUtil.debugTypeA(TAG, "illegal action " + state + " for app jar");
            return START_NOT_STICKY;
        }

        if (!CommonUtil.isAppInstalled(appContext, pkgName)) {
            SauLogUtil.debugTypeA(TAG, "invalid packageName from appjar");
            return START_NOT_STICKY;
        }

        List<String> appList = DbHelper.queryPkgNames(appContext);
        if (!appList.contains(pkgName)) {
            SauLogUtil.debugTypeA(TAG, "invalid non-exist packageName from appjar");
            return START_NOT_STICKY;
        }

        Intent setJobIntent = new Intent("com.coloros.sau.APP_JAR_UPGRADE_SERVICE");
        setJobIntent.putExtra("action", state);
        setJobIntent.putExtra("pkgName", pkgName);
        // A missing fileDeleted extra is forwarded as false.
        setJobIntent.putExtra("fileDeleted", intent.getBooleanExtra("fileDeleted", false));
        setJobIntent.setPackage(appContext.getPackageName());
        startService(setJobIntent);

        return START_NOT_STICKY;
    }


}
