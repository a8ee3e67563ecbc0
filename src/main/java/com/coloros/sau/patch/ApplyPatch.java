/*
 * Exposes native patching, checksum, AES file encryption and package-verification routines to
 * Java. A static initializer loads the coloros_sau_applypatch library when the class is first
 * initialized. Each public method forwards its arguments unchanged to one private native method
 * and returns that method's int result.
 */
package com.coloros.sau.patch;

public class ApplyPatch {
    private native int native_apply_patch_check(final String sha, final String origin, final String update);
    private native int native_apply_patch(final String origin, final String retname, final String sha, final String signapk, final String enc_origin, final String enc_new);
    private native int native_excute_encrypt_code(final String enc_origin);
    private native int native_verify_repacked_package(final String enc_origin);
    private native int native_aes_encrypt_file(final String enc_origin, final String enc_new);
    private native int native_aes_decrypt_file(final String enc_origin, final String enc_new);
    private native int native_verify_encrypted_package(final String enc_origin);
    private native int native_apply_patch_space(final String method);

    static {
        // Runs once at class initialization. If the library cannot be found, loadLibrary throws
        // UnsatisfiedLinkError and none of the native methods can be called.
        System.loadLibrary("coloros_sau_applypatch");
     }

    public int checkSpace(final String method) {
        return native_apply_patch_space(method);
    }
    public int checkSha(final String sha, final String origin, final String update) {
        return native_apply_patch_check(sha, origin, update);
    }

    public int applyPatch(final String origin, final String retname, final String sha, final String signapk, final String enc_origin, final String enc_new) {
        return native_apply_patch(origin, retname, sha, signapk, enc_origin, enc_new);
    }

    public int excuteEncryptCode(final String enc_origin) {
        return native_excute_encrypt_code(enc_origin);
    }

    /**
     * The signapk argument becomes the only path argument of the native call.
     */
    public int verifyRepackedPackage(final String signapk) {
        return native_verify_repacked_package(signapk);
    }
    public int aesEncryptFile(final String enc_origin,final String enc_new) {
        return native_aes_encrypt_file(enc_origin,enc_new);
    }
    public int aesDecryptFile(final String enc_origin,final String enc_new) {
        return native_aes_decrypt_file(enc_origin,enc_new);
    }
    public int verifyEncryptedPackage(final String signapk) {
        return native_verify_encrypted_package(signapk);
    }
}
