/*
 * Holds the delivery details of one order, set field by field through setters. Only the address
 * and the area id have getters, so those are the parts that can be read back once the object is
 * handed on.
 */
package io.jalrivik.basic.rest.request;

import io.jalrivik.basic.rest.domain.DeliveryChargesQuotation;
import io.jalrivik.basic.rest.domain.DeliveryLocation;

/**
 * Delivery details of a DELIVER order: the address, the delivery area id, the recipient, the
 * requested time (Property.PO_DATE_TIME_FORMAT) and, for world-wide delivery, the accepted
 * quotation. The delivery fragment also hands it to the order summary when an address is chosen.
 */
public class DeliveryInfoRequest {

    private DeliveryLocation deliveryAddress;
    private String deliveryArea;
    private String collectorName;
    /**
     * A preformatted string, not a date object, so it must already follow
     * Property.PO_DATE_TIME_FORMAT when set; this class does no parsing or checking.
     */
    private String requestedDeliveryTime;
    /**
     * Left unset unless the delivery is world-wide; the quotation is the one accepted from an
     * earlier quote request.
     */
    private DeliveryChargesQuotation acceptedDeliveryChargeQuotation;

    public void setDeliveryAddress(DeliveryLocation deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public void setDeliveryArea(String deliveryArea) {
        this.deliveryArea = deliveryArea;
    }

    public void setCollectorName(String collectorName) {
        this.collectorName = collectorName;
    }

    public void setRequestedDeliveryTime(String requestedDeliveryTime) {
        this.requestedDeliveryTime = requestedDeliveryTime;
    }

    public void setAcceptedDeliveryChargeQuotation(DeliveryChargesQuotation acceptedDeliveryChargeQuotation) {
        this.acceptedDeliveryChargeQuotation = acceptedDeliveryChargeQuotation;
    }

    public DeliveryLocation getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getDeliveryArea() {
        return deliveryArea;
    }
}
