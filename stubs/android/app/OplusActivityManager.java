// Stand-in for the vendor activity manager extension, which can't be had here: it hands on to the
// framework's ActivityManager of the running application.
package android.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.oplus.app.OplusAppInfo;

import java.util.ArrayList;
import java.util.List;

public class OplusActivityManager {
    private final Context context = ActivityThread.currentApplication();

    public ComponentName getTopActivityComponentName() {
        List<ActivityManager.RunningTaskInfo> tasks =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
    }

    public List<OplusAppInfo> getAllTopAppInfos() throws PackageManager.NameNotFoundException {
        List<OplusAppInfo> infos = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null && process.pkgList.length > 0) {
                    OplusAppInfo info = new OplusAppInfo();
                    info.appInfo = context.getPackageManager().getApplicationInfo(process.pkgList[0], 0);
                    infos.add(info);
                }
            }
        }
        return infos;
    }
}
