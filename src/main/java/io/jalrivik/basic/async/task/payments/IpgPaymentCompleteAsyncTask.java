/*
 * Adds nothing but the constructor. It passes PaymentType.IPG to CasPaymentValidateAsyncTask's
 * protected constructor, so retry items are keyed like "IPG_t9" and never collide with a CAS item
 * for the same purchase.
 */
package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.util.PaymentStartStage;
import io.jalrivik.basic.util.PaymentType;

/**
 * Completes an IPG card payment with the server once the payment page has returned. The IPG
 * completion URL answers the paid purchase as the CAS one does, so the outcome is handled alike,
 * with IPG retry items.
 */
public class IpgPaymentCompleteAsyncTask extends CasPaymentValidateAsyncTask {

    public IpgPaymentCompleteAsyncTask(String amount, String transactionId, String paymentCompleteUrl, Activity activity, LinearLayout progressArea,
            TextView progressText, PaymentStartStage paymentStartStage) {
        super(amount, transactionId, paymentCompleteUrl, activity, paymentStartStage, PaymentType.IPG);
    }
}
