/*
 * Bundles what is needed to retry an unfinished card payment: the payment type, the URL to call,
 * and the purchase details. Every field is set once in the constructor and only read afterwards.
 */
package io.jalrivik.basic.util;

/**
 * A card payment that did not finish, kept under ContextHelper.RETRY_PAYMENT_LIST so the user can
 * retry it. paymentType starts with a PaymentType name; url is the gateway completion URL to call
 * again.
 */
public class PaymentRetryItem {

    /**
     * Matched by prefix rather than equality, so extra text may follow the PaymentType name.
     */
    private String paymentType;
    private String url;
    /**
     * Groups the purchase's date, transaction id, amount and request id.
     */
    private PaymentRetryAdditionalDetails paymentRetryAdditionalDetails;

    public PaymentRetryItem(String paymentType, String url, PaymentRetryAdditionalDetails paymentRetryAdditionalDetails) {
        this.paymentType = paymentType;
        this.url = url;
        this.paymentRetryAdditionalDetails = paymentRetryAdditionalDetails;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getUrl() {
        return url;
    }

    public PaymentRetryAdditionalDetails getPaymentRetryAdditionalDetails() {
        return paymentRetryAdditionalDetails;
    }

    /**
     * The purchase the payment belongs to. amount is numeric text such as "12.50"; reqId is the
     * gateway's request id where the gateway has one (Apriva).
     */
    public static class PaymentRetryAdditionalDetails {

        /**
         * Stored as text, with no date format enforced here.
         */
        private String date;
        /**
         * Identifies the purchase, the same id the payment dialogs use when removing an unpaid
         * purchase.
         */
        private String transactionId;
        private String amount;
        /**
         * For gateways without a request id this is whatever the caller passed, possibly null.
         */
        private String reqId;

        public PaymentRetryAdditionalDetails(String date, String transactionId, String amount, String reqId) {
            this.date = date;
            this.transactionId = transactionId;
            this.amount = amount;
            this.reqId = reqId;
        }

        public String getDate() {
            return date;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public String getAmount() {
            return amount;
        }

        public String getReqId() {
            return reqId;
        }
    }
}
