/*
 * Compiles the pattern on every call and reports whether it matches the whole string, not just a
 * part of it.
 */
package com.norberel.eat.personal.invoice.validation;

import java.util.regex.Pattern;

public final class RegexMatcher {

    public static boolean matches(String pattern, String matcherStr) {
        return Pattern.compile(pattern).matcher(matcherStr).matches();
    }

}
