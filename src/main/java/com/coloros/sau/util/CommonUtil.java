/*
 * Static helpers for an update service. They create its working folders, read package versions and
 * system properties, and decide per package which kind of update file to request. They also
 * extract and verify downloaded zip packages, keep a forbid-uninstall XML file in sync, and run
 * HTTP requests through a shared client. A zip package passes through unzip and verifyZipPackage
 * or verifyDataRes, then markZipInstalled or handleZipFail; those update shared preferences, the
 * database through DbHelper and the zip folder together. Beyond constants and one property read at
 * class load, all state lives in preference files, the database and fixed files on the data
 * partition, and many methods return a default value instead of throwing.
 */
package com.coloros.sau.util;

import android.app.ActivityManager;
import android.app.OplusActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.RecoverySystem;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.OplusOSTelephonyManager;
import android.text.TextUtils;
import android.util.Xml;

import com.coloros.sau.R;
import com.coloros.sau.SAUApplication;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.strategy.SauStrategy;
import com.heytap.openid.sdk.HeytapIDSDK;
import com.oplus.app.OplusAppInfo;
import com.oplus.os.OplusBuild;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.nio.file.attribute.UserPrincipalNotFoundException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import libcore.io.IoUtils;

import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public final class CommonUtil {
    private static final String TAG = "CommonUtil";
    private static final String fileSeparator = File.separator;
    /**
     * Fallback list for getOldPackageList when the list file yields nothing; Arrays.asList gives a
     * fixed-size list, so getOldPackageList copies it into a new ArrayList before returning it.
     */
    private static final List ignoredPackages = Arrays.asList("com.sohu.inputmethod.sogouoem");
    /**
     * Read once when the class is initialised; nothing in this class assigns it again, so a later
     * change of the property is not seen here.
     */
    private static boolean assertPanic = SystemProperties.getBoolean("persist.sys.assert.panic", false);

   
    /**
     * Returns the downloads folder under the base from getSauBaseDir, creating it with its parents
     * on first use; a failed mkdirs is only logged and the File is returned anyway, so callers
     * must not assume the folder exists.
     */
    public static File getDownloadDir(Context context) {
        String baseDir = getSauBaseDir(context);
        File tempFile = new File(baseDir + fileSeparator + "downloads");
        if (!tempFile.exists()) {
            boolean ret = tempFile.mkdirs();
            SauLogUtil.warn(TAG, tempFile.getName() + " mkdirs " + ret);
        }
        return tempFile;
    }

    /**
     * Per-package download folder nested inside the downloads folder, as
     * base/downloads/packageName; creation failures are logged, not reported to the caller.
     */
    public static File getPkgDownloadDir(Context context, String packageName) {
        String baseDir = getSauBaseDir(context);
        File tempFile = new File(baseDir + fileSeparator + "downloads" + fileSeparator + packageName);
        if (!tempFile.exists()) {
            boolean result = tempFile.mkdirs();
            SauLogUtil.optInC(TAG, "getDownloadDirForPkg mkdirs " + result);
        }
        return tempFile;
    }

    /**
     * Patch folder under the same base, created on demand with the same log-only handling of
     * mkdirs failures.
     */
    public static File getPatchDir(Context context) {
        String baseDir = getSauBaseDir(context);
        File tempFile = new File(baseDir + fileSeparator + "patch");
        if (!tempFile.exists()) {
            boolean result = tempFile.mkdirs();
            SauLogUtil.optInC(TAG, "getPatchDir mkdirs " + result);
        }
        return tempFile;
    }

    /**
     * Zip folder under the external base; markZipInstalled and clearZipDir delete it wholesale,
     * and the next call here creates it again.
     */
    public static File getZipDir(Context context) {
        String baseDir = getSauBaseDir(context);
        File tempFile = new File(baseDir + fileSeparator + "zip");
        if (!tempFile.exists()) {
            boolean result = tempFile.mkdirs();
            SauLogUtil.optInZ(TAG, "getZipDir mkdirs " + result);
        }
        return tempFile;
    }

    /**
     * Unlike the context-based getters, this target folder is a fixed path on the data partition,
     * so it does not depend on external storage being available.
     */
    public static File getZipTargetDir() {
        File tempFile = new File("/data/oppo/coloros/sau" + fileSeparator + "zip");
        if (!tempFile.exists()) {
            boolean result = tempFile.mkdirs();
            SauLogUtil.optInZ(TAG, "getZipTargetDir mkdirs " + result);
        }
        return tempFile;
    }

    public static File getZipNormalTargetDir() {
        // Same fixed parent as getZipTargetDir with _normal appended to the folder name, so the
        // two folders are separate.
        File tempFile = new File("/data/oppo/coloros/sau" + fileSeparator + "zip" + "_normal");
        if (!tempFile.exists()) {
            boolean result = tempFile.mkdirs();
            SauLogUtil.optInZ(TAG, "getZipTargetDir mkdirs " + result);
        }
        return tempFile;
    }


    /**
     * Fixed zip folder one level deeper, inside a hidden .SAU folder on the data partition,
     * created on demand like the others.
     */
    public static File getSauZipTargetDir() {
        File tempFile = new File("/data/oppo/coloros/sau" + fileSeparator + ".SAU" + fileSeparator + "zip");
        if (!tempFile.exists()) {
            boolean result = tempFile.mkdirs();
            SauLogUtil.optInZ(TAG, "getZipTargetDir mkdirs " + result);
        }
        return tempFile;
    }


    /**
     * One resource folder per strategy id under base/datares; callers passing the same id share
     * the same folder.
     */
    public static File getDataResDir(Context context, String strategyId) {
        String baseDir = getSauBaseDir(context);
        File file = new File(baseDir + fileSeparator + "datares" + fileSeparator + strategyId);
        if (!file.exists()) {
            boolean result = file.mkdirs();
            SauLogUtil.optInD(TAG, file.getName() + " mkdir " + result);
        }
        return file;
    }

    /**
     * Takes the base from the app's external files directory named .SAU, calling
     * getExternalFilesDir a second time to read its path. Returns an empty string when the context
     * is null or no external directory is available, and callers then build their paths on that
     * empty base. Only when a base exists does it remove a leftover .SAU folder at the external
     * storage root, and it repeats that check on every call.
     */
    private static String getSauBaseDir(Context context) {
        String baseDir = "";
        if (null != context && null != context.getExternalFilesDir(".SAU")) {
            baseDir = context.getExternalFilesDir(".SAU").getAbsolutePath();
        }
        if (!TextUtils.isEmpty(baseDir)) {
            // remove the old .SAU directory on the external storage root
            File oldBase = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + fileSeparator + ".SAU");
            if (oldBase.exists()) {
                deleteDir(oldBase.getAbsolutePath(), true);
            }
        }
        return baseDir;
    }
    /**
     * Takes the higher of the installed version code and the pending one recorded in the database,
     * with a tie going to the recorded value. Example: installed 10 and recorded 12 give 12; a
     * package that is not installed counts as 0.
     */
    public static int getMaxVersion(Context context, String packageName) {
        int installedVer = getInstalledVersionCode(context, packageName);
        int recordVer = DbHelper.queryPendingVersionCode(context, packageName);
        SauLogUtil.infoTypeA(TAG, packageName + ", installed ver=" + installedVer + ", database ver=" + recordVer);
        return recordVer >= installedVer ? recordVer : installedVer;
    }

    /**
     * Returns 0 both for a missing package and a null PackageInfo, so getMaxVersion and
     * getLatestVersionName treat such a package as older than any positive recorded version.
     */
    public static int getInstalledVersionCode(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            SauLogUtil.debugTypeA(TAG, String.valueOf(e));
            return 0;
        }
        return pi != null ? pi.versionCode : 0;
    }

    /**
     * Picks the name from whichever source getMaxVersion would pick the code from, so name and
     * code stay paired: recorded 12 against installed 10 returns the recorded name, and a tie also
     * returns the recorded name.
     */
    public static String getLatestVersionName(Context context, String packageName) {
        int installedVer = getInstalledVersionCode(context, packageName);
        int recordVer = DbHelper.queryPendingVersionCode(context, packageName);
        String installVerName = getInstalledVersionName(context, packageName);
        String recordVerName = DbHelper.queryPendingVersionName(context, packageName);
        SauLogUtil.infoTypeA(TAG, packageName + ", installed ver=" + installedVer + ", database ver=" + recordVer);
        return recordVer >= installedVer ? recordVerName : installVerName;
    }

    /**
     * Returns "0" for a missing package or null info, the text counterpart of the 0 from
     * getInstalledVersionCode.
     */
    private static String getInstalledVersionName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            SauLogUtil.debugTypeA(TAG, String.valueOf(e));
            return "0";
        }
        return pi != null ? pi.versionName : "0";
    }

    /**
     * Returns 1 or 0; per the log lines, 1 asks for the complete update file. Checks run in order:
     * not installed, a stored patch failure for this package, or no ApplicationInfo all give 1. A
     * non-system app gives 1 only on its first install and 0 otherwise. A system app gives 1 until
     * it has been updated at least once, and 0 after that.
     */
    public static int getUpdateType(Context context, String packageName) {
        if (!isPackageInstalled(context, packageName)) {
            return 1;
        }
        // A flag in the patch-failure preferences forces 1 for this package, per the log message
        // until it is installed successfully; the flag is read here but never cleared.
        if (new SharedPrefManager(context, SharedPrefManager.PATCH_FAIL_PKGS).getBooleanOrDefault(packageName, false)) {
            SauLogUtil.infoTypeA(TAG, packageName + " last patch failed and not successfully installed yet, so require all-update apk.");
            return 1;
        }
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            SauLogUtil.error(TAG, String.valueOf(e));
            return 1;
        }
        if (ai != null) {
            // not a system app
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (isFirstInstall(context, packageName)) {
                    SauLogUtil.infoTypeA(TAG, packageName + " is first installed, request all-update file");
                    return 1;
                }
                return 0;
            } else if ((ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                // system app that has not been updated
                return 1;
            } else {
                return 0;
            }
        }
        return 1;
    }

    /**
     * An app counts as on its first install when its install and last update times are equal,
     * meaning no update has replaced it; a missing package or null info also counts as first
     * install, which pushes getUpdateType to 1.
     */
    private static boolean isFirstInstall(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        return pi != null ? pi.firstInstallTime == pi.lastUpdateTime : true;
    }

    public static boolean isOtaTest() {
        return getOtaTestFlag() == 1;
    }

    /**
     * Only the exact value "1" returns 1; an empty, unset or any other value returns 0.
     */
    public static int getOtaTestFlag() {
        String test = SystemProperties.get("sys.ota.test", "0");
        if (TextUtils.isEmpty(test)) {
            return 0;
        }
        if (test.equals("1")) {
            return 1;
        }
        return 0;
    }

    /**
     * Collects only the package names, in the order the package manager returns them.
     */
    public static List getInstalledPackageNames(Context context) {
        List packageNames = new ArrayList();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        for (int i = 0; i < packages.size(); i++) {
            packageNames.add(packages.get(i).packageName);
        }
        return packageNames;
    }

    /**
     * Same lookup as isAppInstalled, but a missing package is silently reported as false without a
     * stack trace.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo app = null;
        try {
            app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return app != null;
    }

    /**
     * Returns an empty string when the package is not found, which lets callers fall back with
     * TextUtils.isEmpty as getDownloadTitle does.
     */
    public static String getAppLabel(Context context, String packageName) {
        String appLabel = "";
        PackageManager pManager = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            SauLogUtil.infoTypeA(TAG, "failed getAppLabel " + e);
            appInfo = null;
        }
        if (null != appInfo) {
            appLabel = "" + pManager.getApplicationLabel(appInfo).toString();
        }
        return appLabel;
    }

    /**
     * Example: a package with no label gives the package name followed by the download_title
     * string resource.
     */
    public static String getDownloadTitle(Context context, String packageName) {
        String appLabel = getAppLabel(context, packageName);
        if (TextUtils.isEmpty(appLabel)) {
            appLabel = packageName;
        }
        return appLabel + context.getString(R.string.download_title);
    }

    /**
     * Broadcasts the count of icon packages only when it differs from the value stored under
     * app_show_num, then stores the new value, so repeated calls with an unchanged count send
     * nothing. Only receivers holding the permission passed to sendBroadcast get the intent.
     */
    public static void updateAppShowNum(Context context) {
        SharedPrefManager shareManager = new SharedPrefManager(context, 0);
        int curNum = DbHelper.countIconPkgs(context);
        int lastNum = shareManager.getIntOrDefault("app_show_num", 0);
        if (curNum != lastNum) {
            SauLogUtil.infoTypeA(TAG, "real send updateAppNumChangeBro " + curNum);
            Intent intent = new Intent("oppo.intent.action.SAU_APP_SHOW_NUM_CHANGE");
            intent.putExtra("app_show_num", curNum);
            context.sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");
            shareManager.putInt("app_show_num", curNum);
        }
    }

    /**
     * True only when the package exists and carries FLAG_SYSTEM; updated system apps keep that
     * flag, so they count as system packages too.
     */
    public static boolean isSystemPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            SauLogUtil.warn(TAG, "failed judge system package  " + e);
            packageInfo = null;
        }
        if (packageInfo == null || packageInfo.applicationInfo == null || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            return false;
        }
        return true;
    }

    // 2 = wifi, 1 = mobile, 0 = none
    public static int getNetworkType(Context context) {
        // Returns 0 when there is no active network or it is not available. Wi-Fi is checked
        // first, so a device with both Wi-Fi and mobile connected or connecting returns 2, and the
        // connecting state counts the same as connected.
        int netWorkType = 0;
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            return netWorkType;
        }
        NetworkInfo.State wifiState = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        NetworkInfo.State mobileState = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
            return 2;
        }
        if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) {
            return 1;
        }
        return netWorkType;
    }

    /**
     * Strips every PDTTest occurrence from the OTA version only when the debug boot property
     * equals 1; otherwise the value comes back as read. Example: with the debug property set,
     * ABCPDTTest123 becomes ABC123.
     */
    public static String getOtaVersion() {
        boolean bOtaVer = false;
        String otaVer = SystemProperties.get("ro.build.version.ota");
        if (SystemProperties.getInt("oppo.sau.debug.boot", 0) == 1) {
            bOtaVer = true;
        }
        if (bOtaVer && !TextUtils.isEmpty(otaVer) && otaVer.contains("PDTTest")) {
            otaVer = otaVer.replace("PDTTest", "");
        }
        return otaVer;
    }

    /**
     * Without the data properties file it uses the version stored in preferences, and "001" when
     * that is empty. With the file, the first line containing ro.build.version.data supplies
     * everything after its last equals sign, so ro.build.version.data=123 gives 123. A read error
     * or no matching line also gives "001".
     */
    public static String getDataId(Context context) {
        File dataVerFile = new File("/data/oppo/coloros/data.prop");
        if (!dataVerFile.exists()) {
            SauLogUtil.debugTypeZ(TAG, "/data/oppo/coloros/data.prop not exist!!");
            String curDataID = new SharedPrefManager(context, SharedPrefManager.CURRENT_VERSION_INFO).getString("zip_data_version_id");
            if ("".equals(curDataID)) {
                return "001";
            }
            SauLogUtil.infoTypeZ(TAG, "curDataID = " + curDataID);
            return curDataID;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(dataVerFile));
            while (true) {
                String dataLine = reader.readLine();
                if (dataLine == null) {
                    break;
                } else if (dataLine.contains("ro.build.version.data")) {
                    String dataID = dataLine.substring(dataLine.lastIndexOf("=") + 1);
                    SauLogUtil.infoTypeZ(TAG, "dataID = " + dataID);
                    return dataID;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return "001";
    }

    /**
     * Makes an implicit service intent explicit only when exactly one service resolves it; zero or
     * several matches give null, so callers must check. The result is a copy of the input with the
     * resolved package and class set as its component.
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (resolveInfoList == null || resolveInfoList.size() != 1) {
            SauLogUtil.warn(TAG, "getExplicitIntent, resolveInfo == null or more than one service have same intent action, return null");
            return null;
        }
        ResolveInfo serviceInfo = resolveInfoList.get(0);
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     * Free space on /data in whole megabytes, rounded down by integer division: 1,000,000 free
     * blocks of 4096 bytes are 4,096,000,000 bytes, which gives 3906. The final cast limits the
     * result to the int range.
     */
    public static int getDataAvailableMb() {
        StatFs dataStat = new StatFs("/data");
        return (int) (((dataStat.getAvailableBlocksLong() * dataStat.getBlockSizeLong()) / 1024) / 1024);
    }

    /**
     * System changes are allowed only when zip debug mode is off and verified boot is not
     * enforcing.
     */
    public static boolean canModifySystem() {
        return !SauStrategy.isZipDebugMode() && isVerityNotEnforcing();
    }

    /**
     * Returns an empty string instead of null when the top activity cannot be read or carries no
     * package name.
     */
    public static String getFrontPackageName() {
        String pkgName = "";
        ComponentName cn = null;
        OplusActivityManager manager = new OplusActivityManager();
        try {
            cn = manager.getTopActivityComponentName();
        } catch (Exception e) {
            SauLogUtil.infoTypeA(TAG, "failed getFrontPackageName " + e);
        }
        if (cn != null) {
            pkgName = cn.getPackageName();
        }
        return pkgName == null ? "" : pkgName;
    }

    /**
     * Checks every top app the activity manager reports, not only the one in front; an empty name,
     * a null list or any exception gives false.
     */
    public static boolean isTopApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        OplusActivityManager mAMS = new OplusActivityManager();
        try {
            List<OplusAppInfo> allTopAppInfos = mAMS.getAllTopAppInfos();
            if (allTopAppInfos != null) {
                for (OplusAppInfo appInfo : allTopAppInfos) {
                    if (packageName.equals(appInfo.appInfo.packageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The command string is built only for the log line; the removal itself goes through deleteDir
     * with the script path.
     */
    public static void removeSetupScript() {
        File setupScript = new File("/cache/setup.sh");
        if (setupScript.exists()) {
            String cmd = "$XKIT rm -rf /cache/setup.sh";
            SauLogUtil.infoTypeZ(TAG, "zip cmd rm : " + cmd);
            deleteDir("/cache/setup.sh", true);
            return;
        }
        SauLogUtil.infoTypeZ(TAG, "zip set up file is not exist!");
    }

    /**
     * Checks the SIM lock on slots 0 and 1, and either one enabled gives true. An exception on the
     * first slot skips the second and ends in false, the same as no lock.
     */
    public static Boolean hasPinLock(Context context) {
        boolean slot0Locked = false;
        boolean slot1Locked = false;
        OplusOSTelephonyManager otm = OplusOSTelephonyManager.getDefault(context);
        try {
            slot0Locked = otm.oplusGetIccLockEnabled(0);
            slot1Locked = otm.oplusGetIccLockEnabled(1);
            if (slot0Locked || slot1Locked) {
                SauLogUtil.infoTypeZ(TAG, "zip phone set pin");
                return Boolean.valueOf(true);
            }
        } catch (Exception e) {
            SauLogUtil.debugTypeZ(TAG, "get pin Exception!!");
        }
        SauLogUtil.debugTypeZ(TAG, "no pin !!");
        return Boolean.valueOf(false);
    }

    /**
     * Extracts every file entry under targetLocation, keeping each entry's relative path and
     * creating parent folders through prepareFile. Directory entries are skipped, since parents
     * are made on demand. Any IOException stops extraction and returns false, leaving files
     * already written in place; true means the loop went through every entry.
     */
    public static boolean unzip(String zipName, String targetLocation) {
        ZipFile zipFile = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            zipFile = new ZipFile(zipName);
            Enumeration<?> enu = zipFile.entries();
            if (enu != null) {
                while (enu.hasMoreElements()) {
                    ZipEntry zipEntry = (ZipEntry) enu.nextElement();
                    // A plain substring test on the entry name; a matching entry is logged and
                    // left out, and the loop goes on with the next one.
                    if (zipEntry.getName().contains("../")) {
                        SauLogUtil.error(TAG, "zip path cross error! skip.");
                    } else if (!zipEntry.isDirectory()) {
                        byte[] buffer;
                        // An entry whose recorded size is -1 (unknown) is created as a directory
                        // rather than a file; an empty entry becomes a zero-length file.
                        if (zipEntry.getSize() >= 0) {
                            File targetFile = prepareFile(targetLocation + File.separator + zipEntry.getName(), false);
                            SauLogUtil.infoTypeZ(TAG, "zip extract targetFile = " + targetFile);
                            // Opening the output stream creates or truncates the target file; it
                            // is flushed and closed once per entry, and the finally block closes
                            // whatever was still open when an exception ended the loop.
                            os = new BufferedOutputStream(new FileOutputStream(targetFile));
                            is = zipFile.getInputStream(zipEntry);
                            if (is != null) {
                                // Copies in 4096-byte chunks until read returns a negative count
                                // at the end of the entry.
                                buffer = new byte[4096];
                                while (true) {
                                    int read = is.read(buffer, 0, buffer.length);
                                    if (read < 0) {
                                        break;
                                    }
                                    os.write(buffer, 0, read);
                                }
                                is.close();
                                os.flush();
                                os.close();
                            }
                        } else {
                            prepareFile(targetLocation + File.separator + zipEntry.getName(), true);
                        }
                    }
                }
            }
        } catch (IOException e) {
            SauLogUtil.error(TAG, "unzip error : " + e);
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * For a directory it creates the whole path; for a file it creates only the missing parent
     * folders and leaves the file itself to the caller's output stream. Failed mkdirs calls are
     * logged, and the File is returned either way.
     */
    private static File prepareFile(String filename, boolean isDirectory) {
        File tempFile = new File(filename);
        if (isDirectory) {
            if (!tempFile.mkdirs()) {
                SauLogUtil.warn(TAG, filename + " mkdirs failed!");
            }
        } else if (!tempFile.getParentFile().exists()) {
            if (!tempFile.getParentFile().mkdirs()) {
                SauLogUtil.warn(TAG, tempFile.getParentFile().getName() + " mkdirs failed!");
            }
            tempFile = new File(tempFile.getAbsolutePath());
        }
        return tempFile;
    }

    /**
     * Raises a per-key counter in the has-update preferences by one (a missing key reads as 0, so
     * the first call stores 1), then deletes the zip database record and the whole zip folder.
     * getZipDir creates the folder if needed just before it is deleted, so after this call the
     * folder is gone until the next getZipDir.
     */
    public static void markZipInstalled(Context context, String packageName) {
        SharedPrefManager spMgr = new SharedPrefManager(context, SharedPrefManager.HAS_UPDATE_INFO);

        spMgr.putInt(packageName, spMgr.getIntOrDefault(packageName, 0) + 1);

        DbHelper.deleteZipRecord(context, packageName);

        deleteRecursive(getZipDir(context));
    }

    /**
     * A failed zip download counts as a failure of the package: the same steps as after a failed
     * setup.
     */
    public static void handleZipDownloadFail(Context context, String zipName) {
        handleZipFail(context, zipName);
    }

    /**
     * Counts the failure, drops the zip row, its files and the stored zip name, and records the
     * failed result for the next report.
     */
    public static void handleZipFail(Context context, String zipName) {
        // The zip name serves as the key for both the counter and the database row, so it has to
        // be the same key the zip was recorded under.
        markZipInstalled(context, zipName);
        new SharedPrefManager(context, SharedPrefManager.NEW_VERSION_INFO).remove("zip_pkg");
        reportZipResult(context, 0, "zip fail " + zipName);
    }

    /**
     * Deletes the zip folder and all its contents without touching preferences or the database;
     * the next getZipDir creates it again.
     */
    public static void clearZipDir(Context context) {
        deleteRecursive(getZipDir(context));
    }

    /**
     * Depth-first delete: files first, then each folder once its children are gone. A failed
     * delete is logged and the walk goes on, so one stuck file leaves all its parent folders in
     * place. A path that is neither file nor folder, such as a missing one, is ignored.
     */
    private static void deleteRecursive(File dir) {
        if (dir.isFile()) {
            if (!dir.delete()) {
                SauLogUtil.warn(TAG, dir.getName() + " delete failed!");
            }
        } else if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (null == files || files.length == 0) {
                if (!dir.delete()) {
                    SauLogUtil.warn(TAG, dir.getName() + " delete failed!");
                }
                return;
            }
            for (File child : files) {
                deleteRecursive(child);
            }
            if (!dir.delete()) {
                SauLogUtil.warn(TAG, dir.getName() + " delete failed!");
            }
        }
    }

    /**
     * Stores the outcome for the next report: 1 stores only the result and keeps any earlier
     * reason, 0 and 2 store both result and reason, and any other value changes nothing. Example:
     * after a failure with reason r, a later result 1 leaves r stored beside the new 1.
     */
    public static void reportZipResult(Context context, int result, String detailFailReason) {
        SharedPrefManager spManager = new SharedPrefManager(context, SharedPrefManager.HAS_UPDATE_INFO);
        if (1 == result) {
            spManager.putInt("zip_report_result", 1);
        }
        if (result == 0) {
            spManager.putInt("zip_report_result", 0);
            spManager.putString("zip_report_fail_reason", detailFailReason);
        }
        if (2 == result) {
            spManager.putInt("zip_report_result", 2);
            spManager.putString("zip_report_fail_reason", detailFailReason);
        }
    }

    /**
     * Returns the list read from must_can_use_old_list.xml, or a fresh modifiable copy of
     * ignoredPackages when the file gives null or an empty list.
     */
    public static ArrayList getOldPackageList() {
        ArrayList list = (ArrayList) SauFileUtil.getInstance().readListFile("must_can_use_old_list.xml");
        if (list == null || list.isEmpty()) {
            return new ArrayList(ignoredPackages);
        }
        return list;
    }

    /**
     * Accepts only strings that parse as a URI with a host: an absolute address with scheme and
     * host passes, while a bare path such as a/b parses but has no host and fails. Null, empty or
     * unparsable strings return false.
     */
    public static boolean isValidUrl(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        try {
            return new URI(url).getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Flag in the default preferences, false until setPushClearZip stores something else.
     */
    public static boolean isPushClearZip(Context context) {
        return new SharedPrefManager(context, 0).getBooleanOrDefault("push_clear_zip", false);
    }

    public static void setPushClearZip(Context context, boolean isPush) {
        new SharedPrefManager(context, 0).putBoolean("push_clear_zip", isPush);
    }

    public static String getProductName() {
        return SystemProperties.get("ro.product.name", "");
    }

    /**
     * Builds the version from the OS version property, using V1.0.0 when it is empty. It keeps the
     * text between the first V and the first underscore, or to the end without an underscore, and
     * turns line breaks into spaces. When the value ends with alpha or beta, checked
     * case-insensitively, that word is appended. Example: V7.2_X gives the fixed prefix followed
     * by 7.2.
     */
    public static String getColorOsVersion() {
        String suffix = "";
        String coloros = SystemProperties.get("ro.build.version.opporom");
        if (TextUtils.isEmpty(coloros)) {
            coloros = "V1.0.0";
        }
        String versions = coloros.toLowerCase(Locale.getDefault());
        if (versions.endsWith("alpha")) {
            suffix = "alpha";
        } else if (versions.endsWith("beta")) {
            suffix = "beta";
        }
        int startIndex = coloros.indexOf("V") + 1;
        if (-1 == startIndex) {
            startIndex = 0;
        }
        int endIndex = coloros.indexOf("_");
        if (-1 == endIndex) {
            endIndex = coloros.length();
        }
        coloros = coloros.substring(startIndex, endIndex).replaceAll("\n", " ");
        // 3.0.0i is reported as 3.0.0
        if ("3.0.0i".equals(coloros)) {
            coloros = "3.0.0";
        }
        return "ColorOS" + coloros + suffix;
    }

    /**
     * Returns the id from HeytapIDSDK when the SDK is supported and gives a non-empty value other
     * than the fixed fallback; otherwise it returns that fallback. On success it stores the last
     * two characters under local_imei and logs only a masked form and an MD5 digest of the id.
     */
    public static String getImei(Context context) {
        SharedPrefManager spManager = new SharedPrefManager(context, 0);
        String imei = "";
        HeytapIDSDK.init(context);
        if (HeytapIDSDK.isSupported()) {
            imei = HeytapIDSDK.getGUID(context);
        }
        if (!TextUtils.isEmpty(imei) && !imei.equals("000000000000000")) {
            if (imei.length() >= 2) {
                String lastTwoStr = imei.substring(imei.length() - 2);
                SauLogUtil.debugC(TAG, "lastTwoStr is " + lastTwoStr);
                spManager.putString("local_imei", lastTwoStr);
            }
            try {
                // The cut points come from integer division: a 16-character id keeps characters 0
                // to 3 and 12 to 15 around six asterisks, and a 3-character id keeps nothing
                // before the asterisks and only its last character after them.
                String destImei = imei.substring(0, imei.length() / 4) + "******" + imei.substring((imei.length() * 3) / 4);
                SauLogUtil.debugC(TAG, "the device is " + destImei);
            } catch (Exception e) {
                SauLogUtil.debugC(TAG, "get subString error ,the exception is " + e.getMessage());
            }
            SauLogUtil.debugC(TAG, " the md5 device is " + md5OfString(imei));
            return imei;
        }
        SauLogUtil.infoC(TAG, "can't get correct imei!");
        return "000000000000000";
    }

    /**
     * Falls back to AAAA when the operator property reads empty.
     */
    public static String getOperator() {
        String operator = "";
        if (SystemProperties.get("ro.vendor.oplus.operator") != null) {
            operator = SystemProperties.get("ro.vendor.oplus.operator");
        }
        return TextUtils.isEmpty(operator) ? "AAAA" : operator;
    }

    /**
     * Keeps the part of the OTA version before the first underscore: A.12_B_C gives A.12, and a
     * value without an underscore comes back whole.
     */
    public static String getOtaRomVersion() {
        String romVersion = "";
        String otaFullVersion = SystemProperties.get("ro.build.version.ota");
        if (otaFullVersion != null) {
            String[] otaVersions = otaFullVersion.split("_");
            if (otaVersions != null && otaVersions.length > 0) {
                romVersion = otaVersions[0];
            }
        }
        return romVersion;
    }

    public static String getAndroidVersion() {
        return "Android" + Build.VERSION.RELEASE;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getOplusOsVersion() {
        return OplusBuild.getOplusOSVERSION();
    }

    public static String getDisplayId() {
        String displayId = SystemProperties.get("ro.build.display.id");
        return displayId == null ? "" : displayId;
    }

    public static String getRegionMark() {
        return SystemProperties.get("ro.vendor.oplus.regionmark", "");
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }


    /**
     * Returns a value in [0, range) by truncating Math.random() times range: with range 10 the
     * results are 0 to 9, and a range of 0 always gives 0.
     */
    public static long getRandomLong(long range) {
        return (long)(Math.random() * range);
    }

    public static String getLanguageTag() {
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * Free bytes at path as block size times available blocks, multiplied in long: 4096-byte
     * blocks times 250 free blocks give 1,024,000.
     */
    public static long getAvailableBytes(String path) {
        StatFs fs = new StatFs(path);
        long blocksize = fs.getBlockSize();
        return blocksize * fs.getAvailableBlocks();
    }

    /**
     * Runs the request synchronously on the calling thread through the shared OkHttp client, so
     * callers should keep it off the main thread. Returns null for a null request, before device
     * setup is complete, or on an IOException; a non-null Response must be closed, for example
     * with closeResponse.
     */
    public static Response executeRequest(Request request) {
        if (request == null) {
            return null;
        }
        try {
            // only go online once the device setup has been completed
            boolean isUserSetupComplete = Settings.Secure.getInt(SAUApplication.getAppContext().getContentResolver(),
                    "user_setup_complete", 0) == 1;
            // A user_setup_complete value other than 1, including the default 0 when unset, skips
            // the call and returns null.
            return isUserSetupComplete ? SAUApplication.getHttpClient().newCall(request).execute() : null;
        } catch (IOException e) {
            SauLogUtil.debugC(TAG, "OkHttp request error, " + request.toString() + ", error=" + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Accepts the null that executeRequest can return, so callers can close its result
     * unconditionally.
     */
    public static void closeResponse(Response response) {
        if (response == null) {
            return;
        }
        response.close();
    }

    /**
     * Lowercase hex MD5, two digits per byte: a byte below 16 gets a leading zero, so 0x0a becomes
     * 0a and 0xff stays ff, giving 32 characters on success. Returns null for null input or when
     * the digest cannot be created.
     */
    private static String md5(byte[] buf) {
        if (buf == null) {
            return null;
        }
        String ret = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(buf);
            byte[] byteArray = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : byteArray) {
                int value = b & 255;
                if (value >> 4 == 0) {
                    sb.append("0");
                    sb.append(Integer.toHexString(value));
                } else {
                    sb.append(Integer.toHexString(value));
                }
            }
            ret = sb.toString();
        } catch (Exception e) {
            SauLogUtil.error(TAG, "md5 digest error when calc buf md5");
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Digests the UTF-8 bytes of the string; here it is used only to log the device id in digested
     * form.
     */
    private static String md5OfString(String string) {
        if (string == null) {
            return null;
        }
        String ret = null;
        try {
            byte[] buffer = string.getBytes("utf-8");
            return ret = md5(buffer);
        } catch (UnsupportedEncodingException e) {
            SauLogUtil.error(TAG, "encoding wong in calBufMd5");
            e.printStackTrace();
            return ret;
        }
    }

    /**
     * Formats in the default locale and time zone as two-digit year, month, day, then hour and
     * minute on a 24-hour clock.
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yy/MM/dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Appends the package to the stored list and rewrites the whole file, keeping the stored
     * switch value; duplicates are not filtered. Without a file it writes a new one with only this
     * package and no switch element.
     */
    public static void addForbidUninstallPkg(String pkg) {
        ForbidUninstallConfig config = readForbidUninstallConfig();
        if (config != null) {
            if (config.pkgList != null) {
                config.pkgList.add(pkg);
            }
            writeForbidUninstallConfig(config.pkgList, config.switchValue);
            return;
        }
        List<String> tempPkgList = new ArrayList();
        tempPkgList.add(pkg);
        writeForbidUninstallConfig(tempPkgList, null);
    }

    /**
     * Replaces only the switch value and writes back the existing package list; without a file it
     * writes a document holding just the switch.
     */
    public static void setForbidUninstallSwitch(String val) {
        ForbidUninstallConfig config = readForbidUninstallConfig();
        if (config != null) {
            config.switchValue = val;
            writeForbidUninstallConfig(config.pkgList, config.switchValue);
            return;
        }
        writeForbidUninstallConfig(null, val);
    }

    /**
     * Parsed form of the forbid-uninstall file: package entries in file order, and the switch
     * text, which stays null when the file has no switch element.
     */
    static final class ForbidUninstallConfig {
        List<String> pkgList;
        String switchValue;
    }

    /**
     * Returns null when the file is missing or cannot be opened. Otherwise it walks the
     * pull-parser events, adding the text of each ForbidUninstallAppVer element and keeping the
     * text of the last ForbidUninstallSwitch element. A parse error is logged and the entries read
     * before it are still returned, so a broken file gives a partial list instead of null.
     */
    private static ForbidUninstallConfig readForbidUninstallConfig() {
        String switchVal = null;
        String confFilePath = "/data/oppo/coloros/config/sys_pms_forbiduninstall_data_pkg_list.xml";
        File file = new File(confFilePath);
        if (!file.exists()) {
            return null;
        }
        List<String> forbidPkgList = new ArrayList();
        FileReader inputStream = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            try {
                inputStream = new FileReader(file);
            } catch (FileNotFoundException e2) {
                SauLogUtil.debugTypeA(TAG, "Couldn't find or open forbid uninstall file " + file);
                return null;
            }
            parser.setInput(inputStream);
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("ForbidUninstallAppVer")) {
                            // nextText consumes the element through its end tag, so the loop
                            // resumes after this element.
                            String forbidUninstallAppVer = parser.nextText();
                            if (forbidUninstallAppVer != null) {
                                forbidPkgList.add(forbidUninstallAppVer);
                            }
                        } else if (parser.getName().equals("ForbidUninstallSwitch")) {
                            switchVal = parser.nextText();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e3) {
            SauLogUtil.debugTypeA(TAG, "Got exception parsing xml" + e3);
            e3.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    SauLogUtil.debugTypeA(TAG, "Got exception close xml." + e);
                    e.printStackTrace();
                }
            }
        }
        ForbidUninstallConfig config = new ForbidUninstallConfig();
        config.pkgList = forbidPkgList;
        config.switchValue = switchVal;
        return config;
    }

    /**
     * Writes a config root with the switch first, then one entry per package, each on its own
     * line; a null switch or an empty list leaves that part out. If the serializer throws,
     * whatever was written so far is returned.
     */
    private static String buildForbidUninstallXml(List<String> pkgList, String switchVal) {
        StringWriter writer = new StringWriter();
        try {
            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("utf-8", Boolean.valueOf(true));
            serializer.text("\n");
            serializer.startTag(null, "config");
            if (switchVal != null) {
                serializer.startTag(null, "ForbidUninstallSwitch");
                serializer.text(switchVal);
                serializer.endTag(null, "ForbidUninstallSwitch");
            }
            if (pkgList != null && !pkgList.isEmpty()) {
                for (String pkg : pkgList) {
                    serializer.text("\n");
                    serializer.startTag(null, "ForbidUninstallAppVer");
                    serializer.text(pkg);
                    serializer.endTag(null, "ForbidUninstallAppVer");
                }
            }
            serializer.text("\n");
            serializer.endTag(null, "config");
            serializer.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    /**
     * Overwrites the whole file with the built document; an I/O error is printed and not passed on
     * to the caller.
     */
    private static void writeForbidUninstallConfig(List<String> pkgList, String switchVal) {
        String filePath = "/data/oppo/coloros/config/sys_pms_forbiduninstall_data_pkg_list.xml";
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(filePath);
            outputStream.write(buildForbidUninstallXml(pkgList, switchVal).getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Rejects a null or missing file, and rejects every package when neither certificate archive
     * exists. Otherwise the package passes if it verifies against the special certificates or,
     * failing that, the resource certificates; a missing archive makes only its own check fail.
     */
    public static boolean verifyZipPackage(File file) {
        if (file == null || !file.exists()) {
            SauLogUtil.warn(TAG, "verifyZipPacakge fail for non-exist file " + file);
            return false;
        }

        File specialCertsFile = new File("/system_ext/etc/security/specialcerts.zip");
        File oresCertsFile =  new File("/system_ext/etc/security/orescerts.zip");

        if (!specialCertsFile.exists() && !oresCertsFile.exists()) {
            SauLogUtil.debugC(TAG, "cert verify file not exist!");
            // no cert file to verify against, reject the package
            return false;
        }

        return verifyPackage(file, specialCertsFile) || verifyPackage(file, oresCertsFile);
    }

    /**
     * RecoverySystem.verifyPackage throws on a bad signature or unreadable file and returns
     * normally on success, so reaching the return means verified; no progress listener is passed.
     */
    private static boolean verifyPackage(File file, File certsFile) {
        try {
            RecoverySystem.verifyPackage(file, null, certsFile);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e2) {
            e2.printStackTrace();
        }
        return false;
    }

    /**
     * Same lookup as isPackageInstalled, but a missing package also prints a stack trace.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo != null;
    }

    /**
     * Deletes the folder's contents recursively, and the folder itself when deleteSelf is true.
     * Returns false only for an empty, missing or non-folder path; individual delete failures are
     * logged and the result is still true. Example: deleteDir(dir, false) empties dir but keeps
     * it.
     */
    public static boolean deleteDir(String path, boolean deleteSelf) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }
        File[] childFile = file.listFiles();
        if (!(childFile == null || childFile.length == 0)) {
            for (File f : childFile) {
                if (f != null) {
                    if (f.isDirectory()) {
                        deleteDir(f.getAbsolutePath(), true);
                    } else {
                        boolean ret = f.delete();
                        SauLogUtil.optInC(TAG, f.getName() + " delete " + ret);
                    }
                }
            }
        }
        if (deleteSelf) {
            boolean ret2 = file.delete();
            SauLogUtil.optInC(TAG, file.getName() + " delete " + ret2);
        }
        return true;
    }

    /**
     * Returns false only for an empty path; a failed mkdirs is logged but still returns true, so
     * true does not prove the folder exists.
     */
    public static boolean makeDir(String path) {
        if (TextUtils.isEmpty(path)) {
            SauLogUtil.debugC(TAG, "dir is empty!");
            return false;
        }
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            SauLogUtil.warn(TAG, "makeDir fail for " + path);
        }
        return true;
    }

    /**
     * First makes sure the local orescerts.zip in the files folder matches a fixed MD5, copying it
     * from the assets when it is missing or differs, then verifies file against that copy. The
     * certificate is refreshed even when file does not exist; true only when verifyPackage does
     * not throw.
     */
    public static boolean verifyDataRes(Context context, File file) {
        final String certsZipName = "orescerts.zip";
        File certsFile = new File(context.getFilesDir(), certsZipName);
        String defaultMd5 = "69d711cba19080b84510605a5d33ed0e";
        // restore the bundled cert when the local copy is missing or changed
        if (certsFile.exists()) {
            String  currentMd5= SauFileUtil.getInstance().getFileMd5(certsFile);
            // The comparison ignores case, so an upper-case hex digest from getFileMd5 also counts
            // as a match.
            if (!defaultMd5.equalsIgnoreCase(currentMd5)) {
                copyAssetCert(context, certsFile);
            }
        } else {
            copyAssetCert(context, certsFile);
        }

        if (!file.exists()) {
            SauLogUtil.warn(TAG, "verifyDataRes file fail for non-exist file " + file);
            return false;
        }

        boolean verifyResult = false;
        try {
            RecoverySystem.verifyPackage(file, null, certsFile);
            verifyResult = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e2) {
            e2.printStackTrace();
        }
        return verifyResult;
    }

    /**
     * Overwrites file with the orescerts.zip asset in 1024-byte chunks; errors are printed and not
     * passed on.
     */
    private static void copyAssetCert(Context context, File file) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            inputStream = context.getAssets().open("orescerts.zip");
            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            while (true) {
                int len = inputStream.read(buf);
                if (len == -1) {
                    break;
                }
                fos.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True for any value other than exactly enforcing, including an unset property, which reads as
     * empty.
     */
    public static boolean isVerityNotEnforcing() {
        return !"enforcing".equals(SystemProperties.get("ro.boot.veritymode", ""));
    }

    /**
     * Copies in 1024-byte chunks, creating or truncating dest, and returns true only after the
     * whole source was written. Any exception, such as a missing source, returns false, and both
     * streams are closed quietly in every case.
     */
    public static boolean copyFile(String source, String dest) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(dest)) {
            return false;
        }
        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            while (true) {
                int l = is.read(buf);
                if (l == -1) {
                    break;
                }
                os.write(buf, 0, l);
            }
            return true;
        } catch (Exception e) {
            SauLogUtil.error(TAG, "copy file to cache error, " + e.getMessage());
            return false;
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
        }
    }

    public static boolean isValueOne(int key) {
        return key == 1;
    }

    /**
     * The int is widened to long with sign extension before masking, so the test still reads bit
     * 31 of the original int: 0x80000000 gives true and 0x7fffffff false. The value -1, with every
     * bit set, is always treated as carrying no flags.
     */
    public static boolean isBit31Set(int key) {
        return key != -1 && (((long)Integer.MIN_VALUE) & ((long)key)) != 0;
    }

    /**
     * Same rule for bit 30 with mask 0x40000000: 0x40000000 gives true and -1 gives false.
     */
    public static boolean isBit30Set(int key) {
        return key != -1 && (((long)1073741824) & ((long)key)) != 0;
    }

    /**
     * Same rule for bit 29 with mask 0x20000000, with -1 again giving false.
     */
    public static boolean isBit29Set(int key) {
        return key != -1 && (((long)536870912) & ((long)key)) != 0;
    }

    /**
     * Same rule for bit 28 with mask 0x10000000, with -1 again giving false.
     */
    public static boolean isBit28Set(int key) {
        return key != -1 && (((long)268435456) & ((long)key)) != 0;
    }

    // a caller's download flags (bits 26 to 31): the app's own install queue leaves the download
    // to the caller
    public static boolean isDownloadOnly(int startType) {
        // Mask 0xfc000000 covers bits 26 to 31, so any one of them set makes this true: 0x04000000
        // and 0x80000000 both do, 0x03ffffff does not, and -1 is excluded as in the bit tests.
        return startType != -1 && (startType & 0xfc000000) != 0;
    }

    // bit 31 marks a request of a client of the binder service
    public static boolean isFromInterBinder(int startType) {
        // Goes through the bit 31 rule, so -1 never counts as a binder request.
        return isBit31Set(startType);
    }

    // time of the last app check that succeeded
    public static void updateCheckTime(Context context) {
        // Stored in the default preferences under apk_last_check_time as wall-clock milliseconds.
        new SharedPrefManager(context, 0).putLong("apk_last_check_time", System.currentTimeMillis());
    }

    /**
     * Same rule for bit 27 with mask 0x08000000, with -1 again giving false.
     */
    public static boolean isBit27Set(int key) {
        return key != -1 && (((long)134217728) & ((long)key)) != 0;
    }

    /**
     * Refuses packages listed in forbid_request_check_list, a string in which each name is wrapped
     * in ampersands, so &a.b&c.d& matches c.d through &c.d&. Otherwise the check is allowed when
     * more than the interval (default 3600000 ms, one hour) has passed since the last request.
     * Example: last 1000 and current 3601001 give 3600001 and true; exactly 3600000 gives false. A
     * key never recorded reads as 0, so the delay is curTime itself.
     */
    public static boolean shouldRequestCheck(Context context, String packageName, String versionName, long curTime, String method) {
        SharedPrefManager tempManager = new SharedPrefManager(context, 0);
        if (tempManager.getStringOrDefault("forbid_request_check_list", "").contains("&" + packageName + "&")) {
            SauLogUtil.warn(TAG, packageName + " forbid to request check");
            return false;
        }
        // The key joins package, method and version name with no separator, so each combination
        // has its own timestamp; this method only reads it.
        long lastRequestCheckTime = new SharedPrefManager(context, SharedPrefManager.BINDER_LAST_REQUEST_CHECK_TIME).getLongOrDefault(packageName + method + versionName, 0);
        long interval = tempManager.getLongOrDefault("request_check_interval", 3600000);
        long delay = curTime - lastRequestCheckTime;
        // a negative delay means the clock went back
        return delay > interval || delay < 0;
    }

    /**
     * Overwrites start_update_zip_time in the files folder with the given text;
     * readStartUpdateTime expects a decimal long on its first line.
     */
    public static void recordStartUpdateTime(Context context, String time) {
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(new File(context.getFilesDir(), "start_update_zip_time")));
            bufferedWriter.write(time);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns 0 when the file is missing, empty or its first line is not a valid long; exceptions
     * are only printed.
     */
    public static long readStartUpdateTime(Context context) {
        long time = 0;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(new File(context.getFilesDir(), "start_update_zip_time")));
            String tempTime = bufferedReader.readLine();
            if (tempTime != null) {
                time = Long.parseLong(tempTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return time;
    }

    /**
     * Reports silent when the audio service is unavailable or the get_silence parameter reads
     * exactly 0; any other answer gives false.
     */
    public static boolean isSilentMode(Context context) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return true;
        }
        return "0".equals(audioManager.getParameters("get_silence"));
    }

    /**
     * If getCurrentUser throws, the id stays 0 and is still compared; any id different from the
     * fixed constant is reported as secondary.
     */
    public static boolean isSecondaryUser() {
        int curUserId = 0;
        try {
            curUserId = ActivityManager.getCurrentUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isSecond = curUserId != com.heytap.a.b.a.f;
        SauLogUtil.debugC(TAG, "isPhoneInSecondaryUser = " + isSecond);
        return isSecond;
    }

    /**
     * Replaces the whole permission set with exactly the given ones: OWNER_READ and OWNER_WRITE
     * leave the file as rw-------, and passing none removes every permission. Returns false for an
     * empty or missing path or an I/O failure.
     */
    public static boolean setFilePermissions(String pathStr, PosixFilePermission... permissions) {
        if (TextUtils.isEmpty(pathStr)) {
            SauLogUtil.debugC(TAG, "dir is empty!");
            return false;
        } else if (!new File(pathStr).exists()) {
            SauLogUtil.debugC(TAG, "file " + pathStr + " not exists");
            return false;
        } else {
            try {
                Set<PosixFilePermission> perms = new HashSet<>();
                Path path = Paths.get(pathStr);
                for (PosixFilePermission p : permissions) {
                    perms.add(p);
                }
                Files.setPosixFilePermissions(path, perms);
                return true;
            } catch (IOException e) {
                SauLogUtil.debugC(TAG, "change permission failed !");
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Sets the group first, then the owner, skipping either one whose name is empty, so a call
     * with both empty still returns true. If the owner lookup fails after the group was set, the
     * group change stays and false is returned. A null default file system also ends in false,
     * without an exception.
     */
    public static boolean changeOwnerAndGroup(String pathStr, String owner, String group) {
        if (TextUtils.isEmpty(pathStr)) {
            SauLogUtil.debugC(TAG, "pathStr is empty!");
            return false;
        } else if (!new File(pathStr).exists()) {
            SauLogUtil.debugC(TAG, "file " + pathStr + " not exists");
            return false;
        } else {
            try {
                Path path = Paths.get(pathStr);
                FileSystem system = FileSystems.getDefault();
                if (system != null) {
                    UserPrincipalLookupService userPrincipalLookupService = system.getUserPrincipalLookupService();
                    PosixFileAttributeView view = Files.getFileAttributeView(path, PosixFileAttributeView.class);
                    if (!TextUtils.isEmpty(group)) {
                        view.setGroup(userPrincipalLookupService.lookupPrincipalByGroupName(group));
                    }
                    if (!TextUtils.isEmpty(owner)) {
                        view.setOwner(userPrincipalLookupService.lookupPrincipalByName(owner));
                    }
                    return true;
                }
            } catch (Exception e) {
                if (e instanceof UserPrincipalNotFoundException) {
                    SauLogUtil.debugC(TAG, "group " + group + "or owner " + owner + "not exists!");
                } else {
                    SauLogUtil.debugC(TAG, "change owner and group failed ,exception is " + e.getMessage());
                }
            }
            return false;
        }
    }

    /**
     * Starts the service of the named package with pkg, this app's own package name and fixed
     * extras; a failure to start the service is printed and not passed on.
     */
    public static void requestClearApp(Context context, String pkg) {
        try {
            Intent clearAppIntent = new Intent("oppo.intent.action.REQUEST_CLEAR_SPEC_APP");
            clearAppIntent.setPackage("com.coloros.athena");
            clearAppIntent.putExtra("pid", -1);
            clearAppIntent.putExtra("p_name", pkg);
            clearAppIntent.putExtra("caller_package", context.getPackageName());
            clearAppIntent.putExtra("type", 12);
            clearAppIntent.putExtra("reason", "sau_kill");
            context.startService(clearAppIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hex digest of the string's bytes in the platform default charset, two lowercase digits per
     * byte as in md5. Returns null for an empty input or on any exception, such as an algorithm
     * name the provider does not know.
     */
    public static String sha256(String content) {
        if (TextUtils.isEmpty(content)) {
            SauLogUtil.debugC(TAG, "otaVersion is empty ,return null");
            return null;
        }
        try {
            byte[] dataBytes = content.getBytes();
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            byte[] byteDigest = digest.digest(dataBytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : byteDigest) {
                String temp = Integer.toHexString(b & 255).toLowerCase(Locale.US);
                if (temp.length() == 1) {
                    sb.append("0");
                }
                sb.append(temp);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Has an empty body; a first call only triggers class initialisation, which reads the property
     * into assertPanic.
     */
    public static void init() {
    }
}
