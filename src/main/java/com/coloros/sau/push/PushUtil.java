/*
 * Decides whether a push message applies to this device and, if it does, whether its app, system
 * zip or data-resource update should be queried, cleared or quick-downloaded. The app and
 * data-resource checks run the same filter chain: device ID hex range, operator, ColorOS version,
 * Android version, OTA ROM version and product name. Each list filter rests on containsIgnoreCase,
 * where a null list fails and an empty list passes, so an absent push field rejects and an empty
 * one accepts. The version checks compare the push's expected values with the database row and the
 * installed or local state. The quick-download gates load a cached restriction record and test
 * network, battery, screen and first-day size limits in that order. The register ID and the
 * push-arrive record live in the SharedPrefManager opened with 0, and the record is parsed back
 * into a map that a PushArriveFeedbackTask receives on a new thread.
 */
package com.coloros.sau.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.coloros.sau.datares.DataResUtil;
import com.coloros.sau.datares.UpgradeInfo;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.download.DownloadInfo;
import com.coloros.sau.download.ZipVersionInfo;
import com.coloros.sau.strategy.SauStrategy;
import com.coloros.sau.update.PushArriveFeedbackTask;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.DebugConfig;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.heytap.mcssdk.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PushUtil {

	/**
	 * Map keys for the three %-separated fields of the stored arrive record, in the order
	 * savePushArriveRecord writes them: message, arrived flag (1 or 0), then arrival time.
	 */
	public static final String[] RECORD_KEYS = new String[]{"md5", 
		"match", "time"};
	
	/**
	 * Overwrites the single regisid entry; registerPush reads it back through getRegisterId, so
	 * once any ID other than UNKNOWN is saved, later registration attempts stop early.
	 */
	public static void saveRegisterId(Context context, String id) {
		SharedPrefManager man = new SharedPrefManager(context, 0);
		man.putString("regisid", id);
	}
	
	public static String getRegisterId(Context context) {
		SharedPrefManager man = new SharedPrefManager(context, 0);
		// UNKNOWN is the sentinel that registerPush tests for, so it stands for "not registered
		// yet".
		return man.getStringOrDefault("regisid", "UNKNOWN");
	}
	
	public static void registerPush(Context context, String reason){
		String id = PushUtil.getRegisterId(context);
		// Registration runs only while no ID is stored; an ID already saved by
		// PushRegisterCallback ends the method here.
		if (!"UNKNOWN".equals(id)) {
			return;
		}
		// Also returns without registering when a_2.c(context) is false, so no callback is created
		// in that case.
		if (!a_2.c(context)) {
			return;
		}
		
		SauLogUtil.infoC("PushUtil", "try register PUSH from " + reason);
		// The callback saves the ID only on code 0, so a failed attempt leaves the sentinel in
		// place and a later call with any reason tries again.
		PushRegisterCallback cb = new PushRegisterCallback(context);
    	a_2.a().a(context, "YOUR_APP_KEY", "YOUR_APP_SECRET", cb);
	}
	
	public static boolean isAppInfoMatch(Context context, PushInfo info) {
		SauLogUtil.infoC("PushUtil", "isAppInfoMatch for " + info.pkgName + "  ver=" + info.expectVersion);
		// An empty or null package name never matches; the filters then run in a fixed order, and
		// the first one that fails returns false, so only its log line is written.
		if (TextUtils.isEmpty(info.pkgName)) {
			return false;
		}
		
		// matchDeviceId reads the saved local_imei preference and checks it against the push's hex
		// range in imeiLimit.
		if (!matchDeviceId(context, info.imeiLimit)) {
			SauLogUtil.infoC("PushUtil", "device ID Match = false");
			return false;
		}
		
		if (!matchOperator(info.operators, info.operatorLimitType)) {
			SauLogUtil.infoC("PushUtil", "operator = false");
			return false;
		}
		
		// Each list filter from here on fails when its list is null and passes when it is empty,
		// so a push that omits a field rejects every device while one that sends an empty list
		// accepts all.
		if (!matchColorOsVersion(info.colorOSes)) {
			SauLogUtil.infoC("PushUtil", "coloros = false");
			return false;
		}
		
		if (!matchAndroidVersion(info.androids)) {
			SauLogUtil.infoC("PushUtil", "android = false");
			return false;
		}
		
		if (!matchOtaPrefix(info.otaPrefixes)) {
			SauLogUtil.infoC("PushUtil", "otaprefix = false");
			return false;
		}
		
		if (!matchProductName(info.productNames)) {
			SauLogUtil.infoC("PushUtil", "productname = false");
			return false;
		}
		return true;
	}
	
	public static boolean isOldVersionMatch(Context context, PushInfo info) {
		// An expectVersion that does not parse is logged and left at 0, so both tests below become
		// storedVer < 0 and installedVer < 0, which hold only if both lookups return negative
		// numbers.
		int expectVer = 0;
		try {
			expectVer = Integer.parseInt(info.expectVersion);
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		
		int storedVer = DbHelper.queryVersionCode(context, info.pkgName);
		int installedVer = CommonUtil.getInstalledVersionCode(context, info.pkgName);
		// An update is wanted only when both the database and the installed app are below the
		// expected version; e.g. expect 200, stored 150, installed 180 goes on, while installed
		// 200 falls through to the already-higher false.
		if (storedVer < expectVer && installedVer < expectVer) {
			// The installed code must then appear, as text, in oldVersions: installed 180 with
			// oldVersions ["170", "180"] matches; a null list rejects and an empty list accepts
			// any installed version.
			if (!matchesAny(String.valueOf(installedVer), info.oldVersions)) {
				SauLogUtil.infoC("PushUtil", "old ver dismatch, current=" + installedVer
						+ ",expectOld=" + info.oldVersions);
				return false;
			}
			return true;
		}
		SauLogUtil.infoC("PushUtil", "already has higher ver, database="
				+ storedVer + ", current=" + installedVer + ",expect=" + expectVer);
		return false;
	}
	
	public static boolean isClearAppInfoMatch(Context context, PushInfo info) {
		// As in isOldVersionMatch, a bad expectVersion leaves 0 as the value to compare with.
		int expectVer = 0;
		try {
			expectVer = Integer.parseInt(info.expectVersion);
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		
		int storedVer = DbHelper.queryVersionCode(context, info.pkgName);
		SauLogUtil.infoC("PushUtil", "isClearAppInfoMatch expect " + expectVer 
				+ " find " + storedVer);
		// Clearing applies only on exact equality with the database version, e.g. stored 200 and
		// expectVersion "200"; the installed version is not consulted here.
		return storedVer == expectVer;
	}
	
	public static boolean isZipBasicInfoMatch(Context context, PushInfo info) {
		// A reduced chain for zip pushes: only device ID, operator and product name are checked,
		// in that order, with the same null-fails and empty-passes list rules.
		if (!matchDeviceId(context, info.imeiLimit)) {
			SauLogUtil.infoC("PushUtil", "isZipBasicInfoMatch device ID Match = false");
			return false;
		}
		
		if (!matchOperator(info.operators, info.operatorLimitType)) {
			SauLogUtil.infoC("PushUtil", "isZipBasicInfoMatch operator = false");
			return false;
		}
		
		if (!matchProductName(info.productNames)) {
			SauLogUtil.infoC("PushUtil", "isZipBasicInfoMatch productname = false");
			return false;
		}
		return true;
	}
	
	public static boolean isQueryZipInfoMatch(Context context, PushInfo info) {
		String currentSysVer = CommonUtil.getOtaVersion();
		String currentDataId = CommonUtil.getDataId(context);
		// Plain system versions are logged only when DebugConfig.DEBUG is set; the line after this
		// block always runs and logs their sha256 digests instead.
		if (DebugConfig.DEBUG) {
			SauLogUtil.infoC("PushUtil", "isQueryZipInfoMatch dst sys=" + info.expectSystemVersion
					+ ", data=" + info.expectDataVersion + ", type=" + info.zipType + ", currentSys=" 
					+ currentSysVer + ", currentData=" + currentDataId);
		}
		SauLogUtil.infoC("PushUtil", "isQueryZipInfoMatch dst sys=" + CommonUtil.sha256(info.expectSystemVersion)
			+ ", data=" + info.expectDataVersion + ", type=" + info.zipType + ", currentSys=" 
			+ CommonUtil.sha256(currentSysVer) + ", currentData=" + currentDataId);
		
		// The stored zip row's downloadPath serves as the data ID already recorded; with no row it
		// stays empty, which a non-empty expected data version never equals.
		ZipVersionInfo storedZipInfo = DbHelper.queryZipUpdateInfo(context);
		String dbDataId = "";
		if (storedZipInfo != null) {
			dbDataId = storedZipInfo.downloadPath;
		}
		
		switch (info.zipType) {
		case 0:
			// Type 0 matches when the expected system version equals the current OTA version
			// exactly.
			if (info.expectSystemVersion.equals(currentSysVer)) {
				return true;
			}
			return false;
		case 1:
			// Types 1 and 2 share one rule: both expected versions must be present, the system
			// version must equal the current one, and the expected data ID must differ from both
			// the current data ID and the stored one; e.g. current data 5, push data 6 and no row
			// gives true.
			if (TextUtils.isEmpty(info.expectDataVersion) || TextUtils.isEmpty(info.expectSystemVersion)
					|| !info.expectSystemVersion.equals(currentSysVer) || info.expectDataVersion.equals(currentDataId) 
					|| info.expectDataVersion.equals(dbDataId)) {
				return false;
			}
			return true;
		case 2:
			if (TextUtils.isEmpty(info.expectDataVersion) || TextUtils.isEmpty(info.expectSystemVersion)
					|| !info.expectSystemVersion.equals(currentSysVer) || info.expectDataVersion.equals(currentDataId) 
					|| info.expectDataVersion.equals(dbDataId)) {
				return false;
			}
			return true;
		}
		// Any other zipType never matches.
		return false;
	}
	
	public static boolean isClearZipInfo(Context context, PushInfo info) {
		// The stored row's newVer is taken as the database system version and its downloadPath as
		// its data ID; both stay empty when no row exists.
		ZipVersionInfo zipVer = DbHelper.queryZipUpdateInfo(context);
		String dbDataId = "";
		String dbSysVer = "";
		if (zipVer != null) {
			dbSysVer = zipVer.newVer;
			dbDataId = zipVer.downloadPath;
		}
		String currentSysVer = CommonUtil.getOtaVersion();
		String currentDataId = CommonUtil.getDataId(context);
		if (DebugConfig.DEBUG) {
			SauLogUtil.infoC("PushUtil", "isClearZipInfo expectSys=" + info.expectSystemVersion
				+ ", expectData=" + info.expectDataVersion + ", dbSys= " 
				+ dbSysVer + ", dbData=" + dbDataId + ", currentSys=" 
				+ currentSysVer + ", currentData=" + currentDataId + ", type=" + info.zipType);
		}
		
		SauLogUtil.infoC("PushUtil", "isClearZipInfo expectSys=" 
				+ CommonUtil.sha256(info.expectSystemVersion)
				+ ", expectData=" + info.expectDataVersion + ", dbSys= " + CommonUtil.sha256(dbSysVer) 
				+ ", dbData=" + dbDataId + ", currentSys=" 
				+ CommonUtil.sha256(currentSysVer) + ", currentData=" + currentDataId 
				+ ", type=" + info.zipType);
		
		switch (info.zipType) {
		case 0:
			// Type 0 clears when the expected system version is non-empty and equals the stored
			// one, whatever the current OTA version is.
			if (!TextUtils.isEmpty(info.expectSystemVersion) && info.expectSystemVersion.equals(dbSysVer)) {
				return true;
			}
			return false;
		case 1:
			// Type 1 clears when the expected system version equals the current OTA version and
			// the expected data ID equals the stored one.
			if (TextUtils.isEmpty(info.expectSystemVersion) || !info.expectSystemVersion.equals(currentSysVer)
					|| TextUtils.isEmpty(info.expectDataVersion) 
					|| !info.expectDataVersion.equals(dbDataId)) {
				return false;
			}
			return true;
		case 2:
			// Type 2 clears when the stored system version and stored data ID both equal the
			// expected ones while the current OTA version differs from the expected system
			// version.
			if (TextUtils.isEmpty(info.expectSystemVersion) || !info.expectSystemVersion.equals(dbSysVer)
					|| info.expectSystemVersion.equals(currentSysVer) || TextUtils.isEmpty(info.expectDataVersion) 
					|| !info.expectDataVersion.equals(dbDataId)) {
				return false;
			}
			return true;
		}
		// Unknown types never clear.
		return false;
	}
	
	public static boolean isDataResInfoMatch(Context context, PushInfo info) {
		SauLogUtil.infoC("PushUtil", "isDataResInfoMatch for " + info.businessCode
				+ "  ver=" + info.expectResourceVersion);
		// Same filter chain and order as isAppInfoMatch, keyed on businessCode instead of a
		// package name; an empty business code fails at once.
		if (TextUtils.isEmpty(info.businessCode)) {
			return false;
		}
		
		if (!matchDeviceId(context, info.imeiLimit)) {
			SauLogUtil.infoC("PushUtil", "device ID Match = false");
			return false;
		}

		if (!matchOperator(info.operators, info.operatorLimitType)) {
			SauLogUtil.infoC("PushUtil", "operator = false");
			return false;
		}
		
		if (!matchColorOsVersion(info.colorOSes)) {
			SauLogUtil.infoC("PushUtil", "coloros = false");
			return false;
		}
		
		if (!matchAndroidVersion(info.androids)) {
			SauLogUtil.infoC("PushUtil", "android = false");
			return false;
		}
		
		if (!matchOtaPrefix(info.otaPrefixes)) {
			SauLogUtil.infoC("PushUtil", "otaprefix = false");
			return false;
		}
		
		if (!matchProductName(info.productNames)) {
			SauLogUtil.infoC("PushUtil", "productname = false");
			return false;
		}
		return true;
	}
	
	public static boolean isQueryDataResInfoMatch(Context context, PushInfo info) {
		// Two versions are gathered, one from the database row for this business code and one from
		// the local config; the push must exceed both.
		UpgradeInfo upgradeInfo = DbHelper.queryDataResByBusiness(context, info.businessCode);

		int currentVer = DataResUtil.getLocalConfig(info.businessCode).version;
		int databaseVer = upgradeInfo.version;
		SauLogUtil.infoC("PushUtil", "isQueryDataResInfoMatch " + info.businessCode + "/"
				+ info.expectResourceVersion + ", currentVer=" + currentVer + ", databaseVer=" 
				+ databaseVer);
		
		// The local version must first be listed in oldVersions, under the containsIgnoreCase
		// rules, so a null list rejects and an empty one accepts.
		if (!matchesAny(String.valueOf(currentVer), info.oldVersions)) {
			SauLogUtil.infoC("PushUtil", "datares old ver dismatch, current=" 
					+ currentVer + ",expectOld=" + info.oldVersions);
			return false;
		}
		
		// Example: expect 7, local 5, database 6 gives true; database 7 gives false because the
		// comparison is strict.
		return info.expectResourceVersion > currentVer && info.expectResourceVersion > databaseVer;
	}
	
	public static boolean isClearDataResInfoMatch(Context context, PushInfo info) {
		UpgradeInfo upgradeInfo = DbHelper.queryDataResByBusiness(context, info.businessCode);
		SauLogUtil.infoC("PushUtil", "isClearDataResInfoMatch " + info.businessCode + "/" 
				+ info.expectResourceVersion + " currentDataBase=" + upgradeInfo.version);
		// A stored version equal to the push wins; the local config is consulted only when
		// clearFile is set.
		if (upgradeInfo.version == info.expectResourceVersion) {
			return true;
		} else if (info.clearFile
				&& DataResUtil.getLocalConfig(info.businessCode).version == info.expectResourceVersion) {
			return true;
		}
		return false;
	}
	
	private static boolean matchDeviceId(Context context, String pattern) {
		// The device ID comes from the local_imei preference with an empty default; an empty ID
		// fails the two-character check in matchDeviceIdRange unless the range itself is empty.
		SharedPrefManager man = new SharedPrefManager(context, 0);
		String imei = man.getStringOrDefault("local_imei", "");
		return PushUtil.matchDeviceIdRange(imei, pattern);
	}
	
	/**
	 * A config of -1 matches every operator. A config of 0 excludes the listed
	 * operators (an empty or missing list matches all). Any other config
	 * requires the device operator to be listed.
	 */
	private static boolean matchOperator(List<String> operator,
			int pushConfig) {
		// A config of -1 returns before the device operator is even read.
		if (pushConfig == -1) {
			return true;
		}
		
		String devoper = CommonUtil.getOperator();
		// Example: config 0 with list ["A"] and device operator "a" gives false; config 1 with the
		// same list gives true.
		boolean excludeOperator = (pushConfig == 0);
		if (excludeOperator) {
			if (operator == null || operator.isEmpty()) {
				return true;
			}
			if (containsIgnoreCase(devoper, operator)) {
				return false;
			}
			return true;
		}
		// For inclusion configs a null list rejects and an empty list accepts, following
		// containsIgnoreCase.
		return containsIgnoreCase(devoper, operator);
	}
	
	private static boolean matchProductName(List<String> names) {
		// The product name must equal a list entry ignoring case; the comparison is of the whole
		// string.
		String productName = CommonUtil.getProductName();
		return containsIgnoreCase(productName, names);
	}
	
	private static boolean matchColorOsVersion(List<String> versions) {
		String colorOs = CommonUtil.getColorOsVersion();
		// The ColorOS version is compared whole against each entry, ignoring case.
		return containsIgnoreCase(colorOs, versions);
	}
	
	private static boolean matchAndroidVersion(List<String> androidVers) {
		// The device value is built as "Android" plus the release string, e.g. release 10 gives
		// Android10, so list entries must use that exact form.
		String androidVer = "Android" + Build.VERSION.RELEASE;
		return matchesAny(androidVer, androidVers);
	}
	
	private static boolean matchOtaPrefix(List<String> otaPrefix) {
		String rom = CommonUtil.getOtaRomVersion();
		// Whole-string comparison: the ROM version must equal an entry ignoring case, and starting
		// with one is not enough.
		return containsIgnoreCase(rom, otaPrefix);
	}
	
	/**
	 * The range's first and last two characters are hex bounds; the device ID,
	 * read as hex, must lie between them.
	 */
	private static boolean matchDeviceIdRange(String devID, String pushRange) {
		// A null range rejects, but an empty one accepts any device; this is decided before the
		// device ID is looked at.
		if (pushRange == null) {
			return false;
		}
		if (pushRange.isEmpty()) {
			return true;
		}
		
		String rng = pushRange.trim();
		int strLen = rng.length();
		SauLogUtil.infoC("PushUtil", "device ID Match is " + rng);
		// After trimming, fewer than five characters rejects; only the first two and last two
		// characters are read, so whatever lies between them, such as the dash in 00-7F, is
		// ignored.
		if (strLen < 5) {
			return false;
		}
		
		if (devID == null) {
			return false;
		}
		
		int lowerVal = 0;
		try {
			// Example: range 00-7F gives bounds 0 and 127; device ID 3A parses to 58 and matches,
			// while 9C parses to 156 and does not.
			String lowerHex = rng.substring(0, 2);
			lowerVal = Integer.parseInt(lowerHex, 16);
			String higherHex = rng.substring(strLen - 2, strLen);
			int higherVal = Integer.parseInt(higherHex, 16);
			
			if (devID.length() < 2) {
				return false;
			}
			
			// The whole device ID is parsed as one hex int; a NumberFormatException from either
			// bound or from the ID, including one for a value too large for an int, is caught and
			// ends in false.
			int devVal = Integer.parseInt(devID, 16);
			if (devVal >= lowerVal && devVal <= higherVal) {
				return true;
			}
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Same rules as containsIgnoreCase.
	 */
	private static boolean matchesAny(String targetValue, List<String> params) {
		return PushUtil.containsIgnoreCase(targetValue, params);
	}
	
	/**
	 * Returns false for a null list, true for an empty list, false for a null
	 * value, and otherwise whether the value equals (ignoring case) any
	 * trimmed list entry.
	 */
	private static boolean containsIgnoreCase(String value, List<String> list) {
		if (list == null) {
			return false;	// value not provide, not match
		}
		
		if (list.isEmpty()) {
			return true;	// list empty, match
		}
		
		if (value == null) {
			return false;	// list not empty and value null, not match
		}

		for (String d : list) {	// both not empty, try to find the value
			// Entries are trimmed but the value is not, so a value with surrounding spaces never
			// equals any entry.
			if (value.equalsIgnoreCase(d.trim())) {
				return true;
			}
		}
		
		return false;
	}
	
	public static void uploadPushArriveRecord(Context context) {
		SharedPrefManager man = new SharedPrefManager(context, 0);
		// The record is the single %-separated string written by savePushArriveRecord; an empty or
		// missing record returns without starting any task.
		String recordsInConfigFile = man.getStringOrDefault("push_arrive_record", "");
		Map<String, String> map = null;
		if ("".equals(recordsInConfigFile)) {
			SauLogUtil.debugC("PushUtil", "has no push arrive record");
			return;
		} else {
			// Fields past the third are dropped and missing ones become empty strings, so the map
			// always holds the md5, match and time keys; e.g. "m%1" gives md5=m, match=1 and time
			// empty.
			String[] array = recordsInConfigFile.split("%");
	        int position = 0;
            map = new HashMap<>();
            while (position < 3 && position < array.length) {
            	map.put(RECORD_KEYS[position], array[position]);
                position++;
            }
            while (position < 3) {
            	map.put(RECORD_KEYS[position], "");
                position++;
            }
		}
		
        // The map goes to a PushArriveFeedbackTask on a new thread; the stored record is left in
        // place.
        new Thread(new PushArriveFeedbackTask(context, map)).start();
	}
	
	public static void savePushArriveRecord(Context context, String message, 
			boolean arrived, long arrivedDate) {
		// Each call replaces the previous record, so only the latest arrival is kept.
		SharedPrefManager man = new SharedPrefManager(context, 0);
		StringBuilder sb = new StringBuilder();
		// Format is message%flag%time, with the flag 1 when arrived and 0 otherwise; e.g. message
		// abc, arrived, time 1000 gives abc%1%1000.
		sb.append(message);
		sb.append("%");
		sb.append(arrived ? 1 : 0);
		sb.append("%");
		sb.append(arrivedDate);
		SauLogUtil.debugC("PushUtil", "write push record = { " + sb.toString() + " } to xml");
		SauLogUtil.debugC("PushUtil", "the push arrive time is " + CommonUtil.formatTime(arrivedDate));
		man.putString("push_arrive_record", sb.toString());
	}
	
	public static void scheduleArriveFeedback(Context context) {
		// The broadcast is restricted to this package; with the same action, request code 0 and
		// flags each call gets an equal PendingIntent, so cancel removes an alarm set by an
		// earlier call.
		Intent intent = new Intent("com.coloros.sau.PUSH_ARRIVE_FEEDBACK");
        intent.setPackage(context.getPackageName());
        PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alm.cancel(pintent);
        // The fire time is now plus an offset from CommonUtil.getRandomLong with a 30-minute bound
        // (30 * 60 * 1000 ms), which spreads the alarms over time.
        long recoTime = System.currentTimeMillis() + CommonUtil.getRandomLong(30L * 60 * 1000);
        SauLogUtil.debugC("PushUtil", "the push arrive upload time is " + recoTime + ", " +
        		CommonUtil.formatTime(recoTime));
        // RTC_WAKEUP uses wall-clock time and wakes the device; setExact asks for that exact
        // moment.
        alm.setExact(AlarmManager.RTC_WAKEUP, recoTime, pintent);
	}

	public static boolean canQuickDownloadApp(Context context, String packageName,
            int appPushVersionCode, int appBytes) {
		// No cached entry for this package and version code means the method returns false.
		AppQuickUpdateInfo appPushQuickQueryInfo = AppQuickUpdateInfo.loadFromCache(context, 
				packageName, appPushVersionCode);
		SauLogUtil.debugC("PushUtil", "appPushQuickQueryInfo = " + appPushQuickQueryInfo);
        boolean allow = false;
        if (appPushQuickQueryInfo != null) {
        	allow = true;

        	// each restriction must hold a known value before it is applied
        	if ((appPushQuickQueryInfo.downloadNetRestrict != 1 && appPushQuickQueryInfo.downloadNetRestrict != 2)
        			|| appPushQuickQueryInfo.downloadPowerRestrict <= 0
        			|| appPushQuickQueryInfo.downloadPowerRestrict > 100
        			|| (appPushQuickQueryInfo.downloadScreenOnRestrict != 1 && appPushQuickQueryInfo.downloadScreenOnRestrict != 2)
        			|| (appPushQuickQueryInfo.downloadFirstdayRestrict != 1 && appPushQuickQueryInfo.downloadFirstdayRestrict != 2)) {
        		SauLogUtil.debugC("SauPushService", "DownloadRestrict error ,don't allow download");
        		allow = false;
        	}
        	
        	if (allow) {
                // Net restrict 2 requires network type 2, while restrict 1 rejects only type 0;
                // e.g. restrict 2 on type 1 rejects.
                int networkState = CommonUtil.getNetworkType(appPushQuickQueryInfo.context);
                boolean shouldReturn = false;
                SauLogUtil.debugC("SauPushService", "NetworkState = " + networkState + ","
                        + "mDownloadNetRestrict = " + appPushQuickQueryInfo.downloadNetRestrict);
                if (appPushQuickQueryInfo.downloadNetRestrict == 2 && networkState != 2) {
                    shouldReturn = true;
                } else if (appPushQuickQueryInfo.downloadNetRestrict == 1 && networkState == 0) {
                    shouldReturn = true;
                }
                if (shouldReturn) {
                    SauLogUtil.debugTypeA("SauPushService", "app quick query- net restrict mismatch");
                    allow = false;
                }
            }
        	
        	if (allow) {
                int powerLevel;
                // Charging counts as a level of 100, so after the 1 to 100 validity check the
                // power floor never blocks while charging; otherwise e.g. level 40 against a
                // restrict of 50 rejects.
                if (SauStrategy.isCharging(appPushQuickQueryInfo.context)) {
                    powerLevel = 100;
                } else {
                    powerLevel = SauStrategy.getBatteryLevel(appPushQuickQueryInfo.context);
                }
                SauLogUtil.debugC("SauPushService", "powerLevel = " + powerLevel + ","
                        + "mDownloadPowerRestrict = " + appPushQuickQueryInfo.downloadPowerRestrict);
                if (powerLevel < appPushQuickQueryInfo.downloadPowerRestrict) {
                    SauLogUtil.debugTypeA("SauPushService", "app quick query- power restrict mismatch");
                    allow = false;
                }
            }
        	
        	if (allow) {
                boolean isScreenOn = SauStrategy.isScreenOn(appPushQuickQueryInfo.context);
                SauLogUtil.debugC("SauPushService", "isScreenOn = " + isScreenOn + ","
                        + "mDownloadScreenOnRestrict =" + appPushQuickQueryInfo.downloadScreenOnRestrict);

                // Screen restrict 2 rejects while the screen is on; restrict 1 imposes nothing
                // here.
                if (appPushQuickQueryInfo.downloadScreenOnRestrict == 2 && isScreenOn) {
                    SauLogUtil.debugTypeA("SauPushService", "app quick query- screen on restrict mismatch");
                    allow = false;
                }
            }
        	
        	if (allow) {
                boolean isSauSizeAllowMobileDownload = SauStrategy.canDownloadInFirstDay(appPushQuickQueryInfo.context, appBytes);
                int currentNetwork = CommonUtil.getNetworkType(appPushQuickQueryInfo.context);
                SauLogUtil.debugC("SauPushService", "isSauSizeAllowMobileDownload = "
                        + isSauSizeAllowMobileDownload + ","
                        + "mDownloadFirstdayRestrict = " + appPushQuickQueryInfo.downloadFirstdayRestrict);
                // The first-day size limit applies only with net restrict 1, network type 1 and
                // first-day restrict 2; in every other case the canDownloadInFirstDay result is
                // computed but ignored.
                if (appPushQuickQueryInfo.downloadNetRestrict == 1 && currentNetwork == 1 && appPushQuickQueryInfo.downloadFirstdayRestrict == 2 && !isSauSizeAllowMobileDownload) {
                    SauLogUtil.debugTypeA("SauPushService", "app quick query- first day restrict mismatch");
                    allow = false;
                }
            }
        }
        
        if (allow) {
        	SauLogUtil.debugTypeA("PushUtil", "push allow app quick download");
        }
        return allow;
	}
	
	public static boolean canQuickDownloadZip(Context context,
			String packageName, int version) {
		SystemQuickUpdateInfo zipPushQuickQueryInfo = 
				SystemQuickUpdateInfo.loadFromCache(context, packageName);
		SauLogUtil.debugC("PushUtil", "zipPushQuickQueryInfo = " + zipPushQuickQueryInfo);
		boolean allow = false;
		if (zipPushQuickQueryInfo != null) {
			// Zip download gating is delegated wholly to canDownload on the cached entry for the
			// given version; no cached entry means false.
			allow = zipPushQuickQueryInfo.canDownload(version);
		}
		
		if (allow) {
			SauLogUtil.debugTypeZ("PushUtil", "push allow zip quick download");
		}
		return allow;
	}
	
	public static boolean canQuickSetupZip(Context context,
			String packageName) {
		SystemQuickUpdateInfo zipPushQuickQueryInfo = 
				SystemQuickUpdateInfo.loadFromCache(context, packageName);
		SauLogUtil.debugC("PushUtil", "zipPushQuickQueryInfo = " + zipPushQuickQueryInfo);
        boolean allow = false;
        if (zipPushQuickQueryInfo != null) {
        	// Setup permission likewise comes from canUpdate on the cached entry, or false when
        	// none loads.
        	allow = zipPushQuickQueryInfo.canUpdate();
        }
        
        if (allow) {
        	SauLogUtil.debugTypeZ("PushUtil", "push allow zip quick setup");
        }
        return allow;
	}
	
	public static boolean canQuickDownloadDataRes(Context context,
			String packageName, int version, long resSize) {
		BusQuickUpdateInfo dataresPushQuickQueryInfo = BusQuickUpdateInfo.loadFromCache(context, packageName, version);
		SauLogUtil.debugC("PushUtil", "dataresPushQuickQueryInfo = " + dataresPushQuickQueryInfo);
        boolean allow = false;
        if (dataresPushQuickQueryInfo != null) {
        	// The same validity check and the same network, power, screen and first-day steps as
        	// canQuickDownloadApp, applied to the cached data-resource entry with resSize as the
        	// size.
        	allow = true;
        	// each restriction must hold a known value before it is applied
        	if ((dataresPushQuickQueryInfo.downloadNetRestrict != 1 && dataresPushQuickQueryInfo.downloadNetRestrict != 2)
        			|| dataresPushQuickQueryInfo.downloadPowerRestrict <= 0
        			|| dataresPushQuickQueryInfo.downloadPowerRestrict > 100
        			|| (dataresPushQuickQueryInfo.downloadScreenOnRestrict != 1 && dataresPushQuickQueryInfo.downloadScreenOnRestrict != 2)
        			|| (dataresPushQuickQueryInfo.downloadFirstdayRestrict != 1 && dataresPushQuickQueryInfo.downloadFirstdayRestrict != 2)) {
        		SauLogUtil.debugC("SauPushService", "DownloadRestrict error ,don't allow download");
        		allow = false;
        	}
        	
        	if (allow) {
                int networkState = CommonUtil.getNetworkType(dataresPushQuickQueryInfo.context);
                boolean shouldReturn = false;
                SauLogUtil.debugC("SauPushService", "NetworkState = " + networkState + ","
                        + "mDownloadNetRestrict = " + dataresPushQuickQueryInfo.downloadNetRestrict);
                // Same network rule as for apps: restrict 2 needs type 2, restrict 1 rejects only
                // type 0.
                if (dataresPushQuickQueryInfo.downloadNetRestrict == 2 && networkState != 2) {
                    shouldReturn = true;
                } else if (dataresPushQuickQueryInfo.downloadNetRestrict == 1 && networkState == 0) {
                    shouldReturn = true;
                }
                if (shouldReturn) {
                    SauLogUtil.debugTypeA("SauPushService", "datares quick query- net restrict mismatch");
                    allow = false;
                }
            }
        	
        	if (allow) {
                int powerLevel;
                // Charging again counts as 100, so the power floor never blocks during charging.
                if (SauStrategy.isCharging(dataresPushQuickQueryInfo.context)) {
                    powerLevel = 100;
                } else {
                    powerLevel = SauStrategy.getBatteryLevel(dataresPushQuickQueryInfo.context);
                }
                SauLogUtil.debugC("SauPushService", "powerLevel = " + powerLevel + ","
                        + "mDownloadPowerRestrict = " + dataresPushQuickQueryInfo.downloadPowerRestrict);
                if (powerLevel < dataresPushQuickQueryInfo.downloadPowerRestrict) {
                    SauLogUtil.debugTypeA("SauPushService", "datares quick query- power restrict mismatch");
                    allow = false;
                }
            }
        	
        	if (allow) {
                boolean isScreenOn = SauStrategy.isScreenOn(dataresPushQuickQueryInfo.context);
                SauLogUtil.debugC("SauPushService", "isScreenOn = " + isScreenOn + ","
                        + "mDownloadScreenOnRestrict =" + dataresPushQuickQueryInfo.downloadScreenOnRestrict);

                if (dataresPushQuickQueryInfo.downloadScreenOnRestrict == 2 && isScreenOn) {
                    SauLogUtil.debugTypeA("SauPushService", "datares quick query- screen on restrict mismatch");
                    allow = false;
                }
            }
        	
        	if (allow) {
                boolean isSauSizeAllowMobileDownload = SauStrategy.canDownloadInFirstDay(dataresPushQuickQueryInfo.context, resSize);
                int currentNetwork = CommonUtil.getNetworkType(dataresPushQuickQueryInfo.context);
                SauLogUtil.debugC("SauPushService", "isSauSizeAllowMobileDownload = "
                        + isSauSizeAllowMobileDownload + ","
                        + "mDownloadFirstdayRestrict = " + dataresPushQuickQueryInfo.downloadFirstdayRestrict);
                // resSize feeds the first-day size check, which matters only with net restrict 1,
                // network type 1 and first-day restrict 2.
                if (dataresPushQuickQueryInfo.downloadNetRestrict == 1 && currentNetwork == 1 && dataresPushQuickQueryInfo.downloadFirstdayRestrict == 2 && !isSauSizeAllowMobileDownload) {
                    SauLogUtil.debugTypeA("SauPushService", "datares quick query- first day restrict mismatch");
                    allow = false;
                }
            }
        }
        
        if (allow) {
        	SauLogUtil.debugTypeD("PushUtil", "push allow datares quick download");
        }
        return allow;
	}
	
	public static void removeQuickAppPush(Context context, String packageName,
	        int appPushVersionCode) {
		AppQuickUpdateInfo appPushQuickQueryInfo = 
				AppQuickUpdateInfo.loadFromCache(context, packageName, appPushVersionCode);
		SauLogUtil.debugC("PushUtil", "appPushQuickQueryInfo = " + appPushQuickQueryInfo);
        // Removal writes false under the key pkgName&version& rather than deleting it, and happens
        // only when a cached entry currently loads.
        if (appPushQuickQueryInfo != null) {
        	SauLogUtil.debugTypeA("PushUtil", "remove quick push info for app " + 
        			packageName + ", " + appPushVersionCode);
            // remove it
        	SharedPrefManager mHistoryCache = new SharedPrefManager(appPushQuickQueryInfo.context, SharedPrefManager.APP_PUSH_QUICK_QUERY);
            mHistoryCache.putBoolean(appPushQuickQueryInfo.pkgName + "&" + appPushQuickQueryInfo.expectVersion + "&", false);
        }
	}
	
	public static void removeQuickZipPush(Context context, String dstVer) {
		SystemQuickUpdateInfo zipPushQuickQueryInfo =
		        SystemQuickUpdateInfo.loadFromCache(context, dstVer);
		SauLogUtil.debugC("PushUtil", "zipPushQuickQueryInfo = " + zipPushQuickQueryInfo);
        if (zipPushQuickQueryInfo != null) {
        	SauLogUtil.debugTypeZ("PushUtil", "remove quick push info for zip " + dstVer);
            // remove it
        	SharedPrefManager mHistoryCache = new SharedPrefManager(zipPushQuickQueryInfo.context, SharedPrefManager.ZIP_PUSH_QUICK_QUERY);
            // Zip entries are keyed by expectVersion followed by &, and removal again writes
            // false.
            mHistoryCache.putBoolean(zipPushQuickQueryInfo.expectVersion + "&", false);
        }
	}
	
	public static void removeQuickDataResPush(Context context, String packageName,
	        int resPushVersionCode) {
		BusQuickUpdateInfo dataresPushQuickQueryInfo = BusQuickUpdateInfo.loadFromCache(context,
		        packageName, resPushVersionCode);
		SauLogUtil.debugC("PushUtil", "dataresPushQuickQueryInfo = " + dataresPushQuickQueryInfo);
        if (dataresPushQuickQueryInfo != null) {
        	SauLogUtil.debugTypeD("PushUtil", "remove quick push info fo datares " + 
        			packageName + ", " + resPushVersionCode);
        	SharedPrefManager mHistoryCache = new SharedPrefManager(dataresPushQuickQueryInfo.context, SharedPrefManager.APP_PUSH_QUICK_QUERY);
            // Data-resource entries are keyed busCode&version& and set to false as app entries
            // are.
            mHistoryCache.putBoolean(dataresPushQuickQueryInfo.busCode + "&" + dataresPushQuickQueryInfo.expectVersion + "&", false);
        }
	}
	
	/**
	 * Returns true if any download stored in the database may be quick-downloaded.
	 */
	public static boolean hasQuickPushTask(Context context) {
		// Each unfinished download is tested with the app quick-download rules, using its package
		// name, version and size; the first allowed one returns true, and an empty list gives
		// false.
		ArrayList<DownloadInfo> downloads = DbHelper.queryUnfinishedDownloads(context);
		for (DownloadInfo downloader : downloads) {
			boolean allowed = canQuickDownloadApp(context, downloader.pkgName, 
					downloader.version, downloader.size);
			if (allowed) {
				return true;
			}
		}
		return false;
	}
}
