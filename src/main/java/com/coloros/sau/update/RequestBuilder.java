/*
 * Builds the okhttp3 POST requests this app sends to its update server. They cover queries for
 * system packages, app lists, app downloads, app updates and data resources, plus download, result
 * and push-arrival feedback. Each public builder first fills a JSONObject with device, build and
 * carrier fields. It then logs that object and hex forms of two carrier values, and adds identity
 * and version fields afterwards so that they stay out of those log lines. Every builder passes its
 * JSONObject to buildEncryptedRequest, which encrypts it under a key derived from a fresh random
 * seed; buildHttpRequest then posts the result with a user-agent header.
 */
package com.coloros.sau.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.coloros.sau.SAUApplication;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.push.PushUtil;
import com.coloros.sau.update.crypto.CryptoUtil;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.DebugConfig;
import com.coloros.sau.util.SauFileUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.carrier.CarrierVersionManager;

import com.coloros.sau.patch.PatchUtil;

import java.io.File;
import java.net.URI;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members: endpoint URIs fixed at class initialization and one builder per
 * endpoint type. A caller picks the URI constant and passes it in. A builder returns null when
 * buildHttpRequest cannot assemble the okhttp3 request, so callers must check the result before
 * enqueueing it.
 */
public final class RequestBuilder {
    
    /* SAU接口 */
    public static final String BASE_URL;
    /**
     * Each URI below is BASE_URL plus an endpoint name, joined by plain string concatenation, so
     * all of them share its scheme, host and path prefix.
     */
    public static final URI QUERY_ZIP_URI;
    public static final URI QUERY_APP_URI;
    public static final URI QUERY_DOWN_URI;
    public static final URI QUERY_UPDATE_URI;
    public static final URI DOWN_FEEDBACK_URI;
    public static final URI ZIP_DOWNLOAD_FB_URI;
    public static final URI RESULT_FEEDBACK_URI;
    public static final URI ZIP_FEEDBACK_URI;
    
    /* SAK接口 */
    public static final URI KERNEL_QUERY_UPDATE_URI;
    public static final URI KERNEL_DOWN_FEEDBACK_URI;
    public static final URI KERNEL_RESULT_FEEDBACK_URI;
    
    /* RS接口 */
    public static final URI RS_QUERY_UPDATE_URI;
    public static final URI RS_DOWN_FEEDBACK_URI;
    public static final URI RS_RESULT_FEEDBACK_URI;
    
    /* Push接口 */
    public static final URI PUSH_FEEDBACK_URI;

    // 全量包查询下载接口
    public static final URI ZIP_QUERY_DOWN_URI;
    
    static {
        BASE_URL = SAUApplication.getUpdateUrl();
        QUERY_ZIP_URI = URI.create(BASE_URL + "Query_Zip");
        QUERY_APP_URI = URI.create(BASE_URL + "Query_App");
        QUERY_DOWN_URI = URI.create(BASE_URL + "Query_Down");
        QUERY_UPDATE_URI = URI.create(BASE_URL + "Query_Update");
        DOWN_FEEDBACK_URI = URI.create(BASE_URL + "Download_Feedback");
        ZIP_DOWNLOAD_FB_URI = URI.create(BASE_URL + "Zip_Download_Fb");
        RESULT_FEEDBACK_URI = URI.create(BASE_URL + "Result_Feedback");
        ZIP_FEEDBACK_URI = URI.create(BASE_URL + "Zip_Feedback");
        
        // These three endpoints use the same base as the others; only the name after it differs.
        KERNEL_QUERY_UPDATE_URI = URI.create(BASE_URL + "Kernel_Query_Update");
        KERNEL_DOWN_FEEDBACK_URI = URI.create(BASE_URL + "Kernel_Download_Feedback");
        KERNEL_RESULT_FEEDBACK_URI = URI.create(BASE_URL + "Kernel_Result_Feedback");
        
        RS_QUERY_UPDATE_URI = URI.create(BASE_URL + "Resource_Query_Update");
        RS_DOWN_FEEDBACK_URI = URI.create(BASE_URL + "Resource_Download_Feedback");
        RS_RESULT_FEEDBACK_URI = URI.create(BASE_URL + "Resource_Result_Feedback");
        
        PUSH_FEEDBACK_URI = URI.create(BASE_URL + "Push_Feedback");
        
        // Used by callers that query and download a full package in one call; built the same way
        // as the URIs above.
        ZIP_QUERY_DOWN_URI = URI.create(BASE_URL + "Zip_Query_Down");
    }
    
