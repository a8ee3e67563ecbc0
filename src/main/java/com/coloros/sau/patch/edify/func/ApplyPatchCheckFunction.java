/*
 * Checks a file or image against expected SHA strings and returns TRUE or FALSE, treating a zero
 * checkSha result as a match. The mode depends on whether check-script exists in the temp
 * directory and on the argument count. With check-script and three arguments, the file is
 * extracted from the private zip and checked; with check-script and one argument, the result is
 * FALSE. Without check-script, one colon-separated argument copies and checks the leading bytes of
 * a device path, and three arguments check the file in place and then as a copy.
 */
package com.coloros.sau.patch.edify.func;

import com.coloros.sau.patch.ApplyPatch;
import com.coloros.sau.patch.PatchCheckParser;
import com.coloros.sau.patch.PatchUtil;
import com.coloros.sau.patch.edify.EdifyException;
import com.coloros.sau.patch.edify.Expression;
import com.coloros.sau.patch.edify.FuncExpression;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.attribute.PosixFilePermission;

public class ApplyPatchCheckFunction extends FuncExpression {

    private static final String TAG = "ApplyPatchCheckFunction";
    private static final int ARUGUMENT_SIZE = 3;
    private static final int PATCH_CHECK_MAX_NUM = 3;
    private static final int PATCH_CHECK_MIN_NUM = 1;

    public ApplyPatchCheckFunction(String name) {
        super(name);
    }

    @Override
    public String eval() throws EdifyException {
        // Only one or three arguments are accepted; any other count throws ERR_ARGUMENT.
        if ((getArgumentSize() != ARUGUMENT_SIZE) && (getArgumentSize() != PATCH_CHECK_MIN_NUM)) {
            throw new EdifyException(ERR_ARGUMENT);
        }

        // Working directory ending in "/temp/", so bare file names can be appended to it.
        String zipTargetDir = CommonUtil.getZipTargetDir().getAbsolutePath() + "/temp/";
        String readedImage;

        if (new File(zipTargetDir + "check-script").exists()) {
            if (ARUGUMENT_SIZE == getArgumentSize()) {
                String filetocheck = args.get(0).eval();
                String sha1 = args.get(1).eval();
                String sha2 = args.get(2).eval();
                SauLogUtil.optInC(TAG,"arg0:" + filetocheck + ", arg1:" + sha1 + ", arg2:" + sha2);

                // The extract target is the temp directory plus the path's last segment, so
                // /system/lib/a.so gives .../temp/a.so. The zip entry name below drops the path's
                // first character, giving system/lib/a.so.
                readedImage = zipTargetDir + filetocheck.substring(filetocheck.lastIndexOf('/') + 1);
                PatchCheckParser patchCheckParser = PatchCheckParser.getInstance();
                if (null == patchCheckParser) {
                    return Expression.FALSE;
                }
                // Any failure while extracting from the private zip is reported as FAIL.
                try{
                    PatchUtil.getZipRelativeToFile(readedImage, filetocheck.substring(1), patchCheckParser.getPrivateZipFile());
                } catch(Exception e){
                    throw new EdifyException(FAIL);
                }
                ApplyPatch applyPatch = new ApplyPatch();

                // The repack holds the patched file, so only the target hash (the first) may pass.
                if (0 == applyPatch.checkSha(readedImage, sha1, sha1)) {
                    return Expression.TRUE;
                }

                return Expression.FALSE;
            }
            return Expression.FALSE;

        } else if (PATCH_CHECK_MIN_NUM == getArgumentSize()) {
            // single argument whose fields are separated by ':'
            String str = args.get(0).eval();
            // Fields by position are [1] device path, [2] byte count and [3] expected hash; fewer
            // than four fields, or a non-numeric count, throws an unchecked exception. For
            // example, x:/dev/blk/p1:4096:h copies 4096 bytes of /dev/blk/p1 to the temp directory
            // plus "/p1" and compares them with h.
            String[] strSplit = str.split("\\:");
            SauLogUtil.infoC("PatchParser", "str=" + str);
            // not enough free space for the image
            if (CommonUtil.getAvailableBytes(CommonUtil.getZipTargetDir().getAbsolutePath()) < Integer.parseInt(strSplit[2])) {
                return Expression.FALSE;
            }

            String imageAfter = zipTargetDir + strSplit[1].substring(strSplit[1].lastIndexOf('/'));
            String readedImage1 = "$XKIT dd if=" + strSplit[1] + " of=" + imageAfter + " bs="
                    + strSplit[2] + " count=1";
            SauLogUtil.infoC("PatchParser","readedImage1 command--->" + readedImage1);
            ApplyPatch applyPatch = new ApplyPatch();
            CommonUtil.makeDir("/sdcard/.OTA/temp");
            CommonUtil.makeDir(zipTargetDir);
            try {
                // I/O failures while copying the leading bytes are reported as FAIL.
                copyHead(strSplit[1], imageAfter, Integer.parseInt(strSplit[2]));
            } catch (IOException e) {
                throw new EdifyException(FAIL);
            }
            // Same path as imageAfter; field 3 is passed as both accepted hashes.
            if (0 == applyPatch.checkSha(zipTargetDir + strSplit[1].substring(strSplit[1].lastIndexOf('/')), strSplit[3], strSplit[3])) {
                return Expression.TRUE;
            }
            return Expression.FALSE;
        } else {
            // With three arguments and no check-script, the file is first checked in place against
            // both hashes.
            String filetocheck = args.get(0).eval();
            String sha1 = args.get(1).eval();
            String sha2 = args.get(2).eval();
            ApplyPatch applyPatch = new ApplyPatch();
            int result = applyPatch.checkSha(filetocheck, sha1, sha2);
            // On a mismatch, the file is copied into the temp directory, made readable by all and
            // writable by its owner, and that copy is checked; the second result decides.
            if (result != 0) {
                filetocheck = args.get(0).eval();
                String command = "$XKIT cp " + filetocheck + " "+ zipTargetDir;
                CommonUtil.makeDir(zipTargetDir);
                CommonUtil.copyFile(filetocheck, zipTargetDir + new File(filetocheck).getName());
                filetocheck = zipTargetDir + filetocheck.substring(filetocheck.lastIndexOf('/'));
                CommonUtil.setFilePermissions(filetocheck, PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE,
                        PosixFilePermission.GROUP_READ, PosixFilePermission.OTHERS_READ);
                SauLogUtil.infoC("PatchParser","arg0=" + filetocheck + " arg1=" + sha1 + " arg2=" + sha2);
                SauLogUtil.infoC("PatchParser","readedFile=" + command);
                result = applyPatch.checkSha(filetocheck, sha1, sha2);
            }
            if (result == 0) {
                return Expression.TRUE;
            } else {
                return Expression.FALSE;
            }
        }
    }

    @Override
    public int getArgumentNeeded() {
        return ARUGUMENT_SIZE;
    }

    /**
     * Copies at most count bytes from the start of src into dst, stopping early at end of input.
     * Each read asks for no more than what is left, so a count of 10000 reads 8192 and then 1808
     * bytes; both streams close even on failure.
     */
    private static void copyHead(String src, String dst, long count) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            long left = count;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

}
