/*
 * Wraps JCA primitives as string-in, string-out helpers: an MD5 hex digest, and AES in CBC mode
 * with PKCS5 padding whose ciphertext travels as Base64. Both AES directions build their Cipher
 * through the one private factory. That factory uses the raw UTF-8 bytes of the key and IV
 * strings, so those strings must encode to a valid AES key length and a 16-byte IV. Every public
 * method returns null instead of throwing.
 */
package tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionHelper {

    /**
     * Hex MD5 of the UTF-8 text, lower case.
     */
    public static String md5old(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking and two-digit padding keep every byte at exactly two characters, so byte
                // 0x0A becomes "0a" and a 16-byte digest gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String encryptAES128ToBase64String(String plainText, String key, String iv) {
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
            // NO_WRAP keeps the Base64 output on one line.
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the text cannot be decrypted with the key and IV.
     */
    public static String decryptBase64AES128String(String base64Text, String key, String iv) {
        try {
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, iv);
            return new String(cipher.doFinal(Base64.decode(base64Text, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
