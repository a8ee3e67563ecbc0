/*
 * Wraps one process-wide DownloadManager to enqueue three kinds of downloads (app packages, a zip
 * bundle and data resources) and to pause, resume, restart, cancel and query them by id. init must
 * run before any other instance method, because it sets the context and the manager that they all
 * use. Each start method may rewrite http: to https: under a shared preference that defaults to
 * on, returns -1 for a missing or invalid URL, and clears its target directory. It then builds a
 * DownloadRequest whose notification, downloads UI and network settings come from the item's
 * fields, and returns the id from enqueue.
 */
package com.coloros.sau.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.providers.downloads.DownloadInfoData;
import com.coloros.sau.datares.UpgradeInfo;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.oppo.download.manager.DownloadManager;
import com.oppo.download.manager.DownloadRequest;
import com.oppo.download.manager.DownloadStatesCallback;

import java.io.File;

public final class DownloadHelper {
    private static final String TAG = "DownloadHelper";
    /**
     * Created on the first getInstance call and shared by every runnable that asks for it.
     */
    private static DownloadHelper instance;
    private Context mContext;
    private DownloadManager mDownloadManager;

    private static String toHttps(String httpString) {
        if (httpString == null) {
            return null;
        }
        return httpString.replace("http:", "https:");
    }

    public static DownloadHelper getInstance() {
        if (instance == null) {
            instance = new DownloadHelper();
        }
        return instance;
    }

    private DownloadHelper() {

    }

    /**
     * Must run before any start, control or query call, since those dereference mManager and the
     * start methods also read mContext.
     */
    public final void init(Context ctx) {
        this.mContext = ctx;
        this.mDownloadManager = DownloadManager.getInstance(this.mContext, ctx.getPackageName());
        SauLogUtil.infoC(TAG, "mDownloadManager=" + this.mDownloadManager);
    }

