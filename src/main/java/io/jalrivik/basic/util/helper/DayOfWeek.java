/*
 * Holds one constant, whose name() is the text EVERYDAY.
 */
package io.jalrivik.basic.util.helper;

/**
 * The day value of business opening hours that apply to the whole week. Other hours name their
 * day in upper case, such as "MONDAY".
 */
public enum DayOfWeek {
    EVERYDAY
}
