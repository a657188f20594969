package com.evlato.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The account SDK's crypto: request signs (HMAC-SHA256 with the app key, Base64), the password
 * digest the server checks (MD5, lower-case hex) and the cipher for passwords kept in the local
 * cache (AES with a key made from the given text).
 */
public class Crypto {

    private final SecretKeySpec key;

    public Crypto(String key) {
        // The AES key is the first 16 bytes of the text's SHA-256, so it is AES-128. The same text
        // always gives the same key, and a null text throws.
        this.key = new SecretKeySpec(sha256(key), 0, 16, "AES");
    }

    public String encrypt(String plain) throws Exception {
        // A new Cipher is made on each call, so no cipher state is kept between calls.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String sign(String appKey, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // String.valueOf turns a null app key into the text "null" instead of throwing.
            mac.init(new SecretKeySpec(String.valueOf(appKey).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // Base64.DEFAULT wraps lines and ends with a newline, unlike the NO_WRAP of encrypt.
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Two hex digits per byte with a leading zero kept: 0x0a gives "0a", so 16 bytes
                // give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
