/*
 * Write-only request value; a field left unset stays null, and the collection time is a
 * preformatted string, not a date.
 */
package io.jalrivik.basic.rest.domain;

/**
 * Who collects a pick-up or dine-in order and when, sent with the checkout.
 * requestedCollectionTime is formatted with Property.PO_DATE_TIME_FORMAT.
 */
public class PurchaseCollectionInfo {

    private String collectorName;
    private String requestedCollectionTime;

    public void setCollectorName(String collectorName) {
        this.collectorName = collectorName;
    }

    public void setRequestedCollectionTime(String requestedCollectionTime) {
        this.requestedCollectionTime = requestedCollectionTime;
    }
}
