/*
 * Deletes two fixed OTA directories and everything under them, logging each path that is missing
 * or fails to delete. Both deletions share one try block, so an exception thrown while removing
 * the first directory skips the second.
 */
package com.coloros.sau.strategy;

import com.coloros.sau.util.SauLogUtil;

import java.io.File;

final class OtaFileCleanRunnable implements Runnable {
    public OtaFileCleanRunnable() {
        super();
    }

    @Override
    public final void run() {
        try {
            File otaFile = new File("/data/oppo/coloros/OTA");
            this.deleteRecursively(otaFile);
            File otaEntFile = new File(
                    "/data/oppo/coloros/otaenterprise");
            this.deleteRecursively(otaEntFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: children are removed before their directory, because File.delete fails on a
     * non-empty directory. A null listFiles result is treated like an empty directory, and a
     * direct delete is tried.
     */
    private void deleteRecursively(File file) {
        boolean delete;
        // A missing path is only logged, so running again on an already removed tree just logs and
        // returns.
        if (!file.exists()) {
            SauLogUtil.error("SAUStrategy",file.getName() + " not exist");
        } else if (file.isFile()) {
            delete = file.delete();
            if (!delete) {
                SauLogUtil.error("SAUStrategy",file.getName() + " delete failed");
            }
        } else if (file.isDirectory()) {
            File[] tmpList = file.listFiles();

            if (tmpList != null && tmpList.length != 0) {
                for (int i = 0; i < tmpList.length; ++i) {
                    this.deleteRecursively(tmpList[i]);
                }
                delete = file.delete();
                if (!delete) {
                    SauLogUtil.error("SAUStrategy",file.getName() + " delete failed");
                }
            } else {
                delete = file.delete();
                if (!delete) {
                    SauLogUtil.error("SAUStrategy",file.getName() + " delete failed");
                }
            }
        }
    }
}
