/*
 * Evaluates its single argument as a key and returns that Android system property.
 */
package com.coloros.sau.patch.edify.func;

import android.os.SystemProperties;

import com.coloros.sau.patch.edify.EdifyException;
import com.coloros.sau.patch.edify.Expression;
import com.coloros.sau.patch.edify.FuncExpression;

/*
 * This is an implementation of getprop function like
 * getprop("ro.build.fingerprint")
 */
public class GetpropFunction extends FuncExpression {

    public GetpropFunction(String name) {
        super(name);
    }

    @Override
    public String eval() throws EdifyException {
        if (getArgumentSize() != 1) {
            throw new EdifyException(ERR_ARGUMENT);
        } else {
            String key = args.get(0).eval();
            // Falls back to UNKNOWN when the property has no value.
            return SystemProperties.get(key, Expression.UNKNOWN);
        }
    }

    @Override
    public int getArgumentNeeded() {
        return 1;
    }

}
