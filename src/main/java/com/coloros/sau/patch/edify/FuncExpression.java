/*
 * Base for script function calls. The parser adds arguments in source order and asks
 * getArgumentNeeded and argumentSizeOk whether a call on its stack can take more; subclasses read
 * args by position in eval.
 */
package com.coloros.sau.patch.edify;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/* 
 * Function expression in Edify Program
 */
public abstract class FuncExpression implements Expression {
    protected String name;
    // arguments of function; string arguments are wrapped in ValueExpressions
    protected List<Expression> args = new ArrayList<>();

    public FuncExpression(String name) {
        this.name = name;
    }

    public String getFuncName() {
        return name;
    }

    public void addArgument(Expression arg) {
        args.add(arg);
    }

    public void addArgument(String text) {
        args.add(new ValueExpression(text));
    }

    public int getArgumentSize() {
        return args.size();
    }

    /**
     * A negative need means at least -needed arguments: for '+' (-2), one argument gives 1 - 2 <
     * 0, so false, and two or more give true. A fixed need is met only exactly, and going over it
     * throws instead of returning false.
     */
    public final boolean argumentSizeOk() throws EdifyException {
        int needed = getArgumentNeeded();
        int count = getArgumentSize();
        if (needed < 0) {
            return ((count + needed) >= 0);
        } else {
            if (count > needed) {
                throw new EdifyException("function " + getFuncName()
                        + " has too many argument(" + count + "/"
                        + needed + ")");
            } else {
                return count == needed;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("F(");
        sb.append(name);
        for (Iterator it = args.iterator(); it.hasNext();) {
            sb.append(", ");
            Object obj = it.next();
            sb.append(((Expression)obj).toString());
        }
        sb.append(")");

        return sb.toString();
    }

    @Override
    public abstract String eval() throws EdifyException;

    /**
     * Exact argument count, or a negative number whose absolute value is the minimum for a call
     * that takes any number.
     */
    public abstract int getArgumentNeeded();
}
