// Stand-in for the work of the vendor patch library libcoloros_sau_applypatch.so, which can't be
// had here; the native stand-in stubs/native/applypatch.c hands each call on to this class.
// Results are the library's: 0 for success, -1 for failure. The package encryption and its checks
// need the vendor's keys, so they always fail.
package applypatch;

import com.coloros.sau.util.ApkPatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class ApplyPatchBackend {
    private ApplyPatchBackend() {
    }

    static String sha1(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    // 0 when the file's SHA-1 is one of the two given
    static int checkSha(String file, String sha1, String sha2) {
        String actual = sha1(file);
        return actual != null && (actual.equalsIgnoreCase(sha1) || actual.equalsIgnoreCase(sha2)) ? 0 : -1;
    }

    // Patches source (SHA-1 sourceSha) with a bsdiff patch into target, which must come out with
    // targetSha and targetSize.
    static int applyPatch(String source, String target, String targetSha, String targetSize, String sourceSha,
            String patch) {
        if (checkSha(source, sourceSha, sourceSha) != 0) {
            return -1;
        }
        try {
            ApkPatcher.patch(source, patch, target);
        } catch (Exception e) {
            return -1;
        }
        if (!String.valueOf(new File(target).length()).equals(targetSize)
                || checkSha(target, targetSha, targetSha) != 0) {
            new File(target).delete();
            return -1;
        }
        return 0;
    }

    static int checkSpace(String method) {
        return 0;
    }

    static int refuse(String file) {
        return -1;
    }
}
