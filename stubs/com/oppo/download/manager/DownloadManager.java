// Stand-in for the vendor download service, which can't be had here: each request is fetched over
// HTTP on its own thread into its destination file, and every change of state is handed to the
// registered callback as a one-item list holding that state, as the service's own process sends it.
package com.oppo.download.manager;

import android.content.Context;

import com.android.providers.downloads.DownloadInfoData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
    private static DownloadManager instance;
    private final Map<Long, DownloadInfoData> downloads = new HashMap<>();
    private final Map<Long, DownloadRequest> requests = new HashMap<>();
    private final String packageName;
    private DownloadStatesCallback callback;
    private long nextId = 1;

    private DownloadManager(String packageName) {
        this.packageName = packageName;
    }

    public static synchronized DownloadManager getInstance(Context context, String packageName) {
        if (instance == null) {
            instance = new DownloadManager(packageName);
        }
        return instance;
    }

    public synchronized long enqueue(DownloadRequest request) {
        DownloadInfoData data = new DownloadInfoData();
        data.mId = nextId++;
        data.mPackage = packageName;
        data.mMimeType = request.mimeType;
        data.mExtra = request.extra;
        data.mFileName = request.destination.getPath();
        data.mStatus = 1;
        // unknown until the server answers, as the framework's DownloadManager reports it
        data.mTotalBytes = -1;
        downloads.put(data.mId, data);
        requests.put(data.mId, request);
        start(data.mId);
        return data.mId;
    }

    private void start(long id) {
        new Thread(() -> fetch(id), "download-" + id).start();
    }

    private void fetch(long id) {
        DownloadInfoData data = queryDownloadInfo(id);
        DownloadRequest request = requests.get(id);
        if (data == null || request == null) {
            return;
        }
        update(data, 2, 0);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            if (data.mCurrentBytes > 0) {
                connection.setRequestProperty("Range", "bytes=" + data.mCurrentBytes + "-");
            }
            boolean append = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            if (connection.getResponseCode() >= 400) {
                update(data, 16, connection.getResponseCode());
                return;
            }
            if (!append) {
                data.mCurrentBytes = 0;
                data.mTotalBytes = connection.getContentLengthLong();
            }
            File file = new File(data.mFileName);
            file.getParentFile().mkdirs();
            long started = System.currentTimeMillis();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (data.mStatus != 2) {
                        return;
                    }
                    out.write(buf, 0, n);
                    data.mCurrentBytes += n;
                    data.mDownloadSpeed = data.mCurrentBytes * 1000 / Math.max(1, System.currentTimeMillis() - started);
                }
            }
            if (data.mTotalBytes < 0) {
                data.mTotalBytes = data.mCurrentBytes;
            }
            update(data, 8, 0);
        } catch (Exception e) {
            update(data, 16, 1000);
        }
    }

    private void update(DownloadInfoData data, int status, int reason) {
        DownloadStatesCallback target;
        DownloadInfoData state = new DownloadInfoData();
        synchronized (this) {
            if (!downloads.containsKey(data.mId)) {
                return;
            }
            data.mStatus = status;
            data.mReason = reason;
            target = callback;
            for (Field field : DownloadInfoData.class.getFields()) {
                try {
                    field.set(state, field.get(data));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (target != null) {
            target.onDownloadUpdated(Collections.singletonList(state));
        }
    }

    public int pauseDownload(long id) {
        DownloadInfoData data = queryDownloadInfo(id);
        if (data == null) {
            return -1;
        }
        update(data, 4, 0);
        return 0;
    }

    public void prepareResume(long id) {
    }

    public int resumeDownload(long id) {
        DownloadInfoData data = queryDownloadInfo(id);
        if (data == null || data.mStatus == 2 || data.mStatus == 8) {
            return -1;
        }
        start(id);
        return 0;
    }

    public int restartDownload(long id) {
        DownloadInfoData data = queryDownloadInfo(id);
        if (data == null) {
            return -1;
        }
        data.mCurrentBytes = 0;
        start(id);
        return 0;
    }

    public synchronized int remove(long[] ids) {
        int removed = 0;
        for (long id : ids) {
            DownloadInfoData data = downloads.remove(id);
            requests.remove(id);
            if (data != null) {
                data.mStatus = 16;
                removed++;
            }
        }
        return removed;
    }

    public synchronized void registerCallback(DownloadStatesCallback callback) {
        this.callback = callback;
    }

    public synchronized void unregisterCallback() {
        callback = null;
    }

    public synchronized DownloadInfoData queryDownloadInfo(long id) {
        return downloads.get(id);
    }
}
