/*
 * Holds a parsed zip description: a reboot flag and the expected MD5 for each relative file path.
 */
package com.coloros.sau.zip;

import android.util.ArrayMap;

public final class ZipDescription {
    public int rebootFlag;
    public final ArrayMap<String, String> fileMd5s = new ArrayMap<String, String>();

}
