/*
 * Turns OkHttp responses from the update server into Java values: a package list, a download flag,
 * an app update description, a feedback code, a zip update description and a zip query code. Each
 * public method takes a Response and gives a fixed fallback when it is null. Otherwise it reads
 * the body once as a string, parses it into a JSONObject and passes that through
 * JsonUnpacker.unpack before reading any keys. Most read and parse failures are caught and mapped
 * to a fallback value (null, false, -1, 1 or an empty list), so callers check the return value
 * rather than catch exceptions.
 */
package com.coloros.sau.update;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import com.coloros.sau.update.codec.JsonUnpacker;
import com.coloros.sau.util.SauLogUtil;

/*** @Description : class for parsing Response*/
public final class ResponseParser {

    private static final String TAG = "ResponseParser";

    // parse the response of query app list
    public static ArrayList parseAppList(Response response) {
        // A null response yields null, while a failed read or parse in the helper yields an empty
        // list, so callers can tell the two cases apart.
        if (null != response) {
            return parseAppList(response.body());
        }

        return null;
    }

    private static ArrayList parseAppList(ResponseBody body) {
        ArrayList appList = new ArrayList();

        try {
            // string() reads the whole body, and OkHttp lets a body be consumed once, so a
            // Response can go through only one of these parse methods.
            String strResult = body.string();
            try {
                JSONObject result = JsonUnpacker.unpack(new JSONObject(strResult));
                String allPkgs = result.getString("pkgs");
                if (null != allPkgs) {
                    SauLogUtil.infoTypeA(TAG, "parseAppQueryContent pkgs= " + allPkgs);
                    // split drops trailing empty strings: "a,b," gives [a, b], while an empty
                    // "pkgs" value gives a list holding one empty string.
                    String[] split = allPkgs.split(",");
                    if (null != split) {
                        for (int i = 0; i < split.length; i++) {
                            appList.add(split[i]);
                        }
                    }
                } else {
                    SauLogUtil.debugTypeA(TAG, "query appList response = " + result.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return appList;
    }

    // parse the result of app down
    public static boolean parseDownResult(Response response) {
        if (null != response) {
            return parseDownResult(response.body());
        }

        return false;
    }

    private static boolean parseDownResult(ResponseBody body) {
        boolean result = false;
        try {
            String strResult = body.string();

            try {
                JSONObject res = JsonUnpacker.unpack(new JSONObject(strResult));

                SauLogUtil.debugTypeA(TAG, "app down response = " + res.toString());
                String resNum = res.getString("result");
                // Only the string "0" counts as success. getString coerces a numeric 0 to "0", so
                // {"result":0} and {"result":"0"} both give true, while "00" or 1 give false.
                if (resNum.equals("0")) {
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    // parse the response of query data
    public static AppUpdateInfo2 parseUpdateInfo(Response response) {
        if (null != response) {
            return parseUpdateInfo(response.body());
        }

        SauLogUtil.error(TAG, "strange, HttpResponse is null.");
        return null;
    }

    /**
     * Returns null on a body read failure, on resultCode 0, or when a required key is missing.
     */
    private static AppUpdateInfo2 parseUpdateInfo(ResponseBody body) {
        // The object is filled key by key, and any exception after this point sets it to null
        // instead of returning a partly filled object.
        AppUpdateInfo2 appInfo = new AppUpdateInfo2();

        try {
            String strResult = body.string();
            try {
                JSONObject result = JsonUnpacker.unpack(new JSONObject(strResult));

                SauLogUtil.debugTypeA(TAG, "query app response = " + result.toString());
                int resCode = result.getInt("resultCode");
                // A resultCode of 0 is treated as no update description, and null is returned
                // before any other key is read.
                if (0 == resCode) {
                    return null;
                } else {
                    SauLogUtil.infoC(TAG, "parseUpdateInfoContent strResult=" + result.toString());
                }

                // Required keys use get* and throw when absent, which discards the object.
                appInfo.type = result.getInt("type");
                appInfo.newVerCode = result.getInt("newVerCode");
                appInfo.newVerName = result.getString("newVerName");
                appInfo.md5 = result.getString("md5");
                appInfo.md5All = result.getString("md5All");
                appInfo.size = result.getInt("size");
                // Keys and field names differ here: "size" fills size, and "sizeAll" fills
                // apkSize.
                appInfo.apkSize = result.getInt("sizeAll");
                appInfo.url = result.getString("url");
                appInfo.forceInstall = result.getInt("forceInstall");
                appInfo.canUseOld = result.getInt("canUseOld");
                appInfo.forceDownload = result.getInt("forceDownload");
                appInfo.sauType = result.getInt("sauType");
                appInfo.iconExists = result.getInt("iconExists");
                appInfo.downloadFileName = result.getString("name");
                // Each "<br />" becomes CRLF, so "a<br />b" is stored as "a\r\nb". Other spellings
                // such as "<br>" are kept as they are.
                appInfo.intro = result.getString("intro").replace("<br />", "\r\n");
                // The optional keys never throw: a missing cfgMd5, dialogTitle or dialogContent
                // becomes an empty string, and a missing isDisplayCancel becomes -1.
                appInfo.cfgMd5 = result.optString("cfgMd5");
                appInfo.dialogTitle = result.optString("dialogTitle");
                appInfo.dialogContent = result.optString("dialogContent");
                appInfo.isDisplayCancel = result.optInt("isDisplayCancel", -1);
            } catch (JSONException e) {
                e.printStackTrace();
                appInfo = null;
            }
        } catch (IllegalStateException e) {
            SauLogUtil.error(TAG, "parseUpdateInfoContent IllegalStateException " + e);
            // A read failure or a JSON failure discards the object.
            appInfo = null;
        } catch (IOException e) {
            SauLogUtil.error(TAG, "parseUpdateInfoContent IOException " + e);
            appInfo = null;
        }

        return appInfo;
    }

    // parse the response of feedback
    public static int parseFeedbackResult(Response response) {
        if (null != response) {
            return parseFeedbackResult(response.body());
        }

        return -1;
    }

    private static int parseFeedbackResult(ResponseBody body) {
        // -1 stands for no usable answer: a null response, a read failure, bad JSON or a missing
        // "result" key all leave it as -1. ResultFeedbackRunnable logs this apart from a server
        // result of 0.
        int result = -1;
        try {
            String strResult = body.string();
            try {
                JSONObject res = JsonUnpacker.unpack(new JSONObject(strResult));

                SauLogUtil.debugC(TAG, "feedback result response = " + res.toString());
                result = res.getInt("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static UpdateInfo parseZipUpdateInfo(Response response) {
        UpdateInfo appInfo = new UpdateInfo();
        if (null == response) {
            SauLogUtil.error(TAG, "ZipDownloadInfo, HttpResponse is null.");
            return null;
        }
        String strResult = null;
        try {
            // response.body() is read directly rather than through a ResponseBody overload, and
            // the raw text is logged before unpacking.
            strResult = response.body().string();
            SauLogUtil.infoTypeZ(TAG, "parseZipUpdateResponse strResult=" + strResult);
            try {
                JSONObject res = JsonUnpacker.unpack(new JSONObject(strResult));
                SauLogUtil.debugTypeZ(TAG, "zip update response = " + res.toString());

                int resCode = res.getInt("resultCode");
                // As in parseUpdateInfo, a resultCode of 0 returns null before any field is set.
                if (0 == resCode) {
                    return null;
                }
                appInfo.updateType = res.getInt("updateType");
                appInfo.zipName = res.getString("zipName");
                appInfo.zipMd5 = res.getString("zipMd5");
                appInfo.zipSize = res.getInt("zipSize");
                appInfo.url = res.getString("url");
                // This key is snake_case, unlike the camelCase keys around it.
                appInfo.updateTime = res.getInt("update_time");
                appInfo.forceDownload = res.getInt("forceDownload");
                // updateType is a bit set, where 0x4 marks a system patch and 0x8 a data package.
                // With both bits set, e.g. 12, both parts are read and dialogContent stays unset.
                // A value of 4 reads only the system part. 8, and any value without 0x4 such as 0,
                // goes to the data branch.
                if ((appInfo.updateType & 0x4) != 0 && (appInfo.updateType & 0x8) != 0) {
                    SauLogUtil.infoC(TAG, "parse update system and data!");
                    appInfo.newVer = res.getString("newVersion");
                    appInfo.zipSystemPatchMd5 = res.getString("zipSystemPatchMd5");
                    appInfo.zipSystemPatchSize = res.getInt("zipSystemPatchSize");
                    appInfo.newDataVer = res.getString("newDataVersion");
                    appInfo.zipDataMd5 = res.getString("zipDataMd5");
                    appInfo.zipDataSize = res.getInt("zipDataSize");
                } else {
                    if ((appInfo.updateType & 0x4) != 0) {
                        SauLogUtil.infoC(TAG, "parse update system!");
                        appInfo.newVer = res.getString("newVersion");
                        appInfo.zipSystemPatchMd5 = res.getString("zipSystemPatchMd5");
                        appInfo.zipSystemPatchSize = res.getInt("zipSystemPatchSize");
                        // The part that is not being updated gets "000" for its version and md5
                        // and -1 for its size, instead of null.
                        appInfo.newDataVer = "000";
                        appInfo.zipDataMd5 = "000";
                        appInfo.zipDataSize = -1;
                    } else {
                        SauLogUtil.infoC(TAG, "parse update data!");
                        appInfo.newVer = "000";
                        appInfo.zipSystemPatchMd5 = "000";
                        appInfo.zipSystemPatchSize = -1;
                        appInfo.newDataVer = res.getString("newDataVersion");
                        appInfo.zipDataMd5 = res.getString("zipDataMd5");
                        appInfo.zipDataSize = res.getInt("zipDataSize");
                    }

                    // only a single-part update carries dialog content
                    appInfo.dialogContent = res.getString("dialogContent");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON failure, including a missing dialogContent on a single-part update,
                // returns null at once and skips the zipName and url check.
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A body read failure, or an empty zipName or url, turns the whole result into null.
        if (TextUtils.isEmpty(appInfo.zipName) || TextUtils.isEmpty(appInfo.url)) {
            appInfo = null;
        }
        return appInfo;
    }

    public static int parseZipQueryResult(Response response) {
        // 1 is the fallback for a null response, a resultCode of 0 and any exception, including a
        // null body. Otherwise the server's "result" is returned.
        int res = 1;
        if (response == null) {
            SauLogUtil.infoTypeZ(TAG, "zip query down response is null");
            return res;
        }

        try {
            String strResult = response.body().string();
            JSONObject obj = JsonUnpacker.unpack(new JSONObject(strResult));
            SauLogUtil.debugTypeZ(TAG, "zip query down response = " + obj.toString());

            int resCode = obj.getInt("resultCode");
            if (0 == resCode) {
                return res;
            }

            // optInt returns 0 when "result" is absent, so {"resultCode":1} gives 0, not the
            // fallback 1.
            res = obj.optInt("result");
        } catch (Exception e) {
            e.printStackTrace();
            res = 1;
        }
        return res;
    }
}
