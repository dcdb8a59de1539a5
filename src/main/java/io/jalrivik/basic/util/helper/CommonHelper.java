package io.jalrivik.basic.util.helper;

import io.jalrivik.basic.rest.domain.cache.ProductPromotionalPriceCache;

/** Price helpers shared by the product and payment screens (shell). */
public class CommonHelper {

    /**
     * The price as shown, with tax added when the business shows tax-inclusive prices.
     */
    public static double getTaxIncludedPrice(double price, double taxPercentage, boolean showTaxInclusivePrices) {
        return 0;
    }

    /**
     * Whether a promotional price is in its valid period.
     */
    public static boolean validatePromoPeriod(ProductPromotionalPriceCache promotionalPrice) {
        return false;
    }

    public static String formatPrice(double price) {
        return null;
    }
}
