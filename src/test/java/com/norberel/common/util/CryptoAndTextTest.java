/*
 * Pins the outputs of the shared helpers with known inputs. It covers MD5 in upper-case hex and
 * its 16-character middle, and AES decryption of hex ciphertext made here with the JCA. It checks
 * RSA encryption by decrypting with the matching private key. It also covers the text helpers for
 * card numbers, integer parsing, durations and server messages.
 */
package com.norberel.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norberel.common.network.Message;
import com.norberel.eat.global.net.MessageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The crypto helpers that login and the member QR code use, and the text rules screens show. */
@RunWith(RobolectricTestRunner.class)
public class CryptoAndTextTest {

    @Test
    public void md5IsUpperHexAndSixteenIsItsMiddle() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Utils.md5("abc"));
        // md5Sixteen is characters 8 to 23 of the 32-character digest, dropping eight from each
        // end.
        assertEquals("3CD24FB0D6963F7D", Md5Utils.md5Sixteen("abc"));
    }

    @Test
    public void aesDecryptsHexAndRefusesBadInput() throws Exception {
        String key = "0123456789abcdef";
        // Plain "AES" in the JCA means ECB with PKCS5 padding, so AesCrypto.decrypt is expected to
        // accept that mode given as lower-case hex.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal("10086".getBytes())) {
            hex.append(String.format("%02x", b));
        }
        assertEquals("10086", AesCrypto.decrypt(hex.toString(), key));
        // "abc" is not valid ciphertext hex (it has an odd length), and decrypt answers null
        // rather than throwing.
        assertNull(AesCrypto.decrypt("abc", key));
    }

    @Test
    public void rsaEncryptsWithABase64PublicKey() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // getEncoded gives the X.509 SubjectPublicKeyInfo bytes, which is the form getPublicKey
        // receives as Base64.
        String publicKey = new String(org.bouncycastle.util.encoders.Base64.encode(pair.getPublic().getEncoded()));
        byte[] encrypted = RsaUtils.rsaEncrypt("payload".getBytes(), RsaUtils.getPublicKey(publicKey));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // Decrypting with RSA/ECB/PKCS1Padding only succeeds if rsaEncrypt padded in the same way.
        assertArrayEquals("payload".getBytes(), cipher.doFinal(encrypted));
    }

    @Test
    public void textRules() {
        // Groups of four from the left: 13 digits split 4+4+4+1, and a length that is a multiple
        // of four gets no trailing separator.
        assertEquals("6222 0212 3456 7", StringUtils.insertSeparator("6222021234567", " "));
        assertEquals("1234", StringUtils.insertSeparator("1234", " "));
        // Text that isn't a number parses to 0.
        assertEquals(0, StringUtils.parseInt("x1"));
        Duration duration = new Duration();
        // (2×60+5)×60+9 = 7509 s, or 7,509,000 ms, which splits into 2 h, 5 min and 9 s;
        // format2Digits pads the 9 to "09".
        duration.setDuration(((2 * 60 + 5) * 60 + 9) * 1000L);
        assertEquals(2, duration.hours);
        assertEquals(5, duration.minutes);
        assertEquals("09", Duration.format2Digits(duration.seconds));
        // a server message that is only its placeholder
        Message message = new Message();
        message.message = "${count}";
        message.params = Collections.singletonMap("count", "5");
        // The ${count} placeholder is replaced by the params entry under count.
        assertEquals("5", MessageHelper.convertMessage(message));
    }
}
