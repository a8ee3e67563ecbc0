/*
 * Acts as a watchdog for zip setup in SetupZipService. Message 8001 (start) queues 8003 on
 * service.mainHandler after one second in zip debug mode, or after two minutes otherwise. Message
 * 8002 (end) removes the queued 8003, so it only prevents the timeout if it is handled before that
 * delay expires. Message 8003 (timeout) resets the service's setup state.
 */
package com.coloros.sau.zip;

import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.coloros.sau.strategy.SauStrategy;
import com.coloros.sau.util.SauLogUtil;

final class SetupMessageHandler extends Handler {
    final SetupZipService service;

    SetupMessageHandler(SetupZipService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 8001:
            SauLogUtil.infoTypeZ("SetupZipService", "zip main msg : MSG_SETUP_ECTRACT_START");
            if (SauStrategy.isZipDebugMode()) {
                service.mainHandler.sendEmptyMessageDelayed(
                        8003,
                        1000L);
            } else {
                service.mainHandler.sendEmptyMessageDelayed(
                        8003,
                        120000L);
            }
            break;
        case 8002:
            SauLogUtil.infoTypeZ("SetupZipService", "zip main msg : MSG_SETUP_ECTRACT_END");
            service.mainHandler.removeMessages(8003);
            break;
        case 8003:
            SauLogUtil.infoTypeZ("SetupZipService", "zip main msg : MSG_SETUP_ECTRACT_TIMEOUT");
            // On timeout the handler clears the running flag and empties the setup directory. It
            // resets the shared system setting to 0, broadcasts the failure, and releases the wake
            // lock if it is still held.
            service.setupRunning = false;
            service.clearSetupDir();
            Settings.System.putInt(
                    service.appContext.getContentResolver(),
                    "com.coloros.sau.setup_running", 0);
            service.sendUpdateBroadcast("ectract time out failed");
            if (service.wakeLock != null && service.wakeLock.isHeld()) {
                service.wakeLock.release();
            }
            break;
        }
    }
}
