/*
 * Applies a downloaded AB OTA zip through the update engine on its own thread. It reads the zip's
 * metadata and requires an AB package type. It then finds the payload.bin offset and size among
 * the streaming property files. It passes these, the payload properties and the file URI to
 * applyPayload. Every failed check logs and returns, and any exception is caught and logged. A
 * failure before applyPayload therefore produces no engine callback and reports nothing back.
 */
package com.coloros.sau.abupdate;

import android.net.Uri;
import android.os.UpdateEngine;

import com.coloros.sau.util.SauLogUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class PayloadInstallRunnable implements Runnable {
    private String filePath;
    private UpdateEngine updateEngine;

    public PayloadInstallRunnable(UpdateEngine updateEngine, String filePath) {
        this.updateEngine = updateEngine;
        this.filePath = filePath;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SauLogUtil.debugC("ABUpdateInstallRunnable", "Starting...FilePath=" + this.filePath);
        try {
            File file = new File(this.filePath);
            if (!file.exists()) {
                SauLogUtil.debugC("ABUpdateInstallRunnable", "File does not exists:" + this.filePath);
                return;
            }
            List<String> metaAssertLines = ABUpdateUtils.readZipEntryLines(file, "META-INF/com/android/metadata");
            Map<String, String> keyValuePairs = ABUpdateUtils.parseKeyValues(metaAssertLines);
            // A null map is treated as a missing metadata entry and ends the run.
            if (keyValuePairs == null) {
                SauLogUtil.error("ABUpdateInstallRunnable", "applyPayload META-INF/com/android/metadata not exist");
                return;
            }
            // A missing ota-type, or one other than AB ignoring case, falls through to the not-AB
            // log after this block.
            if (keyValuePairs.containsKey("ota-type") && keyValuePairs.get("ota-type").equalsIgnoreCase("AB")) {
                // If the key is absent this is null, and the contains call throws
                // NullPointerException, which the outer catch logs.
                String property_files = keyValuePairs.get("ota-streaming-property-files");
                if (!property_files.contains("payload.bin")) {
                    SauLogUtil.error("ABUpdateInstallRunnable", "applyPayload does not contains payload.bin");
                    return;
                }
                long fileOffset = 0;
                long fileSize = 0;
                String payloadString = "";
                for (String s : property_files.split(",")) {
                    if (s.startsWith("payload.bin")) {
                        payloadString = s;
                        break;
                    }
                }
                // Entry format is name:offset:size
                String[] payloadSplits = payloadString.split(":");
                // For example payload.bin:1536:90000000 gives offset 1536 and size 90000000. If no
                // entry starts with payload.bin, payloadString stays empty, the split yields one
                // element and both stay 0. A non-numeric part throws, and the outer catch logs it.
                if (payloadSplits.length >= 3) {
                    fileOffset = Long.parseLong(payloadSplits[1]);
                    fileSize = Long.parseLong(payloadSplits[2]);
                }
                List<String> payloadPropList = ABUpdateUtils.readZipEntryLines(file, "payload_properties.txt");
                if (payloadPropList == null) {
                    SauLogUtil.error("ABUpdateInstallRunnable", "payloadPropList is null");
                    return;
                }
                // An empty properties list is only logged; applyPayload still runs with an empty
                // header array.
                if (payloadPropList.size() == 0) {
                    SauLogUtil.error("ABUpdateInstallRunnable", "payloadPropList.size() == 0 ");
                }
                String[] propKeyValuePairs = ABUpdateUtils.toStringArray(payloadPropList);
                String payloadUrl = String.valueOf(Uri.fromFile(file));
                SauLogUtil.error("ABUpdateInstallRunnable", "fileUrl:" + payloadUrl + " ,offset:" + fileOffset + " ,size:" + fileSize + " ,headerKeyValuePairs:" + Arrays.toString(propKeyValuePairs));
                if (this.updateEngine == null) {
                    SauLogUtil.error("ABUpdateInstallRunnable", "mUpdateEngine == null");
                } else {
                    SauLogUtil.error("ABUpdateInstallRunnable", "Calling applyPayload...");
                    this.updateEngine.applyPayload(payloadUrl, fileOffset, fileSize, propKeyValuePairs);
                }
                return;
            }
            SauLogUtil.error("ABUpdateInstallRunnable", "applyPayload not AB install package");
        } catch (Exception ie) {
            SauLogUtil.infoC("ABUpdateInstallRunnable", "ABUpdateInstallRunnable  exception:" + ie.toString());
            ie.printStackTrace();
        }
    }
}
