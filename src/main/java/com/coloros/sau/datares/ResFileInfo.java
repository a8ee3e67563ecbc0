package com.coloros.sau.datares;

/**
 * One file entry of a data-resource package (sau_resource.xml): opType 0 add, 1 patch, 2 delete.
 * The accessors that DataResUtil calls name the same fields: Type = opType, Path = subDir,
 * BaseFileName = targetName, AllMd5 = newMd5.
 */
public class ResFileInfo {
    public int opType;
    public String name;
    public String subDir;
    public String targetName;
    public String baseMd5;
    public String newMd5;
    public String patchMd5;
    // staging directory of the file while it is being installed
    public String readyDir;

    public void setType(int type) {
        opType = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBaseMd5(String md5) {
        baseMd5 = md5;
    }

    public void setPatchMd5(String md5) {
        patchMd5 = md5;
    }

    public String getAllMd5() {
        return newMd5;
    }

    public void setAllMd5(String md5) {
        newMd5 = md5;
    }

    public String getPath() {
        return subDir;
    }

    public void setPath(String path) {
        subDir = path;
    }

    public void setBaseFileName(String fileName) {
        targetName = fileName;
    }
}
