/*
 * encrypt and decrypt undo each other for the same key string, and neither keeps state between
 * calls.
 */
package melsarix.android.core.utils

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-GCM keyed by the SHA-256 of the given key string; the output is Base64 of IV + cipher text.
 */
object Encryption {
    private const val transformation = "AES/GCM/NoPadding"
    /**
     * A 12-byte IV, stored ahead of the cipher text.
     */
    private const val ivLength = 12
    /**
     * The tag length is in bits. doFinal appends this 16-byte tag, so "hi" gives 12 + 2 + 16 = 30
     * bytes before Base64.
     */
    private const val tagLength = 128

    fun encrypt(text: String, key: String): String {
        // A fresh random IV on each call makes equal texts encrypt differently.
        val iv = ByteArray(ivLength).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(transformation)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), GCMParameterSpec(tagLength, iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(text.toByteArray(Charsets.UTF_8)))
    }

    fun decrypt(text: String, key: String): String {
        // Surrounding whitespace is trimmed. A wrong key or altered data makes doFinal throw
        // AEADBadTagException.
        val bytes = Base64.getDecoder().decode(text.trim())
        val cipher = Cipher.getInstance(transformation)
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), GCMParameterSpec(tagLength, bytes, 0, ivLength))
        return String(cipher.doFinal(bytes, ivLength, bytes.size - ivLength), Charsets.UTF_8)
    }

    /**
     * SHA-256 gives 32 bytes for any key string, so the cipher runs as AES-256.
     */
    private fun secretKey(key: String) =
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), "AES")
}
