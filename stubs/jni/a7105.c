/*
 * Stand-in for XX's native library liba7105: hands out cipher keys and IVs for the local game
 * server stand-in only. They are random per load; the server stand-in decrypts through XX itself.
 */
#include <jni.h>
#include <stdio.h>

static jbyteArray random_bytes(JNIEnv *env, jsize n) {
    unsigned char buf[16] = {0};
    FILE *f = fopen("/dev/urandom", "rb");
    if (f != NULL) {
        if (fread(buf, 1, (size_t) n, f) != (size_t) n) {
            buf[0] ^= 0x5a;
        }
        fclose(f);
    }
    jbyteArray out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) buf);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_valmelor_global_gamesdk_internal_XX_getAesCipherKey(JNIEnv *env, jclass c) { return random_bytes(env, 16); }
JNIEXPORT jbyteArray JNICALL Java_com_valmelor_global_gamesdk_internal_XX_getAesCipherIv(JNIEnv *env, jclass c) { return random_bytes(env, 16); }
JNIEXPORT jbyteArray JNICALL Java_com_valmelor_global_gamesdk_internal_XX_getDesCipherKey(JNIEnv *env, jclass c) { return random_bytes(env, 8); }
JNIEXPORT jbyteArray JNICALL Java_com_valmelor_global_gamesdk_internal_XX_getDesCipherIv(JNIEnv *env, jclass c) { return random_bytes(env, 8); }
