/*
 * Checked exception for parse and evaluation failures; its message is either a description or a
 * result constant such as ABORT.
 */
package com.coloros.sau.patch.edify;

public class EdifyException extends Exception {

    private static final long serialVersionUID = -7149165011082050547L;

    public EdifyException(String msg) {
        super(msg);
    }

}
