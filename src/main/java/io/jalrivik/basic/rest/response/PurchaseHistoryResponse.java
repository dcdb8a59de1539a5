/*
 * Wraps the purchase list in one object, with each entry in the nested Purchase. All values are
 * read-only, and a missing list comes back null rather than empty.
 */
package io.jalrivik.basic.rest.response;

import java.util.List;

/**
 * The signed-in consumer's purchases at a store, as the purchase history lists them.
 */
public class PurchaseHistoryResponse {

    private List<Purchase> purchases;

    public List<Purchase> getPurchases() {
        return purchases;
    }

    /**
     * One purchase: its transaction id (the correlation id of order notifications), its date in
     * Property.PO_DATE_TIME_FORMAT, its status and its total.
     */
    public static class Purchase {

        private String transactionId;
        /**
         * A string, not a parsed date, so sorting or showing it needs a parse with
         * Property.PO_DATE_TIME_FORMAT.
         */
        private String purchaseDate;
        private String status;
        private double totalAmount;

        public String getTransactionId() {
            return transactionId;
        }

        public String getPurchaseDate() {
            return purchaseDate;
        }

        public String getStatus() {
            return status;
        }

        public double getTotalAmount() {
            return totalAmount;
        }
    }
}
