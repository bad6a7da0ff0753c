package co.selvevia.poli.helpers;

import java.util.Calendar;

public class UtilDate {

    /**
     * Today at 00:00:00.000 in the device's time zone, in milliseconds.
     */
    public static long startOfDayInLong() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
