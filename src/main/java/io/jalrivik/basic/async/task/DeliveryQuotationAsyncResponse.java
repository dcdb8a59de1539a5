/*
 * Callback that the quotation task calls on the main thread with a successful quotation, before it
 * closes the dialog.
 */
package io.jalrivik.basic.async.task;

import io.jalrivik.basic.rest.domain.DeliveryChargesQuotation;

/**
 * Receives the delivery charge quotation that DeliveryQuotationAsyncTask obtained.
 */
public interface DeliveryQuotationAsyncResponse {

    void updateResponse(DeliveryChargesQuotation deliveryChargesQuotation);
}
