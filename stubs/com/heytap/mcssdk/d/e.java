// Stand-in for the vendor push SDK's message (obfuscated names), which can't be had here:
// b() is the message id, c() its content.
package com.heytap.mcssdk.d;

public class e {
    private final String id;
    private final String content;

    public e(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public String b() {
        return id;
    }

    public String c() {
        return content;
    }
}
