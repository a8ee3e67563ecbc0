// Stand-in for the vendor telephony extension, which can't be had here: it hands on to the
// framework's TelephonyManager (a SIM that asks for its PIN has its lock enabled).
package android.telephony;

import android.content.Context;

public class OplusOSTelephonyManager {
    private final TelephonyManager telephonyManager;

    private OplusOSTelephonyManager(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static OplusOSTelephonyManager getDefault(Context context) {
        return new OplusOSTelephonyManager(context);
    }

    public boolean oplusGetIccLockEnabled(int slot) {
        return telephonyManager.getSimState(slot) == TelephonyManager.SIM_STATE_PIN_REQUIRED;
    }

    public int getCallStateGemini(int slot) {
        return telephonyManager.getCallState();
    }
}
