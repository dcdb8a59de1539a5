/*
 * Read-only business settings. The area list uses the request package's DeliverySupportedArea
 * type, and every field keeps its default of null or false when the JSON omits it.
 */
package io.jalrivik.basic.rest.domain;

import java.util.List;

import io.jalrivik.basic.rest.request.DeliverySupportedArea;

/**
 * How the business delivers. deliverySupportRange is a DeliverySupportedAreaType name; with
 * WORLD_WIDE and the quotation check on, the charge is quoted per address instead of being taken
 * from the supported areas.
 */
public class DeliverySettings {

    private String deliverySupportRange;
    /**
     * False when absent, which turns per-address quoting off even for WORLD_WIDE.
     */
    private boolean deliveryQuotationCheckEnabled;
    private List<DeliverySupportedArea> deliverySupportedAreas;

    public String getDeliverySupportRange() {
        return deliverySupportRange;
    }

    public boolean isDeliveryQuotationCheckEnabled() {
        return deliveryQuotationCheckEnabled;
    }

    public List<DeliverySupportedArea> getDeliverySupportedAreas() {
        return deliverySupportedAreas;
    }
}
