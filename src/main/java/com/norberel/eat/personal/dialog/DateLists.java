/*
 * Builds integer lists for date pickers: month numbers 1 to 12, and the day numbers 1 to N for a
 * zero-based Calendar month, where N is that month's length in a leap year.
 */
package com.norberel.eat.personal.dialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class DateLists {

    public static List<Integer> getMonths() {
        List<Integer> months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(i);
        }
        return months;
    }

    public static List<Integer> getDaysInMonth(int month/*month-1*/) {
        List<Integer> days = new ArrayList<>();

        Locale locale = Locale.getDefault();
        Calendar instance = Calendar.getInstance(locale);
        // 2000 is a leap year, so February always yields 29 days no matter the current year.
        instance.set(Calendar.YEAR, 2000);
        // keep the day valid so the month does not roll over
        instance.set(Calendar.DAY_OF_MONTH, 1);
        // The argument is the zero-based Calendar constant, so 1 means February and gives days 1
        // to 29, while 3 means April and gives 1 to 30.
        instance.set(Calendar.MONTH, month);

        // Reads the real length of the chosen month from the calendar rather than from a fixed
        // table.
        int MONTH_DAYS = instance.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int daysOfMonth = 1; daysOfMonth <= MONTH_DAYS; daysOfMonth++) {
            days.add(daysOfMonth);
        }
        return days;
    }
}
