/*
 * Receives download-state updates and hands the ones for this app to SAUAppService's handler. It
 * looks only at the first entry of each list, whose mPackage must equal "com.coloros.sau" and
 * whose extra must yield a type string through SAUAppService.extractPackageName. "apk", "zip" and
 * "datares" map to handler messages 2003, 5004 and 12004, each carrying the DownloadInfoData as
 * obj; any other string is dropped.
 */
package com.coloros.sau.service;

import android.os.Message;

import com.android.providers.downloads.DownloadInfoData;
import com.coloros.sau.util.SauLogUtil;
import com.oppo.download.manager.DownloadStatesCallback;

import java.util.List;

final class DownloadInfoListener implements DownloadStatesCallback {
    final SAUAppService service;

    DownloadInfoListener(SAUAppService service) {
        this.service = service;
    }

    @Override 
    public final void onDownloadUpdated(List list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Later entries in the list are ignored.
        DownloadInfoData data = (DownloadInfoData) list.get(0);
        if (data == null) {
            return;
        }
        String packageName = data.mPackage;
        if (!"com.coloros.sau".equals(packageName)) {
            return;
        }
        SauLogUtil.infoC("SAUAppService", "onDownloadUpdated: type=" + data.mMimeType + ", extra=" + data.mExtra);
        String extra = data.mExtra;
        if (extra == null || "".equals(extra)) {
            return;
        }
        String s = SAUAppService.extractPackageName(extra);
        if (s == null || "".equals(s)) {
            return;
        }
        // Sending the message moves the work onto the handler's looper thread.
        if (s.equals("apk")) {
            Message message = this.service.serviceHandler.obtainMessage(2003);
            message.obj = data;
            this.service.serviceHandler.sendMessage(message);
        } else if (s.equals("zip")) {
            Message message = this.service.serviceHandler.obtainMessage(5004);
            message.obj = data;
            this.service.serviceHandler.sendMessage(message);
        } else if (s.equals("datares")) {
            Message message = this.service.serviceHandler.obtainMessage(12004);
            message.obj = data;
            this.service.serviceHandler.sendMessage(message);
        }
    }
}
