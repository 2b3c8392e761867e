package uk.ac.ic.doc.automed.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The current time in the forms the toolkit uses.
 */
public class DateUtil {

    private DateUtil() {
    }

    public static long getDateAsMillisecs() {
        return System.currentTimeMillis();
    }

    public static Date getDate() {
        return new Date();
    }

    /**
     * @return the current date and time as yyyyMMddHHmmssSSS, usable in a file name
     */
    public static String getDateString() {
        // A new formatter on each call, as SimpleDateFormat is not safe to share between threads.
        // Fields run from year down to milliseconds, so these strings sort in time order.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(getDate());
    }

    /**
     * @return the given time as HH:mm:ss.SSS dd/MM/yyyy
     */
    public static String getClockRepresentation(long millis) {
        // Formats in the default time zone.
        return new SimpleDateFormat("HH:mm:ss.SSS dd/MM/yyyy").format(new Date(millis));
    }
}
