/*
 * Names the three address fields a picked value can update.
 */
package io.jalrivik.basic.util.helper;

/**
 * Which field of the delivery address dialog a picked value belongs to.
 */
public enum BusinessDeliveryChangeType {
    CHANGE_STATE, CHANGE_CITY, CHANGE_ZIP
}
