/*
 * Decides whether app and zip update packages may be downloaded or installed, and when update or
 * reboot dialogs may appear, from battery, screen, call, audio, network, clock and stored
 * preference state. Download checks return booleans. Install checks return small codes: 1 allowed,
 * 2 space, 3 battery, 4 screen, 5 audio, 6 call, and 7 time window (A/B only). Several paths read
 * and write SharedPrefManager keys, so dialog timestamps, delay targets and first-time records
 * persist between calls. It also arms alarms that start SetupZipService, and each scheduling
 * method cancels any alarm set through the same PendingIntent before setting its own.
 */
package com.coloros.sau.strategy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.common.ColorFrameworkFactory;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.OplusOSTelephonyManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.coloros.sau.abupdate.ABUpdateUtils;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.download.DownloadInfo;
import com.coloros.sau.download.ZipVersionInfo;
import com.coloros.sau.install.AppInstallInfo;
import com.coloros.sau.service.UpdateInfo;
import com.coloros.sau.service.ZipPopDialogInfo;
import com.coloros.sau.util.AppDialogUtil;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.DeepSleepReporter;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.coloros.sau.zip.SetupZipService;
import com.coloros.sau.zip.ZipUpdateInfo;
import com.oplus.deepthinker.sdk.aidl.proton.deepsleep.DeepSleepCluster;
import com.oplus.deepthinker.sdk.aidl.proton.deepsleep.DeepSleepPredictResult;
import com.oplus.deepthinker.sdk.aidl.proton.deepsleep.PredictResultType;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

/**
 * @ClassName SauStrategy
 * @Description SAU策略
 */
public final class SauStrategy {

    /**
     * 判断是否处在 ZIP Debug 模式
     * @return true 模式开启
     * @return false 模式关闭
     */
    /**
     * Makes sure the zip directory exists before a zip query.
     */
    public static void prepareZipQuery(Context context) {
        // The returned directory path is discarded.
        CommonUtil.getZipDir(context);
    }

    public static boolean isZipDebugMode() {
        // Only a property value of exactly 1 enables debug mode, and an unset property reads as 0.
        // Debug mode lets the zip download and setup checks return early, though shouldDownloadZip
        // still rejects older packages first.
        return 1 == SystemProperties.getInt("oppo.sau.debug.zip", 0);
    }

    /**
     * 判断是否允许升级[用于多个下载检查的判断策略]
     * @param context ：上下文
     * @return ：true 允许；false 不允许
     */
    public static boolean isStrategyAllowed(Context context) {

        // 关闭CTA开关，不升级
        if(!isCtaSwitchOn(context)) {
            // This runs before the debug check, so debug mode can never override a disabled
            // switch.
            SauLogUtil.debugC("SAUStrategy", "CTA switch is off");
            return false;
        }

        // 打开了debug开关，不检查策略
        if (isZipDebugMode()) {
            return true;
        }

        // Both states are sampled before either is tested. Low power needs both a level below the
        // threshold and no charging (see isLowPower).
        boolean lowPower = isLowPower(context);
        boolean screenOn = isScreenOn(context);

        // 低电量时，不检查更新
        if (lowPower) {
            return false;
        }

        // 屏幕亮屏状态，不检查更新
        if (screenOn) {
            return false;
        }

        // Reached only with the switch on, battery not low and screen off.
        return true;
    }

    /**
     * 判断是否允许下载
     * @param context ：上下文
     * @param downloadInfo ：更新信息
     * @return true 下载；false 暂停
     */
    public static boolean shouldDownloadApp(Context context, DownloadInfo downloadInfo) {

        // 信息为空
        if (downloadInfo == null) {
            return false;
        }

        // 读取服务端返回的 force_download 值
        int force_download = downloadInfo.forceDownload;

        /*
            "force_download":
            0：应用市场中是否自动更新的开关
            1：强制下载
            2：在合理范围内强制下载
         */
        // 低电量情况下，不下载，每次判断
        boolean lowPower = isLowPower(context);
        // Battery and screen are re-read on every call, so a later call can succeed once the
        // device is plugged in or the screen turns off.
        if (lowPower) {
            SauLogUtil.infoTypeA("SAUStrategy", "low power, skip download");
            return false;
        }

        // 屏幕处于亮屏状态，不下载，每次判断
        boolean screenOn = isScreenOn(context);
        if (screenOn) {
            SauLogUtil.infoTypeA("SAUStrategy", "screen on, skip download");
            return false;
        }

        // 检测网络
        int networkState = getNetworkState(context);
        // getNetworkState returns 0 for none, 1 for mobile and 2 for Wi-Fi. Without any
        // connection, no policy value can allow a download.
        if (networkState == 0) {
            return false;
        }

        // Mode 0 needs three things together: the auto-update bit in flags, the stored market
        // Wi-Fi switch, and Wi-Fi. Mobile data is never enough in this mode.
        if (force_download == 0) {
            // 1. 自动下载 是否为自动更新
            boolean isAutoUpdate = AppInstallInfo.isAutoUpdate(downloadInfo.flags);
            if (!isAutoUpdate) {
                return false;
            }
            // 2. 应用市场中是否自动更新的开关是否打开
            boolean marketAutoUpdate = isMarketWlanAutoUpdateEnabled(context);
            SauLogUtil.infoTypeA("SAUStrategy", "useMarketAutoUpdateSwitch marketAutoUpdate=" + marketAutoUpdate + ", networkState=" + networkState);
            return marketAutoUpdate && networkState == 2;
        } else if (force_download == 1) {
            return networkState == 2;
        } else if (force_download == 2) {
            // Mode 2 always allows Wi-Fi. On mobile it defers to canDownloadInFirstDay with the
            // package size, and a refusal falls through to the final false.
            if (networkState == 2) {
                return true;
            } else if (networkState == 1) {
                if (canDownloadInFirstDay(context, downloadInfo.size)) {
                    return  true;
                }
            } else {
                return false;
            }
        }
        // Reached for any other force_download value, or for a refused mobile case in mode 2.
        return false;
    }

