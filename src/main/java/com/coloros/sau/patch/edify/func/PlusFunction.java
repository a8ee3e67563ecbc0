/*
 * Concatenates its evaluated arguments in order and needs at least two; the -2 from
 * getArgumentNeeded tells the parser it takes any number of arguments but no fewer than two.
 */
package com.coloros.sau.patch.edify.func;

import com.coloros.sau.patch.edify.EdifyException;
import com.coloros.sau.patch.edify.FuncExpression;

public class PlusFunction extends FuncExpression {

    public PlusFunction(String name) {
        super(name);
    }

    @Override
    public String eval() throws EdifyException {
        if (getArgumentSize() < 2) {
            throw new EdifyException(ERR_ARGUMENT);
        } else {
            StringBuilder sb = new StringBuilder();
            int count = getArgumentSize();
            for (int i = 0; i < count; i++) {
                sb.append(args.get(i).eval());
            }
            return sb.toString();
        }
    }

    @Override
    public int getArgumentNeeded() {
        return -2;
    }

}
