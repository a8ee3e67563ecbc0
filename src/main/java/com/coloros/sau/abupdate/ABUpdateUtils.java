/*
 * Supports virtual A/B system updates by inspecting update zips, recording the chosen install, and
 * deciding when the device may reboot into it. isABPackage reads the metadata entry of an archive
 * as lines (ZipFile first, ZipInputStream if that fails), turns them into key=value pairs and
 * checks ota-type. writeLastInstall records the install path in a system property and the recovery
 * last_install file, and stores a user-type code in the global setting vab_update_user_type, which
 * the isXUserType checks later compare with the static code lists. checkRebootCondition asks
 * SauStrategy whether setup may proceed, then either reboots silently or sets an exact alarm that
 * sends the reboot-check action to SetupZipService so the check runs again.
 */
package com.coloros.sau.abupdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.coloros.sau.R;
import com.coloros.sau.strategy.SauStrategy;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.zip.SetupZipService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class ABUpdateUtils {
    private static final String TAG = "ABUpdateUtils";
    private static final String VAB_PACKAGE_META_INFO_DIR = "META-INF/com/android/metadata";
    private static final String VAB_REBOOT_ACTION = "oppo.intent.action.SAU_AB_CHECK_REBOOT";
    private static final String VAB_UPDATE_DIALOG_PROP = "oplus.vab.update.dialog";
    private static final String VAB_UPDATE_PROP = "oplus.vab.update.type";
    /**
     * Numeric user-type codes kept in the global setting vab_update_user_type; of these,
     * writeLastInstall only ever writes 20 or 80.
     */
    private static final int VAB_UPDATE_REMIND_TYPE_DIALOG = 80;
    private static final int VAB_UPDATE_SILENT_TYPE_INSTALL = 40;
    private static final int VAB_UPDATE_SILENT_TYPE_INSTALL_DOWNLOAD = 60;
    private static final int VAB_UPDATE_SILENT_TYPE_REBOOT_AFTER_1_3_NIGHT = 120;
    private static final int VAB_UPDATE_SILENT_TYPE_REBOOT_AFTER_2_NIGHT = 140;
    private static final int VAB_UPDATE_SILENT_TYPE_REBOOT_AFTER_5_NIGHT = 160;
    private static final int VAB_UPDATE_SILENT_TYPE_REBOOT_TO_UPDATE = 100;
    private static final int VAB_UPDATE_SILENT_TYPE_SILENT = 20;
    private static final String ZIP_SUFFIX = "/.SAU/zip/";
    /**
     * Code lists that the isXUserType helpers test the stored setting against; they are filled
     * once in the static block and never changed afterwards in this class.
     */
    public static final List dialogUserTypes;
    public static final List installUserTypes;
    public static final List rebootUserTypes;

    static {
        // rebootUserTypes holds 40, 60, 100, 120, 140 and 160; installUserTypes holds 40 and 60,
        // so it is a subset of rebootUserTypes; dialogUserTypes holds 20 and 80.
        rebootUserTypes = new ArrayList();
        rebootUserTypes.add(Integer.valueOf(VAB_UPDATE_SILENT_TYPE_INSTALL));
        rebootUserTypes.add(Integer.valueOf(VAB_UPDATE_SILENT_TYPE_INSTALL_DOWNLOAD));
        rebootUserTypes.add(Integer.valueOf(VAB_UPDATE_SILENT_TYPE_REBOOT_TO_UPDATE));
        rebootUserTypes.add(Integer.valueOf(VAB_UPDATE_SILENT_TYPE_REBOOT_AFTER_1_3_NIGHT));
        rebootUserTypes.add(Integer.valueOf(VAB_UPDATE_SILENT_TYPE_REBOOT_AFTER_2_NIGHT));
        rebootUserTypes.add(Integer.valueOf(VAB_UPDATE_SILENT_TYPE_REBOOT_AFTER_5_NIGHT));
        installUserTypes = new ArrayList();
        installUserTypes.add(Integer.valueOf(VAB_UPDATE_SILENT_TYPE_INSTALL));
        installUserTypes.add(Integer.valueOf(VAB_UPDATE_SILENT_TYPE_INSTALL_DOWNLOAD));
        dialogUserTypes = new ArrayList();
        dialogUserTypes.add(Integer.valueOf(VAB_UPDATE_SILENT_TYPE_SILENT));
        dialogUserTypes.add(Integer.valueOf(VAB_UPDATE_REMIND_TYPE_DIALOG));
    }

    /**
     * Returns null when the file is missing or an IOException other than ZipException occurs, and
     * an empty list when the archive has no entry named exactly entryName. If ZipFile cannot parse the
     * archive, the stream reader below is tried instead.
     */
    public static List readZipEntryLines(File file, String entryName) {
        SauLogUtil.debugC(TAG, "getZipFileContent enter");
        if (file != null && !file.exists()) {
            SauLogUtil.debugC(TAG, "File not exists");
            return null;
        }
        ArrayList arrayList = null;
        ZipFile zipFile = null;
        // Setting a flag instead of returning from the catch block lets the finally block close
        // the ZipFile before the stream fallback reopens the same file.
        boolean fallbackToStream = false;
        try {
            zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            ArrayList arrayList2 = new ArrayList();
            while (true) {
                if (!entries.hasMoreElements()) {
                    break;
                }
                ZipEntry nextElement = entries.nextElement();
                // The name must match exactly, case included. Only the first matching entry is
                // read, and the loop stops there.
                if (nextElement.getName().equals(entryName)) {
                    Scanner scanner = new Scanner(zipFile.getInputStream(nextElement));
                    while (scanner.hasNextLine()) {
                        String nextLine = scanner.nextLine();
                        SauLogUtil.debugC(TAG, "getZipFileContent line = ".concat(String.valueOf(nextLine)));
                        arrayList2.add(nextLine);
                    }
                    scanner.close();
                    break;
                }
            }
            zipFile.close();
            SauLogUtil.debugC(TAG, "getZipFileContent end ");
            // The result is assigned only after the whole read succeeds, so an IOException partway
            // through makes the method return null rather than partial lines.
            arrayList = arrayList2;
        } catch (ZipException e) {
            e.printStackTrace();
            // ZipFile could not parse the archive; read it as a stream instead
            fallbackToStream = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (fallbackToStream) {
            return readZipEntryLinesFromStream(file, entryName);
        }
        return arrayList;
    }

    /**
     * Reads entries one after another from their local headers instead of through the central
     * directory that ZipFile uses. It never returns null: if nothing matches it returns an empty
     * list, and if an IOException occurs it returns whatever lines were collected before it.
     */
    private static List readZipEntryLinesFromStream(File file, String entryName) {
        SauLogUtil.debugC(TAG, "getZipFileContent2 start ");
        ArrayList arrayList = new ArrayList();
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(file));
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry != null) {
                    if (entryName.equals(nextEntry.getName())) {
                        // The Scanner reads from the ZipInputStream, which ends at the close of
                        // the current entry, so only this entry's lines are collected. Closing the
                        // Scanner also closes the zip stream, and the finally block closes it a
                        // second time.
                        Scanner scanner = new Scanner(zipInputStream);
                        while (scanner.hasNextLine()) {
                            String nextLine = scanner.nextLine();
                            SauLogUtil.debugC(TAG, "getZipFileContent2 line = ".concat(String.valueOf(nextLine)));
                            arrayList.add(nextLine);
                        }
                        scanner.close();
                        break;
                    }
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        SauLogUtil.debugC(TAG, "getZipFileContent2 end ");
        return arrayList;
    }

    /**
     * Splits each line at its first '=', so "a=b=c" gives key "a" and value "b=c". Lines with no
     * '=' are skipped, a repeated key keeps its last value, and nothing is trimmed, so "ota-type =
     * AB" gives key "ota-type " and value " AB". A null list returns null, and an empty list
     * returns an empty map.
     */
    public static Map parseKeyValues(List list) {
        if (list == null) {
            return null;
        }
        HashMap hashMap = new HashMap();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String line = (String) it.next();
            if (line.contains("=")) {
                int separator = line.indexOf("=");
                hashMap.put(line.substring(0, separator), line.substring(separator + 1));
            }
        }
        return hashMap;
    }

    /**
     * Null or empty input gives a zero-length array. Otherwise every element must be a String for
     * the typed toArray to succeed.
     */
    public static String[] toStringArray(List list) {
        return (list == null || list.size() <= 0) ? new String[0] : (String[]) list.toArray(new String[list.size()]);
    }

    public static boolean isSupportABUpdate() {
        // Reads a read-only build property; when the property is unset the answer is false.
        boolean supported = SystemProperties.getBoolean("ro.virtual_ab.enabled", false);
        SauLogUtil.debugC(TAG, "isSupportABUpdate support = ".concat(String.valueOf(supported)));
        return supported;
    }

    /**
     * A null map only comes from readZipEntryLines returning null, meaning a missing file or an
     * I/O failure. An archive without the metadata entry gives an empty map and is rejected by the
     * ota-type check instead. "ota-type=ab" passes because the comparison ignores case.
     */
    public static boolean isABPackage(File file) {
        Map parseKeyValues = parseKeyValues(readZipEntryLines(file, VAB_PACKAGE_META_INFO_DIR));
        if (parseKeyValues == null) {
            SauLogUtil.debugC(TAG, "META-INF/com/android/metadata not exist");
            return false;
        } else if (!parseKeyValues.containsKey("ota-type") || !((String) parseKeyValues.get("ota-type")).equalsIgnoreCase("AB")) {
            SauLogUtil.debugC(TAG, "file is not AB package");
            return false;
        } else {
            SauLogUtil.debugC(TAG, "file is AB package");
            return true;
        }
    }

    public static boolean setAllFilePermissions(File file) {
        // These flags form mode rwxrwxr-x (775): owner and group get everything, others can read
        // and execute but not write.
        PosixFilePermission[] posixFilePermissionArr = {PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_EXECUTE};
        if (!file.exists()) {
            SauLogUtil.debugC(TAG, "file " + file.getName() + " not exists");
            return false;
        }
        return setFilePermissions(file.getAbsolutePath(), posixFilePermissionArr);
    }

    /**
     * The varargs are gathered into a set and applied as the complete new mode, so any flag left
     * out is removed from the file rather than kept.
     */
    private static boolean setFilePermissions(String filePath, PosixFilePermission... posixFilePermissionArr) {
        if (TextUtils.isEmpty(filePath)) {
            SauLogUtil.debugC(TAG, "dir is empty!");
            return false;
        } else if (!new File(filePath).exists()) {
            SauLogUtil.debugC(TAG, "file " + filePath + " not exists");
            return false;
        } else {
            try {
                HashSet hashSet = new HashSet();
                Path path = Paths.get(filePath);
                for (PosixFilePermission posixFilePermission : posixFilePermissionArr) {
                    hashSet.add(posixFilePermission);
                }
                Files.setPosixFilePermissions(path, hashSet);
                SauLogUtil.debugC(TAG, "change permission success :" + filePath);
                return true;
            } catch (IOException e) {
                SauLogUtil.debugC(TAG, "change permission failed !");
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * SauStrategy result 1 leads to the reboot path, 7 waits for the next 01:55, and any other
     * value checks again in 15 minutes. Every path other than the reboot path replaces the pending
     * check alarm with a new one.
     */
    public static void checkRebootCondition(Context context) {
        SauLogUtil.debugC(TAG, "Check reboot condition");
        int checkAbSetupAllowed = SauStrategy.checkAbSetupAllowed(context);
        if (checkAbSetupAllowed == 1) {
            SauLogUtil.debugC(TAG, "AB Reboot");
            // The pending check alarm is cancelled before the user-type test, so on the early
            // return below no further check is scheduled from here.
            cancelCheckABRebootAlarm(context);
            if (isRebootUserType(context)) {
                return;
            }
            // The update start time is recorded before the reboot request, because a successful
            // reboot runs nothing after it.
            CommonUtil.recordStartUpdateTime(context, String.valueOf(System.currentTimeMillis()));
            try {
                SauLogUtil.debugC(TAG, "rebootToUpdate");
                // Stores the elapsedRealtime value at the moment of the silent reboot request
                // under silent_reboot.
                Settings.Global.putLong(context.getContentResolver(), "silent_reboot", SystemClock.elapsedRealtime());
                ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).reboot("silence");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (checkAbSetupAllowed == 7) {
            // Check again at the next 01:55
            long currentTimeMillis = System.currentTimeMillis();
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(currentTimeMillis);
            instance.set(Calendar.HOUR_OF_DAY, 1);
            instance.set(Calendar.MINUTE, 55);
            instance.set(Calendar.SECOND, 0);
            instance.set(Calendar.MILLISECOND, 0);
            long timeInMillis = instance.getTimeInMillis();
            // Today's 01:55 has already passed, so one day (86400000 ms) is added. At 03:00 the
            // delay becomes 22 h 55 min; at 00:30 no day is added and the delay is 1 h 25 min.
            if (timeInMillis < currentTimeMillis) {
                timeInMillis += 86400000;
            }
            setCheckABRebootAlarm(context, timeInMillis - currentTimeMillis);
        } else {
            // 900000 ms is 15 minutes.
            setCheckABRebootAlarm(context, 900000L);
        }
    }

    /**
     * Sets an RTC_WAKEUP alarm at wall-clock time now plus delay, so the device wakes to deliver
     * it. With the same request code 101 and the same intent, FLAG_UPDATE_CURRENT gives back the
     * same PendingIntent, so a new alarm replaces any earlier one instead of adding to it.
     */
    private static void setCheckABRebootAlarm(Context context, long delay) {
        SauLogUtil.debugC(TAG, "setCheckABRebootAlarm after ".concat(String.valueOf(delay)));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SetupZipService.class);
        intent.setPackage(context.getPackageName());
        intent.setAction(VAB_REBOOT_ACTION);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, PendingIntent.getService(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void cancelCheckABRebootAlarm(Context context) {
        SauLogUtil.debugC(TAG, "cancelCheckABRebootAlarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The intent must match setCheckABRebootAlarm in component, package and action, and use
        // the same request code 101, for AlarmManager.cancel to find the alarm.
        Intent intent = new Intent(context, SetupZipService.class);
        intent.setPackage(context.getPackageName());
        intent.setAction(VAB_REBOOT_ACTION);
        alarmManager.cancel(PendingIntent.getService(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void clearRebootDialogProp() {
        // Setting an empty value clears the reboot-dialog flag that setRebootDialogProp sets to
        // "true".
        SystemProperties.set("oplus.vab.update.dialog.reboot", "");
    }

    public static void setRebootDialogProp() {
        SystemProperties.set("oplus.vab.update.dialog.reboot", "true");
    }

    /**
     * Steps run in order: system property, user type, then the last_install file. An exception
     * stops the remaining steps but leaves the earlier writes in place. Paths containing
     * "/.SAU/zip/" are stored as silent type 20; all others get dialog type 80.
     */
    public static void writeLastInstall(Context context, String installPath) {
        if (TextUtils.isEmpty(installPath)) {
            SauLogUtil.debugC(TAG, "install path empty");
            return;
        }
        FileWriter fileWriter = null;
        try {
            SystemProperties.set(VAB_UPDATE_PROP, installPath);
            ContentResolver contentResolver = context.getContentResolver();
            if (installPath.contains(ZIP_SUFFIX)) {
                Settings.Global.putInt(contentResolver, "vab_update_user_type", VAB_UPDATE_SILENT_TYPE_SILENT);
            } else {
                Settings.Global.putInt(contentResolver, "vab_update_user_type", VAB_UPDATE_REMIND_TYPE_DIALOG);
            }
            SauLogUtil.debugC(TAG, "writeLastInstall");
            File file = new File("/data/cache/recovery/last_install");
            // Deleting and recreating the file gives it a new inode, before its owner and group
            // are set to system/cache and its mode to rwxrwx--- (770).
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            CommonUtil.changeOwnerAndGroup(file.getAbsolutePath(), "system", "cache");
            PosixFilePermission[] posixFilePermissionArr = {PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE};
            if (!file.exists()) {
                SauLogUtil.debugC(TAG, "file " + file.getName() + " not exists");
            } else {
                setFilePermissions(file.getAbsolutePath(), posixFilePermissionArr);
            }
            // Writes the path alone, with no trailing newline, into the file recreated above.
            fileWriter = new FileWriter(file);
            fileWriter.append(installPath);
            fileWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An unset setting reads as 0, which is in none of the lists, so this and isInstallUserType
     * both return false.
     */
    public static boolean isRebootUserType(Context context) {
        return rebootUserTypes.contains(Integer.valueOf(getVabUpdateUserType(context)));
    }

    public static boolean isInstallUserType(Context context) {
        return installUserTypes.contains(Integer.valueOf(getVabUpdateUserType(context)));
    }

    /**
     * 0 is the default that getVabUpdateUserType returns when the setting has never been written.
     */
    public static boolean isNoneOrSilentUserType(Context context) {
        int vabUpdateUserType = getVabUpdateUserType(context);
        return vabUpdateUserType == 0 || vabUpdateUserType == VAB_UPDATE_SILENT_TYPE_SILENT;
    }

    private static int getVabUpdateUserType(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "vab_update_user_type", 0);
    }

    public static void showAbandonRebootToast(Context context) {
        Toast.makeText(context.getApplicationContext(), context.getString(R.string.vab_abandon_reboot_toast), Toast.LENGTH_LONG).show();
    }

    public static void setVABDialogProp(String value) {
        SauLogUtil.debugC(TAG, "setVABDialogProp = ".concat(String.valueOf(value)));
        SystemProperties.set(VAB_UPDATE_DIALOG_PROP, value);
    }

    public static String getVABDialogProp() {
        // The property is read twice, once for the log line and once for the result; when it is
        // unset, both reads give the empty string.
        SauLogUtil.debugC(TAG, "getVABDialogProp = " + SystemProperties.get(VAB_UPDATE_DIALOG_PROP, ""));
        return SystemProperties.get(VAB_UPDATE_DIALOG_PROP, "");
    }
}
