/*
 * Orders File objects by last-modified time, newest first, with equal times comparing as 0; any
 * argument that is not a File throws ClassCastException at the cast.
 */
package com.norberel.eat.global.log;

import java.io.File;
import java.util.Comparator;

/*
 * Description: 按时间降序排序的比较器
 */
public final class LogFileComparator implements Comparator {

    @Override
    public final int  compare(Object o1, Object o2) {
        File f1 = (File) o1;
        File f2 = (File) o2;
        /*按文件修改时间定序，新的在前*/
        return Long.compare(f2.lastModified(), f1.lastModified());
    }
}