    /**
     * 判断是否允许下载
     * @param context ：上下文
     * @param zipInfo ：更新信息
     * @return true 下载；false 暂停
     */
    public static boolean shouldDownloadZip(Context context, ZipVersionInfo zipInfo) {
        // 信息为空
        if (zipInfo == null) {
            return false;
        }

        boolean result = true;

        // Both versions go through parseVersion, which yields -1 when the string has no usable
        // numeric field. For example, a newVer of "a_b_25_c" gives 25.
        int curVer = parseVersion(CommonUtil.getOtaVersion());
        int updateVer = parseVersion(zipInfo.newVer);

        // This test comes before the debug check, so even in debug mode a package older than the
        // running build is rejected and its database record removed. Equal versions pass. If only
        // the current version parses (25 against -1), the package counts as older and is deleted.
        if (curVer > updateVer) {
            SauLogUtil.infoTypeZ("SAUStrategy", "curVer = " + curVer + " updateVer= " + updateVer);
            DbHelper.deleteZipRecord(context, zipInfo.zipName);
            return false;
        }

        // debug mode 判断
        if (isZipDebugMode()) {
            // Debug mode skips the battery, screen, retry-count and network checks below.
            return true;
        }

        // 读取服务端返回的 force_download 值
        int force_download = zipInfo.forceDownload;

        /*
            "force_download":
            1：强制下载
            2：在合理范围内强制下载
         */
        // 低电量不下载
        boolean lowPower = isLowPower(context);
        if (lowPower) {
            SauLogUtil.infoTypeZ("SAUStrategy", "zip low power, skip download");
            return false;
        }

        // 屏幕处于亮屏状态，不下载，每次判断
        boolean screenOn = isScreenOn(context);
        if (screenOn) {
            SauLogUtil.infoTypeZ("SAUStrategy", "zip screen on, skip download");
            return false;
        }

        // 当更新的包， 下载次数达到3次，不更新
        String zipName = zipInfo.zipName;
        // The per-package counter lives in the HAS_UPDATE_INFO preferences, keyed by zip name.
        // This method only reads it, and a missing key reads as 0.
        SharedPrefManager spm = new SharedPrefManager(context, SharedPrefManager.HAS_UPDATE_INFO);
        int countZip = spm.getIntOrDefault(zipName, 0);
        if (countZip >= 3) {
            SauLogUtil.infoTypeZ("SAUStrategy", "zip download count is over!");
            return false;
        }

        // 检测网络
        int networkState = getNetworkState(context);
        if (networkState == 0) {
            return false;
        }

        // Zip packages have no mode 0, unlike the app path. Any value other than 1 or 2 ends in
        // false.
        if (force_download == 1) {
            return networkState == 2;
        }else if (force_download == 2) {
            if (networkState == 2) {
                return true;
            } else if (networkState == 1) {
                // On mobile data, mode 2 uses the same first-day rule as apps, passing the zip
                // size.
                if (canDownloadInFirstDay(context, zipInfo.zipSize)) {
                    return  true;
                } else {
                    result = false;
                }

            } else {
                result = false;
            }}
        else {
            result = false;}

        return result;
    }

    /**
     * 判断延时时间是否已到, 且未过有效期
     * @param context
     * @return
     */
    public static boolean isAppDownloadDelayPassed(Context context) {

        // Preference file 0 holds the delay target as an absolute wall-clock time. A stored 0, or
        // no value at all, means no delay, so download is allowed at once.
        SharedPrefManager prefs = new SharedPrefManager(context, 0);
        long appCanDownloadTime = prefs.getLongOrDefault("app_download_delay_time", 0L);
        if (appCanDownloadTime == 0) {
            return true;
        }

        long currentTime = CommonUtil.getCurrentTimeMillis();
        // The ceiling is stored in hours, default 8, which gives 8 * 60 * 60 * 1000 = 28,800,000
        // ms. The 60L makes the product a long.
        int limitAppDownloadDelayTime = prefs.getIntOrDefault(
                "limit_app_download_delay_time", 8);
        long limitAppDownloadDelayTimeMillis = limitAppDownloadDelayTime * 60L * 60 * 1000;
        // diff is the time still to wait; a positive value means the target lies in the future.
        long diff = appCanDownloadTime - currentTime;
        SauLogUtil.debugTypeA("SAUStrategy", "appCanDownloadTime="+ appCanDownloadTime + ", currentTime=" + currentTime + ", diff = " + Long.toString(diff) + ", " + limitAppDownloadDelayTimeMillis);
        // 延时时间过长，可能本地时间不准，需要重新设置延时时间
        if (diff > limitAppDownloadDelayTimeMillis) {
            // A new target of now plus getRandomLong(ceiling) replaces the stored one, and this
            // call still refuses.
            long newAppCanDownLoadTime = CommonUtil.getCurrentTimeMillis() + CommonUtil.getRandomLong(limitAppDownloadDelayTimeMillis);
            SauLogUtil.debugTypeA("SAUStrategy", "newAppCanDownLoadTime="+newAppCanDownLoadTime+", currentTime="+currentTime);
            prefs.putLong("app_download_delay_time", newAppCanDownLoadTime);
            return false;

        // 在有效范围内，且超过候选时间，可以下载
        } else if (diff <= 0) {
            // Example with the default ceiling: a target 2 hours ahead gives diff 7,200,000. That
            // is neither above 28,800,000 nor at most 0, so the method returns false at the end.
            // Once the target passes, diff becomes non-positive and download is allowed.
            return true;
        }
        return false;
    }

    /**
     * 解析升级包版本号
     * @return 指定格式的版本号，其它默认-1
     */
    private static int parseVersion(String version) {
        // A null version yields -1, as does any string with fewer than three underscore-separated
        // parts.
        if (version == null) {
            return -1;
        }

        // The second-to-last field is the version. "x_y_25_z" splits into four parts and parse[2]
        // = "25" gives 25, while "x_25" has only two parts and stays -1.
        String[] parse = version.split("_");
        int verValue = -1;
        try {
            if (parse.length > 2) {
                if (parse[parse.length - 2] != null && !"".equals(parse[parse.length - 2])) {
                    verValue = Integer.parseInt(parse[parse.length - 2]);
                }
            }
        } catch (Exception e) {
            // A non-numeric field throws NumberFormatException, which is logged and leaves -1.
            SauLogUtil.infoC("SAUStrategy", "Exception Version: " + e.getMessage());
        }
        return verValue;
    }

