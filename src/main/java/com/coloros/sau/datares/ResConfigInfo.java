/*
 * Mutable record for one configured resource: its code, config path, version, install path,
 * permission string, bound packages, resource type and update time. All fields are public, so
 * callers may set them directly or through the setters; resType has no getter or setter.
 */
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getConfigPath() {
        return configPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getBindPackages() {
        return bindPackages;
    }

    public void setBindPackages(String bindPackages) {
        this.bindPackages = bindPackages;
    }

    @Override
    public final String toString() {
        // Builds tab-separated key:value pairs for logging, with shortened keys such as perm and
        // bindPkgs; a null string field prints as "null" and a trailing tab ends the text.
        return "configPath:" + this.configPath + "\tcode:" + this.code + "\tversion:" + this.version + "\tpath:" + this.path + "\tperm:" + this.permission + "\tbindPkgs:" + this.bindPackages + "\tresType:" + this.resType + "\tupdateTime:" + this.updateTime + "\t";
    }
}
