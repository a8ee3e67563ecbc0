// Stand-in for the vendor push SDK's registration callback (obfuscated names), which can't be had
// here: a(code, registerId).
package com.heytap.mcssdk.c;

public abstract class b {
    public abstract void a(int code, String id);
}
