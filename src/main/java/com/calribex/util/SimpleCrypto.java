package com.calribex.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the password that older SDK versions saved: 3DES (DESede/ECB/PKCS5Padding) with the
 * fixed key of that file format.
 */
public class SimpleCrypto {
    /** The 24-byte key the older versions wrote with. */
    static final byte[] KEY = "xmwan.sdk.password.key24".getBytes();

    public static byte[] ees3DecodeECB(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
        return cipher.doFinal(data);
    }
}
