/*
 * Plain holder for a zip update's pop-up dialog text and state; ScreenStateReceiver tests bit 64
 * of updateType. toString prints only the name, versions, type, finish flags and content.
 */
package com.coloros.sau.service;

public final class ZipPopDialogInfo {
    public String dialogButton;
    public String dialogContent;
    public String dialogTitle;
    public int downloadFinish;
    public String newDataVersion;
    public String newVersion;
    public int patchFinish;
    public int updateType;
    public String zipName;

    @Override
    public final String toString() {
        return "ZipPopDialogInfo{zipName='" + this.zipName + '\'' + ", newVersion='" + this.newVersion + '\'' + ", newDataVersion='" + this.newDataVersion + '\'' + ", updateType=" + this.updateType + ", downloadFinish=" + this.downloadFinish + ", patchFinish=" + this.patchFinish + ", dialogContent='" + this.dialogContent + '\'' + '}';
    }
}
