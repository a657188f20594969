/*
 * Computes an HMAC-SHA1 of the message under the given key, both turned into bytes with the
 * platform default charset, and returns it Base64-encoded, or null on any failure.
 */
package com.braletor.ads.util;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecretUtil {

    public static String hmacSHA1(String secretKey, String message) {
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "HmacSHA1");
        Mac mac = null;
        try {
            mac = Mac.getInstance("HmacSHA1");
            mac.init(key);
            byte[] bytes = mac.doFinal(message.getBytes());
            // trim removes the newline that Base64.DEFAULT appends; a 20-byte digest gives 28
            // characters.
            return Base64.encodeToString(bytes, Base64.DEFAULT).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