    /**
     * Constructs a request for query the zip upgrade.
     *
     * @param uri
     * @return A Request object, or null on error.
     */
    public static okhttp3.Request buildZipQueryRequest(Context context, URI uri) {
    	// Gathers the running device's build and carrier fields for a full system package query.
    	// The schema version 3 here is an int, while the outer wrapper added in
    	// buildEncryptedRequest carries the string "3".
    	JSONObject json = new JSONObject();
    	
    	// A JSONException ends only this block. Fields put before it stay, later ones are missing,
    	// and the request is still encrypted and built with whatever was collected.
    	try {
        	json.put("version", 3);
        	json.put("colorOSVersion", CommonUtil.getColorOsVersion());
        	json.put("androidVersion", CommonUtil.getAndroidVersion());
        	json.put("romVersion", CommonUtil.getDisplayId());
        	json.put("dataVersion", CommonUtil.getDataId(context));
        	json.put("productName", CommonUtil.getProductName());
        	json.put("mode", CommonUtil.getOtaTestFlag());
        	json.put("operator", CommonUtil.getOperator());
        	json.put("time", CommonUtil.getCurrentTimeMillis());
        	// Version code of this app itself, looked up by its own package name.
        	json.put("appVersion", CommonUtil.getInstalledVersionCode(context, context.getPackageName()));
        	json.put("trackRegion", CommonUtil.getRegionMark());
        	json.put("language", CommonUtil.getLanguageTag());
        	// Read straight from the system property with "" as default, so a device without it
        	// sends an empty string rather than leaving the key out.
        	json.put("nvCarrier", SystemProperties.get("ro.build.oplus_nv_id", ""));
        	json.put("partCarrier", CarrierVersionManager.getPartCarrierVersion(context));
        	json.put("localCarrier", CarrierVersionManager.getNvCarrierVersion(context));
    	} catch (JSONException e) {
    		e.printStackTrace();
            SauLogUtil.error("RequestBuilder", "RequestBuilderqueryAppList JSONException.");
    	}

        // Logged before the second block below runs, so the printed JSON never contains the imei
        // and otaVersion keys.
        SauLogUtil.debugSwitchZ("RequestBuilder", "zipQuery url=" + uri.toString());
        SauLogUtil.debugSwitchZ("RequestBuilder", "queryZipUpdate json string = " + json.toString());

        // These hex forms feed only the log line that follows and are never put into the JSON. A
        // value that is not exactly eight characters long logs as "0x00".
        String nvCarrierHX = binaryStringToHex(SystemProperties.get("ro.build.oplus_nv_id", ""));
        String partCarrierHX = binaryStringToHex(CarrierVersionManager.getPartCarrierVersion(context));

        SauLogUtil.debugC("RequestBuilder", "nvCarrierHX=" + nvCarrierHX + ", partCarrierHx=" + partCarrierHX);

        // Identity and OTA version go in after the logging above. Outside DebugConfig.DEBUG
        // builds, only the CommonUtil.sha256 form of the version reaches the log, never the plain
        // value.
        try {
            json.put("imei", CommonUtil.getImei(context));
            String otaVersion = CommonUtil.getOtaVersion();
            json.put("otaVersion", otaVersion);
            if (DebugConfig.DEBUG) {SauLogUtil.debugC("RequestBuilder", "otaVersion : " + otaVersion);}
            SauLogUtil.debugC("RequestBuilder", "shaVersion : " + CommonUtil.sha256(otaVersion));
        } catch (JSONException e) {
            SauLogUtil.debugC("RequestBuilder", "put imei JSONException is " + e.getMessage());
        }
        
    	// The JSON is complete at this point; nothing is added to it after encryption.
    	return buildEncryptedRequest(context, uri, json);
    }

	public static okhttp3.Request buildZipQueryWithVersionRequest(Context context,
			URI uri, String newSystemVersion, String dataId) {
		// Reports a caller-supplied system version and data id instead of reading them from the
		// device. It sends a smaller field set than buildZipQueryRequest: no OS, Android or ROM
		// version, no language, and no app version code.
		JSONObject json = new JSONObject();
    	
    	try {
        	json.put("version", 3);
        	// dataId is sent as given. A null value removes the key, because JSONObject.put with a
        	// null value drops the mapping.
        	json.put("dataVersion", dataId);
        	json.put("mode", CommonUtil.getOtaTestFlag());
        	json.put("trackRegion", CommonUtil.getRegionMark());
        	json.put("productName", CommonUtil.getProductName());
        	json.put("operator", CommonUtil.getOperator());
        	json.put("time", CommonUtil.getCurrentTimeMillis());
        	json.put("nvCarrier", SystemProperties.get("ro.build.oplus_nv_id", ""));
        	json.put("partCarrier", CarrierVersionManager.getPartCarrierVersion(context));
        	json.put("localCarrier", CarrierVersionManager.getNvCarrierVersion(context));
    	} catch (JSONException e) {
    		e.printStackTrace();
            SauLogUtil.error("RequestBuilder", "RequestBuilderqueryAppList JSONException. " + e);
    	}

        SauLogUtil.debugSwitchZ("RequestBuilder", "zipQuery url=" + uri.toString());
        SauLogUtil.debugSwitchZ("RequestBuilder", "queryZipUpdate json string = " + json.toString());

        String nvCarrierHX = binaryStringToHex(SystemProperties.get("ro.build.oplus_nv_id", ""));
        String partCarrierHX = binaryStringToHex(CarrierVersionManager.getPartCarrierVersion(context));

        SauLogUtil.debugC("RequestBuilder", "nvCarrierHX=" + nvCarrierHX + ", partCarrierHx=" + partCarrierHX);

        try {
            json.put("imei", CommonUtil.getImei(context));
            // The caller's version goes under the same otaVersion key that the device's own
            // version uses in the other builders. A null here removes the key, and the sha256 log
            // line still runs on it.
            json.put("otaVersion", newSystemVersion);
            if (DebugConfig.DEBUG) {SauLogUtil.debugC("RequestBuilder", "newSystemVersion : " + newSystemVersion);}
            SauLogUtil.debugC("RequestBuilder", "shaVersion : " + CommonUtil.sha256(newSystemVersion));
        } catch (JSONException e) {
            SauLogUtil.debugC("RequestBuilder", "put imei JSONException is " + e.getMessage());
        }
        
    	return buildEncryptedRequest(context, uri, json);
	}
    
    /**
     * Constructs a request for query the app list.
     *
     * @param uri
     * @return A Request object, or null on error.
     */
    public static okhttp3.Request buildAppListQueryRequest(Context context, URI uri) {
    	// App list query. Its second block adds only otaVersion, so this request carries no imei.
    	JSONObject json = new JSONObject();
    	
    	try {
        	json.put("version", 3);
        	json.put("colorOSVersion", CommonUtil.getColorOsVersion());
        	json.put("androidVersion", CommonUtil.getAndroidVersion());
        	json.put("productName", CommonUtil.getProductName());
        	json.put("coloOSVesionNum", CommonUtil.getOplusOsVersion());
        	// SDK level as returned by CommonUtil.getSdkInt; sent alongside the readable Android
        	// version in the other builders.
        	json.put("androidSdk", CommonUtil.getSdkInt());
        	json.put("trackRegion", CommonUtil.getRegionMark());
        	json.put("nvCarrier", SystemProperties.get("ro.build.oplus_nv_id", ""));
        	json.put("partCarrier", CarrierVersionManager.getPartCarrierVersion(context));
        	json.put("localCarrier", CarrierVersionManager.getNvCarrierVersion(context));
    	} catch (JSONException e) {
            SauLogUtil.error("RequestBuilder", "RequestBuilderqueryAppList JSONException. " + e);
    	}
    	
        SauLogUtil.debugSwitchA("RequestBuilder", "appListQuery url=" + uri.toString());
        SauLogUtil.debugSwitchA("RequestBuilder", "queryAppList json string = " + json.toString());

        String nvCarrierHX = binaryStringToHex(SystemProperties.get("ro.build.oplus_nv_id", ""));
        String partCarrierHX = binaryStringToHex(CarrierVersionManager.getPartCarrierVersion(context));

        SauLogUtil.debugC("RequestBuilder", "nvCarrierHX=" + nvCarrierHX + ", partCarrierHx=" + partCarrierHX);

        try {
            // The second block of this method has no imei put, unlike most builders.
            String otaVersion = CommonUtil.getOtaVersion();
            json.put("otaVersion", otaVersion);
            if (DebugConfig.DEBUG) {SauLogUtil.debugC("RequestBuilder", "otaVersion : " + otaVersion);}
            SauLogUtil.debugC("RequestBuilder", "shaVersion : " + CommonUtil.sha256(otaVersion));
        } catch (JSONException e) {
            SauLogUtil.error("RequestBuilder", "RequestBuilderqueryAppList JSONException. " + e);
        }

        return buildEncryptedRequest(context, uri, json);
    }
    
