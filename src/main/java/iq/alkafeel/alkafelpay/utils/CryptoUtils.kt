/*
 * Encrypts a string with AES-GCM into Base64 text and hashes strings into uppercase hex with MD5,
 * SHA-1 or SHA-224. encrypt draws a fresh random 12-byte IV on each call and puts it in front of
 * the cipher text. A decrypting side therefore has to split off the first 12 bytes as the IV and
 * open the rest with the same key. The hash methods follow one pattern: they digest the string's
 * default-charset bytes, write each byte as two hex digits, and return an empty string if the
 * platform lacks the algorithm.
 */
package iq.alkafeel.alkafelpay.utils

import android.util.Base64
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class CryptoUtils {

    companion object {

        fun encrypt(string: String, key: String): String {

            // The key string's bytes are used directly as the AES key, so there must be 16, 24 or
            // 32 of them or cipher.init throws InvalidKeyException.
            val secretKey: SecretKey = SecretKeySpec(key.toByteArray(), "AES") // secret key

            val iv = ByteArray(12) //NEVER REUSE THIS IV WITH SAME KEY
            val random = SecureRandom()
            random.nextBytes(iv)

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val parameterSpec = GCMParameterSpec(128, iv) //128 bit auth tag length

            cipher.init(Cipher.ENCRYPT_MODE, secretKey, parameterSpec)

            // GCM appends the 16-byte tag to the encrypted bytes, so a 5-byte input yields 21
            // bytes here and a 33-byte message once the IV is added.
            val cipherText: ByteArray = cipher.doFinal(string.toByteArray())

            // IV followed by the cipher text
            val bb: ByteBuffer = ByteBuffer.allocate(iv.size + cipherText.size)
            bb.put(iv)
            bb.put(cipherText)

            val cipherMessage = bb.array()
            // Base64.DEFAULT wraps its output into lines, so the returned text may contain line
            // breaks.
            return Base64.encodeToString(cipherMessage, Base64.DEFAULT)
        }

        fun md5(s: String): String {
            try {
                // Create MD5 Hash
                val digest = MessageDigest
                    .getInstance("MD5")
                digest.update(s.toByteArray())
                val messageDigest = digest.digest()

                // Create Hex String
                val hexString = StringBuilder()
                for (aMessageDigest in messageDigest) {
                    // Masking with 0xFF turns a negative byte into 0..255, so -1 becomes "ff", and
                    // the padding loop turns 10 into "0a", which keeps every byte at two
                    // characters.
                    var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                    while (h.length < 2) h = "0$h"
                    hexString.append(h)
                }
                return hexString.toString().uppercase()

            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return ""

            }

        }

        fun sha1(s: String): String {
            try {
                // Create SHA1 Hash
                val digest = MessageDigest
                    .getInstance("SHA-1")
                digest.update(s.toByteArray())
                val messageDigest = digest.digest()

                // Create Hex String
                val hexString = StringBuilder()
                for (aMessageDigest in messageDigest) {
                    var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                    while (h.length < 2) h = "0$h"
                    hexString.append(h)
                }
                return hexString.toString().uppercase()

            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return ""

            }

        }

        fun sha224(s: String): String {
            try {
                // Create SHA-224 Hash
                val digest = MessageDigest
                    .getInstance("SHA-224")
                digest.update(s.toByteArray())
                val messageDigest = digest.digest()

                // Create Hex String
                val hexString = StringBuilder()
                for (aMessageDigest in messageDigest) {
                    var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                    while (h.length < 2) h = "0$h"
                    hexString.append(h)
                }
                return hexString.toString().uppercase()

            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return ""

            }

        }


    }

}
