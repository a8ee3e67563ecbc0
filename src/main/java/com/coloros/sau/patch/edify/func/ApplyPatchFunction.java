/*
 * Applies a patch to a source file to produce a target in the update directory, returning TRUE
 * when ApplyPatch reports zero and FALSE otherwise. By position, the arguments are source, target,
 * target hash, two more hashes and the patch entry name. The source on the device is tried first
 * and, if that fails, a copy in the zip target temp directory. On success, the patch's PatchZip
 * entry is removed and an entry for the target is created.
 */
package com.coloros.sau.patch.edify.func;

import com.coloros.sau.patch.ApplyPatch;
import com.coloros.sau.patch.PatchParser;
import com.coloros.sau.patch.PatchZip;
import com.coloros.sau.patch.edify.EdifyException;
import com.coloros.sau.patch.edify.Expression;
import com.coloros.sau.patch.edify.FuncExpression;
import com.coloros.sau.util.CommonUtil;

public class ApplyPatchFunction extends FuncExpression {
    private final static String TAG = "ApplyPatchFunction";
    private static final int PATCH_FUNCTION_NUM = 6;
    private static final int ARUGUMENT_SIZE = 6;

    public ApplyPatchFunction(String name) {
        super(name);
    }

    @Override
    public String eval() throws EdifyException { // if success return TRUE else FALSE
        if (getArgumentSize() != ARUGUMENT_SIZE) {
            throw new EdifyException(ERR_ARGUMENT);
        }
        String srcFile = args.get(0).eval();
        String targetFile = args.get(1).eval();
        String targetSha = args.get(2).eval();
        String sha2 = args.get(3).eval();
        String sha3 = args.get(4).eval();
        String patch = args.get(5).eval();
        boolean fromZip = false;
        // The source must be an absolute path or an "EMMC:" reference; anything else throws
        // ERR_ARGUMENT.
        if ((null == srcFile) ||
                (!srcFile.startsWith("/") && !srcFile.startsWith("EMMC:"))) {
            throw new EdifyException(ERR_ARGUMENT);
        }
        String zipTargetDir = PatchParser.getInstance().getUpdatePath();

        // A target of "-" reuses the source's file name. Only the last path segment is kept, so
        // /system/lib/a.so gives the update path plus a.so.
        if ("-".equals(targetFile)) {
            targetFile = zipTargetDir +
                    srcFile.substring(srcFile.lastIndexOf('/')+1);
        } else {
            targetFile = zipTargetDir +
                    targetFile.substring(targetFile.lastIndexOf('/')+1);
        }

        // The patch is read from the temp path under its last segment, the place
        // package_extract_file extracts entries to.
        String patchFile = PatchParser.getInstance().getTempPath() +
                patch.substring(patch.lastIndexOf('/')+1);
        ApplyPatch applyPatch = new ApplyPatch();

        // For an "EMMC:" source, the last segment of field 1 names both the source in the temp
        // path and the target in the update path, replacing the target chosen above.
        // EMMC:/dev/blk/boot:... uses the temp path plus boot and the update path plus boot.
        if (srcFile.startsWith("EMMC:")) {
            String[] strSplit = srcFile.split("\\:");
            srcFile = PatchParser.getInstance().getTempPath() +
                    strSplit[1].substring(strSplit[1].lastIndexOf('/')+1);
            targetFile = zipTargetDir +
                    strSplit[1].substring(strSplit[1].lastIndexOf('/')+1);
        }

        int result = applyPatch.applyPatch(srcFile, targetFile, targetSha, sha2, sha3, patchFile);
        if (result != 0) {
            // The retry takes its source from the zip target temp directory; substring keeps the
            // slash, so the path is temp plus "/" plus the last segment.
            srcFile = sourcePath(args.get(0).eval());
            zipTargetDir = CommonUtil.getZipTargetDir()
                   .getAbsolutePath() + "/temp/";

            srcFile = zipTargetDir + srcFile.substring(
                    srcFile.lastIndexOf('/'));
            fromZip = true;
            result = applyPatch.applyPatch(srcFile, targetFile, targetSha, sha2, sha3, patchFile);
        }

        if (result == 0) {
            PatchZip patchzip = PatchZip.getInstance();
            patchzip.removeEntry(patch);
            // The first createEntry argument depends on the source. A retried source gives its
            // path without the first character, and a source in the temp path gives the patch file
            // name minus its last two characters (a.so.p gives a.so). Any other source gives its
            // own path without the first character.
            if (true == fromZip) {
                patchzip.createEntry(sourcePath(args.get(0).eval()).
                        substring(1), targetFile);
            } else if (srcFile.startsWith(PatchParser.getInstance().getTempPath())) {
                int start = patchFile.lastIndexOf('/')+1;
                int end = patchFile.length()-2;
                patchzip.createEntry(patchFile.
                        substring(start, end), targetFile);
            } else {
                patchzip.createEntry(srcFile.
                        substring(1), targetFile);
            }
        }

        if (result == 0) {
            return Expression.TRUE;
        }

        return Expression.FALSE;
    }

    // Returns the path field of an "EMMC:" source, or the source itself otherwise.
    private static String sourcePath(String src) {
        if (src.startsWith("EMMC:")) {
            return src.split("\\:")[1];
        }
        return src;
    }

    @Override
    public int getArgumentNeeded() {
        return PATCH_FUNCTION_NUM;
    }

}
