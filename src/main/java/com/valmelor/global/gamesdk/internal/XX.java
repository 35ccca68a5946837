/*
 * Symmetric encryption helpers whose keys and IVs come from a native library rather than from Java
 * code. AES and DES each use CBC mode with PKCS5 padding and a fixed key and IV fetched once when
 * the class loads. All callers then share that same material. The AES pair works through
 * EncryptUtils' string-based variants, while the DES pair converts raw byte results directly into
 * a String.
 */
package com.valmelor.global.gamesdk.internal;

import android.util.Log;

import androidx.annotation.NonNull;

import com.valmelor.global.gamesdk.proguard.device.EncryptUtils;

/**
 * 加密工具
 */
public class XX {

    private static final String LOG_TAG = "Encipher";

    static {
        // 加载动态库
        try {
            // Static initializers run in textual order, so the library is loaded before the key
            // and IV fields below call their native getters.
            System.loadLibrary("a7105");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Load liba7105.so error.", e);
        }
    }

    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Fetched once during class initialization, so every call uses the same key and IV and native
     * code is not consulted again.
     */
    private static final byte[] aesKey = getAesCipherKey();
    private static final byte[] aesIv = getAesCipherIv();

    private static final String DES_TRANSFORMATION = "DES/CBC/PKCS5Padding";
    private static final byte[] desKey = getDesCipherKey();
    private static final byte[] desIv = getDesCipherIv();

    // 此Native获取AES加密Key
    private static native byte[] getAesCipherKey();

    // 此Native获取AES加密IV
    private static native byte[] getAesCipherIv();

    // 此Native获取DES加密KEY
    private static native byte[] getDesCipherKey();

    // 此Native获取DES加密IV
    private static native byte[] getDesCipherIv();

    @NonNull
    public static String encryptAes(@NonNull String src) {
        // src.getBytes() uses the platform default charset, so decryption must run where the same
        // charset applies to get the original text back.
        return EncryptUtils.encryptToString(src.getBytes(), aesKey, AES_TRANSFORMATION, aesIv);
    }

    @NonNull
    public static String decryptAes(@NonNull String src) {
        return new String(EncryptUtils.decryptFromString(src, aesKey, AES_TRANSFORMATION, aesIv));
    }

    @NonNull
    public static String decryptDes(@NonNull String src) {
        return new String(EncryptUtils.decrypt(src.getBytes(), desKey, DES_TRANSFORMATION, desIv));
    }

    @NonNull
    public static String encryptDes(@NonNull String src) {
        // The ciphertext bytes are wrapped directly in a String with the default charset, with no
        // text encoding step such as the one the AES path gets from encryptToString.
        return new String(EncryptUtils.encrypt(src.getBytes(), desKey, DES_TRANSFORMATION, desIv));
    }
}
