// Stand-in for the vendor feature config, which can't be had here: it hands on to the framework's
// system features of the running application's package manager.
package com.oplus.content;

import android.app.ActivityThread;

public class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean hasFeature(String name) {
        return ActivityThread.currentApplication().getPackageManager().hasSystemFeature(name);
    }
}
