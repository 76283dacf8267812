/*
 * Static date helpers for millisecond differences, parsing timestamps that contain a "T", building
 * formatted and epoch timestamps, and moving a date to a given time of day. The formatters use the
 * device's default locale and time zone, except getDayOfWeek, which fixes English.
 */
package com.qualevik.daonlab.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {

    public static long differenceBetweenTwoDates(Date d1, Date d2) {
        // A null on either side gives 0, which cannot be told apart from two equal dates.
        if (d1 == null || d2 == null) return 0;
        return d2.getTime() - d1.getTime();
    }

    public static long getDays(long milliseconds) {
        // Integer division truncates, so 129,600,000 ms (1.5 days) gives 1.
        return milliseconds / 1000 / 60 / 60 / 24;
    }

    public static Date parseDateWithTSeparator(String mDate, String format) {
        SimpleDateFormat s = new SimpleDateFormat(format);
        Date newDate = null;

        // Splitting on "T" and joining the first two pieces with a space turns a value like
        // dateTtime into "date time", so the format passed in must use a space there. mDate must
        // not be null.
        if (mDate.contains("T")) {
            String[] dt = mDate.split("T");
            mDate = String.format("%s %s", dt[0], dt[1]);
        }
        try {
            // Empty input returns null. A parse failure prints the stack trace and also returns
            // null.
            if (!mDate.isEmpty()) {
                newDate = s.parse(mDate);

            } else {
                return null;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    public static String getTimeStamp() {
        String mDateTime = "";
        Date mCreatedTime = new Date();
        // Z gives a numeric offset from the default time zone, with milliseconds after the
        // seconds.
        final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

        SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT);
        mDateTime = sdf.format(mCreatedTime);
        return mDateTime;
    }

    public static String getTimeStampMS() {
        Date now = new Date();
        // Milliseconds since the epoch, as a decimal string.
        return String.valueOf(now.getTime());
    }

    public static String getMSecNowDiff(long startTime) {
        Date now = new Date();
        return String.valueOf(now.getTime() - startTime);
    }

    public static Date setCustomHourOfDay(Date date, int hour) {

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // The default GregorianCalendar is lenient, so an hour outside 0 to 23 rolls the date, for
        // example 25 becomes 01:00 on the next day. Minutes and smaller fields are zeroed.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return new Date(calendar.getTimeInMillis());
    }

    public static Date setCustomHourOfDay(Date date, String hour) {

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Expects "H:mm"-style text: "8:30" gives 8 and 30. Text without a colon throws
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        String[] validationTimeValue = hour.split(":");
        int hh = Integer.valueOf(validationTimeValue[0]);
        int mm = Integer.valueOf(validationTimeValue[1]);
        calendar.set(Calendar.HOUR_OF_DAY, hh);
        calendar.set(Calendar.MINUTE, mm);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return new Date(calendar.getTimeInMillis());
    }

    public static String getDayOfWeek(Date date) {
        // A fixed English locale keeps names such as "MONDAY" the same whatever the device
        // language.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", new Locale("en"));
        return sdf.format(date).toUpperCase();
    }

    public static long getMsecFromDays(int days) {
        // days * 24 is computed as an int and the rest as long, so 2 days gives 172,800,000.
        return days * 24 * 60L * 60L * 1000L;
    }
}
