/*
 * Holds the state of one zip download as public fields, and parses the server's '&'-separated
 * extra string into a ZipConfigInfo. The two parts share no state: parseExtra builds a fresh
 * ZipConfigInfo and never reads or writes a ZipVersionInfo.
 */
package com.coloros.sau.download;

import com.coloros.sau.util.SauLogUtil;

public final class ZipVersionInfo {

    public String url;
    public int downloadType;
    public String newVer;
    public int zipSize;
    public String zipMd5;
    public String zipName;
    public int zipSplit;
    public int zipExtra;
    public int zipSha1;
    public String zipSubDir;
    public String forceInstall;
    public long downloadId;
    public String downloadDir;
    public String downloadPath;
    public int forceDownload;
    public int retryCount;

    @Override
    public String toString() {
        // Prints only seven of the sixteen fields; for example, downloadPath, retryCount and
        // zipSubDir are left out.
        return "newVer=" + newVer + ", zipName=" + zipName + ", zipMd5=" + zipMd5 + ", zipSize=" + zipSize + ", url=" + url +
                ", downloadId=" + downloadId + ", forceDownload=" + forceDownload;
    }

    // expects 11 '&'-separated fields starting with "zip"; returns null if the data is malformed
    public static ZipConfigInfo parseExtra(String extra){
        if(extra == null || extra.equals("")){
            return null;
        }
        // split drops trailing empty strings, so an input whose last field is empty (ending in
        // '&') yields fewer than 11 parts and is rejected below.
        String[] datas = extra.split("&");

        if(null != datas && datas.length == 11
                && datas[0].equals("zip")){
            ZipConfigInfo zipModule = new ZipConfigInfo();

            // Text fields map by position: 1 name, 2 md5, 4 new version, 5 system patch md5, 7
            // data md5, 10 new data version; the numeric positions 3, 6, 8 and 9 are parsed next.
            zipModule.type = "zip";
            zipModule.zipName = datas[1];
            zipModule.zipMd5 = datas[2];
            zipModule.newVersion = datas[4];
            zipModule.systemPatchMd5 = datas[5];
            zipModule.dataMd5 = datas[7];
            zipModule.newDataVersion = datas[10];
            // A single non-numeric size or type field discards the whole record, so a caller never
            // receives a partly filled object.
            try {
                zipModule.zipSize = Integer.parseInt(datas[3]);
                zipModule.systemPatchSize = Integer.parseInt(datas[6]);
                zipModule.dataSize = Integer.parseInt(datas[8]);
                zipModule.updateType = Integer.parseInt(datas[9]);
            } catch (NumberFormatException e) {
                SauLogUtil.error("ZipDownloadInfo", "NumberFormatException happened while parsing zipSize from extra data: " + extra);
                return null;
            }

            return zipModule;
        } else{
            return null;
        }
    }
}
