/*
 * Mirrors the nested shape of the payment page's JSON: parsing gives an outer object whose inner
 * TransactionRequestData holds the unique identifier.
 */
package io.jalrivik.basic.rest.response;

/**
 * The JSON the Apriva payment page writes into its response element. Its unique identifier is
 * what completes the payment with the server.
 */
public class AprivaTransactionResponse {

    private TransactionRequestData transactionRequestData;

    public TransactionRequestData getTransactionRequestData() {
        return transactionRequestData;
    }

    /**
     * The "transactionRequestData" object of the page's response.
     */
    public static class TransactionRequestData {

        /**
         * Null when never filled, and the outer object can be null too, so check both levels
         * before using it.
         */
        private String uniqueIdentifier;

        public String getUniqueIdentifier() {
            return uniqueIdentifier;
        }
    }
}
