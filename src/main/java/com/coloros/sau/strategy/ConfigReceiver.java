/*
 * Loads remote configuration for the update service and writes its settings into shared
 * preferences, a system property and secure settings. onReceive handles two actions: a
 * config-update broadcast that lists the changed config names, and a self-triggered read action.
 * In both cases it starts a ConfigLoadRunnable on a new thread, with a mode of 1 or 2.
 * queryRomUpdateXml fetches the XML for a filter name from a content provider and returns it only
 * when its version is newer than the one last recorded; parseConfigXml then walks that XML tag by
 * tag. parseConfigXml writes through the prefs field that onReceive assigns, so onReceive must
 * have run on the same instance first.
 */
package com.coloros.sau.strategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauFileUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.coloros.sau.util.UpdateJobScheduler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConfigReceiver extends BroadcastReceiver {
    /**
     * Content URI of the provider table that queryRomUpdateXml reads; rows are selected by their
     * filtername column.
     */
    private static final Uri updateListUri = Uri.parse("content://com.nearme.romupdate.provider.db/update_list");
    /**
     * Assigned anew on every onReceive call and read by parseConfigXml; it stays null until the
     * first broadcast reaches this instance.
     */
    SharedPrefManager prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        prefs = new SharedPrefManager(context, 0);
        if (action.equals("oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS")) {
            ArrayList<String> changeList = null;
            try {
                // Any exception while reading the extra leaves changeList null, so no load starts.
                changeList = intent.getStringArrayListExtra("ROM_UPDATE_CONFIG_LIST");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (changeList != null) {
                if (!changeList.isEmpty()) {
                    // A load starts only when the broadcast names this config list among the
                    // changed entries. An absent or empty list, or one that names only other
                    // configs, is ignored.
                    if (changeList.contains("sys_sau_config_list")) {
                        Runnable configRunnable = new ConfigLoadRunnable(this, context, 1);
                        new Thread(configRunnable).start();
                    }
                }
            }
        } else if ("com.coloros.sau.READ_CONFIG_SELF".equals(action)) {
            // The self-read action always starts a load, with mode 2 instead of 1, and checks no
            // list.
            Runnable configRunnable = new ConfigLoadRunnable(this, context, 2);
            new Thread(configRunnable).start();
        }
    }

    /**
     * Returns the XML of the first row whose filtername matches, but only when that row's version
     * is newer than the version stored under a key built from the Android version, the OS version
     * and the filter name; otherwise it returns null. Example: with 5 stored and 7 in the
     * provider, it stores 7 and returns the XML; a second call then finds 7 < 7 false and returns
     * null. A missing key counts as 0, so the first call with any positive version returns the
     * XML. Provider errors are logged and yield null.
     */
    static String queryRomUpdateXml(Context context, String filtername) {
        String[] projection = {
                "xml",
                "version"
        };
        String where;
        String strRet = null;
        String order = null;
        // The filter name is wrapped in double quotes inside the selection text, giving for
        // example filtername="abc".
        StringBuilder selection = new StringBuilder("filtername=").append("\"")
                .append(filtername).append("\"");
        where = selection.toString();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().
                    query(updateListUri, projection, where, null, order);
            if (cursor != null && cursor.getCount() > 0) {
                int xmlIndex = cursor.getColumnIndex("xml");
                int versionIndex = cursor.getColumnIndex("version");
                // Only the first row is read; any further matching rows are ignored.
                cursor.moveToNext();

                long serverVersion = cursor.getLong(versionIndex);
                SharedPrefManager prefs = new SharedPrefManager(context, 0);
                // Because the key includes the Android and OS versions, an OS upgrade starts again
                // from a saved version of 0, and the same config is returned once more after the
                // upgrade.
                StringBuilder key = new StringBuilder(CommonUtil.getAndroidVersion())
                        .append("_").append(CommonUtil.getColorOsVersion()).append("_")
                        .append(filtername);
                long saveVersion = prefs.getLongOrDefault(key.toString(), 0L);
                // The pref is updated before the XML is read, so if the caller then fails to parse
                // it, the same version is not returned again.
                if (saveVersion < serverVersion) {
                    prefs.putLong(key.toString(), serverVersion);
                    strRet = cursor.getString(xmlIndex);
                }
            } else {
                SauLogUtil.warn("ConfigReceiver",
                        "The Filtrate app cursor is null !!!");
            }
        } catch (Exception e) {
            SauLogUtil.warn("ConfigReceiver",
                "We can not get Filtrate app data from provider,because of " + e);
        } finally {
            // The cursor is closed on every path, including when the query or a read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return strRet;
    }

    /**
     * Returns true only when the XML was walked to the end without one of the caught exceptions;
     * null or empty content returns false and changes nothing. Settings are written as each
     * recognised tag is met, so a failure partway through keeps the settings written before it.
     * The MustCanUseOldPkg and ForbidRequestCheckPkg entries, which are saved only after the loop,
     * are lost in that case. Unrecognised tags are skipped.
     */
    final boolean parseConfigXml(Context context, String content) {
        if (content != null && !content.isEmpty()) {
            boolean hasParsed = false;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(content));
                // nextTag moves to the root start tag, so the root element's own name is never
                // compared with the tag names below; only its descendants are.
                parser.nextTag();
                // Entries for these two lists are gathered across the whole document and written
                // once, after the loop.
                List<String> oldPkgList = new ArrayList<String>();
                StringBuilder listString = new StringBuilder();

                while (true) {
                    int eventType = parser.next();
                    if (eventType == XmlPullParser.START_TAG) {
                        String tag = parser.getName();
                        // Text that is not an integer leaves parsed at -1, which means no write,
                        // so a literal -1 is ignored too. A valid value also reschedules the
                        // update job so the new check time takes effect.
                        if ("CheckUpdateTime".equals(tag)) {
                            String value = parser.nextText();
                            if (value != null) {
                                int parsed = -1;
                                try {
                                    parsed = Integer.parseInt(value);
                                } catch (NumberFormatException e) {
                                    SauLogUtil.debugC("ConfigReceiver",
                                        "failed parsing value " + e);
                                }
                                if (parsed != -1) {
                                    prefs.putInt("check_update_time", parsed);
                                    UpdateJobScheduler.scheduleUpdateJob(context);
                                }
                            }
                        } else if ("JobSchedulerDeepsleepDelayTime".equals(tag)) {
                            String value = parser.nextText();
                            if (value != null) {
                                // This parse has no local guard. A non-number throws
                                // NumberFormatException, which the outer catch handles, ending the
                                // whole parse with false.
                                long parsed = Long.parseLong(value);
                                prefs.putLong(
                                    "jobscheduler_deepsleep_delay_time", parsed);
                            }
                        } else if ("ZipCheckUpdateTime".equals(tag)) {
                            String value = parser.nextText();
                            if (value != null) {
                                // Same -1 rule as CheckUpdateTime, but no job is rescheduled.
                                int parsed = -1;
                                try {
                                    parsed = Integer.parseInt(value);
                                } catch (NumberFormatException e) {
                                    SauLogUtil.debugC("ConfigReceiver",
                                        "failed parsing value " + e);
                                }
                                if (parsed != -1) {
                                    prefs.putInt("zip_check_update_time", parsed);
                                }
                            }
                        } else if ("ZipSetupTimePredictSwitch".equals(tag)) {
                            String value = parser.nextText();
                            if (value != null) {
                                boolean enabled = false;
                                try {
                                    enabled = Boolean.parseBoolean(value);
                                } catch (NumberFormatException e) {
                                    SauLogUtil.debugC("ConfigReceiver",
                                        "failed parsing value " + e);
                                }
                                prefs.putBoolean("zip_setup_time_predict_switch", enabled);
                            }
                        } else if ("HotfixCheckUpdateTime".equals(tag)) {
                            String value = parser.nextText();
                            if (value != null) {
                                int parsed = -1;
                                try {
                                    parsed = Integer.parseInt(value);
                                } catch (NumberFormatException e) {
                                    SauLogUtil.debugC("ConfigReceiver",
                                        "failed parsing value " + e);
                                }
                                if (parsed != -1) {
                                    prefs.putInt("hotfix_check_update_time", parsed);
                                }
                            }
                        } else if ("ScreenOffUpgradeInterval".equals(tag)) {
                            String value = parser.nextText();
                            if (value != null) {
                                long parsed = 0L;
                                try {
                                    parsed = Long.parseLong(value);
                                } catch (NumberFormatException e) {
                                    SauLogUtil.debugC("ConfigReceiver",
                                        "failed parsing value " + e);
                                }
                                // Zero marks "no value" here: unparsable text or a literal 0
                                // leaves the stored interval unchanged.
                                if (parsed != 0) {
                                    prefs.putLong("screenoff_interval", parsed);
                                }
                            }
                        } else if ("LowPowerThresh".equals(tag)) {
                            // A default such as this 20 is used only when the text is not an
                            // integer; the pref is then written with the default, replacing any
                            // earlier value.
                            int parsed = 20;
                            String value = parser.nextText();
                            if (value != null) {
                                try {
                                    parsed = Integer.parseInt(value);
                                } catch (NumberFormatException e) {
                                    SauLogUtil.debugC
                                    ("ConfigReceiver", "failed parsing value " + e);
                                }
                                prefs.putInt("low_power_thresh", parsed);
                            }
                        } else if ("LaunchTimeThresh".equals(tag)) {
                            int parsed = 3;
                            String value = parser.nextText();
                            if (value != null) {
                                try {
                                    parsed = Integer.parseInt(value);
                                } catch (NumberFormatException e) {
                                    SauLogUtil.debugC("ConfigReceiver",
                                        "failed parsing value " + e);
                                }
                                // This threshold goes to a persistent system property instead of
                                // shared preferences; unparsable text writes "3".
                                SystemProperties.set("persist.sys.sau.launchcheck",
                                        String.valueOf(parsed));
                            }
                        } else if ("MustCanUseOldPkg".equals(tag)) {
                            String value = parser.nextText();
                            if (value != null) {
                                // Each MustCanUseOldPkg element adds one entry, and duplicates are
                                // kept.
                                oldPkgList.add(value);
                            }
                        } else if ("FirstDayDownloadThresh".equals(tag)) {
                            long parsed = 102400L;
                            String value = parser.nextText();
                            if (value != null) {
                                try {
                                    parsed = Long.parseLong(value);
                                } catch (NumberFormatException e) {
                                    SauLogUtil.debugC("ConfigReceiver",
                                        "failed parsing value " + e);
                                }
                                prefs.putLong("thresh_firstday_mobile", parsed);
                            }
                        } else if ("AppDownloadUseHttps".equals(tag)) {
                            // Only an integer value of exactly 1 turns the switch on. "1" gives
                            // true and "0" or "2" give false, while text that is not an integer
                            // keeps the default 1 and so gives true. The three tags below follow
                            // the same rule.
                            int parsed = 1;
                            String value = parser.nextText();
                            if (value != null) {
                                try {
                                    parsed = Integer.parseInt(value);
                                } catch (NumberFormatException e) {
                                    SauLogUtil.debugC("ConfigReceiver",
                                        "failed parsing value " + e);
                                }
                                prefs.putBoolean("app_download_use_https", parsed == 1);
                            }
                        } else if ("ZipDownloadUseHttps".equals(tag)) {
                            int parsed = 1;
                            String value = parser.nextText();
                            if (value != null) {
                                try {
                                    parsed = Integer.parseInt(value);
                                } catch (NumberFormatException e) {
                                    SauLogUtil.debugC("ConfigReceiver",
                                        "failed parsing value " + e);
                                }
                                prefs.putBoolean("zip_download_use_https", parsed == 1);
                            }
                        } else if ("HotfixDownloadUseHttps".equals(tag)) {
                            int parsed = 1;
                            String value = parser.nextText();
                            if (value != null) {
                                try {
                                    parsed = Integer.parseInt(value);
                                } catch (NumberFormatException e) {
                                    SauLogUtil.debugC("ConfigReceiver",
                                        "failed parsing value " + e);
                                }
                                prefs.putBoolean(
                                    "hotfix_download_use_https", parsed == 1);
                            }
                        } else if ("DataResDownloadUseHttps".equals(tag)) {
                            int parsed = 1;
                            String value = parser.nextText();
                            if (value != null) {
                                try {
                                    parsed = Integer.parseInt(value);
                                } catch (NumberFormatException e) {
                                    SauLogUtil.debugC("ConfigReceiver",
                                        "failed parsing value " + e);
                                }
                                prefs.putBoolean("datares_download_use_https",
                                        parsed == 1);
                            }
                        } else if ("AppDownloadDelayTimeLimit".equals(tag)) {
                            // Unparsable text stores the default limit of 8.
                            int parsed = 8;
                            String value = parser.nextText();
                            if (value != null) {
                                try {
                                    parsed = Integer.parseInt(value);
                                } catch (NumberFormatException e) {
                                    SauLogUtil.debugC("ConfigReceiver",
                                        "failed parsing value " + e);
                                }
                                prefs.putInt("limit_app_download_delay_time", parsed);
                            }
                        } else if ("HotFixCheckEnable".equals(tag)) {
                            String value = parser.nextText();
                            if (value != null) {
                                boolean enabled;
                                // Only the exact text "false" disables hotfix; "False", an empty
                                // element or any other text enables it. The choice is written both
                                // to a secure setting (1 when disabled, 0 when enabled) and to the
                                // hotfix_check_enable pref.
                                if (!TextUtils.isEmpty(value) && value.equals("false")) {
                                    enabled = false;
                                } else {
                                    enabled = true;
                                }
                                if (!enabled) {
                                    SauLogUtil.warn("ConfigReceiver", "disable hotfix function!");
                                    Settings.Secure.putInt(context.getContentResolver(),
                                            "disable_hotfix", 1);
                                    prefs.putBoolean("hotfix_check_enable", false);
                                } else {
                                    SauLogUtil.warn("ConfigReceiver", "enable hotfix function!");
                                    Settings.Secure.putInt(context.getContentResolver(),
                                            "disable_hotfix", 0);
                                    prefs.putBoolean("hotfix_check_enable", true);
                                }
                            }
                        } else if ("ZipPatchEnable".equals(tag)) {
                            String value = parser.nextText();
                            if (value != null) {
                                boolean enabled;
                                // Same "false"-only rule as HotFixCheckEnable, but the result is
                                // stored only in preferences.
                                if (!TextUtils.isEmpty(value) && value.equals("false")) {
                                    enabled = false;
                                } else {
                                    enabled = true;
                                }
                                if (!enabled) {
                                    SauLogUtil.warn("ConfigReceiver", "rus disable zip patch!");
                                    prefs.putBoolean("zip_patch_enable", false);
                                } else {
                                    SauLogUtil.warn("ConfigReceiver", "rus enable zip patch!");
                                    prefs.putBoolean("zip_patch_enable", true);
                                }
                            }
                        } else if ("ForbidUninstallSwitch".equals(tag)) {
                            String value = parser.nextText();
                            if (value != null) {
                                SauLogUtil.debugTypeA("ConfigReceiver",
                                    "write forbid uninstall switch:  " + value + " to xml");
                                // The raw text is passed to CommonUtil unparsed.
                                CommonUtil.setForbidUninstallSwitch(value);
                            }
                        } else if ("ForceInstallSwitch".equals(tag)) {
                            String value = parser.nextText();
                            if (value != null) {
                                SauLogUtil.debugC("ConfigReceiver",
                                    "update force install switch to " + value);
                                int parsed = 0;
                                try {
                                    parsed = Integer.parseInt(value);
                                } catch (NumberFormatException e) {
                                    SauLogUtil.debugC("ConfigReceiver",
                                        "failed parsing value " + e);
                                }
                                // Stored as true only for the integer 1; unparsable text falls
                                // back to 0 and so to false.
                                prefs.putBoolean("force_install_switch", parsed == 1);
                            }
                        } else if ("RequestCheckInterval".equals(tag)) {
                            String value = parser.nextText();
                            if (value != null) {
                                SauLogUtil.debugC("ConfigReceiver",
                                    "update request check interval to " + value);
                                // Unlike ScreenOffUpgradeInterval, unparsable text is stored as 0
                                // rather than skipped.
                                long parsed = 0;
                                try {
                                    parsed = Long.parseLong(value);
                                } catch (NumberFormatException e) {
                                    SauLogUtil.debugC("ConfigReceiver",
                                        "failed parsing value " + e);
                                }
                                prefs.putLong("request_check_interval", parsed);
                            }
                        } else if ("ForbidRequestCheckPkg".equals(tag)) {
                            String value = parser.nextText();
                            if (value != null) {
                                // Each entry is trimmed and prefixed with &, and the closing & is
                                // added after the loop. Example: the entries "a" and " b " build
                                // "&a&b&".
                                listString.append("&");
                                listString.append(value.trim());
                            }
                        } else if ("CheckUpdateTimesForJob".equals(tag)) {
                            String value = parser.nextText();
                            if (value != null) {
                                int parsed = 3;
                                try {
                                    parsed = Integer.parseInt(value);
                                } catch (NumberFormatException e) {
                                    SauLogUtil.debugC("ConfigReceiver",
                                        "failed parsing value " + e);
                                }
                                prefs.putInt("check_update_time_for_job", parsed);
                            }
                        }
                    }
                    // END_DOCUMENT is checked after the tag handling, so the loop ends only when
                    // the parser reaches the end of input.
                    if (eventType == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                }
                hasParsed = true;
                // The old-package file is written only when at least one entry was collected;
                // otherwise the existing file is left alone.
                if (!oldPkgList.isEmpty()) {
                    SauFileUtil.getInstance().saveListToFile("must_can_use_old_list.xml", oldPkgList);
                }
                // When no ForbidRequestCheckPkg entries were found, the stored list is left as it
                // was rather than cleared.
                if (listString.length() != 0) {
                    listString.append("&");
                    String finalString = listString.toString();
                    SauLogUtil.debugC("ConfigReceiver", "update forbid request check listString to "
                            + finalString);
                    prefs.putString("forbid_request_check_list", finalString);
                }
            } catch (NullPointerException | NumberFormatException
                | XmlPullParserException | IOException
                | IndexOutOfBoundsException e) {
                // Exception types not listed here propagate to the caller instead of returning
                // false.
                SauLogUtil.warn("ConfigReceiver", "failed parsing " + e);
            }
            return hasParsed;
        }
        return false;
    }
}