    /**
     * 检测升级包是否允许升级
     * @param context ：上下文
     * @param zipSize ： 升级包大小
     * @param force ：是否是复制或安装页面触发的强制安装
     * @return 允许安装, 或不允许的原因
     */
    public static int checkZipSetupAllowed(Context context, int zipSize, boolean force) {
        // debug mode 判断
        if (isZipDebugMode()) {
            // Debug mode returns 1 before any check, even the free-space test.
            SauLogUtil.infoTypeZ("SAUStrategy", "zip debug mode   allow zip setup");
            return 1;
        }

        // 剩余空间不够
        if (!hasEnoughDataSize(zipSize)) {
            // Space is checked first and applies even when force is true.
            return 2;
        }

        // 低电量不安装
        boolean lowPower = isLowPower(context);
        if (lowPower) {
            SauLogUtil.infoTypeZ("SAUStrategy", "zip low power, skip setup");
            return 3;
        }

        // 判断电话状态
        boolean calling = isPhoneInCall(context);
        // A call blocks setup whatever force is. Only the screen and audio tests below honor
        // force.
        if (calling) {
            SauLogUtil.infoTypeZ("SAUStrategy", "zip phone in call, skip setup");
            return 6;
        }

        // 屏幕， 只有静音模式升级时不判断，其他时候都不升级
        boolean screenOn = isScreenRecentlyOn(context);
        // isScreenRecentlyOn also treats a screen turned off less than 10 minutes ago as on.
        if (!force && screenOn) {
            SauLogUtil.infoTypeZ("SAUStrategy", "zip screen on, skip setup");
            return 4;
        }

        // 打电话 和 发声场景 都不安装
        boolean audioActive = isAudioActiveWithWait(context);
        // The audio check runs even when force is true, because it is evaluated before force is
        // tested, and it can block for up to 15 seconds. That wait is why the call and screen
        // states are sampled a second time afterwards.
        if (!force && audioActive) {
            SauLogUtil.infoTypeZ("SAUStrategy", "zip audio active, skip setup");
            return 5;
        }

        // 再检查一次，打电话 or 发声 场景需要等一段时间，期间可能进来电话
        calling = isPhoneInCall(context);
        if (calling) {
            SauLogUtil.infoTypeZ("SAUStrategy", "zip phone in call, skip setup");
            return 6;
        }

        // 再检查一次，打电话 or 发声 场景需要等一段时间，期间可能亮屏
        screenOn = isScreenRecentlyOn(context);
        if (!force && screenOn) {
            SauLogUtil.infoTypeZ("SAUStrategy", "zip screen on, skip setup");
            return 4;
        }

        // 确认安装， 拷贝，安装
        return 1;
    }

    /**
     * 检测AB升级包是否允许升级
     * @param context ：上下文
     * @return 允许安装, 或不允许的原因
     */
    public static int checkAbSetupAllowed(Context context) {

        // debug mode 判断
        if (isZipDebugMode()) {
            // As with zip setup, debug mode allows setup immediately.
            SauLogUtil.infoTypeZ("SAUStrategy", "AB debug mode   allow AB setup");
            return 1;
        }

        // The finished zip record supplies updateType and updateTime for the user-type exemption
        // below.
        ZipUpdateInfo zipInfo = DbHelper.queryZipInfoFinished(context);
        boolean flag = false;
        // 非拷贝模式的自动安装弹窗升级，不受用户类型约束
        if ((zipInfo.updateType & 0x40) == 0 && 1 == zipInfo.updateTime) {
            flag = true;
        }
        // 静默升级 或 无升级类型，或处于夜间时间窗，才允许安装
        if (!((!flag && ABUpdateUtils.isNoneOrSilentUserType(context)) || isInNightWindow())) {
            // Setup passes this gate in two cases: flag is clear and the user type is none or
            // silent, or the current time is inside the night window. With flag set, only the
            // night window counts. Otherwise code 7 is returned.
            SauLogUtil.infoTypeZ("SAUStrategy", "AB not in time, skip setup");
            return 7;
        }

        // 判断电话状态
        boolean calling = isPhoneInCall(context);
        // This path has no force parameter and no free-space or battery test. The screen and audio
        // checks always apply.
        if (calling) {
            SauLogUtil.infoTypeZ("SAUStrategy", "AB phone in call, skip setup");
            return 6;
        }

        // 亮屏不安装
        boolean screenOn = isScreenRecentlyOn(context);

        if (screenOn) {
            SauLogUtil.infoTypeZ("SAUStrategy", "AB screen on, skip setup");
            return 4;
        }

        // 打电话 和 发声场景 都不安装
        boolean audioActive = isAudioActiveWithWait(context);

        // As in zip setup, this may wait up to 15 seconds before the repeated call and screen
        // checks.
        if (audioActive) {
            SauLogUtil.infoTypeZ("SAUStrategy", "AB audio active, skip setup");
            return 5;
        }

        // 再检查一次，打电话 or 发声 场景需要等一段时间，期间可能进来电话
        calling = isPhoneInCall(context);
        if (calling) {
            SauLogUtil.infoTypeZ("SAUStrategy", "AB phone in call, skip setup");
            return 6;
        }

        // 再检查一次，打电话 or 发声 场景需要等一段时间，期间可能亮屏
        screenOn = isScreenRecentlyOn(context);
        if (screenOn) {
            SauLogUtil.infoTypeZ("SAUStrategy", "AB screen on, skip setup");
            return 4;
        }

        // 确认安装， 拷贝，安装

        return 1;
    }

