/*
 * Runnable for the service's single executor that performs one upgrade for a business code. It
 * marks the service busy, reloads the entry from the database, installs it and reports the outcome
 * through processUpgradeSuccess or processUpgradeFail and then notifyInstallResult. Afterwards it
 * clears busy and posts 1002 so UpgradeHandler can start the next queued code.
 */
package com.coloros.sau.datares;

import android.content.Context;

import com.coloros.sau.db.DbHelper;
import com.coloros.sau.util.SauLogUtil;

final class UpgradeTask implements Runnable {
    final DataResService service;
    private Context context;
    private int retryCount;
    private String updateCode;

    public UpgradeTask(DataResService service, Context context, String updateCode) {
        this.service = service;
        this.context = context;
        this.updateCode = updateCode;
        this.retryCount = 0;
    }

    @Override
    public final void run() {
        this.service.busy.set(true);
        SauLogUtil.infoTypeD("DataResService", "start processUpgrade");
        UpgradeInfo upgradeInfo = DbHelper.queryDataResByBusiness(this.context, this.updateCode);
        // An entry that fails the validity check gets no result notice, but busy is still cleared
        // and 1002 still sent.
        if (DataResUtil.isResEntryValid(upgradeInfo)) {
            boolean success = DataResService.installRes(this.service, upgradeInfo);
            if (!success) {
                SauLogUtil.error("DataResService", this.updateCode + " upgrade fail for " + upgradeInfo.failReason);
                DataResService.processUpgradeFail(this.service, upgradeInfo);
            } else {
                SauLogUtil.warn("DataResService", this.updateCode + " upgrade succ~~~");
                DataResService.processUpgradeSuccess(this.service, upgradeInfo);
            }
            DataResService.notifyInstallResult(this.service, upgradeInfo.code, success);
        }
        this.service.busy.set(false);
        // let the handler pick up the next queued upgrade
        this.service.workHandler.sendEmptyMessage(1002);
    }
}
