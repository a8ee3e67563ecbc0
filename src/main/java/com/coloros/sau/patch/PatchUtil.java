/*
 * Helpers for patching apps and zips. They create PatchInfo records in the processing state and
 * choose the base apk to patch: a previously patched copy recorded in the database, otherwise the
 * installed base apk. They name new apk files in the patch directory and run ApkPatcher. The rest
 * copy data and check files: extract one zip entry to a file, copy streams in 1024-byte chunks,
 * append lines to a text file, and verify a repacked zip through native ApplyPatch.
 * outputStreamToStream is also the copy step PatchZip.createEntry uses, so its choice to leave
 * both streams open matters there.
 */
package com.coloros.sau.patch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.coloros.sau.db.DbHelper;
import com.coloros.sau.util.ApkPatcher;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PatchUtil {
    public static final String TAG = "PatchUtil";
    /**
     * Status codes for PatchInfo.status; createPatchInfo sets PROCESSING, and the other two are
     * the end states.
     */
    public static final int ZIP_PATCH_STATE_PROCESSING = 1;
    public static final int ZIP_PATCH_STATE_SUCCESS = 2;
    public static final int ZIP_PATCH_STATE_FAILED = 3;
    /**
     * ENCRYPT_FILENAME is joined to the update path to give PatchZip's encrypt path.
     * TARGET_ZIP_SUFFIX replaces a source zip's extension to name the repacked output.
     */
    public static final String ENCRYPT_FILENAME = "repack.encode";
    public static final String TARGET_ZIP_SUFFIX = "_repack.zip";
    public static final int DEFAULT_BUFFER_SIZE = 1024;

    /**
     * md5All receives the old package's MD5 and startType receives patchType; status always starts
     * as processing.
     */
    public static PatchInfo createPatchInfo(String pkgName, int type, String patchName, String oldpkgMd5, int patchType) {
        PatchInfo info = new PatchInfo();
        info.packageName = pkgName;
        info.type = type;
        info.patchFileName = patchName;
        info.status = ZIP_PATCH_STATE_PROCESSING;
        info.md5All = oldpkgMd5;
        info.startType = patchType;
        return info;
    }

    /**
     * A database path for an earlier patched copy wins, so successive patches build on each other.
     * Otherwise the installed base apk is returned, and the result is null when neither exists.
     */
    public static String getToBePatchApkFilePath(Context context, String pkgName) {
        //首先查看是否有已打补丁的副本，有则返回副本存放路径，用于增量升级
        String patchedOldFileDir = getPatchedOldFileDir(context, pkgName);
        // An empty string from the database counts as no record and falls through to the installed
        // apk.
        if (patchedOldFileDir != null && !patchedOldFileDir.isEmpty()){
            SauLogUtil.infoC(TAG, "has an already patched apk file"+patchedOldFileDir);
            return patchedOldFileDir;
        }

        String installedPkgCodePath = getInstalledPkgCodePath(context, pkgName);
        SauLogUtil.infoC(TAG, "has no already patched apk file, return installed apk path: "+installedPkgCodePath);

        return installedPkgCodePath;
    }

    private static String getPatchedOldFileDir(Context context, String pkgName) {
        return DbHelper.queryOldFileDir(context, pkgName);
    }

    /**
     * Returns null when the package is not installed; NameNotFoundException is only logged.
     */
    public static String getInstalledPkgCodePath(Context context, String pkgName) {
        String path = null;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            SauLogUtil.error(TAG, e+"");
        }
        if (ai != null) {
            path = ai.getBaseCodePath();
        }
        return path;
    }

    /**
     * The relative path data/app resolves against the process working directory. Names are matched
     * by substring and the first hit wins in listing order, e.g. pkgName com.a also matches a
     * directory com.ab-xyz. The result is null when a listing fails or nothing matches.
     */
    private static String getInstalledApkDir(Context context, String pkgName) {
        File dataApp = new File("data/app");
        File[] files = dataApp.listFiles();
        if (files == null) {
            return null;
        }
        //directory named after the package, e.g. <package>-<random suffix>
        File root = null;
        for (File dir : files) {
            if (dir.getName().contains(pkgName)) {
                root = dir;
                break;
            }
        }
        if (root == null) {
            return null;
        }
        File[] dirFiles = root.listFiles();
        if (dirFiles == null) {
            return null;
        }
        //apk file inside that directory, e.g. base.apk

        for (File file : dirFiles) {
            if (file.getName().contains(".apk")) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Builds <patchDir>/<pkg>-<millis>.apk, e.g. com.x-12345.apk. If that file exists, 1 is added
     * once (com.x-12346.apk) and that second name is returned without checking it.
     */
    public static String createNewApkFileName(Context context, String pkgName) {
        File patchDir = CommonUtil.getPatchDir(context);
        long nowMillis = System.currentTimeMillis();
        String fileName = pkgName + "-" + String.valueOf(nowMillis) + ".apk";
        String fullName = patchDir.getAbsolutePath() + File.separator + fileName;
        File file = new File(fullName);
        if (!file.exists()) {
            return fullName;
        }
        SauLogUtil.infoC(TAG, "still duplicated?!!!!!");
        //如果重名了，把毫秒数加1
        fileName = pkgName + "-" + String.valueOf(nowMillis+1) + ".apk";
        fullName = patchDir.getAbsolutePath() + File.separator + fileName;
        return fullName;
    }

    /**
     * Writes toPath from oldApkPath plus the patch file patchName. Any null argument makes this a
     * no-op and an IOException is only logged, so nothing is returned to signal failure.
     */
    public static void doPatch(String toPath, String oldApkPath, String patchName) {
        if (toPath == null || oldApkPath == null || patchName == null) {
            return;
        }
        try {
            ApkPatcher.patch(oldApkPath, patchName, toPath);
        } catch (IOException e) {
            SauLogUtil.error(TAG, "patch apk error");
        }
    }

    /**
     * Extracts entry zipName from zipPath into filePath. The output file is opened before the
     * entry is looked up; a missing entry or a failed copy deletes the file at filePath.
     */
    public static void getZipRelativeToFile(String filePath, String zipName, String zipPath) {
        File file = new File(filePath);
        // A mkdirs failure is only logged; the FileOutputStream below then throws and the catch
        // deletes the output.
        if (!file.getParentFile().exists()) {
            if (! file.getParentFile().mkdirs()) {
                SauLogUtil.warn(TAG, file.getParentFile().getName() + " mkdirs failed!");
            }
        }
        OutputStream os = null;
        InputStream is = null;
        ZipFile zipFile = null;
        try {
            os = new FileOutputStream(file);
            zipFile = new ZipFile(zipPath);
            ZipEntry zipEntry = zipFile.getEntry(zipName);
            if (zipEntry != null) {
                is = zipFile.getInputStream(zipEntry);
            }
            // A missing entry leaves is null, which outputStreamToStream reports as false, so it
            // takes the same delete path as a failed copy.
            if (!outputStreamToStream(is, os)) {
                throw new IOException("copy " + zipName + " failed");
            }
        } catch (IOException e) {
            SauLogUtil.warn(TAG, zipName + " extract failed: " + e);
            // The file is deleted while os is still open; the finally block closes the streams
            // after that.
            file.delete();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads 1024 bytes at a time until read returns -1, then returns true. Null arguments or any
     * exception give false. Neither stream is closed here, so callers keep ownership, which lets
     * PatchZip keep writing into its ZipOutputStream.
     */
    public static boolean outputStreamToStream(InputStream is, OutputStream os) {
        if (is == null || os == null) {
            return false;
        }
        try {
            byte[] buff = new byte[1024];
            while (true) {
                int len = is.read(buff, 0, 1024);
                if (len == -1) {
                    return true;
                }
                os.write(buff, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens fullPath in append mode, creating it if absent, and writes line plus "\n". A failure
     * to open, write or close returns false; the return inside finally replaces the earlier true
     * when closing fails.
     */
    public static boolean appendLineToFile(String line, String fullPath) {
        try {
            FileWriter fileWriter = new FileWriter(new File(fullPath), true);
            BufferedWriter writer = new BufferedWriter(fileWriter);
            try {
                writer.write(line + "\n");
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                try {
                    // Closing the BufferedWriter flushes the line and closes fileWriter too; the
                    // second close repeats that on the same stream.
                    writer.close();
                    fileWriter.close();
                } catch (IOException e) {
                    return false;
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only when filename exists, the marker file is absent and native verifyRepackedPackage
     * returns 0. The marker is the base name plus "repack.encode", resolved against the working
     * directory, e.g. /d/ota_repack.zip gives ota_repack.ziprepack.encode. If the marker exists,
     * control reaches the final log and returns false.
     */
    public static boolean verifyRepackedPackage(String filename) {
        File file = new File(filename);
        if (file.exists()) {
            int index = filename.lastIndexOf('/');
            String decryptFilename = filename.substring(index + 1) + "repack.encode";
            File markerFile = new File(decryptFilename);
            if (!markerFile.exists()) {
                ApplyPatch patch = new ApplyPatch();
                if (patch.verifyRepackedPackage(filename) == 0) {
                    SauLogUtil.infoC(TAG, "zip verifyRepackedPackage " + filename + " successed. ");
                    return true;
                }
                SauLogUtil.infoC(TAG, "zip verifyRepackedPackage " + filename + " failed. ");
                return false;
            }
        }
        SauLogUtil.infoC(TAG, "zip verifyRepackedPackage zipPath " + filename + " or the encrypt file does not exist");
        return false;
    }
}
