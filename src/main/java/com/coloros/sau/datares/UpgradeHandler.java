/*
 * Serializes data-resource upgrade requests on a looper thread and hands the actual work to the
 * service's single executor. Message 1001 checks the stored entry for a business code and either
 * starts an UpgradeTask or appends the code to the service's pendingList; 1002, which a finishing
 * UpgradeTask sends, starts the next pending code; 1003 resubmits every entry the database reports
 * as pending feedback; 1004 checks an uninstalled app by code. The service's busy flag, which
 * UpgradeTask sets and clears, decides between starting an upgrade and queueing it.
 */
package com.coloros.sau.datares;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.coloros.sau.db.DbHelper;
import com.coloros.sau.util.SauLogUtil;

import java.util.ArrayList;
import java.util.Iterator;

final class UpgradeHandler extends Handler {
    final DataResService service;

    public UpgradeHandler(DataResService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1001:
                // start an upgrade for the given business code, or queue it while another one runs
                String updateCode = (String) msg.obj;
                // A null or empty code is dropped silently, before any database lookup.
                if (!TextUtils.isEmpty(updateCode)) {
                    UpgradeInfo appData = DbHelper.queryDataResByBusiness(this.service.context, updateCode);
                    if (DataResUtil.isResEntryValid(appData)) {
                        // An entry in status 7 or 8 is refused with a warning, so repeating a
                        // request while the entry is in one of those states does nothing.
                        if (appData.status == 7 || appData.status == 8) {
                            SauLogUtil.warn("DataResService", "reject duplicated upgrade request for " + appData.code + " for status " + appData.status);
                            return;
                        } else if (!this.service.busy.get()) {
                            this.service.singleExecutor.execute(new UpgradeTask(this.service, this.service.context, updateCode));
                            return;
                        } else if (!this.service.pendingList.contains(updateCode)) {
                            this.service.pendingList.add(updateCode);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        SauLogUtil.warn("DataResService", "datares can't start update " + updateCode + " for illegal info");
                        return;
                    }
                } else {
                    return;
                }
            case 1002:
                // take the next queued upgrade
                if (!this.service.pendingList.isEmpty()) {
                    if (!this.service.busy.get()) {
                        // Taking index 0 starts queued codes in the order they were added.
                        String nextCode = (String) this.service.pendingList.remove(0);
                        this.service.singleExecutor.execute(new UpgradeTask(this.service, this.service.context, nextCode));
                        return;
                    } else {
                        // an upgrade that 1001 handed straight to the executor runs now: the code stays
                        // queued for that upgrade's own 1002
                        SauLogUtil.warn("DataResService", "error: can't start upgrade for upgrading");
                        return;
                    }
                } else {
                    return;
                }
            case 1003:
                // Each returned entry goes back through submitUpgrade in list order; an empty list
                // does nothing.
                ArrayList<UpgradeInfo> list = DbHelper.queryDataResPendingFeedback(this.service.context);
                if (!list.isEmpty()) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        this.service.submitUpgrade((UpgradeInfo) it.next());
                    }
                    return;
                }
                return;
            case 1004:
                // Anything other than a non-empty String in obj is ignored.
                if ((msg.obj instanceof String)) {
                    String nvCode = (String) msg.obj;
                    if (!TextUtils.isEmpty(nvCode)) {
                        DataResService.checkUninstallApp(this.service.context, nvCode);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
