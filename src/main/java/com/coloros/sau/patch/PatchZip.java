/*
 * Rebuilds an update zip as a repacked copy inside PatchParser's update path, through one shared
 * instance. The expected order starts with open(zip), which names and opens <base>_repack.zip.
 * createEntry then writes new content and removeEntry lists names to drop.
 * copyAllEntryFromOriginal copies every other original entry, and close finishes the archive and
 * clears the removal set. Any failure sets mTargetZip to null, so a null getTargetZip is the
 * common failure signal. Other methods call native ApplyPatch to check, decrypt, encrypt and mark
 * packages, and name their outputs from the same update path.
 */
package com.coloros.sau.patch;

import android.content.Context;

import com.coloros.sau.util.SauLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class PatchZip {
    private static final String TAG = "PatchZip";
    private NumberFormat mFormat = null;
    private String mOriginalZip;
    private String mTargetZip;
    private String mEncryptPath;
    private ZipOutputStream mTargetOut;
    /**
     * Names that copyAllEntryFromOriginal skips; close clears it so the next zip starts empty.
     */
    private Set mRemovedEntries = new HashSet();
    private static PatchZip sInstance;

    private PatchZip() {
        this.mFormat = null;
        this.mFormat = NumberFormat.getPercentInstance();
    }

    /**
     * The method and the inner block lock the same monitor, PatchZip.class, so the instance is
     * created once.
     */
    public static synchronized PatchZip getInstance() {
        PatchZip patchZip;
        synchronized (PatchZip.class) {
            if (sInstance == null) {
                sInstance = new PatchZip();
            }
            patchZip = sInstance;
        }
        return patchZip;
    }

    public void open(String zip) {
        if (zip != null) {
            // Paths without a .zip or .ozip ending are ignored, and so is null; fields from the
            // previous use then stay as they were.
            if (zip.endsWith(".zip") || zip.endsWith(".ozip")) {
                this.mOriginalZip = zip;
                String patchPath = PatchParser.getInstance().getUpdatePath();
                // The base name is taken without its extension. For
                // example, "/d/ota.ozip" becomes updatePath + "ota_repack.zip".
                this.mTargetZip = patchPath + this.mOriginalZip.substring(this.mOriginalZip.lastIndexOf('/') + 1, this.mOriginalZip.lastIndexOf('.')) + PatchUtil.TARGET_ZIP_SUFFIX;
                // mEncryptPath is set even when opening the output below fails.
                this.mEncryptPath = patchPath + PatchUtil.ENCRYPT_FILENAME;
                try {
                    // An existing file with this name is truncated. On failure mTargetOut is not
                    // assigned and mTargetZip becomes null.
                    FileOutputStream outPut = new FileOutputStream(new File(this.mTargetZip));
                    this.mTargetOut = new ZipOutputStream(outPut);
                    SauLogUtil.verbose(TAG, "create target zip: " + this.mTargetZip);
                } catch (IOException e) {
                    SauLogUtil.logError(TAG, "create " + this.mTargetZip + " failed", e);
                    this.mTargetZip = null;
                }
            }
        }
    }

    public void close() {
        if (this.mTargetOut != null) {
            SauLogUtil.verbose(TAG, "close target zip: " + this.mTargetZip);
            try {
                // Closing writes the zip's central directory; if that fails the archive may be
                // incomplete, so mTargetZip is nulled.
                this.mTargetOut.flush();
                this.mTargetOut.close();
            } catch (Exception e) {
                SauLogUtil.logError(TAG, "", e);
                this.mTargetZip = null;
            }
            this.mTargetOut = null;
        }
        this.mRemovedEntries.clear();
    }

    /**
     * A copy failure nulls mTargetZip but still closes the entry. An exception, such as a missing
     * localFile, skips closeEntry and leaves the entry open on the stream.
     */
    public void createEntry(String entry, String localFile) {
        if (this.mTargetOut == null) {
            SauLogUtil.error(TAG, "out null ! create entry: " + entry);
            return;
        }
        try {
            ZipEntry zipEntry = new ZipEntry(entry);
            this.mTargetOut.putNextEntry(zipEntry);
            FileInputStream inPut = new FileInputStream(new File(localFile));
            if (!PatchUtil.outputStreamToStream(inPut, this.mTargetOut)) {
                this.mTargetZip = null;
            }
            inPut.close();
            this.mTargetOut.closeEntry();
            this.mTargetOut.flush();
        } catch (Exception e) {
            SauLogUtil.logError(TAG, "", e);
            this.mTargetZip = null;
        }
    }

    /**
     * Must come before copyAllEntryFromOriginal. A name also written with createEntry has to be
     * listed here, since ZipOutputStream rejects a second entry with the same name.
     */
    public void removeEntry(String entry) {
        this.mRemovedEntries.add(entry);
    }

    public String getTargetZip() {
        return this.mTargetZip;
    }

    public String getEncryptFile() {
        return this.mEncryptPath;
    }

    /**
     * Reuses each original ZipEntry's metadata for entries not in mRemovedEntries. Any exception
     * stops at that entry and nulls mTargetZip, but entries already written remain in the target.
     */
    public void copyAllEntryFromOriginal(Context context, double process) {
        if (this.mTargetOut == null) {
            SauLogUtil.error(TAG, "out null ! copy entries");
            return;
        }
        ZipFile originalZip = null;
        InputStream is = null;
        try {
            originalZip = new ZipFile(this.mOriginalZip);
            Enumeration<? extends ZipEntry> entries = originalZip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                String name = zipEntry.getName();
                if (this.mRemovedEntries.contains(name)) {
                    // removed entries are left out of the target zip
                } else {
                    // the entry is compressed again, so its old compressed size no longer applies
                    zipEntry.setCompressedSize(-1);
                    this.mTargetOut.putNextEntry(zipEntry);
                    is = originalZip.getInputStream(zipEntry);
                    if (is != null) {
                        byte[] buff = new byte[1024];
                        while (true) {
                            int len = is.read(buff, 0, 1024);
                            if (len >= 0) {
                                this.mTargetOut.write(buff, 0, len);
                            } else {
                                is.close();
                                break;
                            }
                        }
                    }
                    this.mTargetOut.closeEntry();
                    this.mTargetOut.flush();
                }
            }
        } catch (Exception e) {
            SauLogUtil.logError(TAG, "", e);
            this.mTargetZip = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (originalZip != null) {
                try {
                    originalZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void createEncryptCode() {
        ApplyPatch apply = new ApplyPatch();
        // Receives null if an earlier step already failed; a non-zero native result also nulls
        // mTargetZip.
        int ret = apply.excuteEncryptCode(this.mTargetZip);
        if (ret != 0) {
            this.mTargetZip = null;
        }
    }

    private String mEncryptZip;
    private String mDecryptZip;

    public String getDecryptZip() {
        return this.mDecryptZip;
    }

    public String getEncryptZip() {
        return this.mEncryptZip;
    }

    public boolean isOppoPackage(String originalZip) {
        ApplyPatch apply = new ApplyPatch();
        int ret = apply.verifyEncryptedPackage(originalZip);
        // True only when native verifyEncryptedPackage returns 0 for the given path.
        if (ret == 0) {
            return true;
        }
        return false;
    }

    public boolean createDecryptedFile(String oldZip) {
        ApplyPatch apply = new ApplyPatch();
        String patchPath = PatchParser.getInstance().getUpdatePath();
        // /d/ota.ozip gives <update>/ota_origin.zip. The path is stored before decrypting, so
        // getDecryptZip returns it even after a failure. A name with no dot after its last slash
        // makes substring throw.
        this.mDecryptZip = patchPath + oldZip.substring(oldZip.lastIndexOf('/') + 1, oldZip.lastIndexOf('.')) + "_origin.zip";
        if (apply.aesDecryptFile(oldZip, this.mDecryptZip) == 0) {
            return true;
        }
        return false;
    }

    public boolean createEncryptedFile() {
        ApplyPatch apply = new ApplyPatch();
        String patchPath = PatchParser.getInstance().getUpdatePath();
        // The repack path is recomputed the same way open does rather than read from mTargetZip,
        // so it stays valid after mTargetZip is nulled. It requires open to have set mOriginalZip
        // first.
        String repackZip = patchPath + this.mOriginalZip.substring(this.mOriginalZip.lastIndexOf('/') + 1, this.mOriginalZip.lastIndexOf('.')) + PatchUtil.TARGET_ZIP_SUFFIX;
        this.mEncryptZip = patchPath + this.mOriginalZip.substring(this.mOriginalZip.lastIndexOf('/') + 1, this.mOriginalZip.lastIndexOf('.')) + "_repack_encrypt.zip";
        if (apply.aesEncryptFile(repackZip, this.mEncryptZip) == 0) {
            return true;
        }
        return false;
    }

    public String getEncryptedFile() {
        String patchPath = PatchParser.getInstance().getUpdatePath();
        // Same name createEncryptedFile writes; whether the file exists is not checked.
        String repackZip = patchPath + this.mOriginalZip.substring(this.mOriginalZip.lastIndexOf('/') + 1, this.mOriginalZip.lastIndexOf('.')) + "_repack_encrypt.zip";
        return repackZip;
    }
}
