// Stand-in for the vendor download service's request, which can't be had here.
package com.oppo.download.manager;

import android.net.Uri;

public class DownloadRequest {
    final Uri uri;
    Uri destination;
    String mimeType;
    String extra;
    boolean allowedOverMobile = true;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public void setDestinationUri(Uri destination) {
        this.destination = destination;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setTitle(CharSequence title) {
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setAllowedNetworkTypes(int types) {
    }

    public void setAllowedOverMobile(boolean allowed) {
        allowedOverMobile = allowed;
    }

    public void setNotificationVisibility(int visibility) {
    }

    public void setVisibleInDownloadsUi(boolean visible) {
    }
}
