/*
 * Node of a parsed script whose eval yields a string; the constants are result strings that
 * functions return or throw, such as TRUE, FALSE, UNKNOWN and ABORT.
 */
package com.coloros.sau.patch.edify;

/* Base interface of Edify program
 */
public interface Expression {
    public static final String NULL = "NULL";
    public static final String TRUE = "TRUE";
    public static final String FALSE = "FALSE";
    public static final String UNKNOWN = "UNKNOWN";
    public static final String OK = "OK";
    public static final String FAIL = "FAIL";
    public static final String ERR_ARGUMENT = "ERR_ARGUMENT";
    public static final String ABORT = "ABORT";

    String eval() throws EdifyException;
}
