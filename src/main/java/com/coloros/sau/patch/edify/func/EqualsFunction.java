/*
 * Compares its two evaluated arguments as exact strings, and one class serves both '==' and '!='
 * by checking the name it was created with. It returns TRUE or FALSE; a null argument result
 * throws NULL, and any other name yields FALSE.
 */
package com.coloros.sau.patch.edify.func;

import com.coloros.sau.patch.edify.EdifyException;
import com.coloros.sau.patch.edify.Expression;
import com.coloros.sau.patch.edify.FuncExpression;

public class EqualsFunction extends FuncExpression {

    public EqualsFunction(String name) {
        super(name);
    }

    @Override
    public String eval() throws EdifyException {
        if (getArgumentSize() != 2) {
            throw new EdifyException(ERR_ARGUMENT);
        }
        String left = args.get(0).eval();
        String right = args.get(1).eval();
        if ((left == null) || (right == null)) {
            throw new EdifyException(NULL);
        }

        if ("==".equals(getFuncName())) {
            if (left.equals(right)) {
                return Expression.TRUE;
            } else {
                return Expression.FALSE;
            }
        } else if ("!=".equals(getFuncName())) {
            if (!left.equals(right)) {
                return Expression.TRUE;
            } else {
                return Expression.FALSE;
            }
        }

        return Expression.FALSE;
    }

    @Override
    public int getArgumentNeeded() {
        return 2;
    }

}
