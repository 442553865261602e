package app.log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The date forms the app stores and sends: "yyyy-MM-dd" day strings (plans and goals), "yyyy-MM-dd
 * HH:mm:ss" date-times, the UTC xs:dateTime of GPX and TCX files, the local date-time with its zone
 * offset that the upload services take, and the date that export file names carry.
 */
public final class DateUtils {

    /** The start date in export file names, such as Workout-2024-03-05T18_30_00.gpx. */
    public static final SimpleDateFormat compactFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH_mm_ss", Locale.US);

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String XML_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";

    private DateUtils() {
    }

    /** The offset of the device's time zone from UTC now, in milliseconds. */
    public static long getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /** The offset of the device's time zone from UTC now, in seconds. */
    public static int currentOffset() {
        return (int) (getTimeZoneOffset() / 1000L);
    }

    /** Sets the time of day to midnight. */
    public static void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static String formatDate(Calendar calendar) {
        return new SimpleDateFormat(DATE, Locale.US).format(calendar.getTime());
    }

    public static String formatDateTime(Calendar calendar) {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(calendar.getTime());
    }

    public static String format(long millis) {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date(millis));
    }

    /**
     * A "yyyy-MM-dd" day, or a "yyyy-MM-dd HH:mm:ss" date-time, in the local zone; a text that is
     * neither throws IllegalArgumentException.
     */
    public static Calendar parseDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat(text.length() > DATE.length() ? DATE_TIME : DATE, Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse(format, text));
        return calendar;
    }

    /** The UTC xs:dateTime of GPX and TCX files, such as 2024-03-05T17:30:00Z. */
    public static String formatMillis(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(XML_DATE_TIME + "'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** The local date-time with the zone's offset, such as 2024-03-05T18:30:00+01:00. */
    public static String formatWithZone(long millis) {
        int offsetMinutes = TimeZone.getDefault().getOffset(millis) / 60000;
        int absolute = Math.abs(offsetMinutes);
        return new SimpleDateFormat(XML_DATE_TIME, Locale.US).format(new Date(millis))
                + String.format(Locale.US, "%s%02d:%02d", offsetMinutes < 0 ? "-" : "+", absolute / 60, absolute % 60);
    }

    /**
     * Reads an xs:dateTime, with or without fractions of a second, and with "Z", an offset such as
     * +01:00, or no zone (then UTC).
     */
    public static long parseXmlDateTime(String text) {
        String value = text.trim();
        int timeStart = value.indexOf('T');
        int zoneStart = -1;
        for (int i = Math.max(timeStart, 0); i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == 'Z' || c == 'z' || c == '+' || c == '-') {
                zoneStart = i;
                break;
            }
        }
        String dateTime = zoneStart < 0 ? value : value.substring(0, zoneStart);
        String zone = zoneStart < 0 ? "" : value.substring(zoneStart);
        long fraction = 0;
        int dot = dateTime.indexOf('.');
        if (dot >= 0) {
            String digits = (dateTime.substring(dot + 1) + "000").substring(0, 3);
            fraction = Long.parseLong(digits);
            dateTime = dateTime.substring(0, dot);
        }
        SimpleDateFormat format = new SimpleDateFormat(XML_DATE_TIME, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(zone.isEmpty() || zone.equalsIgnoreCase("Z") ? "UTC" : "GMT" + zone));
        return parse(format, dateTime).getTime() + fraction;
    }

    /** Throws IllegalArgumentException for a text that doesn't match. */
    private static Date parse(SimpleDateFormat format, String text) {
        try {
            return format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
