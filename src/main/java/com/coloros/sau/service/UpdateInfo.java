/*
 * Plain mutable record of one update: download URL, checksum, file path, package, version and
 * flags.
 */
package com.coloros.sau.service;

public final class UpdateInfo {
    public String downloadUrl;
    public String fileMd5;
    public String filePath;
    public String packageName;
    public boolean forceUpdate;
    public int versionCode;
    public String extra;
}
