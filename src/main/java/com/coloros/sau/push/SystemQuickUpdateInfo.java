/*
 * Holds the download and install restrictions of a system quick update and decides, when asked,
 * whether the current device state allows each step. fromJson requires only expectVersion and
 * caches all nine restriction values in the ZIP_PUSH_QUICK_QUERY store under "expectVersion&", and
 * loadFromCache rebuilds an instance from those keys after checking a true marker. canDownload and
 * canUpdate first reject any restriction value outside its accepted range. They then query
 * battery, charging, screen, call and network state through SauStrategy and CommonUtil via the
 * private helper checks. canUpdate can block its thread for about fifteen seconds inside
 * waitForNetworkReady.
 */
package com.coloros.sau.push;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.sau.strategy.SauStrategy;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

import org.json.JSONObject;

public final class SystemQuickUpdateInfo
{
    /**
     * The context is kept so that the checks can query device state long after parsing.
     */
    public Context context;
    public int downloadNetRestrict;
    public int downloadPowerRestrict;
    public int downloadScreenOnRestrict;
    public int downloadFirstdayRestrict;
    public String expectVersion;
    public String type;
    /**
     * updateScreenOnRestrict also gates the screen-off time rule: updateScreenOffTime, in minutes,
     * only applies when this value is 2.
     */
    public int updateScreenOnRestrict;
    public int updateScreenOffTime;
    public int updateAudioRestrict;
    public int updateInCallRestrict;
    public int updatePowerRestrict;
    
