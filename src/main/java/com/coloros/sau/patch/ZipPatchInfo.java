/*
 * Plain record of a downloaded zip patch: new version, file name, downloaded size and MD5, update
 * time and zip name, with toString for logging.
 */
package com.coloros.sau.patch;

public class ZipPatchInfo {

    public String newVer;
    public String name;
    public int downloadedSize;
    public String downloadedMd5;
    public int updateTime;
    public String zipName;

    @Override
    public String toString() {
        return " newVer:" + newVer + " name:" + name + " downloadedSize:" + downloadedSize + " downloadedMd5:" + downloadedMd5 + " updateTime:" + updateTime + " zipName:" + zipName;
    }
}
