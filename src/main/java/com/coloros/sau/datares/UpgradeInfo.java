/*
 * Mutable record for one upgrade entry: identity and version, status codes, download progress,
 * file lists and paths, dialog text and timing. updateFlags turns the configFlags bits into the
 * canUseOld, mayDisplay and forceInstall switches, and parse builds a partial entry from an
 * '&'-joined string.
 */
package com.coloros.sau.datares;

import android.text.TextUtils;

import java.util.List;

public final class UpgradeInfo {
    public String code;
    public String versionName;
    public int version;
    public int status;
    public int errorType;
    public int downloadStatus;
    public int patchStatus;
    public int installStatus;
    public int configFlags;

    public int downloadId;
    public String path;
    public String downloadUrl;
    public String bindPackages;
    public long totalSize;
    public long downloadedSize;
    public boolean canUseOld = false;
    public boolean mayDisplay = true;
    public boolean forceInstall = true;

    public String failReason;
    public int type;
    public int sauType;
    public String patchMd5;
    public String fileName;
    public List patchList;
    public List fileList;

    public String workPath;
    public String dialogTitle;
    public String dialogContent;
    /**
     * -1 means no expected version; parse also leaves -1 when the fourth part is not an integer.
     */
    public int expectedVersion = -1;

    public String extraInfo;
    public int retryTimes;
    public long updateTime;
    public long checkTime;
    public long downloadTime;

    public int priority;
    public int resType;
    // 1 also copies the installed files to the exec directory
    public int execFlag;
    public String tempDir;
    public String resDir;
    public List fileInfoList;
    public List expectedFileList;

    public String getCode() {
        return code;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    // derives the boolean switches from the bits of the config value
    public static void updateFlags(UpgradeInfo upgradeInfo) {
        int cfg = upgradeInfo.configFlags;
        boolean forceInstallValue = false;
        // canUseOld needs bit 4 set and bit 2 clear: cfg 4 gives true, cfg 6 gives false.
        boolean canUseOldValue = (2 & cfg) == 0 && (cfg & 4) != 0;
        upgradeInfo.canUseOld = canUseOldValue;
        int displayCfg = upgradeInfo.configFlags;
        // mayDisplay needs bit 8 set and bit 16 clear: cfg 8 gives true, cfg 24 gives false.
        boolean mayDisplayValue = (8 & displayCfg) != 0 && (displayCfg & 16) == 0;
        upgradeInfo.mayDisplay = mayDisplayValue;
        int installCfg = upgradeInfo.configFlags;
        // forceInstall needs bit 64 set and bit 32 clear: cfg 64 gives true, cfg 96 gives false.
        // All three fields are overwritten, so cfg 0 turns the default-true mayDisplay and
        // forceInstall to false.
        if ((installCfg & 64) != 0 && (installCfg & 32) == 0) {
            forceInstallValue = true;
        }
        upgradeInfo.forceInstall = forceInstallValue;
    }

    // expects four '&'-separated parts: the code, extra info and expected version follow the first one
    public static UpgradeInfo parse(String extra) {
        if (TextUtils.isEmpty(extra) || !extra.contains("&")) {
            return null;
        }
        // split drops trailing empty parts, so "a&b&c&" yields three parts and is rejected, while
        // "&code&info&5" yields four with an empty first part and is accepted.
        String[] split = extra.split("&");
        if (split.length != 4) {
            return null;
        }
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        upgradeInfo.code = split[1];
        upgradeInfo.extraInfo = split[2];
        int expected = -1;
        try {
            // A non-numeric fourth part only prints a stack trace; the entry is still returned.
            expected = Integer.parseInt(split[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        upgradeInfo.expectedVersion = expected;
        return upgradeInfo;
    }

    @Override
    public final String toString() {
        return "code:" + this.code + " version:" + this.version + " cfg:" + this.configFlags + " type:" + this.type;
    }
}
