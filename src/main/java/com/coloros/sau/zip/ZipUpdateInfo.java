/*
 * Holds one zip update's names, versions, paths, data file MD5 and size, and its type and progress
 * values. toString lists every field as name=value pairs.
 */
package com.coloros.sau.zip;

public final class ZipUpdateInfo {
    public String zipName;
    public String newVer;
    public String fromVer;
    public String zipSystemName;

    public String zipPatchPath;

    public String zipDataName;
    public String zipDataMd5;
    public int zipDataSize;

    public int updateType;
    public int patchFinished;

    public int updateTime;
    public String newDataVer;

    @Override
    public String toString() {
        // Fields appear in declaration order, separated by ", "; null strings print as null.
        return "zipName=" + zipName + ", newVer=" + newVer + ", fromVer=" + fromVer + ", zipSystemName=" + zipSystemName
                + ", zipPatchPath=" + zipPatchPath + ", zipDataName=" + zipDataName + ", zipDataMd5=" + zipDataMd5
                + ", zipDataSize=" + zipDataSize + ", updateType=" + updateType
                + ", patchFinished=" + patchFinished + ", updateTime=" + updateTime + ", newDataVer=" + newDataVer;
    }

}
