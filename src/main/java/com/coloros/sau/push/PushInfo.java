/*
 * Parses a push message's JSON text into a flat holder of update-target fields and device filter
 * lists. Only the action key is required: getString throws for a missing action, and the catch
 * turns that into a null result. Every other key falls back to a default. Array fields go through
 * parseStringArray, which keeps an absent array as null and drops unreadable or empty entries from
 * arrays that are present.
 */
package com.coloros.sau.push;

import android.text.TextUtils;

import com.coloros.sau.util.SauLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushInfo {
    public String action;
    public String pkgName;
    public String businessCode;
    public String expectVersion;
    public String expectDataVersion;
    public String expectModemVersion;
    public String expectSystemVersion;
    public String expectKernelVersion;
    public int expectResourceVersion;
    public int zipType;
    public String imeiLimit;
    public List operators;
    public List productNames;
    public List colorOSes;
    public List androids;
    public List otaPrefixes;
    public List oldVerCodes;
    public List oldVersions;
    public int operatorLimitType;
    public int randomTime;
    public boolean clearFile;
    public String extra;
    // id of the push message that carried this info
    public String messageId;

    public static PushInfo fromJson(final String content) {
        // Null or empty content returns null without any parsing or logging.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        PushInfo pushInfo = new PushInfo();
        try {
            final JSONObject jObject = new JSONObject(content);
            // This is the only required key. A missing action throws JSONException, and the catch
            // below turns it into a null return for the whole message.
            pushInfo.action = jObject.getString("action");
            pushInfo.pkgName = jObject.optString("pkgName", "");
            // imeiLimit uses optString without a fallback, which still yields an empty string when
            // the key is absent, like the explicit "" defaults around it.
            pushInfo.imeiLimit = jObject.optString("imeiLimit");
            pushInfo.businessCode = jObject.optString("businessCode", "");
            pushInfo.expectVersion = jObject.optString("expectVersion", "");
            pushInfo.expectDataVersion = jObject.optString("expectDataVersion", "");
            pushInfo.expectSystemVersion = jObject.optString("expectSystemVersion", "");
            pushInfo.expectModemVersion = jObject.optString("expectModemVersion", "");
            pushInfo.expectKernelVersion = jObject.optString("expectKernelVersion", "");
            // Absent numeric keys take explicit defaults: expectResourceVersion 0, zipType -1,
            // operatorLimitType 1 and randomTime 0. clearFile defaults to false.
            pushInfo.expectResourceVersion = jObject.optInt("expectResourceVersion", 0);
            pushInfo.zipType = jObject.optInt("zipType", -1);
            // A missing array key leaves the list null rather than empty, so callers have to tell
            // null apart from an empty list.
            pushInfo.operators = parseStringArray(jObject.optJSONArray("operators"));
            pushInfo.productNames = parseStringArray(jObject.optJSONArray("productNames"));
            pushInfo.colorOSes = parseStringArray(jObject.optJSONArray("colorOSes"));
            pushInfo.androids = parseStringArray(jObject.optJSONArray("androids"));
            pushInfo.otaPrefixes = parseStringArray(jObject.optJSONArray("otaPrefixes"));
            pushInfo.oldVerCodes = parseStringArray(jObject.optJSONArray("oldVerCodes"));
            pushInfo.oldVersions = parseStringArray(jObject.optJSONArray("oldVersions"));
            pushInfo.operatorLimitType = jObject.optInt("operatorLimitType", 1);
            pushInfo.randomTime = jObject.optInt("randomTime", 0);
            pushInfo.clearFile = jObject.optBoolean("clearFile", false);
        }
        catch (JSONException exception) {
            exception.printStackTrace();
            SauLogUtil.error("SauPushService", "buildPushInfo error " + exception);
            return null;
        }
        SauLogUtil.infoC("SauPushService", "buildPushInfo return");
        return pushInfo;
    }

    /**
     * Returns null only for a null array; an array that is present always gives a list, possibly
     * empty. Example: ["a", "", "b"] becomes [a, b], because the empty string fails the isEmpty
     * test.
     */
    private static List parseStringArray(final JSONArray jArray) {
        if (jArray == null) {
            return null;
        }
        ArrayList<String> strings = new ArrayList<String>();
        for (int i = 0; i < jArray.length(); ++i) {
            String value = null;
            try {
                value = jArray.getString(i);
            }
            catch (JSONException e) {
                // entries that cannot be read as strings are skipped
                value = null;
            }
            if (!TextUtils.isEmpty(value)) {
                strings.add(value);
            }
        }
        return strings;
    }
}
