/*
 * Stand-in for the vendor patch library libcoloros_sau_applypatch.so, which can't be had here.
 * Each native method of com.coloros.sau.patch.ApplyPatch hands its arguments on to the static
 * method of the same job in applypatch.ApplyPatchBackend (stubs/applypatch), which does the work
 * in Java; build/native.sh compiles this file.
 */
#include <jni.h>
#include <stdarg.h>

static jint call(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass backend = (*env)->FindClass(env, "applypatch/ApplyPatchBackend");
    if (backend == NULL) {
        return -1;
    }
    jmethodID method = (*env)->GetStaticMethodID(env, backend, name, sig);
    if (method == NULL) {
        return -1;
    }
    va_list args;
    va_start(args, sig);
    jint result = (*env)->CallStaticIntMethodV(env, backend, method, args);
    va_end(args);
    return result;
}

#define S "Ljava/lang/String;"

JNIEXPORT jint JNICALL Java_com_coloros_sau_patch_ApplyPatch_native_1apply_1patch_1check(
        JNIEnv *env, jobject self, jstring file, jstring sha1, jstring sha2) {
    return call(env, "checkSha", "(" S S S ")I", file, sha1, sha2);
}

JNIEXPORT jint JNICALL Java_com_coloros_sau_patch_ApplyPatch_native_1apply_1patch(
        JNIEnv *env, jobject self, jstring source, jstring target, jstring targetSha, jstring targetSize,
        jstring sourceSha, jstring patch) {
    return call(env, "applyPatch", "(" S S S S S S ")I", source, target, targetSha, targetSize, sourceSha, patch);
}

JNIEXPORT jint JNICALL Java_com_coloros_sau_patch_ApplyPatch_native_1apply_1patch_1space(
        JNIEnv *env, jobject self, jstring method) {
    return call(env, "checkSpace", "(" S ")I", method);
}

JNIEXPORT jint JNICALL Java_com_coloros_sau_patch_ApplyPatch_native_1excute_1encrypt_1code(
        JNIEnv *env, jobject self, jstring file) {
    return call(env, "encryptCode", "(" S ")I", file);
}

JNIEXPORT jint JNICALL Java_com_coloros_sau_patch_ApplyPatch_native_1verify_1repacked_1package(
        JNIEnv *env, jobject self, jstring file) {
    return call(env, "verifyCode", "(" S ")I", file);
}

JNIEXPORT jint JNICALL Java_com_coloros_sau_patch_ApplyPatch_native_1verify_1encrypted_1package(
        JNIEnv *env, jobject self, jstring file) {
    return call(env, "verifyEncrypted", "(" S ")I", file);
}

JNIEXPORT jint JNICALL Java_com_coloros_sau_patch_ApplyPatch_native_1aes_1encrypt_1file(
        JNIEnv *env, jobject self, jstring from, jstring to) {
    return call(env, "encryptFile", "(" S S ")I", from, to);
}

JNIEXPORT jint JNICALL Java_com_coloros_sau_patch_ApplyPatch_native_1aes_1decrypt_1file(
        JNIEnv *env, jobject self, jstring from, jstring to) {
    return call(env, "decryptFile", "(" S S ")I", from, to);
}