    /**
     * Constructs a request for query app to download.
     *
     * @param uri
     * @param pkg The pkg of app to query download.
     * @return A Request object, or null on error.
     */
    public static okhttp3.Request buildAppDownQueryRequest(Context context, URI uri, String pkg) {
    	// Asks about download state for one package. The version code and configuration MD5 come
    	// from the local database through DbHelper, not from the package manager.
    	JSONObject json = new JSONObject();
    	
    	try {
        	json.put("version", 3);
        	// DbHelper.queryVersionCode reads the stored value for pkg, so the server sees the
        	// database's view, which may differ from what is installed.
        	json.put("verCode", DbHelper.queryVersionCode(context, pkg));
        	json.put("pkgName", pkg);
        	// 配置信息的md5
        	json.put("cfgMd5", DbHelper.queryCfgMd5(context, pkg));
        	json.put("mode", CommonUtil.getOtaTestFlag());
        	json.put("coloOSVesionNum", CommonUtil.getOplusOsVersion());
        	json.put("androidSdk", CommonUtil.getSdkInt());
        	json.put("trackRegion", CommonUtil.getRegionMark());
        	json.put("nvCarrier", SystemProperties.get("ro.build.oplus_nv_id", ""));
        	json.put("partCarrier", CarrierVersionManager.getPartCarrierVersion(context));
        	json.put("localCarrier", CarrierVersionManager.getNvCarrierVersion(context));
    	} catch (JSONException e) {
    		SauLogUtil.error("RequestBuilder", "RequestBuilderqueryAppList JSONException. " + e);
    	}

        SauLogUtil.debugSwitchA("RequestBuilder", "appDownQuery url=" + uri.toString());
        SauLogUtil.debugSwitchA("RequestBuilder", "queryCachedAppDownState json string = " + json.toString());

        String nvCarrierHX = binaryStringToHex(SystemProperties.get("ro.build.oplus_nv_id", ""));
        String partCarrierHX = binaryStringToHex(CarrierVersionManager.getPartCarrierVersion(context));

        SauLogUtil.debugC("RequestBuilder", "nvCarrierHX=" + nvCarrierHX + ", partCarrierHx=" + partCarrierHX);

        // This builder has no second block, so neither imei nor otaVersion is sent with it.
        return buildEncryptedRequest(context, uri, json);
    }

    /**
     * Constructs a request for query app update.
     *
     * @param uri
     * @param pkg The pkg of app to query update.
     * @return A Request object, or null on error.
     */
    public static okhttp3.Request buildAppUpdateQueryRequest(Context context, URI uri, String pkg) {
    	// Update query for one package. It sends the highest known version code, the update type
    	// and, for type 0 only, a digest of the installed base APK.
    	JSONObject json = new JSONObject();
    	
    	try {
        	json.put("version", 3);
        	json.put("productName", CommonUtil.getProductName());
        	json.put("colorOSVersion", CommonUtil.getColorOsVersion());
        	json.put("androidVersion", CommonUtil.getAndroidVersion());
        	json.put("romVersion", CommonUtil.getDisplayId());
        	// CommonUtil.getMaxVersion supplies verCode here, whereas the download query reads it
        	// from DbHelper.
        	json.put("verCode", CommonUtil.getMaxVersion(context, pkg));
        	json.put("pkgName", pkg);
        	json.put("mode", CommonUtil.getOtaTestFlag());
        	
        	// The type decides whether a base APK digest is attached. Only type 0 looks up the
        	// installed code path. The baseApkMd5 key is added only when both the path and its MD5
        	// are non-null; any other type or a null result leaves the key out.
        	int updateType = CommonUtil.getUpdateType(context, pkg);
        	json.put("type", updateType);
        	json.put("coloOSVesionNum", CommonUtil.getOplusOsVersion());
        	json.put("androidSdk", CommonUtil.getSdkInt());
        	if (updateType == 0) {
        		String baseApkPath = PatchUtil.getInstalledPkgCodePath(context, pkg);
        		SauLogUtil.debugSwitchA("RequestBuilder", "baseApkPath=" + baseApkPath);
        		if (baseApkPath != null) {
        			// Reads the whole installed APK file to compute the digest, so this step costs
        			// time in proportion to the APK size.
        			String baseApkMd5 = SauFileUtil.getInstance().getFileMd5(new File(baseApkPath));
        			SauLogUtil.debugSwitchA("RequestBuilder", "baseApkMd5=" + baseApkMd5);
        			if (baseApkMd5 != null) {
        				json.put("baseApkMd5", baseApkMd5);
        			}
        		}
        	}
        	
        	json.put("language", CommonUtil.getLanguageTag());
        	json.put("time", CommonUtil.getCurrentTimeMillis());
        	// Push registration id as returned by PushUtil.getRegisterId; a null result removes
        	// the key.
        	json.put("registrationId", PushUtil.getRegisterId(context));
        	json.put("operator", CommonUtil.getOperator());
        	json.put("versionName", CommonUtil.getLatestVersionName(context, pkg));
        	json.put("trackRegion", CommonUtil.getRegionMark());
        	json.put("nvCarrier", SystemProperties.get("ro.build.oplus_nv_id", ""));
        	json.put("partCarrier", CarrierVersionManager.getPartCarrierVersion(context));
        	json.put("localCarrier", CarrierVersionManager.getNvCarrierVersion(context));
    	} catch (JSONException e) {
    		e.printStackTrace();
            SauLogUtil.error("RequestBuilder", "RequestBuilderqueryAppUpdateVesion JSONException.");
    	}

        SauLogUtil.debugSwitchA("RequestBuilder", "appQuery url=" + uri.toString());
        SauLogUtil.debugSwitchA("RequestBuilder", "queryAppUpdateVesion json string = " + json.toString());

        String nvCarrierHX = binaryStringToHex(SystemProperties.get("ro.build.oplus_nv_id", ""));
        String partCarrierHX = binaryStringToHex(CarrierVersionManager.getPartCarrierVersion(context));

        SauLogUtil.debugC("RequestBuilder", "nvCarrierHX=" + nvCarrierHX + ", partCarrierHx=" + partCarrierHX);

        try {
            // imei and otaVersion are added here, after logging, so they are absent from the debug
            // output above.
            json.put("imei", CommonUtil.getImei(context));
            String otaVersion = CommonUtil.getOtaVersion();
            json.put("otaVersion", otaVersion);
            if (DebugConfig.DEBUG) {SauLogUtil.debugC("RequestBuilder", "otaVersion : " + otaVersion);}
            SauLogUtil.debugC("RequestBuilder", "shaVersion : " + CommonUtil.sha256(otaVersion));
        } catch (JSONException e) {
            SauLogUtil.debugC("RequestBuilder", "put imei JSONException is " + e.getMessage());
        }

        return buildEncryptedRequest(context, uri, json);
    }
    
