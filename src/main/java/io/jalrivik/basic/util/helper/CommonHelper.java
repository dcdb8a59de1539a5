/*
 * Static, stateless price helpers: one adds a percent tax to a price, one decides whether a cached
 * promotional price is still in force by comparing the current time with its GMT expiry text, and
 * one formats a price through ContextHelper. The date format is built anew on every call, so no
 * parser is shared between callers.
 */
package io.jalrivik.basic.util.helper;

import io.jalrivik.basic.rest.domain.cache.ProductPromotionalPriceCache;
import io.jalrivik.basic.util.ContextHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Price helpers shared by the product and payment screens. */
public class CommonHelper {

    /**
     * Format of a promotion's expiry date, read as GMT.
     */
    private static final String PROMO_EXPIRY_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * The price as shown, with tax added when the business shows tax-inclusive prices. For
     * example, 10.00 at 8% gives 10.80 when shown tax-inclusive and 10.00 otherwise.
     */
    public static double getTaxIncludedPrice(double price, double taxPercentage, boolean showTaxInclusivePrices) {
        if (showTaxInclusivePrices) {
            // Tax is a percent of the base price, so taxPercentage 8 means 8 percent, not 0.08,
            // and a rate of 0 returns the price unchanged.
            return price + (price * taxPercentage) / 100;
        }
        return price;
    }

    /**
     * Whether a promotional price is in its valid period: there is one, and it has no expiry date
     * or its expiry date is still ahead. An expiry date that can't be read ends the promotion.
     */
    public static boolean validatePromoPeriod(ProductPromotionalPriceCache promotionalPrice) {
        if (promotionalPrice == null) {
            return false;
        }
        if (promotionalPrice.getExpiryDate() == null) {
            return true;
        }
        SimpleDateFormat expiryDateFormat = new SimpleDateFormat(PROMO_EXPIRY_DATE_FORMAT);
        // Without this the expiry text would be read in the device's time zone, which would move
        // the cutoff by that zone's offset.
        expiryDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // The comparison is strict, so at the exact expiry instant the promotion is already
            // over. parse reads from the start of the text and ignores anything after the seconds.
            return new Date().before(expiryDateFormat.parse(promotionalPrice.getExpiryDate()));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The price with two decimals, as ContextHelper.formatPrice writes it.
     */
    public static String formatPrice(double price) {
        // The double goes through String.valueOf first, so ContextHelper receives Java's plain
        // text form, such as "10.5".
        return ContextHelper.formatPrice(String.valueOf(price));
    }
}