    public final long startDownload(DownloadInfo info) {
        // -1 is the no-id result for a missing info or URL.
        if (info == null || info.url == null) {
            SauLogUtil.error(TAG, "can't start download null info.");
            return -1;
        } else {
            SauLogUtil.debugTypeA(TAG, "download http url is : " + info.url);
            SharedPrefManager manager = new SharedPrefManager(this.mContext, 0);
            boolean bUseHttps = manager.getBooleanOrDefault("app_download_use_https", true);
            if (bUseHttps) {
                // The rewrite is made on the caller's object, so info.url keeps the https form
                // after this call.
                info.url = toHttps(info.url);
                SauLogUtil.debugTypeA(TAG, "download https url is : " + info.url);
            }
            if (!CommonUtil.isValidUrl(info.url)) {
                SauLogUtil.error(TAG, "can't download invalid url: " + info.url);
                return -1;
            }
            SauLogUtil.infoTypeA(TAG, "DownloadHelper startDownload: " + info.toString());
            DownloadRequest request = new DownloadRequest(Uri.parse(info.url));
            File pkgDownloadDir = CommonUtil.getPkgDownloadDir(this.mContext, info.pkgName);
            // The package's download directory is cleared before the new request is queued into
            // it.
            CommonUtil.deleteDir(pkgDownloadDir.getAbsolutePath(), false);
            // The file lands at the package directory plus downloadFileName.
            request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(pkgDownloadDir), info.downloadFileName));
            request.setMimeType("application/zip");
            request.setTitle(CommonUtil.getDownloadTitle(this.mContext, info.pkgName));
            request.setExtra(info.extraData);
            // Network type 3 is set when supportMobile is 0 or forceDownload is 2; every other
            // case gets 2.
            if (info.supportMobile == 0 || info.forceDownload == 2) {
                request.setAllowedNetworkTypes(3);
            } else {
                request.setAllowedNetworkTypes(2);
            }
            // Start types 1 and 2 show the notification and the downloads UI entry, 0 hides both,
            // and any other value, such as the default -1, leaves the request defaults.
            if (info.startType == 1 || info.startType == 2) {
                request.setNotificationVisibility(0);
                request.setVisibleInDownloadsUi(true);
            } else if (info.startType == 0) {
                request.setNotificationVisibility(2);
                request.setVisibleInDownloadsUi(false);
            }
            // flag bits in the start type override notification, UI and network settings
            if (CommonUtil.isBit31Set(info.startType)) {
                // Bit 30 chooses notification visibility 0 over 2, bit 29 shows the downloads UI
                // entry, and bit 28 selects network type 3 over 2. For example, a value with only
                // bits 31 and 29 set gets visibility 2, a visible UI entry and network type 2.
                if (CommonUtil.isBit30Set(info.startType)) {
                    request.setNotificationVisibility(0);
                } else {
                    request.setNotificationVisibility(2);
                }
                if (CommonUtil.isBit29Set(info.startType)) {
                    request.setVisibleInDownloadsUi(true);
                } else {
                    request.setVisibleInDownloadsUi(false);
                }
                if (CommonUtil.isBit28Set(info.startType)) {
                    request.setAllowedNetworkTypes(3);
                } else {
                    request.setAllowedNetworkTypes(2);
                }
            }
            return this.mDownloadManager.enqueue(request);
        }
    }

    public final long startZipDownload(ZipVersionInfo info) {
        if (info == null || info.url == null) {
            SauLogUtil.error(TAG, "ZipDownload can't start download null info.");
            return -1;
        }
        SauLogUtil.debugTypeZ(TAG, "zip download http url is : " + info.url);
        SharedPrefManager manager = new SharedPrefManager(this.mContext, 0);
        // A separate preference, zip_download_use_https, controls the rewrite for zips; it also
        // defaults to true.
        if (manager.getBooleanOrDefault("zip_download_use_https", true)) {
            info.url = toHttps(info.url);
            SauLogUtil.debugTypeZ(TAG, "zip download https url is : " + info.url);
        }
        if (CommonUtil.isValidUrl(info.url)) {
            SauLogUtil.infoTypeZ(TAG, "Zip DownloadHelper startZipDownload: " + info.toString());
            DownloadRequest request = new DownloadRequest(Uri.parse(info.url));
            File zipDir = CommonUtil.getZipDir(this.mContext);
            // The shared zip directory is cleared, so only one zip download file is kept there at
            // a time.
            CommonUtil.deleteDir(zipDir.getAbsolutePath(), false);
            request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(zipDir), info.zipName));
            request.setMimeType("application/zip");
            // The request extra carries the zip's downloadDir, not an apk-style extra string.
            request.setExtra(info.downloadDir);
            request.setVisibleInDownloadsUi(false);
            request.setNotificationVisibility(2);
            // Only forceDownload 2 allows mobile data, with network type 3; every other value sets
            // WLAN-only type 2.
            if (info.forceDownload == 2) {
                request.setAllowedOverMobile(true);
                request.setAllowedNetworkTypes(3);
            } else {
                request.setAllowedOverMobile(false);
                request.setAllowedNetworkTypes(2);
            }
            return this.mDownloadManager.enqueue(request);
        }
        SauLogUtil.error(TAG, "can't download zip invalid url: " + info.url);
        return -1;
    }

    public final long startDataresDownload(UpgradeInfo upgradeInfo) {
        // path serves as the download URL for data resources.
        if (upgradeInfo == null || TextUtils.isEmpty(upgradeInfo.path)) {
            SauLogUtil.error(TAG, "DataResDownload can't start download null info.");
            return -1;
        }
        SharedPrefManager manager = new SharedPrefManager(this.mContext, 0);
        if (manager.getBooleanOrDefault("datares_download_use_https", true)) {
            // The rewritten path is stored back into upgradeInfo, so the https form is what the
            // callers then persist with markDataResDownloading.
            upgradeInfo.path = toHttps(upgradeInfo.path);
            SauLogUtil.debugTypeD(TAG, "datares download https url is : " + upgradeInfo.path);
        }
        if (CommonUtil.isValidUrl(upgradeInfo.path)) {
            SauLogUtil.infoTypeD(TAG,
                    "DownloadHelper startDataresDownload: " + upgradeInfo.code + " from " + upgradeInfo.path);
            DownloadRequest request = new DownloadRequest(Uri.parse(upgradeInfo.path));
            File dataResDir = CommonUtil.getDataResDir(this.mContext, upgradeInfo.code);
            CommonUtil.deleteDir(dataResDir.getAbsolutePath(), false);
            // The file name comes from extraInfo, inside a per-code data resource directory.
            request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(dataResDir), upgradeInfo.extraInfo));
            request.setMimeType("application/zip");
            // The extra has the form datares&code&extraInfo&expectedVersion, and four fields tell
            // it apart from the seven-field apk form.
            request.setExtra(
                    "datares&" + upgradeInfo.code + "&" + upgradeInfo.extraInfo + "&" + upgradeInfo.expectedVersion);
            // expectedVersion is read as a flag word here, with the same bits 31 to 28 as
            // startType in startDownload.
            if (CommonUtil.isBit31Set(upgradeInfo.expectedVersion)) {
                SauLogUtil.debugC(TAG, "flag=" + upgradeInfo.expectedVersion);
                if (CommonUtil.isBit30Set(upgradeInfo.expectedVersion)) {
                    SauLogUtil.debugC(TAG, "notification on");
                    request.setNotificationVisibility(0);
                } else {
                    request.setNotificationVisibility(2);
                }
                if (CommonUtil.isBit29Set(upgradeInfo.expectedVersion)) {
                    SauLogUtil.debugC(TAG, "download ui on");
                    request.setVisibleInDownloadsUi(true);
                } else {
                    request.setVisibleInDownloadsUi(false);
                }
                if (CommonUtil.isBit28Set(upgradeInfo.expectedVersion)) {
                    SauLogUtil.debugC(TAG, "can use mobile");
                    request.setAllowedNetworkTypes(3);
                } else {
                    request.setAllowedNetworkTypes(2);
                }
            } else {
                // Without bit 31 the download is hidden, and canUseOld alone decides whether
                // mobile data is allowed.
                request.setVisibleInDownloadsUi(false);
                request.setNotificationVisibility(2);
                if (upgradeInfo.canUseOld) {
                    request.setAllowedOverMobile(true);
                    request.setAllowedNetworkTypes(3);
                } else {
                    request.setAllowedOverMobile(false);
                    request.setAllowedNetworkTypes(2);
                }
            }
            return this.mDownloadManager.enqueue(request);
        }
        SauLogUtil.error(TAG, "can't download datares invalid url: " + upgradeInfo.path);
        return -1;
    }

    public final int pauseDownload(long id) {
        SauLogUtil.infoC(TAG, "pauseDownload " + String.valueOf(id));
        return this.mDownloadManager.pauseDownload(id);
    }

    public final int resumeDownload(long id, boolean prepare) {
        SauLogUtil.infoC(TAG, "resumeDownload " + String.valueOf(id));
        // When prepare is true, prepareResume runs before the resume call.
        if (prepare) {
            this.mDownloadManager.prepareResume(id);
        }
        return this.mDownloadManager.resumeDownload(id);
    }

    public final int restartDownload(long id) {
        SauLogUtil.infoC(TAG, "restartDownload " + String.valueOf(id));
        return this.mDownloadManager.restartDownload(id);
    }

    public final int cancelDownload(long downloadId) {
        SauLogUtil.infoC(TAG, "cancelDownload " + downloadId + "  deleteFile=true");
        // The id is wrapped in a one-element array for remove.
        return this.mDownloadManager.remove(new long[]{downloadId});
    }

    public final void registerDownloadCallback(DownloadStatesCallback callback) {
        SauLogUtil.infoC(TAG, "registerDownloadStatesCallback mDownloadManager=" + this.mDownloadManager);
        this.mDownloadManager.registerCallback(callback);
    }

    public final void unregisterCallback() {
        SauLogUtil.infoC(TAG, "unregisterCallback ");
        this.mDownloadManager.unregisterCallback();
    }

    public final DownloadInfoData queryDownload(long downloadId) {
        return this.mDownloadManager.queryDownloadInfo(downloadId);
    }
}
