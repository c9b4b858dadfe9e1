/*
 * Hashes text to the 32-character lower-case hex form of its MD5 digest, and Tools.signorder signs
 * orders with it.
 */
package com.calribex.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 in lower-case hex.
 */
public class MD5Ecnrypt {

    public static String EncodeMD5Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // %02x gives each byte two digits as an unsigned value, so -1 becomes ff and 16
                // bytes give 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
