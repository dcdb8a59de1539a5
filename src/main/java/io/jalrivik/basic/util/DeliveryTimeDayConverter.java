package io.jalrivik.basic.util;

/** Turns a delivery time in minutes into the text of the delivery hints (shell). */
public class DeliveryTimeDayConverter {

    public static String convertDays(long minutes) {
        return null;
    }
}
