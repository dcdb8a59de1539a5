/*
 * Splits a count of minutes into days, hours and minutes, and joins the non-zero parts in that
 * order.
 */
package io.jalrivik.basic.util;

/**
 * Turns a delivery time in minutes into the text of the delivery hints: 45 gives "45 mins", 90
 * gives "1 hour 30 mins" and 2880 gives "2 days".
 */
public class DeliveryTimeDayConverter {

    private static final long MINUTES_PER_HOUR = 60;
    private static final long MINUTES_PER_DAY = 24 * MINUTES_PER_HOUR;

    public static String convertDays(long minutes) {
        // For 1530 minutes: 1530 / 1440 = 1 day; 1530 % 1440 = 90, and 90 / 60 = 1 hour; 1530 % 60
        // = 30 mins. After the trim this gives "1 day 1 hour 30 mins".
        String text = part(minutes / MINUTES_PER_DAY, "day") + part(minutes % MINUTES_PER_DAY / MINUTES_PER_HOUR, "hour")
                + part(minutes % MINUTES_PER_HOUR, "min");
        // For zero, every part is empty, so "0 mins" is returned. Otherwise trim drops the
        // trailing space that each part adds.
        return text.isEmpty() ? "0 mins" : text.trim();
    }

    /**
     * "" for none, else the count and the unit, plural above one, followed by a space.
     */
    private static String part(long count, String unit) {
        return count == 0 ? "" : count + " " + unit + (count > 1 ? "s " : " ");
    }
}
