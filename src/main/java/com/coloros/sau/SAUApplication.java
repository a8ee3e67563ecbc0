/*
 * Starts the update app. On each process start it stores the application context and a
 * settings-provided update URL in static fields. For non-system users it then disables the
 * package; otherwise it sets up downloads, push, the AB update engine and the app's services. The
 * process name, found among running processes by pid, decides the work. The com.coloros.sau
 * process may also bind the update engine and resume a VAB install left listening. A process whose
 * name cannot be found skips all of this setup.
 */
package com.coloros.sau;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.UserManager;

import com.coloros.sau.abupdate.ABUpdateUtils;
import com.coloros.sau.abupdate.UpdateManager;
import com.coloros.sau.aidl.SauBinderUpdateService;
import com.coloros.sau.download.DownloadHelper;
import com.coloros.sau.push.PushUtil;
import com.coloros.sau.service.SAUAppService;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.DebugConfig;
import com.coloros.sau.util.SauFileUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.coloros.sau.carrier.CarrierVersionManager;
import com.oplus.compat.settings.SettingsCompat;

import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;

public class SAUApplication extends Application {
    @SuppressLint({"StaticFieldLeak"})
    private static Context appContext;
    public static Object lock = new Object();
    private static OkHttpClient httpClient = new OkHttpClient();
    /**
     * Empty until onCreate reads the com.coloros.sau.url setting, which itself defaults to empty.
     */
    private static String updateUrl = "";
    private UpdateManager updateManager;

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        DebugConfig.init(appContext);
        updateUrl = SettingsCompat.getString(appContext.getContentResolver(), "com.coloros.sau.url", "");
        new CarrierVersionManager(appContext);
        UserManager um = (UserManager) appContext.getSystemService(Context.USER_SERVICE);
        // A null UserManager is treated like the system user, and setup continues.
        if (um != null && !um.isSystemUser()) {
            SauLogUtil.debugC("SAUApplication", "we are not system user or in the work profile, disable self");
            PackageManager pm = appContext.getPackageManager();
            pm.setApplicationEnabledSetting(appContext.getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            // The package is disabled for this user and then the process is killed. The return
            // skips all remaining setup, including the final preference clear.
            Process.killProcess(Process.myPid());
            return;
        }
        // Look up the name of the current process
        String processName = null;
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
        // A null process list leaves processName null, which skips the setup block below.
        if (processInfo != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> it = processInfo.iterator();
            while (true) {
                if (it.hasNext()) {
                    ActivityManager.RunningAppProcessInfo process = it.next();
                    if (process.pid == pid) {
                        processName = process.processName;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        if (processName != null) {
            SauLogUtil.infoC("SAUApplication", "process init = " + processName + ", id=" + PushUtil.getRegisterId(appContext));
            // updateManager is assigned only here, so the AB check on the later block must match
            // this one, or bindUpdateEngine would run on null.
            if (ABUpdateUtils.isSupportABUpdate()) {
                this.updateManager = UpdateManager.getInstance();
                this.updateManager.init(appContext);
            }
            if (processName.equals("com.coloros.sau") && ABUpdateUtils.getVABDialogProp().equals("sau")) {
                ABUpdateUtils.setVABDialogProp("");
            }
            if (processName.equals("com.coloros.sau") && ABUpdateUtils.isSupportABUpdate()) {
                // onCreate runs on the main thread, so this can block it for up to 600 ms while
                // waiting for the engine's first status callback.
                this.updateManager.bindUpdateEngine();
                SharedPrefManager vabSharedPrefManager = new SharedPrefManager(appContext, SharedPrefManager.VAB_UPDATE);
                // When the reboot user type is not set, listening is cleared here, so the resume
                // below can only happen when it is set.
                if (!ABUpdateUtils.isRebootUserType(appContext)) {
                    vabSharedPrefManager.putBoolean("vab_listening", false);
                    ABUpdateUtils.clearRebootDialogProp();
                }
                if (vabSharedPrefManager.getBooleanOrDefault("vab_listening", false)) {
                    int lastStatus = vabSharedPrefManager.getIntOrDefault("vab_last_status", 0);
                    // Resumes only when a previous install was still listening and its last
                    // recorded engine status is neither 0 nor 6. No service starts if no explicit
                    // intent resolves from the action.
                    if (lastStatus != 0 && lastStatus != 6) {
                        SauLogUtil.debugC("SAUApplication", "resume VAB update");
                        Intent implicitIntent = new Intent();
                        implicitIntent.setAction("oppo.intent.action.SAU_ZIP_UPGRADE_SERVICE");
                        Intent explicitIntent = CommonUtil.getExplicitIntent(appContext, implicitIntent);
                        if (explicitIntent != null) {
                            appContext.startService(explicitIntent);
                        }
                    }
                }
            }
            DownloadHelper.getInstance().init(getApplicationContext());
            SauFileUtil.getInstance().initDirectories(getApplicationContext());
            PushUtil.registerPush(appContext, "proc start");
            Intent initIntent = new Intent(this, SAUAppService.class);
            initIntent.putExtra("type", "appInit");
            startService(initIntent);
            startService(new Intent(this, SauBinderUpdateService.class));
            // The self-directed broadcast is limited to this package and to receivers holding the
            // component permission.
            Intent intent = new Intent("com.coloros.sau.READ_CONFIG_SELF");
            intent.setPackage(getPackageName());
            sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");
        }
        // Runs in every process that passed the user check, including one whose name was not
        // found.
        new SharedPrefManager(appContext, SharedPrefManager.DOWNLOAD_STATUS_CHECK).clearAll();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    public static String getUpdateUrl() {
        return updateUrl;
    }
}
