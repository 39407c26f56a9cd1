/*
 * Turns a Base64 X.509 public key into a PublicKey and encrypts a byte array with it, using RSA
 * with PKCS#1 v1.5 padding. Every failure propagates to the caller.
 */
package com.norberel.common.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public final class RsaUtils {
    public static PublicKey getPublicKey(String key) throws Exception {
        byte[] keyBytes = Base64.decode(key).clone();
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }

    public static byte[] rsaEncrypt(byte[] rsaBytes, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", new BouncyCastleProvider());
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // doFinal handles a single block, so the input must be at most the key length in bytes
        // minus 11. For example, that is 245 bytes with a 2048-bit key.
        return cipher.doFinal(rsaBytes);
    }
}
