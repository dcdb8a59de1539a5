/*
 * Read-only: with no setters or constructor, the three strings stay null until a JSON parser fills
 * them by field name, so the keys must match dayOfWeek, from and to.
 */
package io.jalrivik.basic.rest.domain;

/**
 * Opening hours for one day. dayOfWeek is an upper-case day name such as "MONDAY", or "EVERYDAY"
 * for an entry that covers the whole week. from and to are 24-hour times such as "09:00" and
 * "21:30", shown as they are in the store-closed message.
 */
public class BusinessOpenHours {

    private String dayOfWeek;
    private String from;
    private String to;

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