    /**
     * Constructs a feedback request of app download success.
     *
     * @param uri
     * @param pkg The pkg of app to downloaded.
     * @return A Request object, or null on error.
     */
    public static okhttp3.Request buildAppDownloadRequest(Context context, URI uri,
    		String pkg, int fromVersionCode, int toVersionCode, long size) {
    	// Download-success feedback for one app. Version codes are ints here, while the system
    	// package feedback uses strings.
    	JSONObject json = new JSONObject();
    	
    	try {
        	json.put("version", 3);
        	json.put("pkgName", pkg);
        	// Both version codes are sent as the caller gives them; nothing checks that they
        	// differ or are ordered.
        	json.put("fromVersion", fromVersionCode);
        	json.put("toVersion", toVersionCode);
        	
        	json.put("productName", CommonUtil.getProductName());
        	json.put("colorOSVersion", CommonUtil.getColorOsVersion());
        	json.put("androidVersion", CommonUtil.getAndroidVersion());
        	json.put("romVersion", CommonUtil.getDisplayId());
        	json.put("time", CommonUtil.getCurrentTimeMillis());
        	json.put("operator", CommonUtil.getOperator());
        	json.put("trackRegion", CommonUtil.getRegionMark());
        	// size，即app的大小
        	json.put("size", size);
        	
        	json.put("coloOSVesionNum", CommonUtil.getOplusOsVersion());
        	json.put("androidSdk", CommonUtil.getSdkInt());
        	json.put("nvCarrier", SystemProperties.get("ro.build.oplus_nv_id", ""));
        	json.put("partCarrier", CarrierVersionManager.getPartCarrierVersion(context));
        	json.put("localCarrier", CarrierVersionManager.getNvCarrierVersion(context));
    	} catch (JSONException e) {
    		e.printStackTrace();
            SauLogUtil.error("RequestBuilder", "RequestBuilderdownloadSuccessResultFeedback JSONException.");
    	}

        SauLogUtil.debugSwitchA("RequestBuilder", "appDownload url=" + uri.toString());
        SauLogUtil.debugSwitchA("RequestBuilder", "downloadSuccessResultFeedback json string = " + json.toString());

        String nvCarrierHX = binaryStringToHex(SystemProperties.get("ro.build.oplus_nv_id", ""));
        String partCarrierHX = binaryStringToHex(CarrierVersionManager.getPartCarrierVersion(context));

        SauLogUtil.debugC("RequestBuilder", "nvCarrierHX=" + nvCarrierHX + ", partCarrierHx=" + partCarrierHX);

        try {
            json.put("imei", CommonUtil.getImei(context));
            String otaVersion = CommonUtil.getOtaVersion();
            json.put("otaVersion", otaVersion);
            if (DebugConfig.DEBUG) {SauLogUtil.debugC("RequestBuilder", "otaVersion : " + otaVersion);}
            SauLogUtil.debugC("RequestBuilder", "shaVersion : " + CommonUtil.sha256(otaVersion));
        } catch (JSONException e) {
            SauLogUtil.debugC("RequestBuilder", "put imei JSONException is " + e.getMessage());
        }

        return buildEncryptedRequest(context, uri, json);
    }
    
