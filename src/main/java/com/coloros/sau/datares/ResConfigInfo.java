package com.coloros.sau.datares;

public final class ResConfigInfo {
    public String code;
    public String configPath;
    public int version;
    public String updateTime;
    public String path;
    public String permission;
    public String bindPackages;
    public int resType;

    @Override
    public final String toString() {
        return "configPath:" + this.configPath + "\tcode:" + this.code + "\tversion:" + this.version + "\tpath:" + this.path + "\tperm:" + this.permission + "\tbindPkgs:" + this.bindPackages + "\tresType:" + this.resType + "\tupdateTime:" + this.updateTime + "\t";
    }
}
