/*
 * Gathers a whole purchase into one checkout body: the cart lines, the client, the collection and
 * payment choices by name, an optional promo reservation, a tip, and the delivery or collection
 * details. The caller fills it through setters in any order. Only deliveryInfo has a getter, so it
 * is the one part that can be read back after it is set.
 */
package io.jalrivik.basic.rest.request;

import io.jalrivik.basic.rest.domain.AppClient;
import io.jalrivik.basic.rest.domain.CheckoutItem;
import io.jalrivik.basic.rest.domain.PurchaseCollectionInfo;

import java.util.List;

/**
 * A purchase as sent to the server. collectionMethod and paymentMethod are the CollectionMethod and
 * PaymentMethod names. deliveryInfo is set for DELIVER orders and collectionInfo for the others;
 * stampCardReservationIds holds the redeemed rewards and is left null when there are none.
 */
public class CheckoutRequest {

    private String externalTransactionId;
    private List<CheckoutItem> purchases;
    private String additionalComments;
    private String collectionMethod;
    private String paymentMethod;
    private AppClient client;
    private String promoReservationId;
    private float tipAmount;
    private DeliveryInfoRequest deliveryInfo;
    private PurchaseCollectionInfo collectionInfo;
    /**
     * Null rather than an empty list when no rewards are redeemed. The setter keeps the caller's
     * list itself, not a copy, so later changes to that list show in the request.
     */
    private List<String> stampCardReservationIds;

    public void setExternalTransactionId(String externalTransactionId) {
        this.externalTransactionId = externalTransactionId;
    }

    /**
     * Stores the caller's list as it is, so the list must not change before the request is sent.
     */
    public void setPurchases(List<CheckoutItem> purchases) {
        this.purchases = purchases;
    }

    public void setAdditionalComments(String additionalComments) {
        this.additionalComments = additionalComments;
    }

    public void setCollectionMethod(String collectionMethod) {
        this.collectionMethod = collectionMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setClient(AppClient client) {
        this.client = client;
    }

    public void setPromoReservationId(String promoReservationId) {
        this.promoReservationId = promoReservationId;
    }

    public void setTipAmount(float tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setDeliveryInfo(DeliveryInfoRequest deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public void setCollectionInfo(PurchaseCollectionInfo collectionInfo) {
        this.collectionInfo = collectionInfo;
    }

    public void setStampCardReservationIds(List<String> stampCardReservationIds) {
        this.stampCardReservationIds = stampCardReservationIds;
    }

    /**
     * Returns what setDeliveryInfo stored, or null when it was never called, as for orders that
     * are not delivered.
     */
    public DeliveryInfoRequest getDeliveryInfo() {
        return deliveryInfo;
    }
}