    /**
     * Constructs a feedback request of app upgrade result.
     *
     * @param uri
     * @param pkg The pkg of app to downloaded.
     * @param result The upgrade result.
     * @return A Request object, or null on error.
     */
    public static okhttp3.Request buildAppUpgradeRequest(Context context, URI uri,
    	    String pkg, int fromVersionCode, int toVersionCode, int result, int failReason, String failKey, int patchFlag) {
        // Upgrade result feedback for one app. It carries the outcome, the error type and key, and
        // whether a patch or a full package was applied.
        JSONObject json = new JSONObject();
        
        try {
            json.put("version", 3);
            json.put("pkgName", pkg);
            json.put("productName", CommonUtil.getProductName());
            json.put("romVersion", CommonUtil.getDisplayId());
            json.put("colorOSVersion", CommonUtil.getColorOsVersion());
            json.put("androidVersion", CommonUtil.getAndroidVersion());
            json.put("fromVersion", fromVersionCode);
            json.put("toVersion", toVersionCode);
            
            // patch type；字段类型为string，PATCH:增量更新；ALL:全量更新
            json.put("patchType", patchFlag == 0 ? "PATCH": "ALL");
            json.put("time", CommonUtil.getCurrentTimeMillis());
            json.put("result", result);
            json.put("errorType", failReason);
            // errorKey字段，格式为string
            json.put("errorKey", failKey);
            json.put("operator", CommonUtil.getOperator());
            json.put("trackRegion", CommonUtil.getRegionMark());
            
        	json.put("coloOSVesionNum", CommonUtil.getOplusOsVersion());
        	json.put("androidSdk", CommonUtil.getSdkInt());
        	json.put("nvCarrier", SystemProperties.get("ro.build.oplus_nv_id", ""));
        	json.put("partCarrier", CarrierVersionManager.getPartCarrierVersion(context));
        	json.put("localCarrier", CarrierVersionManager.getNvCarrierVersion(context));
        } catch (JSONException e) {
            e.printStackTrace();
            SauLogUtil.error("RequestBuilder", "RequestBuilderupgradeResultFeedback JSONException.");
        }

        SauLogUtil.debugSwitchA("RequestBuilder", "appUpgrade url=" + uri.toString());
        SauLogUtil.debugSwitchA("RequestBuilder", "upgradeResultFeedback json string = " + json.toString());

        String nvCarrierHX = binaryStringToHex(SystemProperties.get("ro.build.oplus_nv_id", ""));
        String partCarrierHX = binaryStringToHex(CarrierVersionManager.getPartCarrierVersion(context));

        SauLogUtil.debugC("RequestBuilder", "nvCarrierHX=" + nvCarrierHX + ", partCarrierHx=" + partCarrierHX);

        try {
            json.put("imei", CommonUtil.getImei(context));
            String otaVersion = CommonUtil.getOtaVersion();
            json.put("otaVersion", otaVersion);
            if (DebugConfig.DEBUG) {SauLogUtil.debugC("RequestBuilder", "otaVersion : " + otaVersion);}
            SauLogUtil.debugC("RequestBuilder", "shaVersion : " + CommonUtil.sha256(otaVersion));
        } catch (JSONException e) {
            SauLogUtil.debugC("RequestBuilder", "put imei JSONException is " + e.getMessage());
        }
        
        return buildEncryptedRequest(context, uri, json);
    }
    
    /**
     * Constructs a feedback request of zip download success.
     *
     * @param uri
     * @param oldVersion The version upgraded from.
     * @param newVersion The version upgraded to.
     * @param size The size of the package.
     * @return A Request object, or null on error.
     */
    public static okhttp3.Request buildZipDownloadRequest(Context context, URI uri,
    		String oldVersion, String newVersion, long size) {
    	// Download-success feedback for a system package. Versions are strings, and size is the
    	// package size supplied by the caller.
    	JSONObject json = new JSONObject();
    	
    	try {
        	json.put("version", 3);
        	json.put("fromVersion", oldVersion);
        	json.put("toVersion", newVersion);
        	json.put("time", CommonUtil.getCurrentTimeMillis());
        	json.put("productName", CommonUtil.getProductName());
        	json.put("romVersion", CommonUtil.getDisplayId());
        	json.put("colorOSVersion", CommonUtil.getColorOsVersion());
        	json.put("androidVersion", CommonUtil.getAndroidVersion());
        	json.put("operator", CommonUtil.getOperator());
        	json.put("trackRegion", CommonUtil.getRegionMark());
        	// size，即升级包的大小
        	json.put("size", size);
        	json.put("nvCarrier", SystemProperties.get("ro.build.oplus_nv_id", ""));
        	json.put("partCarrier", CarrierVersionManager.getPartCarrierVersion(context));
        	json.put("localCarrier", CarrierVersionManager.getNvCarrierVersion(context));
    	} catch (JSONException e) {
    		e.printStackTrace();
            SauLogUtil.error("RequestBuilder", "RequestBuilderzipDownloadSuccessResultFeedback JSONException.");
    	}

        SauLogUtil.debugSwitchZ("RequestBuilder", "zipDownload url=" + uri.toString());
        SauLogUtil.debugSwitchZ("RequestBuilder", "zipDownloadSuccessResultFeedback json string = " + json.toString());

        String nvCarrierHX = binaryStringToHex(SystemProperties.get("ro.build.oplus_nv_id", ""));
        String partCarrierHX = binaryStringToHex(CarrierVersionManager.getPartCarrierVersion(context));

        SauLogUtil.debugC("RequestBuilder", "nvCarrierHX=" + nvCarrierHX + ", partCarrierHx=" + partCarrierHX);

        // Only imei is added in this second block; unlike most builders, this feedback carries no
        // otaVersion.
        try {
            json.put("imei", CommonUtil.getImei(context));
        } catch (JSONException e) {
            SauLogUtil.debugC("RequestBuilder", "put imei JSONException is " + e.getMessage());
        }
        
        return buildEncryptedRequest(context, uri, json);
    }
    
