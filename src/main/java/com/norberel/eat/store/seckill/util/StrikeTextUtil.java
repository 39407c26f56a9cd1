/*
 * Shows a string in a TextView with a strikethrough drawn over its whole length.
 */
package com.norberel.eat.store.seckill.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

public final class StrikeTextUtil {
    public static void setStrikeText(TextView textView, String content) {
        SpannableString spannableString = new SpannableString(content);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        // The span covers 0 to content.length(), so every character is struck, and content must be
        // non-null because its length is read. With INCLUSIVE_EXCLUSIVE, text inserted at the
        // start takes the strike, but text appended at the end does not.
        spannableString.setSpan(strikethroughSpan, 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

}
