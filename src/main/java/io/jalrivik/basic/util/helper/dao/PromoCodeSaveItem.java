/*
 * Has getters only and no constructor, so its fields can only be filled by deserializing stored
 * JSON. Both are null when their keys are missing.
 */
package io.jalrivik.basic.util.helper.dao;

/**
 * A promo code the server accepted, stored under ContextHelper.SAVE_PROMO_CODE_ITEM with its
 * reservation id, which a checkout with the same code sends.
 */
public class PromoCodeSaveItem {

    private String promoCode;
    private String promoReservationId;

    public String getPromoCode() {
        return promoCode;
    }

    public String getPromoReservationId() {
        return promoReservationId;
    }
}
