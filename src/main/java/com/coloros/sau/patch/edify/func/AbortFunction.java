/*
 * With exactly one argument, evaluates it, logs the result as an error and then throws
 * EdifyException(ABORT) so evaluation stops; any other argument count throws ERR_ARGUMENT instead.
 */
package com.coloros.sau.patch.edify.func;

import com.coloros.sau.patch.edify.EdifyException;
import com.coloros.sau.patch.edify.FuncExpression;
import com.coloros.sau.util.SauLogUtil;

public class AbortFunction extends FuncExpression {

    public AbortFunction(String name) {
        super(name);
    }

    @Override
    public String eval() throws EdifyException {
        if (getArgumentSize() != 1) {
            throw new EdifyException(ERR_ARGUMENT);
        } 
        SauLogUtil.error("PatchParser", "abort(" + args.get(0).eval() + ")");
        throw new EdifyException(ABORT);
    }

    @Override
    public int getArgumentNeeded() {
        return 1;
    }

}
