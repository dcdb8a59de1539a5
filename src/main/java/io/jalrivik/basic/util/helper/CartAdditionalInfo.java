package io.jalrivik.basic.util.helper;

/**
 * Extra details kept with the cart by CartHelper, stored as JSON apart from the items. Nothing
 * reads its contents yet.
 */
public class CartAdditionalInfo {
}
