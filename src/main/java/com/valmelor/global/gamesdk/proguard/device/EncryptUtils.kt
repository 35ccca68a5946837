/*
 * Wraps javax.crypto for symmetric encryption with an explicit IV, carrying cipher text as Base64
 * without line breaks, plus an MD5 hex helper. Every call builds its own Cipher, so no state is
 * shared between calls.
 */
package com.valmelor.global.gamesdk.proguard.device

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 加解密工具: the cipher algorithm is the part of the transformation before the first '/'.
 */
object EncryptUtils {

    /** Plain bytes in, Base64 bytes of the cipher text out. */
    @JvmStatic
    fun encrypt(data: ByteArray, key: ByteArray, transformation: String, iv: ByteArray): ByteArray =
        Base64.encode(cipher(Cipher.ENCRYPT_MODE, key, transformation, iv).doFinal(data), Base64.NO_WRAP)

    /** Base64 bytes of the cipher text in, plain bytes out. */
    @JvmStatic
    fun decrypt(data: ByteArray, key: ByteArray, transformation: String, iv: ByteArray): ByteArray =
        cipher(Cipher.DECRYPT_MODE, key, transformation, iv).doFinal(Base64.decode(data, Base64.NO_WRAP))

    /**
     * Base64 output is ASCII, so the platform charset turns it into a String without loss.
     */
    @JvmStatic
    fun encryptToString(data: ByteArray, key: ByteArray, transformation: String, iv: ByteArray): String =
        String(encrypt(data, key, transformation, iv))

    @JvmStatic
    fun decryptFromString(data: String, key: ByteArray, transformation: String, iv: ByteArray): ByteArray =
        decrypt(data.toByteArray(), key, transformation, iv)

    /** MD5 digest as upper-case hex. */
    @JvmStatic
    fun encryptMD5ToString(data: String): String =
        MessageDigest.getInstance("MD5").digest(data.toByteArray()).joinToString("") { "%02X".format(it) }

    private fun cipher(mode: Int, key: ByteArray, transformation: String, iv: ByteArray): Cipher =
        Cipher.getInstance(transformation).apply {
            // For example "AES/CBC/PKCS5Padding" gives the key algorithm "AES"; init throws if the
            // key or IV does not suit the transformation.
            init(mode, SecretKeySpec(key, transformation.substringBefore('/')), IvParameterSpec(iv))
        }
}
