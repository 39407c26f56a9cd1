/*
 * Utility methods for user data. One decrypts an encrypted number string into a Long. One fills a
 * TextView with an optional prefix. One checks an 11-digit mobile number pattern. One saves the
 * user info object as JSON under "key_userinfo" in the "userinfo" preferences through PrefsUtils.
 */
package com.norberel.eat.personal.dialog;

import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norberel.common.util.AesCrypto;
import com.norberel.eat.EatApplication;
import com.norberel.eat.personal.domain.OutUserInfo;

import java.util.regex.Pattern;

public final class UserInfoHelper {

    /**
     * Returns null, not an exception, when decryption yields an empty result or the text is not a
     * valid long, e.g. decrypted "12a" gives null.
     */
    public static final Long readLongValue(String value) {
        String decrypted = AesCrypto.decrypt(value, "YOUR_DECRYPT_KEY");
        Long result = null;
        if (!TextUtils.isEmpty(decrypted)) {
            try {
                result = Long.parseLong(decrypted);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Shows desc followed by text, e.g. desc "Tel: " and text "123" gives "Tel: 123". When text is
     * empty, a single space is shown and desc is ignored.
     */
    public static void setTextWithPrefix(TextView messageText, String text, String desc) {
        if (messageText == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            if (!TextUtils.isEmpty(desc)) {
                sb.append(desc);
            }
            sb.append(text);
            if (!TextUtils.isEmpty(null)) {
                sb.append((String) null);
            }
        } else {
            sb.append(" ");
        }
        messageText.setText(sb.toString());
    }

    public static boolean isValidPhone(String phone) {
        // Accepts exactly 11 digits starting with 1 and then 3 to 9, e.g. "13812345678" matches
        // and "12812345678" does not. A null phone throws from matcher.
        Pattern pattern = Pattern.compile("^(1[3-9])\\d{9}$");
        return pattern.matcher(phone).matches();
    }

    public static void saveUserInfo(OutUserInfo userInfo) {
        // A null user is stored as an empty string, which overwrites any saved JSON rather than
        // leaving it in place.
        String jsonValue = "";
        if (userInfo != null) {
            jsonValue = new Gson().toJson(userInfo);
        }
        PrefsUtils.putValue(PrefsUtils.getPreferences(EatApplication.getInstance(), "userinfo"),
                "key_userinfo", jsonValue);
    }

}
