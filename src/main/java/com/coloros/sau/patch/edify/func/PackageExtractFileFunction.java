/*
 * Takes exactly one argument and extracts that entry from PatchParser's zip into the temp path
 * under its last segment, so patch/a.so.p lands at the temp path plus a.so.p. It returns the entry
 * name, not the extracted file's path.
 */
package com.coloros.sau.patch.edify.func;

import com.coloros.sau.patch.PatchParser;
import com.coloros.sau.patch.PatchUtil;
import com.coloros.sau.patch.edify.EdifyException;
import com.coloros.sau.patch.edify.FuncExpression;

public class PackageExtractFileFunction extends FuncExpression {
    public PackageExtractFileFunction(String name) {
        super(name);
    }

    @Override
    public String eval() throws EdifyException {
        if (getArgumentSize() != 1) {
            throw new EdifyException(ERR_ARGUMENT);
        }
        String entryName = args.get(0).eval();
        PatchParser patchparser = PatchParser.getInstance();
        String tempSourceDir = patchparser.getTempPath() +
                entryName.substring(entryName.lastIndexOf('/')+1);
        PatchUtil.getZipRelativeToFile(tempSourceDir, entryName,
                patchparser.getZipFile());
        return entryName;
    }

    @Override
    public int getArgumentNeeded() {
        return 1;
    }
}
