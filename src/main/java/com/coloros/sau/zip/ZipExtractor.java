package com.coloros.sau.zip;

import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;

import java.io.File;

/**
 * Utilities, extract zip package
 */
public final class ZipExtractor {
    private static final String TAG = "EctractZip";

    /**
     * extract zipFile to targetDir
     * @param zipFile zip archive file path
     * @param targetDir target directory path
     * @return false if zipFile does not exist or extraction fails, true otherwise
     */
    public static boolean extract(String zipFile, String targetDir) {
        try {
            SauLogUtil.infoTypeZ(TAG, "zip start ectract");
            File file = new File(zipFile);
            // A missing archive returns false; unzip is not called then.
            if (!file.exists()) {
                SauLogUtil.error(TAG, "zip file not exist!!!");
                return false;
            }

            return CommonUtil.unzip(zipFile, targetDir);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