    /**
     * 判断是否有发声场景，间隔5s判断3次
     * @param context
     * @return
     */
    private static boolean isAudioActiveWithWait(Context context) {
        // Polls CommonUtil.isSilentMode three times, and any true poll returns at once.
        for(int i = 0; i < 3; i++) {
            if (CommonUtil.isSilentMode(context)) {
                return true;
            }
            try {
                // The sleep follows every poll, including the last. A quiet device therefore
                // blocks the caller for the full 15 seconds before false is returned.
                Thread.sleep(5 * 1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt is treated as audio being active, so both setup checks refuse with
                // code 5.
                return true; // default value
            }
        }
        return false;
    }

    /**
     * 独立高可靠升级，剩余空间需要 100M + 2 * 升级包大小(MB)
     * @param size 升级包大小，字节
     * @return
     */
    public static boolean hasEnoughDataSize(int size){
        long availableSize = CommonUtil.getDataAvailableMb();
        // size is integer-divided to whole MB. A 500 MB package (524,288,000 bytes) needs 500 * 2
        // + 100 = 1,100 MB free, and any package under 1 MB needs just 100 MB.
        if(availableSize < (size/1024/1024 * 2 + 100)) {
            SauLogUtil.infoTypeZ("SAUStrategy", "zip data size is low, skip setup!");
            return false;
        }
        return true;
    }

    /**
     * 判断电话状态
     * @param context
     * @return true呼入或呼出电话，false反之
     */
    public static boolean isPhoneInCall(Context context){
        // Single-SIM devices query only slot 0. Other devices loop over every slot reported by
        // getPhoneCount.
        if (isSingleSim(context)) {
            // 判断单卡电话状态
            OplusOSTelephonyManager oplusOSManager = OplusOSTelephonyManager.getDefault(context);
            int state = oplusOSManager.getCallStateGemini(0);
            // Any state other than idle, ringing included, counts as in a call.
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                return false;
            }
            else{
                SauLogUtil.infoC("SAUStrategy", "Single card phone in call!!");
                return true;
            }
        } else {
            // 判断双卡电话状态
            TelephonyManager telephonyManager  = TelephonyManager.getDefault();
            int mPhoneCount = telephonyManager.getPhoneCount();
            for (int i = 0; i < mPhoneCount; i++) {
                // The first non-idle slot ends the loop. A slot count of 0 yields false.
                int state = OplusOSTelephonyManager.getDefault(context).getCallStateGemini(i);
                // 遍历双卡，只要一条电话在通话状态，跳出
                if (state != TelephonyManager.CALL_STATE_IDLE) {
                    SauLogUtil.infoC("SAUStrategy", "Phone in call!!");
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * 获取单双卡
     * @param context
     * @return
     */
    private static boolean isSingleSim(Context context) {
        // SIM mode is decided by hardware platform feature flags. A device reporting neither
        // platform is assumed single-SIM, so only slot 0 is checked for calls.
        if (isQualcommPlatform(context)) {//高通平台通过TelephonyManager判断
            TelephonyManager telephonyManager = null;
            telephonyManager = TelephonyManager.getDefault();
            return !telephonyManager.isMultiSimEnabled();
        }else if (isMtkPlatform(context)) {//联发科平台通过PackageManager判断
            return !hasMtkGemini(context);
        }else {
            return true;//默认为单卡
        }
    }

    /**
     * 判断是否为高通平台
     * @param context
     * @return
     */
    private static boolean isQualcommPlatform(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature("oppo.hw.manufacturer.qualcomm");
    }

    /**
     * 判断是否为联发科平台
     * @param context
     * @return
     */
    private static boolean isMtkPlatform(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature("oppo.hw.manufacturer.mtk");
    }

    /**
     * 联发科平台判断双卡
     * @param context
     * @return
     */
    private static boolean hasMtkGemini(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature("mtk.gemini.support");
    }

    // 检查设置中应用更新自动更新的开关
    public static boolean isMarketWlanAutoUpdateEnabled(Context context) {
        SharedPrefManager prefs = new SharedPrefManager(context, 0);
        // An absent key reads as false, so mode-0 app downloads stay off until this preference is
        // written.
        return prefs.getBooleanOrDefault("market_wlan_setting", false);
    }

    /**
     * 判断屏幕是否处于亮屏状态
     * @param context ：上下文
     * @return true 亮屏；false 熄屏
     */
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    private static boolean isScreenRecentlyOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A screen that is on returns true before the debug property or the stored off time is
        // read.
        if (powerManager.isScreenOn()) {
            return true;
        }

        // A property value of 1 skips the screen-off wait entirely.
        if(1 == SystemProperties.getInt("oppo.sau.skip.wait", 0)) {
            SauLogUtil.infoTypeZ("SAUStrategy", "skip wait 5 minutes!!!");
            return false;
        }

        // 离上一次熄屏时间不足 10分钟，视为亮屏
        if(getScreenOffDuration(context) < 10 * 60 * 1000L) {
            // The limit is 10 * 60 * 1000 = 600,000 ms. With no stored screen-off time,
            // getScreenOffDuration returns 0, so the screen still counts as recently on.
            SauLogUtil.infoTypeZ("SAUStrategy", "zip screen off time less than 10 minutes!!!");
            return true;
        }
        return false;
    }

    /**
     * 距离上一次息屏的时间
     * @param context
     * @return
     */
    public static long getScreenOffDuration(Context context) {
        SharedPrefManager prefs = new SharedPrefManager(context, SharedPrefManager.CURRENT_VERSION_INFO);
        // Falling back to now makes a missing record yield a duration of 0. A stored time in the
        // future yields a negative value. Both fall below any positive threshold.
        long now = System.currentTimeMillis();
        long last = prefs.getLongOrDefault("zip_last_screenoff_time", now);
        return now - last;
    }

    /**
     * 判断是否低电量
     * @param context ：上下文
     * @return true 低电量; false 非低电量
     */
    public static boolean isLowPower(Context context) {
        SharedPrefManager prefs = new SharedPrefManager(context, 0);
        // With the default threshold of 20, a level of 15 is low only when not charging, so
        // plugging in clears the condition.
        int threshold = prefs.getIntOrDefault("low_power_thresh", 20);
        return getBatteryLevel(context) < threshold && !isCharging(context);
    }

    /**
     * 获取电池剩余电量
     * @param context ：上下文
     * @return 电池百分比
     */
    public static int getBatteryLevel(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
        // registering anything.
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, intentFilter);
        int batteryLevel = 0;
        if(batteryStatus != null) {
            // Without the intent or the extra, the level is 0. isCharging then also falls back to
            // unknown status and returns false, so isLowPower reports low power.
            batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
        return batteryLevel;
    }

    /**
     * 判断设备当前是否充电
     * @param context ：上下文
     * @return true 充电; false 未充电
     */
    public static boolean isCharging(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, intentFilter);
        int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
        if (batteryStatus != null) {
            status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        }
        // Status FULL counts as charging, so it also lifts the low-battery condition.
        return (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
    }

    /**
     * 判断当前网络状态(使用检测联网的方式)
     * @param context ：上下文
     * @return 0 无网络; 1 移动数据; 2 WiFi
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or one marked unavailable, returns 0 without reading the per-type
        // states.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        NetworkInfo.State mobile, wifi;

        // 检查手机是否联网, 联网状态未知
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return 0;
        } else {
            // 当前可用的网络类型
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            wifi = wifiInfo == null ? NetworkInfo.State.UNKNOWN : wifiInfo.getState();
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            mobile = mobileInfo == null ? NetworkInfo.State.UNKNOWN : mobileInfo.getState();

            // wifi优先级更高
            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                // CONNECTING counts the same as CONNECTED for both types.
                return 2;   // WIFI网络
            }
            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                return 1;   // MOBILE网络
            }
        }
        // An available active network with neither Wi-Fi nor mobile connected or connecting gives
        // 0.
        return 0;
    }

    /**
     * 启动后台线程任务
     * @param context
     */
    public static void startSleepTimeTask(final Context context) {
        // Each call starts a separate thread, and no reference to it is kept here.
        new ScreenOffAlarmThread(context).start();
    }

    /**
     * 基于AlarmManager和PendingIntent的唤醒方式
     * 设置闹钟的方式
     *
     */
    public static void scheduleZipSetupAlarm(Context context) {
        // Same component, package, action and request code as scheduleZipSetupAfter. The
        // PendingIntent therefore matches, and cancel here also clears an alarm set there.
        Intent setupIntent = new Intent(context, SetupZipService.class);
        setupIntent.setPackage(context.getPackageName());
        setupIntent.setAction("oppo.intent.action.SAU_ZIP_UPGRADE_SERVICE");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, setupIntent, 0);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        SharedPrefManager spmPrefs = new SharedPrefManager(context, 0);
        // The prediction switch defaults to on when the key is absent.
        if(spmPrefs.getBooleanOrDefault("zip_setup_time_predict_switch", true)){
            Runnable SetupZipAlarmRunnable = new SetupZipAlarmRunnable(context);
            // SetupZipAlarmRunnable runs on a new thread when called from the thread named main,
            // and inline otherwise.
            if(Thread.currentThread().getName().equals("main")){
                new Thread(SetupZipAlarmRunnable).start();
            }else{
                SetupZipAlarmRunnable.run();
            }
            return;
        }else {
            Random random = new Random();
            // The hour is 2 to 4 and the minute 0 to 59, converted to seconds since midnight. Hour
            // 3, minute 20 gives (180 + 20) * 60 = 12,000.
            int randomHour = random.nextInt(3) + 2;
            int randomMinute = random.nextInt(60);
            long random_time = randomHour * 60 + randomMinute;
            random_time = random_time * 60;
            SauLogUtil.infoTypeZ("SAUStrategy", "ramdomHour = " + randomHour + " ramdomMinute = " + randomMinute);
            String randomTime = randomHour + " : " + randomMinute;
            if(randomTime != null) {
                // Records "H : M", for example "3 : 20", in a system property. The minute is not
                // zero-padded.
                SystemProperties.set("oppo.sau.setup.time",randomTime);//Record the time for the next setup
            }
            long triggerTime = computeTriggerTime(System.currentTimeMillis(), random_time);

            SauLogUtil.infoTypeZ("SAUStrategy", "the triggerTime is : " + String.valueOf(triggerTime));
            // RTC_WAKEUP with setExact fires at that wall-clock time and wakes the device.
            am.setExact(AlarmManager.RTC_WAKEUP,triggerTime,pendingIntent);
        }

    }

    //计算下次安装时间
    static long computeTriggerTime(long currentTime, long offset) {
        // Uses a Calendar in the default time zone.
        Calendar calendar = Calendar.getInstance();
        return computeTriggerTimeMillis(calendar, currentTime, offset);
    }

    private static long computeTriggerTimeMillis(Calendar calendar, long currentTime, long offset) {
        // offset is seconds after local midnight. 12,000 gives hour 3, and the remainder 1,200
        // gives minute 20 and second 0.
        calendar.setTimeInMillis(currentTime);
        calendar.set(Calendar.HOUR_OF_DAY, (int) (offset / 3600));
        offset %= 3600;
        calendar.set(Calendar.MINUTE, (int) (offset / 60));
        calendar.set(Calendar.SECOND, (int) (offset % 60));
        calendar.set(Calendar.MILLISECOND, 0);
        long trigger_time = calendar.getTimeInMillis();
        // A time already passed today moves to tomorrow. Called at 10:00 with 12,000, today's
        // 03:20 is earlier, so tomorrow's 03:20 is returned. A time equal to now stays today.
        if (trigger_time < currentTime)
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * 定时启动，安装升级包
     * @param context
     * @param delay 延迟时间，毫秒单位
     */
    public static void scheduleZipSetupAfter(Context context, long delay) {
        Intent setupIntent = new Intent(context, SetupZipService.class);
        setupIntent.setPackage(context.getPackageName());
        setupIntent.setAction("oppo.intent.action.SAU_ZIP_UPGRADE_SERVICE");
        // This matches scheduleZipSetupAlarm's PendingIntent, so cancelling here also removes an
        // alarm set by its random branch.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, setupIntent, 0);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        // delay is in milliseconds from now. Plain set, unlike setExact, lets the system defer
        // delivery.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
    }

    /**
     * 判断在 1:55 到 5:55 区间，用于AB升级
     * @return
     */
    public static boolean isInNightWindow() {
        // One shared timestamp keeps both bounds on the same calendar day.
        long now = System.currentTimeMillis();

        Calendar tmLow = Calendar.getInstance();
        tmLow.setTimeInMillis(now);
        tmLow.set(Calendar.HOUR_OF_DAY, 1);
        tmLow.set(Calendar.MINUTE, 55);
        tmLow.set(Calendar.SECOND, 0);
        tmLow.set(Calendar.MILLISECOND, 0);
        long timeLow =  tmLow.getTimeInMillis();

        Calendar tmHigh = Calendar.getInstance();
        tmHigh.setTimeInMillis(now);
        tmHigh.set(Calendar.HOUR_OF_DAY, 5);
        tmHigh.set(Calendar.MINUTE, 55);
        tmHigh.set(Calendar.SECOND, 0);
        tmHigh.set(Calendar.MILLISECOND, 0);
        long timeHigh =  tmHigh.getTimeInMillis();

        // Both bounds are exclusive and use local time, so exactly 1:55:00.000 is outside. The
        // window never spans midnight.
        if ((timeLow < now) && (now < timeHigh)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * add cta permission check
     * @return true:on ; default:ON
     */
    public static boolean isCtaSwitchOn(Context context) {
        try {
            // Only a stored value of -1 turns the switch off; every other value means on.
            int res = android.provider.Settings.System.getInt(
                    context.getContentResolver(),
                    "oppo_cta_update_service");
            if (res == -1) {
                return false;
            } else {
                return true;
            }
        } catch (android.provider.Settings.SettingNotFoundException e) {
            // A missing setting falls through to true.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 通知sauhelper 升级过程中更新进度
     * @param context
     */
    public static void sendLaunchSauHelper(Context context) {
        Intent tempIntent = new Intent("oppo.intent.action.LAUNCH_SAU_HELPER");
        // Only receivers holding the named permission get this broadcast.
        context.sendBroadcast(tempIntent, "oppo.permission.OPPO_COMPONENT_SAFE");
    }

    /** 判断是否桌面
     *
     * @param context
     * @param pkgName
     * @return
     */
    private static boolean isHomeLauncher(Context context, String pkgName) {
        final PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Resolves the default home activity. When nothing resolves, the fixed package name is
        // used instead.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String defaultHome = "com.oppo.launcher";
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            defaultHome = resolveInfo.activityInfo.packageName;
        }

        if (defaultHome == null) {
            defaultHome = "com.oppo.launcher";
        }

        // A null or empty front package name never matches, so canPopDialog refuses in that case.
        return !TextUtils.isEmpty(pkgName) && pkgName.equals(defaultHome);
    }

    /**
     * 第一次联网时记录正确时间点，基于此点计算用户多久没有正确对时
     */
    public static void recordFirstRightTime(Context context, String action) {

        // Automatic time counts as on only when the global setting string is exactly "1".
        String autoTime = Settings.Global.getString(
                context.getContentResolver(),
                Settings.Global.AUTO_TIME);
        boolean autoTimeEnable = false;
        if(autoTime != null) {
            autoTimeEnable = autoTime.equals("1");
        }

        long firstRightTime = getFirstRightTime(context);
        int networkState = getNetworkState(context);
        SauLogUtil.infoC("SAUStrategy", "autoTimeEnabled=" + autoTimeEnable + ", firstRightTime=" + firstRightTime+", type="+action+", networkState="+networkState);
        // The time is written at most once: only while no value is stored, with automatic time on
        // and some network. action is used only in the log line.
        if(autoTimeEnable && (firstRightTime == 0) && (networkState != 0)) {
            long setTime = System.currentTimeMillis();
            SharedPrefManager spm = new SharedPrefManager(context, 0);
            spm.putLong("first_right_time", setTime);
            SauLogUtil.infoC("SAUStrategy", "setFirstRightTime "+setTime);
        }
    }
    private static long getFirstRightTime(Context context) {
        SharedPrefManager spm = new SharedPrefManager(context, 0);
        return spm.getLongOrDefault("first_right_time", 0L);
    }
    private static boolean isTimeCorrectionDue(Context context) {
        long firstRightTime = getFirstRightTime(context);
        if(firstRightTime != 0) {
            long updateCheckTime = System.currentTimeMillis() - firstRightTime;
            // 距离首次正确对时超过 26 小时
            return updateCheckTime > 93600000L;
        } else {
            SauLogUtil.infoC("SAUStrategy", "set correct time alarm");
            // With no recorded time, a broadcast alarm 120,000 ms (two minutes) ahead is armed,
            // replacing any earlier one with the same intent, and the check reports not yet due.
            Intent checkIntent = new Intent("com.coloros.sau.CORRECT_TIME");
            checkIntent.setPackage(context.getPackageName());
            PendingIntent checkTimeIntent = PendingIntent.getBroadcast(context, 0, checkIntent, 0);
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(checkTimeIntent);
            am.setExact(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + 120000L, checkTimeIntent);
            return false;
        }
    }
    public static boolean canDownloadInFirstDay(Context context, long size) {
        // A debug property value of 1 bypasses the first-day limit.
        int checkFlag = SystemProperties.getInt("debug.sau.skip.firstday",0);
        if(checkFlag == 1) {
            return true;
        }
        if(isTimeCorrectionDue(context)) {
            return true;
        }
        SharedPrefManager spm = new SharedPrefManager(context, 0);
        // Before the 26-hour mark, only sizes below the stored threshold may use mobile data. The
        // default is 100 * 1024 = 102,400 in the units of size, so 50,000 passes and 200,000 does
        // not.
        long mobileLimit = spm.getLongOrDefault("thresh_firstday_mobile", 100 * 1024L);
        if(size < mobileLimit) {
            SauLogUtil.infoC("SAUStrategy", "size " + size + " allow download in first day");
            return true;
        }
        SauLogUtil.infoC("SAUStrategy", "size " + size + " do not allow download in first day");
        return false;
    }
    /**
     * 读取上次弹窗时间点，待升级应用信息，检查弹窗条件，弹窗条件满足时显示应用更新弹窗
     */
    public static void popUpAppDialog(Context context, Handler handler) {
        // The 24-hour timestamp is consulted and written only after every other check passes, so a
        // refused attempt does not use up the slot.
        if (!canPopDialog(context, false)) {
            return;
        }

        if (AppDialogUtil.isUpdateDialogShowing()) {
            return;
        }
        // app_pop_dialog_info
        UpdateInfo updateInfo = DbHelper.queryFirstDialogInfo(context);
        if (updateInfo == null) {
            return;
        }

        // 状态 2 时安装包文件必须存在
        if(updateInfo.versionCode == 2
                && (updateInfo.extra == null || !new File(updateInfo.extra).exists())) {
            // With versionCode 2, a null extra path or a missing file deletes the package record,
            // so this dialog is not offered again.
            SauLogUtil.warn("SAUStrategy", "won't pop app install dialog due to missing apk file");
            DbHelper.deletePkgRecord(context, updateInfo.packageName);
            return;
        }

        SharedPrefManager spmPrefs = new SharedPrefManager(context, 0);
        long lastPopTime = spmPrefs.getLongOrDefault("last_pop_dialog_time", 0L);
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastPopTime;
        SauLogUtil.debugTypeA("SAUStrategy", "currentTime="+currentTime+", lasPopTime="+lastPopTime+", diff="+diff);
        // A negative diff means the stored time is in the future. It is reset to now and nothing
        // is shown, so the next dialog comes at least 24 hours later.
        if( diff < 0) {
            SauLogUtil.debugTypeA("SAUStrategy", "lastPopTime is wrong, set again");
            spmPrefs.putLong("last_pop_dialog_time", currentTime);
            return;
        }

        // 86,400,000 ms is the 24-hour gap between app dialogs.
        if (diff < 86400000L) {
            SauLogUtil.debugTypeA("SAUStrategy", "lastPopTime is in 24h");
            return;
        }
        // The timestamp is written before the dialog is shown.
        spmPrefs.putLong("last_pop_dialog_time", currentTime);
        AppDialogUtil.showAppDialog(context, updateInfo, handler);
    }

    /**
     * 检查欧洲弹窗状态
     *
     * @param context
     * @param handler
     */
    public static void popUpEuropeAppDialog(Context context, Handler handler) {
        // 检查当前设备是否为欧洲机型
        boolean isPopUpDialog = com.oplus.settings.util.FeatureUtil.isFeatureEnabled(context.getContentResolver(), "com.colros.sau.popUpDialog");
        SauLogUtil.debugC("SAUStrategy", "isPopUpDialog = " + isPopUpDialog);
        if (!isPopUpDialog) {
            SauLogUtil.debugTypeA("SAUStrategy", "check popUpEuropeAppDialog return, cause not europe device");
            return;
        }
        if (!canPopDialog(context, false)) {
            SauLogUtil.debugTypeA("SAUStrategy", "check popUpEuropeAppDialog return, cause not allow pop dialog");
            return;
        }
        // This path refuses when either dialog type is showing. It has no 24-hour throttle of its
        // own and instead records a per-package show time before showing.
        if (AppDialogUtil.isUpdateDialogShowing() || AppDialogUtil.isAppDialogShowing()) {
            SauLogUtil.debugTypeA("SAUStrategy", "check popUpEuropeAppDialog return, cause not other dialog is showing");
            return;
        }
        // app_pop_dialog_info
        UpdateInfo appPopDialogInfo = DbHelper.queryEuropeDialogInfo(context);
        if (appPopDialogInfo == null) {
            SauLogUtil.debugTypeA("SAUStrategy", "check popUpEuropeAppDialog return, appPopDialogInfo is null");
            return;
        }
        // 显示到弹窗时间
        AppDialogUtil.saveDialogShowTime(context, appPopDialogInfo.packageName, appPopDialogInfo.filePath, System.currentTimeMillis());
        // 显示应用安装弹窗
        AppDialogUtil.showAppDialog(context, appPopDialogInfo, handler);
        return;
    }

    /**
     * 读取上次弹窗时间点，待升级升级包信息，检查弹窗条件，弹窗条件满足时显示升级包更新弹窗
     */
    public static void popUpZipDialog(Context context) {
        if (!canPopDialog(context, false)) {
            SauLogUtil.debugC("SAUStrategy", "not allow to pop dialog");
            return;
        }

        if (AppDialogUtil.isUpdateDialogShowing() || AppDialogUtil.isAppDialogShowing()) {
            SauLogUtil.debugC("SAUStrategy", "check popUpZipDialogIfNeeded return, cause other dialog is showing");
            return;
        }

        ZipPopDialogInfo zipPopDialogInfo = DbHelper.queryZipUpdateState(context);
        if (zipPopDialogInfo == null) {
            SauLogUtil.debugC("SAUStrategy", "no zip needs to pop dialog");
            return;
        }
        // Bit 0x40 of updateType must be set for an install dialog.
        if ((zipPopDialogInfo.updateType & 0x40) == 0) {
            SauLogUtil.debugC("SAUStrategy", "no show install dialog!");
            return;
        }

        // The dialog is dropped and the zip record deleted only when both the title path and the
        // button file under the zip directory are missing. Either one present is enough.
        boolean titleFileMissing = (zipPopDialogInfo.dialogTitle == null ||
                !(new File(zipPopDialogInfo.dialogTitle).exists()));
        // When dialogButton is null this path ends in "null", but the null test below decides
        // before the file is checked.
        String zipFile = CommonUtil.getZipDir(context) + File.separator + zipPopDialogInfo.dialogButton;
        boolean buttonFileMissing = (zipPopDialogInfo.dialogButton == null ||
                !(new File(zipFile).exists()));
        if (titleFileMissing && buttonFileMissing) {
            SauLogUtil.debugC("SAUStrategy", "won't pop zip dialog due to missing zip file");
            DbHelper.deleteZipRecord(context, zipPopDialogInfo.zipName);
            return;
        }

        // These CURRENT_VERSION_INFO preferences hold a per-zip retry count keyed by zip name. It
        // is read only on A/B devices, and 3 or more suppresses the dialog.
        SharedPrefManager sharedPrefManager = new SharedPrefManager(context, SharedPrefManager.CURRENT_VERSION_INFO);
        boolean threshold = TextUtils.isEmpty(zipPopDialogInfo.zipName);
        // An empty zip name ends here, after the file check that may already have deleted a
        // record.
        if (threshold) {
            SauLogUtil.debugC("SAUStrategy", "zipName empty, update error");
            return;
        }
        // 为避免重复升级, 检查VAB升级相关标志位, 如果有任何原因造成续升标志位残留, 就不显示弹窗, 避免错误升级
        if (ABUpdateUtils.isSupportABUpdate()) {
            // 如果当前正好是升级执行过程, 为了安全起见, 不允许显示
            if (ABUpdateUtils.isRebootUserType(context)) {
                SauLogUtil.debugC("SAUStrategy", "updated by OTA, not show dialog");
                return;
            }
            // 如果续升标志真位残留, 不允许显示弹窗
            if (new SharedPrefManager(context, SharedPrefManager.VAB_UPDATE)
                    .getBooleanOrDefault("vab_need_reboot", false)) {
                SauLogUtil.debugC("SAUStrategy", "need to show reboot, not show update dialog");
                return;
            }

            // 检查VAB安装最大次数
            if (sharedPrefManager.getIntOrDefault(zipPopDialogInfo.zipName, 0) >= 3) {
                SauLogUtil.debugC("SAUStrategy", "max retry times exceeded, not show update dialog");
                return;
            }
        }


        // app_dialog_pop_version
        SharedPrefManager spmPrefs = new SharedPrefManager(context, 0);
        // Zip dialogs use their own timestamp key, so they are throttled separately from app and
        // reboot dialogs, each at 24 hours.
        long lastPopTime = spmPrefs.getLongOrDefault("last_zip_pop_dialog_time", 0L);
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastPopTime;
        SauLogUtil.debugC("SAUStrategy", "currentTime="+currentTime+", lastZipPopTime="+lastPopTime+", diff="+diff);
        if( diff < 0) {
            SauLogUtil.debugC("SAUStrategy", "lastPopTime is wrong, set again");
            spmPrefs.putLong("last_zip_pop_dialog_time", currentTime);
            return;
        }

        if (diff < 86400000L) {
            SauLogUtil.debugC("SAUStrategy", "lastPopTime is in 24h");
            return;
        }

        spmPrefs.putLong("last_zip_pop_dialog_time", currentTime);

        // false selects the install form; popUpRebootDialog passes true.
        AppDialogUtil.showUpdateDialog(context, zipPopDialogInfo, false);
    }

    /**
     * 升级到新版本后, 如果需要重启, 显示重启弹窗
     *
     * @param context
     */
    public static void popUpRebootDialog(Context context) {
        // Shown only on A/B devices, outside the reboot user type, and while vab_need_reboot is
        // true. That is the reverse of popUpZipDialog, which hides itself under the same flag.
        if (!ABUpdateUtils.isSupportABUpdate()) {
            SauLogUtil.debugC("SAUStrategy", "not support AB reboot");
            return;
        }
        // 如果当前正好是升级执行过程, 为了安全起见, 不允许显示
        if (ABUpdateUtils.isRebootUserType(context)) {
            SauLogUtil.debugC("SAUStrategy", "updated by OTA, not reboot");
            return;
        }
        // 检查续升标志位, 如果没有残留直接返回
        if (!(new SharedPrefManager(context, SharedPrefManager.VAB_UPDATE).getBooleanOrDefault("vab_need_reboot", false))) {
            SauLogUtil.debugC("SAUStrategy", "no need to reboot now");
            return;
        }
        // true lets the dialog appear without any network.
        if (!canPopDialog(context, true)) {
            SauLogUtil.debugC("SAUStrategy", "not allow to pop dialog");
            return;
        }

        if (AppDialogUtil.isUpdateDialogShowing() || AppDialogUtil.isAppDialogShowing()) {
            SauLogUtil.debugC("SAUStrategy", "check popUpRebootDialogIfNeeded return, cause other dialog is showing");
            return;
        }

        ZipPopDialogInfo zipPopDialogInfo = DbHelper.queryZipUpdateState(context);
        if (zipPopDialogInfo == null) {
            SauLogUtil.debugC("SAUStrategy", "no zip needs to pop dialog");
            return;
        }
        if ((zipPopDialogInfo.updateType & 0x40) == 0) {
            SauLogUtil.debugC("SAUStrategy", "no show reboot dialog!");
            return;
        }


        SharedPrefManager spmPrefs = new SharedPrefManager(context, 0);
        // A separate timestamp key, with the same negative-diff reset and 24-hour rule as the
        // other dialogs.
        long lastPopTime = spmPrefs.getLongOrDefault("last_reboot_pop_dialog_time", 0L);
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastPopTime;
        SauLogUtil.debugC("SAUStrategy", "currentTime="+currentTime+", lastRebootPopTime="+lastPopTime+", diff="+diff);
        if( diff < 0) {
            SauLogUtil.debugC("SAUStrategy", "lastPopTime is wrong, set again");
            spmPrefs.putLong("last_reboot_pop_dialog_time", currentTime);
            return;
        }

        if (diff < 86400000L) {
            SauLogUtil.debugC("SAUStrategy", "lastPopTime is in 24h");
            return;
        }

        spmPrefs.putLong("last_reboot_pop_dialog_time", currentTime);
        AppDialogUtil.showUpdateDialog(context, zipPopDialogInfo, true);
    }

    /**
     * 判断是否允许弹窗
     * 1、低电量 不弹
     * 2、无网络 不弹（AB重启弹窗除外）
     * 3、前台不是桌面 不弹
     * @param context ：上下文
     * @return true 允许；false 不允许
     */
    private static boolean canPopDialog(Context context, boolean abUpdateType) {

        // 判断是否低电量
        if(isLowPower(context)) {
            // Checks run in order: low power, then network unless abUpdateType, then the
            // foreground package must be the default home app.
            SauLogUtil.debugC("SAUStrategy", "low power ,not allow pop dialog !");
            return false;
        }
        int netWorkStatus = getNetworkState(context);

        if (!abUpdateType && netWorkStatus == 0) {
            SauLogUtil.debugC("SAUStrategy", "no network,not allow pop dialog !");
            return false;
        }

        String name = CommonUtil.getFrontPackageName();
        // Dialogs therefore appear only while the home screen is in front.
        boolean homeLauncher = isHomeLauncher(context, name);

        if (!homeLauncher) {
            SauLogUtil.debugC("SAUStrategy", "is not ScreenHome,not allow pop dialog !");
            return false;
        }

        return true;
    }

    /**
     * 获取DeepSleep Service预测的多时间段方案
     */
    public static double[] getDeepSleepPeriods(Context context) {
        // The defaults 2.0 and 5.0 are returned unchanged when prediction fails or gives nothing
        // usable.
        double[] range = new double[2];
        range[0] = 2.0;
        range[1] = 5.0;
        // -1 marks that no value has been found yet.
        double maxSleepTime = -1.0;
        double minWakeTime = -1.0;
        try {
            DeepSleepPredictResult result = ColorFrameworkFactory.getInstance().getOplusDeepThinkerManager(context).getDeepSleepPredictResult();
            if(result != null && result.getResultType() == PredictResultType.PREDICT_RESULT_TYPE_OK) {
                int clusterCount = result.getDeepSleepClusterList().size();
                for(int i = 0; i < clusterCount; i++) {
                    DeepSleepCluster cluster = result.getDeepSleepClusterList().get(i);
                    if(cluster != null) {
                        SauLogUtil.debugC("SAUStrategy", "DeepSleep cluster data:"+cluster);
                        // 取 2~5 之间最大的入睡时间
                        if(cluster.getSleepTimePeriod() > 2.0 && cluster.getSleepTimePeriod() < 5.0
                                && cluster.getSleepTimePeriod() > maxSleepTime) {
                            // Only sleep values strictly between 2 and 5 count, and the largest
                            // wins. Clusters with 3.5, 4.2 and 1.0 give 4.2.
                            maxSleepTime = cluster.getSleepTimePeriod();
                        }
                        // 取最小的醒来时间
                        if(cluster.getWakeTimePeriod() < minWakeTime || minWakeTime < 0) {
                            // The first cluster seeds the minimum because minWakeTime starts
                            // negative. Wake values 7.0 and 6.5 give 6.5.
                            minWakeTime = cluster.getWakeTimePeriod();
                        }
                    }
                }
            } else {
                SauLogUtil.debugC("SAUStrategy", "predict fail, return default value");
                // The finally block still runs on this return. With both values at -1 the range
                // stays at its defaults but is still reported.
                return range;
            }
        } catch (Exception e) {
            // An exception mid-loop keeps whatever values were gathered so far, and the finally
            // block still applies them.
            e.printStackTrace();
        } finally {
            // range[0] takes the sleep value only inside (2, 5). range[1] takes the wake value
            // only when it is positive and below 5, so 6.5 keeps 5.0 while 4.5 would replace it.
            // The final range and both raw values go to the reporter.
            if(maxSleepTime < 5.0 && maxSleepTime > range[0]){
                range[0] = maxSleepTime;
            }
            if(minWakeTime < range[1] && minWakeTime > 0) {
                range[1] = minWakeTime;
            }
            DeepSleepReporter.reportSleepPeriods(context, range[0], range[1], maxSleepTime, minWakeTime);
        }
        return range;
    }
}
