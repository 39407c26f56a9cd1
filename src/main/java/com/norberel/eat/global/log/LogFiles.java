/*
 * Holds two static file lists and a check that is true only when options is exactly 1.
 */
package com.norberel.eat.global.log;

import java.io.File;
import java.util.List;

public final class LogFiles {

    public static List<File> logFiles;

    public static List<File> sortedLogFiles;

    public static boolean isFlagOn(int options) {
        return options == 1;
    }
}
