// Stand-in for the work of the vendor patch library libcoloros_sau_applypatch.so, which can't be
// had here; the native stand-in stubs/native/applypatch.c hands each call on to this class.
// Results are the library's: 0 for success, -1 for failure. The package encryption and its checks
// use a key of this stand-in's own, not the vendor's (AES-GCM from the JDK): what it encrypted or
// coded decrypts and passes, anything else fails.
package applypatch;

import com.coloros.sau.patch.PatchParser;
import com.coloros.sau.util.ApkPatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ApplyPatchBackend {
    // The key is the first 16 bytes of this phrase's SHA-256.
    private static final String KEY_PHRASE = "sau applypatch stand-in";
    private static final int IV_SIZE = 12;
    // An encrypt code holds the IV, the sealed SHA-256 of the package and the GCM tag.
    private static final int CODE_SIZE = IV_SIZE + 32 + 16;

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

    // 0 when the update path has at least the given number of bytes free
    static int checkSpace(String bytes) {
        try {
            File dir = new File(PatchParser.getInstance().getUpdatePath());
            return dir.getUsableSpace() >= Long.parseLong(bytes) ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] read(String file) throws Exception {
        return Files.readAllBytes(Paths.get(file));
    }

    // Encrypting gives the IV followed by the sealed data; decrypting takes that form and throws
    // unless the data was sealed with this key.
    private static byte[] aes(int mode, byte[] data) throws GeneralSecurityException {
        SecretKeySpec key = new SecretKeySpec(sha256(KEY_PHRASE.getBytes(StandardCharsets.UTF_8)), 0, 16, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (mode == Cipher.DECRYPT_MODE) {
            cipher.init(mode, key, new GCMParameterSpec(128, data, 0, IV_SIZE));
            return cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE);
        }
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        cipher.init(mode, key, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(data);
        byte[] out = Arrays.copyOf(iv, IV_SIZE + sealed.length);
        System.arraycopy(sealed, 0, out, IV_SIZE, sealed.length);
        return out;
    }

    private static int cryptFile(int mode, String from, String to) {
        try {
            Files.write(Paths.get(to), aes(mode, read(from)));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    static int encryptFile(String from, String to) {
        return cryptFile(Cipher.ENCRYPT_MODE, from, to);
    }

    static int decryptFile(String from, String to) {
        return cryptFile(Cipher.DECRYPT_MODE, from, to);
    }

    // 0 when the package is one this stand-in encrypted
    static int verifyEncrypted(String file) {
        try {
            aes(Cipher.DECRYPT_MODE, read(file));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    // Appends the encrypt code to a repacked package: its SHA-256, sealed with the key.
    static int encryptCode(String file) {
        try {
            Files.write(Paths.get(file), aes(Cipher.ENCRYPT_MODE, sha256(read(file))), StandardOpenOption.APPEND);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    // 0 when the package ends in an encrypt code that opens with the key and holds the SHA-256 of
    // the package before it
    static int verifyCode(String file) {
        try {
            byte[] data = read(file);
            int end = data.length - CODE_SIZE;
            byte[] code = aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(data, end, data.length));
            return Arrays.equals(code, sha256(Arrays.copyOf(data, end))) ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
