/*
 * Decrypts hex-encoded AES ciphertext. The hex text becomes raw bytes, the key string's bytes
 * become the key, and a Cipher from the "AES" transformation runs in decrypt mode. Any failure,
 * such as odd-length or non-hex input, a key that isn't 16, 24 or 32 bytes, or bad padding, is
 * printed and yields null.
 */
package com.norberel.common.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Aes加密帮助类
 */
public final class AesCrypto {

    /**
     * Reads two ASCII hex digits per output byte, so the input length must be even.
     */
    private static byte[] hexToBytes(byte[] hexStringBytes) {
        if (hexStringBytes.length % 2 != 0) {
            throw new IllegalArgumentException("长度不是偶数");
        }
        byte[] byteArray = new byte[hexStringBytes.length / 2];
        for (int i = 0; i < hexStringBytes.length; i += 2) {
            String hex = new String(hexStringBytes, i, 2);
            // For example, "7f" parses to 127, while "ff" parses to 255, which the cast stores as
            // -1.
            byte b = (byte) Integer.parseInt(hex, 16);
            byteArray[i / 2] = b;
        }
        return byteArray;
    }



    public static final String decrypt(String src, String key) {
        try {
            byte[] data = hexToBytes(src.getBytes());
            Cipher cipher = Cipher.getInstance("AES");
            // Both the hex text and the key use the platform default charset for getBytes, and so
            // does the resulting String.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] originalBytes = cipher.doFinal(data);
            return new String(originalBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
