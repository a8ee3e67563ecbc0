// Stand-in for the vendor package freeze constants (obfuscated names), which can't be had here:
// e is the freeze state of a hidden (undiscoverable) package.
package com.heytap.a.a.a;

public class a {
    public static int e = 2;
}