    /**
     * Constructs a feedback request of zip upgrade result.
     *
     * @param uri
     * @param oldVersion The version upgraded from.
     * @param newVersion The version upgraded to.
     * @param result The upgrade result.
     * @return A Request object, or null on error.
     */
    public static okhttp3.Request buildZipUpgradeRequest(Context context, URI uri,
    	    String oldVersion, String newVersion, int result, int failReason, String failKey) {
        // Result feedback for a system package upgrade. fromVersion and toVersion are not in the
        // first block; they are added only after logging.
        JSONObject json = new JSONObject();
        
        try {
            json.put("version", 3);
            json.put("result", result);
            json.put("errorType", failReason);
            // errorKey字段，格式为string
            json.put("errorKey", failKey);
            json.put("productName", CommonUtil.getProductName());
            json.put("romVersion", CommonUtil.getDisplayId());
            json.put("colorOSVersion", CommonUtil.getColorOsVersion());
            json.put("androidVersion", CommonUtil.getAndroidVersion());
            // The time is the stored start time of the update from CommonUtil.readStartUpdateTime,
            // not the time of sending as in the other builders.
            json.put("time", CommonUtil.readStartUpdateTime(context));
            json.put("operator", CommonUtil.getOperator());
            json.put("trackRegion", CommonUtil.getRegionMark());
            json.put("nvCarrier", SystemProperties.get("ro.build.oplus_nv_id", ""));
        	json.put("partCarrier", CarrierVersionManager.getPartCarrierVersion(context));
        	json.put("localCarrier", CarrierVersionManager.getNvCarrierVersion(context));
        } catch (JSONException e) {
            e.printStackTrace();
            SauLogUtil.error("RequestBuilder", "RequestBuilderupgradeResultFeedback JSONException.");
        }

        SauLogUtil.debugSwitchZ("RequestBuilder", "zipUpgrade url=" + uri.toString());
        SauLogUtil.debugSwitchZ("RequestBuilder", "upgradeResultFeedback json string = " + json.toString());

        String nvCarrierHX = binaryStringToHex(SystemProperties.get("ro.build.oplus_nv_id", ""));
        String partCarrierHX = binaryStringToHex(CarrierVersionManager.getPartCarrierVersion(context));

        SauLogUtil.debugC("RequestBuilder", "nvCarrierHX=" + nvCarrierHX + ", partCarrierHx=" + partCarrierHX);

        try {
            json.put("imei", CommonUtil.getImei(context));
            // Adding the versions here keeps them out of the logged JSON above. A null oldVersion
            // or newVersion removes its key.
            json.put("fromVersion" , oldVersion);
            json.put("toVersion", newVersion);
            // In DEBUG builds the plain versions are logged at error level; otherwise only their
            // CommonUtil.sha256 forms appear.
            if (DebugConfig.DEBUG) {SauLogUtil.error("RequestBuilder", "fromVersion : " +  oldVersion + " , toVer : " + newVersion);}
            SauLogUtil.debugC("RequestBuilder", "fromVersion : " + CommonUtil.sha256(oldVersion) + ", toVer :  " + CommonUtil.sha256(newVersion));
        } catch (JSONException e) {
            SauLogUtil.debugC("RequestBuilder", "put imei JSONException is " + e.getMessage());
        }
        
        return buildEncryptedRequest(context, uri, json);
    }
    
    /**
     * Constructs a request for query data resources.
     *
     * @param uri
     * @param infos The resource infos to query.
     * @param extendParams Extra parameters of the query.
     * @return A Request object, or null on error.
     */
    public static okhttp3.Request buildDataResQueryRequest(Context context, URI uri, JSONArray infos, JSONObject extendParams) {
    	// Query for data resources. The caller's infos array and extendParams object are embedded
    	// as nested JSON values, not as strings.
    	JSONObject json = new JSONObject();
    	
    	try {
        	json.put("version", 3);
        	json.put("mode", CommonUtil.getOtaTestFlag());
        	json.put("productName", CommonUtil.getProductName());
        	json.put("romVersion", CommonUtil.getDisplayId());
        	json.put("colorOSVersion", CommonUtil.getColorOsVersion());
        	json.put("androidVersion", CommonUtil.getAndroidVersion());
        	json.put("time", CommonUtil.getCurrentTimeMillis());
        	json.put("operator", CommonUtil.getOperator());
        	
        	json.put("language", CommonUtil.getLanguageTag());
        	// Passing null for extendParams or infos removes that key, because JSONObject.put
        	// drops null values.
        	json.put("extendParam", extendParams);
        	// infos为JSONArray类型
        	json.put("infos", infos);
        	json.put("trackRegion", CommonUtil.getRegionMark());
        	json.put("nvCarrier", SystemProperties.get("ro.build.oplus_nv_id", ""));
        	json.put("partCarrier", CarrierVersionManager.getPartCarrierVersion(context));
        	json.put("localCarrier", CarrierVersionManager.getNvCarrierVersion(context));
    	} catch (JSONException e) {
    		e.printStackTrace();
            SauLogUtil.error("RequestBuilder", "RequestBuilderbuildDataresQueryRq JSONException.");
    	}

        SauLogUtil.debugSwitchD("RequestBuilder", "dataResQuery url=" + uri.toString());
        SauLogUtil.debugSwitchD("RequestBuilder", "DataresQueryRq json string = " + json.toString());

        String nvCarrierHX = binaryStringToHex(SystemProperties.get("ro.build.oplus_nv_id", ""));
        String partCarrierHX = binaryStringToHex(CarrierVersionManager.getPartCarrierVersion(context));

        SauLogUtil.debugC("RequestBuilder", "nvCarrierHX=" + nvCarrierHX + ", partCarrierHx=" + partCarrierHX);

        try {
            json.put("imei", CommonUtil.getImei(context));
            String otaVersion = CommonUtil.getOtaVersion();
            json.put("otaVersion", otaVersion);
            if (DebugConfig.DEBUG) {SauLogUtil.debugC("RequestBuilder", "otaVersion : " + otaVersion);}
            SauLogUtil.debugC("RequestBuilder", "shaVersion is " + CommonUtil.sha256(otaVersion));
        } catch (JSONException e) {
            SauLogUtil.debugC("RequestBuilder", "put imei JSONException is " + e.getMessage());
        }
        
        return buildEncryptedRequest(context, uri, json);
    }
    
