/*
 * Maps a script function name to a new node, one fresh instance per call, passing the name along
 * so '==' and '!=' share EqualsFunction. Any other name returns null, which makes parse return
 * null at '(' and throw for operators.
 */
package com.coloros.sau.patch.edify.func;

import com.coloros.sau.patch.edify.FuncExpression;

public class FunctonFactory {
    public static FuncExpression makeFunction(String name) {
        if ("abort".equals(name)) {
          return new AbortFunction(name);
        } else if ("getprop".equals(name)) {
          return new GetpropFunction(name);
        } else if ("apply_patch_check".equals(name)) {
            return new ApplyPatchCheckFunction(name);
        } else if ("apply_patch".equals(name)) {
            return new ApplyPatchFunction(name);
        }else if ("package_extract_file".equals(name)) {
            return new PackageExtractFileFunction(name);
        } else if ("||".equals(name)) {
          return new OrFunction(name);
        } else if ("+".equals(name)) {
          return new PlusFunction(name);
        } else if ("==".equals(name) || "!=".equals(name)) {
          return new EqualsFunction(name);
        }
        return null;
    }
}
