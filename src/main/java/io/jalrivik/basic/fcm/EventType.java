/*
 * Names of notification events, matched by exact constant name, so spelling and case must agree.
 */
package io.jalrivik.basic.fcm;

/**
 * The events a user notification can carry. A notification's event is the name of one of these.
 */
public enum EventType {
    SALES_ORDER_READY, SALES_ORDER_REJECTED, SALES_ORDER_COMPLETED, SALES_ORDER_ACCEPTED, SALES_ORDER_VOID,
    SALES_ORDER_CUSTOM, PRODUCT_PROMO, CATEGORY_PROMO, BROADCAST;
}
