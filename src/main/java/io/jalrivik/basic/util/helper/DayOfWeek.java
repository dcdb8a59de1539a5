package io.jalrivik.basic.util.helper;

/**
 * Day values of the business opening hours. The names match upper-cased English day names, and
 * EVERYDAY marks hours that apply to the whole week.
 */
public enum DayOfWeek {
    EVERYDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
}
