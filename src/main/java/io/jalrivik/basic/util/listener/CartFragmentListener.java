/*
 * Declares the one callback through which the cart page gets the whole list of cart items after
 * reward items are merged into it.
 */
package io.jalrivik.basic.util.listener;

import io.jalrivik.basic.util.helper.dao.CartItem;

import java.util.ArrayList;

/** Callbacks the cart page takes from the cart helpers. */
public interface CartFragmentListener {

    /**
     * Told the cart's items once reward items have been merged into it.
     */
    interface OnCartItemChangeListener {
        void onCartItemUpdated(ArrayList<CartItem> cartItems);
    }
}
