/*
 * Rewrites an update zip's updater script into a target script. It extracts the script from the
 * zip, evaluates with the Edify interpreter each statement it can parse, and appends to the target
 * file the statements it skips or cannot parse. The singleton's setters must supply zipFile,
 * sourceScript and targetScript before parse runs. After an apply_patch statement mentioning
 * system or vendor evaluates successfully, a package_extract_dir line for that partition is
 * appended once, and later package_extract_dir lines for that partition in the source are dropped.
 * A FALSE result, an evaluation exception or a failed append stops the run and returns false.
 */
package com.coloros.sau.patch;

import android.content.Context;

import com.coloros.sau.patch.edify.Edify;
import com.coloros.sau.patch.edify.EdifyException;
import com.coloros.sau.patch.edify.Expression;
import com.coloros.sau.util.SauLogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.NumberFormat;

public class PatchParser {
    public static final String TAG = "PatchParser";
    public static final String SCRIPT_PATH_IN_ZIP = "META-INF/com/google/android/updater-script";

    private NumberFormat mFormat = null;
    private static PatchParser sInstance = null;

    private String updatePath;
    private String tempPath;
    private String zipFile;
    private String sourceScript;
    private String targetScript;

    private PatchParser() {
        mFormat = NumberFormat.getPercentInstance();
        mFormat.setMaximumFractionDigits(0);
    }

    public static PatchParser getInstance() {
        if (sInstance == null)
            sInstance = new PatchParser();
        return sInstance;
    }


    public boolean parse(Context context, double progressStart) {
        if (zipFile == null) {
            return false;
        }

        // Extracts the script to sourceScript. A zero line count means the extraction is missing,
        // empty or a single line without a newline.
        PatchUtil.getZipRelativeToFile(sourceScript, SCRIPT_PATH_IN_ZIP, zipFile);
        int linenum = getFileLineNum(sourceScript);
        if (linenum <= 0) {
            SauLogUtil.error(TAG, "PatchParser meet an error in file " + sourceScript + ", the line number is + " + linenum);
            return false;
        }

        boolean ret = true;
        String line = null;
        StringBuilder builder = new StringBuilder();

        InputStream in = null;
        try {
            in = new FileInputStream(sourceScript);
        } catch (FileNotFoundException e) {
            return false;
        }
        // Reads with the platform default charset, whereas PatchCheckParser reads UTF-8.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        // These flags record whether the synthetic system or vendor extract line has been written.
        // They only change from false to true.
        boolean bSetUnpackLine = false;
        boolean bVendorSetUnpackLine = false;
        while (true) {
            try {
                line = reader.readLine();
            } catch (IOException e) {
                SauLogUtil.debugC(TAG, e + "");
                ret = false;
                break;
            }
            if (line == null)
                break;

            line = line.trim();

            if ("".equals(line) || line.startsWith("#"))
                continue;

            if (!line.endsWith(";")) {
                builder.append(line);
                continue;
            }

            if (builder.length() > 0) {
                line = builder.append(" ").append(line).toString();
                builder = new StringBuilder();
            }
            line = line.trim();
            // Once the system extract line is written, source package_extract_dir lines whose
            // first argument starts with system are dropped, so the directory is not extracted
            // twice. Such a line appearing earlier is handled like any other statement.
            if (bSetUnpackLine == true && line.contains("package_extract_dir(\"system"))
            {
                SauLogUtil.error(TAG,"bSetUnpackLine = true line = " + line);
                continue;
            }
            if (bVendorSetUnpackLine == true && line.contains("package_extract_dir(\"vendor"))
            {
                SauLogUtil.error(TAG,"bVendorSetUnpackLine = true line = " + line);
                continue;
            }
            Expression root = null;

            // emmc, block device and build.prop lines are not evaluated, only copied
            if (line.contains("EMMC:") || line.contains("/dev/block") || line.contains("/build.prop")) {
            } else {
                // A parse failure is only logged: root stays null and the line is copied verbatim
                // to the target.
                try {
                    root = Edify.parse(line);
                } catch (EdifyException e) {
                    SauLogUtil.error(TAG, "line: " + line);
                    SauLogUtil.error(TAG, "error: " + e.getMessage());
                }
            }
            // Skipped or unparseable lines are copied as they are. A failed append sets ret false,
            // and the check at the end of the loop stops processing.
            if (root == null) {
                ret = PatchUtil.appendLineToFile(line, targetScript);
            } else {
                try {
                    Object result = root.eval();
                    // Evaluated lines are never written to the target; only the synthetic extract
                    // lines may follow them.
                    if ("FALSE".equals(result)) {
                        SauLogUtil.error(TAG, "eval fail: " + line);
                        ret = false;
                        break;
                    }
                    else {
                           // Triggered by the first successful apply_patch whose text contains
                           // system anywhere. For example, apply_patch("/system/app/A.apk", ...)
                           // adds package_extract_dir("system", "/system");. The vendor check is
                           // independent, so one statement mentioning both partitions appends both
                           // lines.
                           if (bSetUnpackLine == false && line.contains("apply_patch(") && line.contains("system")) {
                               ret = PatchUtil.appendLineToFile("package_extract_dir(\"system\", \"/system\");",targetScript);
                               SauLogUtil.error(TAG, "apply_patch write package_exact_file ret = " + ret);
                               bSetUnpackLine = true;
                           }
                           if (bVendorSetUnpackLine == false && line.contains("apply_patch(") && line.contains("vendor")) {
                                ret = PatchUtil.appendLineToFile("package_extract_dir(\"vendor\", \"/vendor\");",targetScript);
                                SauLogUtil.error(TAG, "apply_patch write package_exact_dir vendor ret = " + ret);
                                bVendorSetUnpackLine = true;
                           }
                     }
                } catch (EdifyException e) {
                    SauLogUtil.logError(TAG,"eval exception: " + line, e);
                    ret = false;
                    break;
                }
            }

            if (ret == false)
                break;
        }// end while

        try {
                reader.close();
                in.close();
        } catch (IOException e) {}

        return ret;
    }

