/*
 * Wraps a millisecond timestamp as a Date and formats that Date with a SimpleDateFormat pattern.
 */
package co.selvevia.poli.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverter {

    Date date;
    private SimpleDateFormat simpleDateformat;
    long timestamp;

    /**
     * The timestamp is milliseconds since the epoch, as java.util.Date expects, and is converted
     * at once.
     */
    public DateConverter(long timestamp) {
        this.timestamp = timestamp;
        getDate();
    }

    public DateConverter() {
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        getDate();
    }

    public Date getDate() {
        date = new Date(timestamp);
        return date;
    }

    /**
     *
     * @param pattern: string with formatting ie "MM-dd-yyyy"
     */
    public String getStringDateFormated(String pattern) {
        // Needs a date set first, through the timestamp constructor, setTimestamp, getDate or
        // getDateFormatted. Each call makes a new formatter using the default locale and time
        // zone.
        return (simpleDateformat = new SimpleDateFormat(pattern)).format(date);
    }

    public String getDateFormatted(String pattern, Date date) {
        this.date = date;
        return getStringDateFormated(pattern);
    }
}
