package io.jalrivik.basic.util.cart;

import android.content.Context;

import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderItem;

/** Compares cart items with the products as they are now, before checkout (shell). */
public class CartReOrderHelper {

    /**
     * The cart item the re-order item was made from.
     */
    public static CartItem getCartItem(CartReOrderItem cartReOrderItem, Context context) {
        return null;
    }

    public static double getItemUnitPrice(CartItem cartItem) {
        return 0;
    }

    public static double getNewFullPrice(CartReOrderItem cartReOrderItem) {
        return 0;
    }

    public static boolean isProductChangesButPriceNotChanged(CartReOrderItem cartReOrderItem, Context context) {
        return false;
    }
}
