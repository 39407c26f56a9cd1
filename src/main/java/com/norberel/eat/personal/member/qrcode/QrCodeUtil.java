/*
 * Builds the member QR payload: the id, a time value and a signature from Md5Utils.md5Sixteen are
 * joined with commas. The result is RSA-encrypted under an embedded key and Base64-encoded. On any
 * exception it returns an empty string, so callers should check for that.
 */
package com.norberel.eat.personal.member.qrcode;

import com.norberel.common.log.Logger;
import com.norberel.common.util.Md5Utils;
import com.norberel.common.util.RsaUtils;

import org.bouncycastle.util.encoders.Base64;

public final class QrCodeUtil {
    /**
     * 生成二维码
     */
    public static String genQrCode(long id, long time) {
        String qrCodeStr = "";
        try {
            // For id 42 and time 1000, the source is "42,1000," followed by the hash of "421000"
            // plus the salt text.
            String sourcedata = id + "," + time + "," + Md5Utils.md5Sixteen(id + "" + time + "YOUR_QR_SIGN_SALT");
            Logger.info("MemberQrUtil", " genQrCode  sourceData = " + sourcedata);
            byte[] encryptByte = RsaUtils.rsaEncrypt(sourcedata.getBytes("UTF-8"), RsaUtils.getPublicKey("MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIDWgaXQbCjUyQH4osczbbdYRE+z6Jf9zYA20HV3hhCDYh6uOmuSEv9R5rZwWJGp/W5ibtTkEstAxcaRyWj7Gu0CAwEAAQ=="));
            // The RSA output is binary, so it goes through Base64 before being turned into a
            // String.
            qrCodeStr = new String(Base64.encode(encryptByte), "UTF-8");
            Logger.info("MemberQrUtil", " genQrCode  qrCodeStr Before = " + qrCodeStr);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.info("MemberQrUtil", ex.getMessage());
        }
        Logger.info("MemberQrUtil", " genQrCode  qrCodeStr After = " + qrCodeStr);
        return qrCodeStr;
    }
}
