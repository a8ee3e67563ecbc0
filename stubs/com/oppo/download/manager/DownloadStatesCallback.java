// Stand-in for the vendor download service's progress callback, which can't be had here.
package com.oppo.download.manager;

import java.util.List;

public interface DownloadStatesCallback {
    void onDownloadUpdated(List list);
}
