// Stand-in for the vendor framework factory and its sleep prediction service, which can't be had
// here: this device has no prediction, so the service answers null and callers keep their defaults.
package android.common;

import android.content.Context;

import com.oplus.deepthinker.sdk.aidl.proton.deepsleep.DeepSleepPredictResult;

public class ColorFrameworkFactory {
    private static final ColorFrameworkFactory INSTANCE = new ColorFrameworkFactory();

    public static ColorFrameworkFactory getInstance() {
        return INSTANCE;
    }

    public DeepThinkerManager getOplusDeepThinkerManager(Context context) {
        return new DeepThinkerManager();
    }

    public static class DeepThinkerManager {
        public DeepSleepPredictResult getDeepSleepPredictResult() {
            return null;
        }
    }
}
