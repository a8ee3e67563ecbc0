/*
 * Holds the parts of an app download's extra string, which toExtraString joins with '&' in the
 * same seven-field order that DownloadInfo.parseExtra splits and checks.
 */
package com.coloros.sau.download;

public final class DownloadExtra {
    public String code;
    public String kind;
    public String md5;
    public String md5All;
    public int size;
    public int startType;
    public int type;

    public DownloadExtra(String code, int type, int startType, int size, String md5, String md5All) {
        // Only this constructor sets kind to apk; the no-argument constructor leaves it null until
        // a caller assigns it.
        this.kind = "apk";
        this.code = code;
        this.type = type;
        this.startType = startType;
        this.size = size;
        this.md5 = md5;
        this.md5All = md5All;
    }

    public DownloadExtra() {

    }

    public final String toExtraString() {
        return this.kind + "&" + this.code + "&" + this.type + "&" + this.startType + "&" + this.size + "&"
                + this.md5 + "&" + this.md5All;
    }
}
