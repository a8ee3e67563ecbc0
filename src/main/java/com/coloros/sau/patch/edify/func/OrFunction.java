/*
 * Short-circuit or: the first argument must evaluate to TRUE or FALSE, or it throws. TRUE returns
 * TRUE without evaluating the second argument, and FALSE returns the second's result as is, so in
 * check || abort(...) abort runs only when the check gives FALSE.
 */
package com.coloros.sau.patch.edify.func;

import com.coloros.sau.patch.edify.EdifyException;
import com.coloros.sau.patch.edify.Expression;
import com.coloros.sau.patch.edify.FuncExpression;

public class OrFunction extends FuncExpression {

    public OrFunction(String name) {
        super(name);
    }

    @Override
    public String eval() throws EdifyException {
        if (getArgumentSize() != 2) {
            throw new EdifyException(ERR_ARGUMENT);
        } else {
            String result = args.get(0).eval();
            if (Expression.TRUE.equals(result) || Expression.FALSE.equals(result)) {
                if (result.equals(Expression.FALSE)) {
                    result = args.get(1).eval();
                } else {
                    result = Expression.TRUE;
                }
                return result;
            } else {
                throw new EdifyException("invalid argument");
            }
        }
    }

    @Override
    public int getArgumentNeeded() {
        return 2;
    }

}
