/*
 * Matches re-order items to cart lines and compares old and new prices. isPriceChangedOrRemoved
 * combines the other three: it finds the cart line, prices it with the stored prices, and compares
 * that with the re-order item's new prices.
 */
package io.jalrivik.basic.util.cart;

import android.content.Context;

import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.reorder.CartAddonReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartAddonSubTypesReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartAddonTypeReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderStatus;

/** Compares cart items with the products as they are now, before checkout. */
public class CartReOrderHelper {

    /**
     * The cart item the re-order item was made from: the stored line with its product and old
     * variant SKU, as CartHelper keys lines; null when there is none.
     */
    public static CartItem getCartItem(CartReOrderItem cartReOrderItem, Context context) {
        // The old SKU is used because the cart still stores the SKU it had when the item was
        // added.
        String variantSku = cartReOrderItem.getVariants().getTypes().getSku().getOld();
        for (CartItem cartItem : CartHelper.getItems(context)) {
            // Redeemed lines are skipped, so a free line with the same product and SKU is never
            // taken for the paid one.
            if (!cartItem.isRedeemedItem() && cartItem.getProductId().equals(cartReOrderItem.getProductId())
                    && cartItem.getVariant().getTypeSku().equals(variantSku)) {
                return cartItem;
            }
        }
        return null;
    }

    /**
     * The variant price plus each add-on price, as the cart counts a unit.
     */
    public static double getItemUnitPrice(CartItem cartItem) {
        // Example: variant 10.00 with add-ons 1.50 and 0.50 gives a unit price of 12.00.
        double unitPrice = cartItem.getVariant().getPrice();
        for (CartItemAddon addon : cartItem.getAddons()) {
            unitPrice += addon.getPrice();
        }
        return unitPrice;
    }

    /**
     * What the line costs now: the new variant and add-on prices times the line's quantity. Only
     * for items that are not REMOVED, whose new prices are all set.
     */
    public static double getNewFullPrice(CartReOrderItem cartReOrderItem) {
        // Each new price is text and is parsed with Double.valueOf, which throws on null or
        // non-numeric text.
        double unitPrice = Double.valueOf(cartReOrderItem.getVariants().getTypes().getPrice().getNewPrice());
        for (CartAddonReOrderItem addon : cartReOrderItem.getAddons()) {
            for (CartAddonTypeReOrderItem type : addon.getTypes()) {
                for (CartAddonSubTypesReOrderItem subType : type.getSubtypes()) {
                    // Every subtype of every add-on type is added once per unit, before the
                    // quantity is applied.
                    unitPrice += Double.valueOf(subType.getPrice().getNewPrice());
                }
            }
        }
        // Example: new variant 11.00 plus add-ons 1.00 for quantity 2 gives 24.00.
        return unitPrice * cartReOrderItem.getQuantity();
    }

    /**
     * Whether the item is worth showing for review: false when the product changed but the line's
     * price did not, true when the price changed or the item is REMOVED.
     */
    public static boolean isPriceChangedOrRemoved(CartReOrderItem cartReOrderItem, Context context) {
        // Removed items are answered before any lookup, so the cart line and new prices are not
        // needed for them.
        if (cartReOrderItem.getStatus() == CartReOrderStatus.REMOVED) {
            return true;
        }
        // The cart line must still exist here; this method does not check for a null.
        CartItem cartItem = getCartItem(cartReOrderItem, context);
        // Exact double comparison: 2 × 12.00 = 24.00 against a new 24.00 counts as unchanged, so
        // only a real price change returns true.
        return cartItem.getQuantity() * getItemUnitPrice(cartItem) != getNewFullPrice(cartReOrderItem);
    }
}