    /**
     * Constructs a feedback request of data resource download.
     *
     * @param uri
     * @param businessCode The business code of the resource.
     * @return A Request object, or null on error.
     */
    public static okhttp3.Request buildDataResDownloadRequest(Context context, URI uri,
    		String businessCode, String oldVersion, String newVersion, String patchType, long size) {
    	// Download feedback for one data resource, identified by businessCode, with old and new
    	// version strings, patch type and size.
    	JSONObject json = new JSONObject();
    	
    	try {
        	json.put("version", 3);
        	json.put("businessCode", businessCode);
        	json.put("oldVersion", oldVersion);
        	json.put("newVersion", newVersion);
        	
        	json.put("time", CommonUtil.getCurrentTimeMillis());
        	json.put("productName", CommonUtil.getProductName());
        	json.put("colorOSVersion", CommonUtil.getColorOsVersion());
        	json.put("androidVersion", CommonUtil.getAndroidVersion());
        	json.put("romVersion", CommonUtil.getDisplayId());
        	
        	// patch type，类型为string
        	json.put("patchType", patchType);
        	json.put("operator", CommonUtil.getOperator());
        	json.put("trackRegion", CommonUtil.getRegionMark());
        	// size，即升级包的大小
        	json.put("size", size);
        	
        	json.put("nvCarrier", SystemProperties.get("ro.build.oplus_nv_id", ""));
        	json.put("partCarrier", CarrierVersionManager.getPartCarrierVersion(context));
        	json.put("localCarrier", CarrierVersionManager.getNvCarrierVersion(context));
    	} catch (JSONException e) {
    		e.printStackTrace();
            SauLogUtil.error("RequestBuilder", "RequestBuilderbuildDataResDownloadRq JSONException.");
    	}

        SauLogUtil.debugSwitchD("RequestBuilder", "dataResDownload url=" + uri.toString());
        SauLogUtil.debugSwitchD("RequestBuilder", "dataResDownloadRq json string = " + json.toString());

        String nvCarrierHX = binaryStringToHex(SystemProperties.get("ro.build.oplus_nv_id", ""));
        String partCarrierHX = binaryStringToHex(CarrierVersionManager.getPartCarrierVersion(context));

        SauLogUtil.debugC("RequestBuilder", "nvCarrierHX=" + nvCarrierHX + ", partCarrierHx=" + partCarrierHX);

        try {
            json.put("imei", CommonUtil.getImei(context));
            String otaVersion = CommonUtil.getOtaVersion();
            json.put("otaVersion", otaVersion);
            if (DebugConfig.DEBUG) {SauLogUtil.debugC("RequestBuilder", "otaVersion : " + otaVersion);}
            SauLogUtil.debugC("RequestBuilder", "shaVersion : " + CommonUtil.sha256(otaVersion));
        } catch (JSONException e) {
            SauLogUtil.debugC("RequestBuilder", "put imei JSONException is " + e.getMessage());
        }
        
        return buildEncryptedRequest(context, uri, json);
    }
    
    /**
     * Constructs a feedback request of data resource upgrade result.
     *
     * @param uri
     * @param businessCode The business code of the resource.
     * @param result The upgrade result.
     * @return A Request object, or null on error.
     */
    public static okhttp3.Request buildDataResUpgradeRequest(Context context, URI uri,
    	    String businessCode, String oldVersion, String newVersion, String patchType, int result, int failReason, String failKey, long size) {
        // Result feedback for one data resource. It combines the download fields with result,
        // errorType and errorKey.
        JSONObject json = new JSONObject();
        
        try {
            json.put("version", 3);
            json.put("businessCode", businessCode);
            json.put("oldVersion", oldVersion);
            json.put("newVersion", newVersion);
            json.put("result", result);
            json.put("errorType", failReason);
            // errorKey字段，格式为string
            json.put("errorKey", failKey);
            json.put("productName", CommonUtil.getProductName());
            json.put("romVersion", CommonUtil.getDisplayId());
            json.put("colorOSVersion", CommonUtil.getColorOsVersion());
            json.put("androidVersion", CommonUtil.getAndroidVersion());
            json.put("time", CommonUtil.getCurrentTimeMillis());
            // patch type，类型为string
            json.put("patchType", patchType);
            json.put("operator", CommonUtil.getOperator());
            json.put("trackRegion", CommonUtil.getRegionMark());
            // size，表示升级包的大小
            json.put("size", size);
            
            json.put("nvCarrier", SystemProperties.get("ro.build.oplus_nv_id", ""));
        	json.put("partCarrier", CarrierVersionManager.getPartCarrierVersion(context));
        	json.put("localCarrier", CarrierVersionManager.getNvCarrierVersion(context));
        } catch (JSONException e) {
            e.printStackTrace();
            SauLogUtil.error("RequestBuilder", "RequestBuilderupgradeDataresResultFeedback JSONException.");
        }

        SauLogUtil.debugSwitchD("RequestBuilder", "dataResUpgrade url=" + uri.toString());
        SauLogUtil.debugSwitchD("RequestBuilder", "dataResResultRq json string = " + json.toString());

        String nvCarrierHX = binaryStringToHex(SystemProperties.get("ro.build.oplus_nv_id", ""));
        String partCarrierHX = binaryStringToHex(CarrierVersionManager.getPartCarrierVersion(context));

        SauLogUtil.debugC("RequestBuilder", "nvCarrierHX=" + nvCarrierHX + ", partCarrierHx=" + partCarrierHX);

        try {
            json.put("imei", CommonUtil.getImei(context));
            String otaVersion = CommonUtil.getOtaVersion();
            json.put("otaVersion", otaVersion);
            if (DebugConfig.DEBUG) {SauLogUtil.debugC("RequestBuilder", "otaVersion : " + otaVersion);}
            SauLogUtil.debugC("RequestBuilder", "shaVersion : " + CommonUtil.sha256(otaVersion));
        } catch (JSONException e) {
            SauLogUtil.debugC("RequestBuilder", "put imei JSONException is " + e.getMessage());
        }
        
        return buildEncryptedRequest(context, uri, json);
    }
    
