/*
 * Carries one update's versions, zip and patch names, hashes and sizes, download URL, timing
 * fields and dialog text as public fields with no checks.
 */
package com.coloros.sau.update;

public final class UpdateInfo {
    public String dialogContent;
    public int forceDownload;
    public String newDataVer;
    public String newVer;
    public String url;
    public int updateTime;
    public int updateType;
    public String zipDataMd5;
    public int zipDataSize;
    public String zipMd5;
    public String zipName;
    public int zipSize;
    public String zipSystemPatchMd5;
    public int zipSystemPatchSize;

    /**
     * Lists all fourteen fields as comma-separated name=value pairs; null strings print as null.
     */
    @Override
    public final String toString() {
        return "newVer=" + this.newVer + ", newDataVer=" + this.newDataVer + ", zipName=" + this.zipName + ", zipMd5=" + this.zipMd5 + ", zipSize=" + this.zipSize + ", url=" + this.url + ", forceDownload=" + this.forceDownload + ", updateTime=" + this.updateTime + ", updateType=" + this.updateType + ", zipSystemPatchMd5=" + this.zipSystemPatchMd5 + ", zipSystemPatchSize=" + this.zipSystemPatchSize + ", zipDataMd5=" + this.zipDataMd5 + ", zipDataSize=" + this.zipDataSize + ", dialogContent=" + this.dialogContent;
    }
}
