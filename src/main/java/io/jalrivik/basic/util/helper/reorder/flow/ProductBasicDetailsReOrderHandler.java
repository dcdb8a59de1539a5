/*
 * Checks one cart line against the cached product. It finds the line's variant type and add-on
 * sub-types again by SKU, prices them the way the product screen does, and records every old and
 * new value in a CartReOrderItem. Any missing SKU sets a removed flag and any price difference
 * sets a modified flag, and the two flags become one status at the end. setBusinessInfo must be
 * called before validate, because both pricing paths read the storefront settings. Only that
 * snapshot is kept between calls, so one instance can check many lines.
 */
package io.jalrivik.basic.util.helper.reorder.flow;

import io.jalrivik.basic.rest.domain.cache.ProductAddOnCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnSubTypeCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnTypeCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.rest.domain.cache.ProductVariantTypeCache;
import io.jalrivik.basic.util.helper.CommonHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.reorder.CartAddonReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartAddonSubTypesReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartAddonTypeReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartPriceReOrderChangedItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderChangedItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderStatus;
import io.jalrivik.basic.util.helper.reorder.CartVariantReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartVariantTypeReOrderItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Compares a cart line with its cached product before checkout: the chosen variant type and each
 * chosen add-on sub-type, found by their SKUs, and their prices.
 */
public class ProductBasicDetailsReOrderHandler {

    /**
     * Must be set before validate. Only its storefront settings are read.
     */
    private BusinessInfo businessInfo;

    public void setBusinessInfo(BusinessInfo businessInfo) {
        this.businessInfo = businessInfo;
    }

