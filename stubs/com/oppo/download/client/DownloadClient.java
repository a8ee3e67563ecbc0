// Stand-in for the vendor download service's client, which can't be had here: it hands on to the
// download service stand-in, DownloadManager.
package com.oppo.download.client;

import android.content.Context;

import com.android.providers.downloads.DownloadInfoData;
import com.oppo.download.manager.DownloadManager;

public class DownloadClient {
    private final DownloadManager manager;

    private DownloadClient(DownloadManager manager) {
        this.manager = manager;
    }

    public static DownloadClient getInstance(Context context, String packageName) {
        return new DownloadClient(DownloadManager.getInstance(context, packageName));
    }

    public DownloadInfoData queryDownload(long id) {
        return manager.queryDownloadInfo(id);
    }

    public DownloadInfoData queryDownloadInfo(long id) {
        return manager.queryDownloadInfo(id);
    }

    public int pauseDownload(long id) {
        return manager.pauseDownload(id);
    }

    public int resumeDownload(long id) {
        return manager.resumeDownload(id);
    }

    public int removeDownloads(long[] ids) {
        return manager.remove(ids);
    }
}