    /**
     * Constructs a feedback request of push arrival.
     *
     * @param uri
     * @param pushId The id of the push message.
     * @return A Request object, or null on error.
     */
    public static okhttp3.Request buildPushArriveRequest(Context context, URI uri,
    		String pushId, int match, long arriveTime) {
    	// Feedback that a push message arrived. It sends the push id, whether it matched, and the
    	// caller's arrival time.
    	JSONObject json = new JSONObject();
    	
    	try {
        	json.put("version", 3);
        	json.put("productName", CommonUtil.getProductName());
        	json.put("colorOSVersion", CommonUtil.getColorOsVersion());
        	json.put("androidVersion", CommonUtil.getAndroidVersion());
        	json.put("romVersion", CommonUtil.getDisplayId());
        	json.put("operator", CommonUtil.getOperator());
        	// The same pushId string is sent under both md5 and messageId, so both keys always
        	// carry identical values.
        	json.put("md5", pushId);
        	// match is sent as a string, so 1 becomes "1", unlike the int fields elsewhere.
        	json.put("match", String.valueOf(match));
        	// The caller's arrival time is used, not the time of sending, so it can be earlier
        	// than the request.
        	json.put("time", arriveTime);
        	json.put("trackRegion", CommonUtil.getRegionMark());
        	
        	// messageId字段，字段值等同于md5，格式为string
        	json.put("messageId", pushId);
        	
        	json.put("nvCarrier", SystemProperties.get("ro.build.oplus_nv_id", ""));
        	json.put("partCarrier", CarrierVersionManager.getPartCarrierVersion(context));
        	json.put("localCarrier", CarrierVersionManager.getNvCarrierVersion(context));
    	} catch (JSONException e) {
    		e.printStackTrace();
            SauLogUtil.error("RequestBuilder", "RequestBuilderpushArriveResultFeedback JSONException.");
    	}

        SauLogUtil.debugSwitchC("RequestBuilder", "pushArrive url=" + uri.toString());
        SauLogUtil.debugSwitchC("RequestBuilder", "pushArriveResultFeedback json string = " + json.toString());

        String nvCarrierHX = binaryStringToHex(SystemProperties.get("ro.build.oplus_nv_id", ""));
        String partCarrierHX = binaryStringToHex(CarrierVersionManager.getPartCarrierVersion(context));

        SauLogUtil.debugC("RequestBuilder", "nvCarrierHX=" + nvCarrierHX + ", partCarrierHx=" + partCarrierHX);

        try {
            json.put("imei", CommonUtil.getImei(context));
            String otaVersion = CommonUtil.getOtaVersion();
            json.put("otaVersion", otaVersion);
            if (DebugConfig.DEBUG) {SauLogUtil.debugC("RequestBuilder", "otaVersion : " + otaVersion);}
            SauLogUtil.debugC("RequestBuilder", "shaVersion : " + CommonUtil.sha256(otaVersion));
        } catch (JSONException e) {
            SauLogUtil.debugC("RequestBuilder", "put imei JSONException is " + e.getMessage());
        }

        return buildEncryptedRequest(context, uri, json);
    }

    /**
     * Shared last step of every public builder. It serializes params, encrypts them, wraps the
     * ciphertext in a small outer object and passes that on as the POST body.
     */
    private static okhttp3.Request buildEncryptedRequest(Context context, URI uri, JSONObject params) {
        JSONObject request = new JSONObject();
        try {
            // encrypt params
            String text = params.toString();
            // A new seed is generated for each request and the key is derived from it, so two
            // requests with identical fields use different keys.
            String seed = CryptoUtil.generateRandomKey();
            String ciphertext = CryptoUtil.encrypt(text, CryptoUtil.deriveKey(seed));

            JSONObject requestParams = new JSONObject();
            // The seed is appended after the ciphertext in one string with no separator. Whoever
            // decrypts must split the seed off the tail to derive the same key, so changing this
            // order breaks decryption.
            requestParams.put("params", ciphertext + seed);
            // The outer version is the string "3", while the inner JSON carries the int 3.
            requestParams.put("version", "3");
            // request is replaced only after both puts succeed. On a JSONException it stays the
            // empty object created above, and the body sent is "{}".
            request = requestParams;
        } catch (JSONException e) {
            SauLogUtil.debugC("RequestBuilder", "failed to encrypt for " + uri.getPath() + e);
        } 

        String json = request.toString();
        // The URI is passed as a string; buildHttpRequest turns it back into an okhttp3 URL.
        return buildHttpRequest(context, uri.toString(), json);
    }

    /**
     * A null json yields a bodiless GET with no user-agent header; any other value yields a POST.
     * Any exception, such as NameNotFoundException from the package lookup or an invalid URL
     * rejected by Request.Builder.url, is caught, logged, and turned into a null return.
     */
    private static okhttp3.Request buildHttpRequest(Context context, String urlStr, String json) {
        try {
        	okhttp3.Request request = null;
        	
        	if (json == null) {
                request = new okhttp3.Request.Builder().url(urlStr).build();
            } else {
                // The charset in the media type makes RequestBody.create encode the string as
                // UTF-8.
                final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(jsonMediaType, json);

                // Looks up this app's own package to get its version name for the user-agent;
                // flags 0 requests no extra data.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                // Format is product/Android release/ROM property/app version name, joined by '/'.
                // An unset property gives an empty segment, for example "P/13//1.0".
                String userAgent = CommonUtil.getProductName() + '/' + Build.VERSION.RELEASE + '/'
                        + SystemProperties.get("ro.build.version.opporom") + '/' + packageInfo.versionName;

                request = new okhttp3.Request.Builder()
                        .addHeader("user-agent", userAgent)
                        .url(urlStr)
                        .post(body)
                        .build();
            }
        	return request;
        } catch (Exception e) {
            SauLogUtil.debugC("RequestBuilder", "get request error");
            e.printStackTrace();
            return null;
        }
    }

    // Converts an 8-digit binary string to hex, "0x00" otherwise
    private static String binaryStringToHex(String HXStr) {
        // Input must be exactly eight characters. Null, empty or any other length returns "0x00",
        // which is zero-padded, unlike the computed results below.
        if (TextUtils.isEmpty(HXStr) || HXStr.length() != 8) return "0x00";
        char[] chars = HXStr.toCharArray();
        int sum = 0;
        int num = 0;
        // Walks from the last character to the first, so the last has weight 2^0 and the first
        // 2^7. For example, "00000101" gives 4+1=5 and "0x5", and "10000000" gives 128 and "0x80".
        for (int i=chars.length - 1; i>=0; i--) {
            // Each character goes through Integer.parseInt, so a non-digit throws
            // NumberFormatException out of the calling builder. Digits above 1 are accepted and
            // simply multiplied by their weight, so "00000002" gives "0x2".
            num = Integer.parseInt(chars[i] + "");
            sum += (int)(num * Math.pow(2, chars.length-i-1));
        }
        // Integer.toHexString gives lowercase digits without padding, so eight zeros yield "0x0"
        // and the largest all-ones input, "11111111", yields "0xff".
        return "0x" + Integer.toHexString(sum);
    }
}