    /**
     * REMOVED when the variant type or an add-on sub-type is no longer offered, MODIFIED when a
     * price differs, else UNMODIFIED. Old values are the cart line's, new ones the
     * product's, priced as the product screen prices them when the line is added.
     */
    public CartReOrderItem validate(ProductCache productCache, CartItem cartItem) {
        CartReOrderItem cartReOrderItem = new CartReOrderItem();
        cartReOrderItem.setProductId(cartItem.getProductId());
        cartReOrderItem.setImage(cartItem.getImage());
        cartReOrderItem.setQuantity(cartItem.getQuantity());
        // Name changes are recorded here but never affect the status flags below.
        cartReOrderItem.setName(new CartReOrderChangedItem(cartItem.getProductName(), productCache.getName()));
        // Both flags start false and only ever turn true, so one missing SKU or one changed price
        // anywhere decides the outcome.
        boolean removed = false;
        boolean modified = false;

        // The variant type is looked up by SKU alone, so a type that kept its SKU but changed its
        // name still matches.
        ProductVariantTypeCache variantType = getVariantType(productCache, cartItem.getVariant().getTypeSku());
        String newVariantPrice = null;
        if (variantType == null) {
            removed = true;
        } else {
            double price = getVariantPrice(productCache, variantType);
            // Exact double comparison: a recomputed price of 9.0 from a valid promotion against a
            // stored 12.0 makes the line MODIFIED.
            modified = modified || price != cartItem.getVariant().getPrice();
            newVariantPrice = String.valueOf(price);
        }
        cartReOrderItem.setVariants(new CartVariantReOrderItem(new CartVariantTypeReOrderItem(
                new CartReOrderChangedItem(cartItem.getVariant().getTypeSku(), variantType != null ? variantType.getSku() : null),
                new CartPriceReOrderChangedItem(String.valueOf(cartItem.getVariant().getPrice()), newVariantPrice))));

        // One entry per chosen add-on, nested as the product nests it: add-on, type, sub-type.
        List<CartAddonReOrderItem> addons = new ArrayList<>();
        // Runs once per chosen add-on, in the cart's order. An empty add-on list adds nothing and
        // leaves the status to the variant.
        for (CartItemAddon cartItemAddon : cartItem.getAddons()) {
            ProductAddOnTypeCache addOnType = null;
            ProductAddOnSubTypeCache subType = null;
            // For a product without add-ons subType stays null, so every add-on of the line counts
            // as removed.
            if (productCache.getAddOns() != null) {
                for (ProductAddOnCache addOn : productCache.getAddOns()) {
                    for (ProductAddOnTypeCache type : addOn.getTypes()) {
                        for (ProductAddOnSubTypeCache candidate : type.getSubTypes()) {
                            // The scan does not stop at a match, so if several sub-types share the
                            // SKU, the last one found is kept.
                            if (candidate.getSku().equals(cartItemAddon.getAddonSku())) {
                                // The enclosing type is kept because its name, not the sub-type's,
                                // is the new name reported.
                                addOnType = type;
                                subType = candidate;
                            }
                        }
                    }
                }
            }
            String newName = null;
            String newSku = null;
            String newPrice = null;
            if (subType == null) {
                // One unmatched add-on makes the whole line REMOVED, even if the variant and the
                // other add-ons match.
                removed = true;
            } else {
                newName = addOnType.getName();
                newSku = subType.getSku();
                // Priced as the variant is: with tax added when the business shows tax-inclusive
                // prices.
                double price = subType.getPrice().getAmount();
                // Unlike the variant, an add-on is never priced with a promotional price.
                if (businessInfo.getStoreFrontConfigurations() != null && businessInfo.getStoreFrontConfigurations().isShowTaxInclusiveProductPrices()) {
                    // Uses the product's own tax percentage, so 2.00 at 10 percent becomes 2.2.
                    price = CommonHelper.getTaxIncludedPrice(price, productCache.getTaxPercentage(), true);
                }
                newPrice = String.valueOf(price);
                modified = modified || price != cartItemAddon.getPrice();
            }
            CartAddonSubTypesReOrderItem subTypeItem = new CartAddonSubTypesReOrderItem(
                    new CartReOrderChangedItem(cartItemAddon.getName(), newName),
                    new CartReOrderChangedItem(cartItemAddon.getAddonSku(), newSku),
                    new CartPriceReOrderChangedItem(String.valueOf(cartItemAddon.getPrice()), newPrice));
            // Singleton lists at both levels, since a cart add-on holds exactly one chosen
            // sub-type.
            addons.add(new CartAddonReOrderItem(Collections.singletonList(new CartAddonTypeReOrderItem(Collections.singletonList(subTypeItem)))));
        }
        cartReOrderItem.setAddons(addons);

        // REMOVED is checked first, so a missing SKU hides any price change. For example, a
        // missing variant plus a changed add-on price gives REMOVED.
        cartReOrderItem.setStatus(removed ? CartReOrderStatus.REMOVED : modified ? CartReOrderStatus.MODIFIED : CartReOrderStatus.UNMODIFIED);
        return cartReOrderItem;
    }

    /**
     * Returns the first variant type whose SKU equals the cart's. It returns null when the product
     * has no variants or none match, which validate treats as removed.
     */
    private ProductVariantTypeCache getVariantType(ProductCache productCache, String sku) {
        if (productCache.getVariants() != null) {
            for (ProductVariantTypeCache type : productCache.getVariants().getTypes()) {
                if (type.getSku().equals(sku)) {
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * The promotional price while it is valid, else the regular one, with tax added when the
     * business shows tax-inclusive prices.
     */
    private double getVariantPrice(ProductCache productCache, ProductVariantTypeCache variantType) {
        double price = variantType.getPrice().getAmount();
        // An expired or unreadable promotion falls back to the regular amount. For example, a
        // regular price of 12.00 with a valid promotion of 9.00 gives 9.00.
        if (variantType.getPromotionalPrice() != null && CommonHelper.validatePromoPeriod(variantType.getPromotionalPrice())) {
            price = variantType.getPromotionalPrice().getAmount();
        }
        // Tax is applied after the promotion is chosen, so with 10 percent tax-inclusive pricing
        // the 9.00 promotion becomes 9.9.
        if (businessInfo.getStoreFrontConfigurations() != null && businessInfo.getStoreFrontConfigurations().isShowTaxInclusiveProductPrices()) {
            price = CommonHelper.getTaxIncludedPrice(price, productCache.getTaxPercentage(), true);
        }
        return price;
    }
}
