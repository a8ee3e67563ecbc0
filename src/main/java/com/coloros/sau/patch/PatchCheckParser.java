/*
 * Pre-checks an update zip by extracting its updater script and evaluating only its
 * apply_patch_check statements with the Edify interpreter, stopping at the first failure. Callers
 * configure a process-wide singleton through setters. setZipFile and setSourceScript must be
 * called before parse, because parse extracts the script entry from mZipFile into mSourceScript
 * and reads it back from there. Statements are rebuilt from lines ending in a semicolon, then
 * filtered, parsed and evaluated. A FALSE result, a parse error or an evaluation exception makes
 * parse return false. The update and private-zip paths are only stored and returned.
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
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;

public class PatchCheckParser {
    public static final String TAG = "PatchCheckParser";
    public static final String SCRIPT_PATH_IN_ZIP = "META-INF/com/google/android/updater-script";

    private NumberFormat mFormat = null;
    private static PatchCheckParser sInstance = null;

    private String mUpdatePath;
    private String mZipFile;
    private String mPrivateZipFile;
    private String mSourceScript;

    private PatchCheckParser() {
        mFormat = NumberFormat.getPercentInstance();
        mFormat.setMaximumFractionDigits(0);
    }

    /**
     * Creates the instance on the first call, so every caller shares the paths set through the
     * setters.
     */
    public static PatchCheckParser getInstance() {
        if (sInstance == null)
            sInstance = new PatchCheckParser();
        return sInstance;
    }

    /**
     * Returns true only if every apply_patch_check statement that is not skipped evaluates to
     * something other than the string FALSE. A script with no such statements also returns true.
     */
    public boolean parse(Context context, double progressStart) {
        SauLogUtil.debugC(TAG,"recheck target zip file!");
        if (mZipFile == null) {
            SauLogUtil.debugC(TAG,"mZipFile is null!");
            return false;
        }

        // Extracts the script entry to mSourceScript. The line count then rejects a missing or
        // empty extraction, because getFileLineNum returns 0 when the file can't be read.
        PatchUtil.getZipRelativeToFile(mSourceScript, SCRIPT_PATH_IN_ZIP, mZipFile);
        int linenum = getFileLineNum(mSourceScript);
        if (linenum <= 0) {
            SauLogUtil.error(TAG, "PatchCheckParser meet an error in file " + mSourceScript + ", the line number is + " + linenum);
            return false;
        }

        InputStream in = null;
        try {
            in = new FileInputStream(mSourceScript);
        } catch (FileNotFoundException e) {
            SauLogUtil.debugC(TAG,"open check script failed!");
            return false;
        }

        BufferedReader reader = null;
        try {
            // UTF-8 is a standard charset, so the exception branch and the null check below are
            // only a fallback.
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (reader == null) {
            return false;
        }

        String line = null;
        StringBuilder builder = new StringBuilder();
        boolean ret = true;
        while (true) {
            try {
                line = reader.readLine();
            } catch (IOException e) {
                SauLogUtil.debugC(TAG, e + "");
                ret = false;
                break;
            }
            if (line == null) {
                break;
            }

            line = line.trim();

            if ("".equals(line) || line.startsWith("#"))
                continue;

            // Unterminated lines are buffered without separators and joined to the next terminated
            // line with one space. For example, "x(" then "y," then "z);" become "x(y, z);".
            // Trailing unterminated lines at end of file are dropped.
            if (!line.endsWith(";")) {
                builder.append(line);
                continue;
            }

            if (builder.length() > 0) {
                line = builder.append(" ").append(line).toString();
                builder = new StringBuilder();
            }
            line = line.trim();

            // Only apply_patch_check calls are evaluated; all other script statements are ignored
            // here.
            if (!line.contains("apply_patch_check("))
                continue;

            // Checks that target EMMC, block devices or build.prop are skipped even though they
            // call apply_patch_check.
            if (line.contains("EMMC:") || line.contains("/dev/block") || line.contains("/build.prop"))
                continue;

            Expression root = null;
            try {
                root = Edify.parse(line);
            } catch (EdifyException e) {
                SauLogUtil.error(TAG, "line: " + line);
                SauLogUtil.error(TAG, "error: " + e.getMessage());
                ret = false;
            }
            // A parse error leaves root null with ret already false, so the loop ends here.
            if (root == null)
                break;

            try {
                Object result = root.eval();
                // The result is compared to the string FALSE. Any other value, including null,
                // counts as a passed check.
                if ("FALSE".equals(result)) {
                    SauLogUtil.error(TAG, "eval fail: " + line);
                    ret = false;
                }
            } catch (EdifyException e) {
                SauLogUtil.logError(TAG, "eval exception: " + line, e);
                ret = false;
            }

            if (ret == false)
                break;

        }        


        // Close errors are ignored and don't change the returned result.
        try {
                reader.close();
                in.close();
        } catch (IOException e) {}

        SauLogUtil.debugC(TAG,"end check, ret = " + ret);
        return ret;
    }

    /**
     * Counts line terminators by skipping through the whole file. LineNumberReader counts each \n,
     * \r or \r\n, so "a;\nb;" gives 1 and a single line without a trailing newline gives 0. An
     * open or read failure also yields 0, because the count is assigned only after the skip
     * succeeds.
     */
    private int getFileLineNum(String filename) {
        int inSampleSize = 0;
        LineNumberReader lineReader = null;
        try {
            lineReader = new LineNumberReader(new FileReader(filename));

            long skipped = lineReader.skip(Long.MAX_VALUE);
            if (skipped >= 0)
                SauLogUtil.debugC(TAG, "skipped: " + skipped);

            inSampleSize = lineReader.getLineNumber();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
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
        return mZipFile;
    }

    public void setZipFile(String file) {
        mZipFile = file;
    }

    public String getPrivateZipFile() {
        return mPrivateZipFile;
    }

    public void setPrivateZipFile(String file) {
        mPrivateZipFile = file;
    }

    /**
     * mkdirs also returns false when the directory already exists, so the error is logged then
     * too. The path is stored either way.
     */
    public void setUpdatePath(String updatePath) {
        if (!new File(updatePath).mkdirs()) {
            SauLogUtil.error(TAG,updatePath + " mkdirs failed");
        }
        mUpdatePath = updatePath;
    }

    public String getUpdatePath() {
        return mUpdatePath;
    }

    public void setSourceScript(String file) {
        mSourceScript = file;
    }
}
