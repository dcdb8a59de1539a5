/*
 * Turns the reward server's list of redeemable items into cart lines, so rewards can sit in the
 * cart beside bought items. convertRewardResponseToCart walks the list in order and hands each
 * item to convertRedeemableItemToCartItem. That method builds a variant and a cart line, copying
 * the identifying fields and fixing the rest. The held Activity is needed only to look up the
 * business currency symbol.
 */
package io.jalrivik.basic.util.helper.Rewards;

import android.app.Activity;

import io.jalrivik.basic.rest.response.RewardsResponse;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;

import java.util.ArrayList;

/** Turns the user's redeemable rewards into redeemed cart items. */
public class RewardsHelper {

    /**
     * Read only by ContextHelper.getBusinessCurrencySymbol, and held for the helper's whole
     * lifetime.
     */
    private Activity activity;

    public RewardsHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * One redeemed cart item for each redeemable item of the response, in its order.
     */
    public ArrayList<CartItem> convertRewardResponseToCart(RewardsResponse rewardsResponse) {
        ArrayList<CartItem> cartItems = new ArrayList<>();
        // A null item list yields an empty list, never null. The response itself must be non-null.
        if (rewardsResponse.getRedeemableItems() != null) {
            for (RewardsResponse.RedeemableItem redeemableItem : rewardsResponse.getRedeemableItems()) {
                cartItems.add(convertRedeemableItemToCartItem(redeemableItem));
            }
        }
        return cartItems;
    }

    /**
     * A reserved reward as a cart line: one free unit of its variant, kept under its reservation
     * id, in the business currency.
     */
    public CartItem convertRedeemableItemToCartItem(RewardsResponse.RedeemableItem redeemableItem) {
        CartItemVariant variant = new CartItemVariant();
        variant.setLabel(redeemableItem.getVariantLabel());
        variant.setTypeName(redeemableItem.getVariantName());
        variant.setTypeSku(redeemableItem.getVariantSku());
        // Since a line's unit price is its variant price plus its add-on prices, a price of 0 here
        // with no add-ons makes the whole reward line cost 0.
        variant.setPrice(0);

        CartItem cartItem = new CartItem();
        cartItem.setProductId(redeemableItem.getProductId());
        cartItem.setProductName(redeemableItem.getProductName());
        cartItem.setImage(redeemableItem.getImage());
        cartItem.setCurrency(ContextHelper.getBusinessCurrencySymbol(activity));
        cartItem.setQuantity(1);
        cartItem.setVariant(variant);
        // An empty list rather than null, so code that loops over a line's add-ons, such as the
        // re-order check, can run on reward lines too.
        cartItem.setAddons(new ArrayList<CartItemAddon>());
        cartItem.setReservationId(redeemableItem.getReservationId());
        cartItem.setRedeemedItem(true);
        return cartItem;
    }
}
