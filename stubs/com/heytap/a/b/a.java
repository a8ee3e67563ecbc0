// Stand-in for the vendor compat constants (obfuscated name), which can't be had here: f is the
// owner user's id, the framework's system user 0.
package com.heytap.a.b;

public class a {
    public static int f = 0;
}
