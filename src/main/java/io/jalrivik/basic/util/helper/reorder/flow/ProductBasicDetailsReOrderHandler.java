package io.jalrivik.basic.util.helper.reorder.flow;

import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderStatus;

/** Compares a cart item with its cached product before checkout (shell). */
public class ProductBasicDetailsReOrderHandler {

    public void setBusinessInfo(BusinessInfo businessInfo) {
    }

    /**
     * The changes found for the cart item. Until the check is written every item counts as
     * unchanged, since the caller reads the status of the result.
     */
    public CartReOrderItem validate(ProductCache productCache, CartItem cartItem) {
        CartReOrderItem cartReOrderItem = new CartReOrderItem();
        cartReOrderItem.setStatus(CartReOrderStatus.UNMODIFIED);
        return cartReOrderItem;
    }
}