    /**
     * Counts line terminators like PatchCheckParser does, so "a;\nb;" gives 1. It returns 0 when
     * the file can't be opened or read.
     */
    private int getFileLineNum(String filename) {
        int inSampleSize = 0;
        LineNumberReader lineReader = null;
        try {
            lineReader = new LineNumberReader(new FileReader(filename));

            long skipped = lineReader.skip(Long.MAX_VALUE);
            SauLogUtil.optInC(TAG, "getFileLineNum skipped=" + skipped);
            inSampleSize = lineReader.getLineNumber();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (lineReader != null) {
                try {
                    lineReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return inSampleSize;
    }

    public String getZipFile() {
        return zipFile;
    }

    public void setZipFile(String file) {
        zipFile = file;
    }

    public String getTempPath() {
        return tempPath;
    }

    /**
     * mkdirs returns false for an existing directory as well, so the warning can appear on
     * success. The path is stored regardless.
     */
    public void setUpdatePath(String updatePath) {
        if (!new File(updatePath).mkdirs()) {
            SauLogUtil.warn(TAG, updatePath + " mkdirs failed!");
        }
        this.updatePath = updatePath;
    }

    public String getUpdatePath() {
        return updatePath;
    }

    /**
     * Same as setUpdatePath: the warning also appears when the directory already exists.
     */
    public void setTempPath(String tempPath) {
        if (!new File(tempPath).mkdirs()) {
            SauLogUtil.warn(TAG, tempPath + " mkdirs failed!");
        }
        this.tempPath = tempPath;
    }

    public void setSourceScript(String file) {
        sourceScript = file;
    }

    public void setTargetScript(String file) {
        targetScript = file;
    }

}