    /**
     * Returns true only when every download code is in range and the network, power, screen-on and
     * first-day checks all pass. downloadSize is used only by SauStrategy.canDownloadInFirstDay.
     */
    public boolean canDownload(final int downloadSize) {
        // Accepted ranges: the net, screen-on and first-day codes must be 1 or 2, and the power
        // code 1 to 100. Keys missing from the JSON were read as 0, so such an entry can never
        // download.
        boolean netValid = this.downloadNetRestrict == 1 || this.downloadNetRestrict == 2;
        boolean powerValid = this.downloadPowerRestrict > 0 && this.downloadPowerRestrict <= 100;
        boolean screenOnValid = this.downloadScreenOnRestrict == 1 || this.downloadScreenOnRestrict == 2;
        boolean firstdayValid = this.downloadFirstdayRestrict == 1 || this.downloadFirstdayRestrict == 2;
        if (!netValid || !powerValid || !screenOnValid || !firstdayValid) {
            SauLogUtil.debugC("SauPushService", "DownloadRestrict error ,don't allow download");
            return false;
        }
        final int networkType = CommonUtil.getNetworkType(this.context);
        SauLogUtil.debugC("SauPushService", "NetworkState = " + networkType + ",mDownloadNetRestrict = " + this.downloadNetRestrict);
        boolean netMismatch;
        // Code 2 needs networkType to be exactly 2, while code 1 only refuses networkType 0.
        // Example: restrict 2 on networkType 1 is a mismatch; restrict 1 on networkType 1 is not.
        if (this.downloadNetRestrict == 2 && networkType != 2 || this.downloadNetRestrict == 1 && networkType == 0) {
            SauLogUtil.debugTypeA("SauPushService", "zip net restrict mismatch");
            netMismatch = true;
        } else {
            netMismatch = false;
        }
        // Because of short-circuiting, the power and screen-on queries run only after the network
        // check has passed.
        if (!netMismatch && !this.isPowerRestricted(this.downloadPowerRestrict) && !this.isScreenOnRestricted(this.downloadScreenOnRestrict)) {
            final boolean canDownloadInFirstDay = SauStrategy.canDownloadInFirstDay(this.context, downloadSize);
            // The network type is read a second time, so the first-day rule sees the state at this
            // moment rather than at the earlier check.
            final int networkType2 = CommonUtil.getNetworkType(this.context);
            SauLogUtil.debugC("SauPushService", "isSauSizeAllowMobileDownload = " + canDownloadInFirstDay + ",mDownloadFirstdayRestrict = " + this.downloadFirstdayRestrict);
            boolean firstdayMismatch;
            // The first-day rule applies only to net code 1 on networkType 1 with first-day code
            // 2, and then it depends on SauStrategy.canDownloadInFirstDay for the size. In every
            // other combination it passes.
            if (this.downloadNetRestrict == 1 && networkType2 == 1 && this.downloadFirstdayRestrict == 2 && !canDownloadInFirstDay) {
                SauLogUtil.debugTypeA("SauPushService", "zip quick query- first day restrict mismatch");
                firstdayMismatch = true;
            } else {
                firstdayMismatch = false;
            }
            if (!firstdayMismatch) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Checks the five install restriction values, then requires the power, screen-on, in-call and
     * screen-off time checks to pass before the audio check. Example: updatePowerRestrict 0, which
     * is what a missing key gives, fails the range check and returns false without reading any
     * device state.
     */
    public boolean canUpdate() {
        boolean audioValid = this.updateAudioRestrict == 1 || this.updateAudioRestrict == 2;
        boolean inCallValid = this.updateInCallRestrict == 1 || this.updateInCallRestrict == 2;
        boolean powerValid = this.updatePowerRestrict > 0 && this.updatePowerRestrict <= 100;
        // Unlike the other values, a screen-off time of 0 minutes is accepted.
        boolean screenOffTimeValid = this.updateScreenOffTime >= 0;
        boolean screenOnValid = this.updateScreenOnRestrict == 1 || this.updateScreenOnRestrict == 2;
        if (!audioValid || !inCallValid || !powerValid || !screenOffTimeValid || !screenOnValid) {
            SauLogUtil.debugC("SauPushService", "UpdateRestrict error ,don't allow update");
            return false;
        }
        if (!this.isPowerRestricted(this.updatePowerRestrict) && !this.isScreenOnRestricted(this.updateScreenOnRestrict)
                && !this.isInCallRestricted() && !this.isScreenOffTimeRestricted()) {
            SauLogUtil.debugC("SauPushService", "mUpdateAudioRestrict = " + this.updateAudioRestrict);
            boolean audioMismatch;
            // With audio code 2 this can wait about fifteen seconds. A true result from
            // waitForNetworkReady counts as a mismatch and blocks the update.
            if (this.updateAudioRestrict == 2 && this.waitForNetworkReady()) {
                SauLogUtil.debugTypeZ("SauPushService", "zip audio restrict mismatch");
                audioMismatch = true;
            } else {
                audioMismatch = false;
            }
            // Screen-off time and in-call are checked again after the possible wait, so a call or
            // a screen change during those seconds still blocks the update.
            if (!audioMismatch && !this.isScreenOffTimeRestricted() && !this.isInCallRestricted()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Unlike the app and bus variants, there is no version comparison: any non-empty expectVersion
     * is accepted and cached, and range checks wait until canDownload and canUpdate.
     */
    public static SystemQuickUpdateInfo fromJson(final Context context, final JSONObject jsonObject) {
        final String expectVersion = jsonObject.optString("expectVersion");
        if (TextUtils.isEmpty(expectVersion)) {
            SauLogUtil.debugC("SauPushService", "expectVersion = null");
            return null;
        }
        final int downloadNetRestrict = jsonObject.optInt("downloadNetRestrict");
        final int downloadPowerRestrict = jsonObject.optInt("downloadPowerRestrict");
        final int downloadScreenOnRestrict = jsonObject.optInt("downloadScreenOnRestrict");
        final int downloadFirstdayRestrict = jsonObject.optInt("downloadFirstdayRestrict");
        final int updateScreenOnRestrict = jsonObject.optInt("updateScreenOnRestrict");
        final int updateScreenOffTime = jsonObject.optInt("updateScreenOffTime");
        final int updateAudioRestrict = jsonObject.optInt("updateAudioRestrict");
        final int updateInCallRestrict = jsonObject.optInt("updateInCallRestrict");
        final int updatePowerRestrict = jsonObject.optInt("updatePowerRestrict");
        final SystemQuickUpdateInfo systemQuickUpdateInfo = new SystemQuickUpdateInfo(context, expectVersion, downloadNetRestrict, downloadPowerRestrict, downloadScreenOnRestrict, downloadFirstdayRestrict, updateScreenOnRestrict, updateScreenOffTime, updateAudioRestrict, updateInCallRestrict, updatePowerRestrict);
        final SharedPrefManager sharedPrefManager = new SharedPrefManager(systemQuickUpdateInfo.context, SharedPrefManager.ZIP_PUSH_QUICK_QUERY);
        // Keys are "expectVersion&" plus the field name, for example "V1&updatePowerRestrict" for
        // version V1. loadFromCache must build exactly this prefix.
        final String prefix = systemQuickUpdateInfo.expectVersion + "&";
        sharedPrefManager.putBoolean(prefix, true);
        sharedPrefManager.putInt(prefix + "downloadNetRestrict", systemQuickUpdateInfo.downloadNetRestrict);
        sharedPrefManager.putInt(prefix + "downloadPowerRestrict", systemQuickUpdateInfo.downloadPowerRestrict);
        sharedPrefManager.putInt(prefix + "downloadScreenOnRestrict", systemQuickUpdateInfo.downloadScreenOnRestrict);
        sharedPrefManager.putInt(prefix + "downloadFirstdayRestrict", systemQuickUpdateInfo.downloadFirstdayRestrict);
        sharedPrefManager.putInt(prefix + "updateScreenOnRestrict", systemQuickUpdateInfo.updateScreenOnRestrict);
        sharedPrefManager.putInt(prefix + "updateScreenOffTime", systemQuickUpdateInfo.updateScreenOffTime);
        sharedPrefManager.putInt(prefix + "updateAudioRestrict", systemQuickUpdateInfo.updateAudioRestrict);
        sharedPrefManager.putInt(prefix + "updateInCallRestrict", systemQuickUpdateInfo.updateInCallRestrict);
        sharedPrefManager.putInt(prefix + "updatePowerRestrict", systemQuickUpdateInfo.updatePowerRestrict);
        return systemQuickUpdateInfo;
    }
    
    /**
     * newVersion must match the expectVersion string fromJson saw, character for character,
     * because it forms the key prefix. Without the marker, null is returned and no other key is
     * read.
     */
    public static SystemQuickUpdateInfo loadFromCache(final Context context, final String newVersion) {
        final SharedPrefManager sharedPrefManager = new SharedPrefManager(context, SharedPrefManager.ZIP_PUSH_QUICK_QUERY);
        final String prefix = newVersion + "&";
        SauLogUtil.debugC("SauPushService", "newVersion = " + newVersion);
        if (!sharedPrefManager.getBoolean(prefix)) {
            SauLogUtil.debugC("SauPushService", "info = null");
            return null;
        }
        final int downloadNetRestrict = sharedPrefManager.getInt(prefix + "downloadNetRestrict");
        final int downloadPowerRestrict = sharedPrefManager.getInt(prefix + "downloadPowerRestrict");
        final int downloadScreenOnRestrict = sharedPrefManager.getInt(prefix + "downloadScreenOnRestrict");
        final int downloadFirstdayRestrict = sharedPrefManager.getInt(prefix + "downloadFirstdayRestrict");
        final int updateScreenOnRestrict = sharedPrefManager.getInt(prefix + "updateScreenOnRestrict");
        final int updateScreenOffTime = sharedPrefManager.getInt(prefix + "updateScreenOffTime");
        final int updateAudioRestrict = sharedPrefManager.getInt(prefix + "updateAudioRestrict");
        final int updateInCallRestrict = sharedPrefManager.getInt(prefix + "updateInCallRestrict");
        return new SystemQuickUpdateInfo(context, newVersion, downloadNetRestrict, downloadPowerRestrict, downloadScreenOnRestrict, downloadFirstdayRestrict, updateScreenOnRestrict, updateScreenOffTime, updateAudioRestrict, updateInCallRestrict, sharedPrefManager.getInt(prefix + "updatePowerRestrict"));
    }
    
    private SystemQuickUpdateInfo(final Context context, final String expectVersion, final int downloadNetRestrict, final int downloadPowerRestrict, final int downloadScreenOnRestrict, final int downloadFirstdayRestrict, final int updateScreenOnRestrict, final int updateScreenOffTime, final int updateAudioRestrict, final int updateInCallRestrict, final int updatePowerRestrict) {
        this.type = "systemQuickUpdate";
        this.context = context;
        this.expectVersion = expectVersion;
        this.downloadNetRestrict = downloadNetRestrict;
        this.downloadPowerRestrict = downloadPowerRestrict;
        this.downloadScreenOnRestrict = downloadScreenOnRestrict;
        this.downloadFirstdayRestrict = downloadFirstdayRestrict;
        this.updateScreenOnRestrict = updateScreenOnRestrict;
        this.updateScreenOffTime = updateScreenOffTime;
        this.updateAudioRestrict = updateAudioRestrict;
        this.updateInCallRestrict = updateInCallRestrict;
        this.updatePowerRestrict = updatePowerRestrict;
    }
    
    // Checks up to three times, five seconds apart
    private boolean waitForNetworkReady() {
        // Returns true as soon as CommonUtil.isSilentMode reports true, and also when the sleep is
        // interrupted; it returns false only after three negative checks. A sleep follows every
        // check, including the last, so the false path always takes about fifteen seconds.
        for (int i = 0; i < 3; ++i) {
            if (CommonUtil.isSilentMode(this.context)) {
                return true;
            }
            try {
                Thread.sleep(5000L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
                return true;
            }
        }
        return false;
    }
    
    /**
     * Charging counts as a full 100 percent battery, so any in-range power code passes while
     * charging. Example: restrict 30, not charging, battery 25 gives 25 < 30 and returns true.
     */
    private boolean isPowerRestricted(final int powerRestrict) {
        int powerLevel;
        if (SauStrategy.isCharging(this.context)) {
            powerLevel = 100;
        }
        else {
            powerLevel = SauStrategy.getBatteryLevel(this.context);
        }
        SauLogUtil.debugC("SauPushService", "powerLevel = " + powerLevel + ",powerRestrict = " + powerRestrict);
        if (powerLevel < powerRestrict) {
            SauLogUtil.debugTypeA("SauPushService", "zip power restrict mismatch");
            return true;
        }
        return false;
    }
    
    /**
     * Only code 2 restricts, and only while the screen is on; code 1 never restricts here. Both
     * the download and the update codes pass through this helper.
     */
    private boolean isScreenOnRestricted(final int screenOnRestrict) {
        final boolean screenOn = SauStrategy.isScreenOn(this.context);
        SauLogUtil.debugC("SauPushService", "isScreenOn = " + screenOn + ",screenOnRestrict =" + screenOnRestrict);
        if (screenOnRestrict == 2 && screenOn) {
            SauLogUtil.debugTypeA("SauPushService", "zip screen on restrict mismatch");
            return true;
        }
        return false;
    }
    
    /**
     * Only updateInCallRestrict 2 during a call restricts. canUpdate calls this twice, before and
     * after the possible wait.
     */
    private boolean isInCallRestricted() {
        final boolean phoneInCall = SauStrategy.isPhoneInCall(this.context);
        SauLogUtil.debugC("SauPushService", "phoneIncall = " + phoneInCall + " ,mUpdateInCallRestrict = " + this.updateInCallRestrict);
        if (this.updateInCallRestrict == 2 && phoneInCall) {
            SauLogUtil.debugTypeZ("SauPushService", "zip phone in call restrict mismatch");
            return true;
        }
        return false;
    }
    
    private boolean isScreenOffTimeRestricted() {
        final long screenOffDuration = SauStrategy.getScreenOffDuration(this.context);
        SauLogUtil.debugC("SauPushService", "screenOffTime = " + screenOffDuration + " ,mUpdateScreenOffTime = " + this.updateScreenOffTime);
        // updateScreenOffTime is in minutes and is converted to milliseconds: 5 becomes 300000, so
        // a screen off for 120000 ms restricts while 400000 ms passes. The rule is gated by
        // updateScreenOnRestrict being 2, not by a code of its own.
        if (this.updateScreenOnRestrict == 2 && screenOffDuration < this.updateScreenOffTime * 60 * 1000L) {
            SauLogUtil.debugTypeZ("SauPushService", "zip screen off time restrict mismatch");
            return true;
        }
        return false;
    }
}
