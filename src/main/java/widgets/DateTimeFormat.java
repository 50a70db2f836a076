package widgets;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats a message's date and time in the device's locale.
 */
public class DateTimeFormat {

    /**
     * The date, written out in full (with the month's name) or in the medium form.
     */
    public static String parseDate(Date date, boolean full) {
        return DateFormat.getDateInstance(full ? DateFormat.FULL : DateFormat.MEDIUM).format(date);
    }

    public static String parseTime(Date date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }
}
