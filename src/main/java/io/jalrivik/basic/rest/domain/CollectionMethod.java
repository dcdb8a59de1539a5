/*
 * Renaming a constant changes the value sent and passed between screens, because the name itself
 * is the value.
 */
package io.jalrivik.basic.rest.domain;

/**
 * How an order reaches the customer. The constant names are the values sent to the server and
 * passed between screens as ORDER_COLLECTION_METHOD_INTENT.
 */
public enum CollectionMethod {
    DELIVER, PICK_UP, DINE_IN
}
