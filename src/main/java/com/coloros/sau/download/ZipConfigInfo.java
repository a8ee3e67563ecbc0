package com.coloros.sau.download;

/**
 * One zip package's download config. It travels in the download's extra as eleven '&'-separated
 * fields: "zip", zipName, zipMd5, zipSize, newVersion, systemPatchMd5, systemPatchSize, dataMd5,
 * dataSize, updateType, newDataVersion (written by DbHelper.queryZipUpdateInfo, read by
 * ZipVersionInfo.parseExtra).
 */
public class ZipConfigInfo {
    public String type;
    public String zipName;
    public String zipMd5;
    public int zipSize;
    public String newVersion;
    public String systemPatchMd5;
    public int systemPatchSize;
    public String dataMd5;
    public int dataSize;
    public int updateType;
    public String newDataVersion;

    public ZipConfigInfo() {}

    public ZipConfigInfo(String zipName, String zipMd5, int zipSize, String newVersion, String systemPatchMd5,
            int systemPatchSize, String dataMd5, int dataSize, int updateType, String newDataVersion) {
        this.type = "zip";
        this.zipName = zipName;
        this.zipMd5 = zipMd5;
        this.zipSize = zipSize;
        this.newVersion = newVersion;
        this.systemPatchMd5 = systemPatchMd5;
        this.systemPatchSize = systemPatchSize;
        this.dataMd5 = dataMd5;
        this.dataSize = dataSize;
        this.updateType = updateType;
        this.newDataVersion = newDataVersion;
    }
}
