/*
 * Two-valued marker telling completion code which path started the payment.
 */
package io.jalrivik.basic.util;

/**
 * Whether a card payment completion runs right after the gateway page (INITAIL) or from the
 * incomplete payments screen (PAYMENT_RETRY).
 */
public enum PaymentStartStage {
    INITAIL, PAYMENT_RETRY
}
