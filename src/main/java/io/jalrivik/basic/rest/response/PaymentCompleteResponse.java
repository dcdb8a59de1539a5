/*
 * Two flags from the answer, both false when absent. A card can still be saved only when
 * cardOnFileEnabled is true and cardOnFile is false.
 */
package io.jalrivik.basic.rest.response;

/**
 * The server's answer once a card payment is complete (or its card saved): whether the card paid
 * with can be kept on file for the consumer, and whether it is on file already.
 */
public class PaymentCompleteResponse {

    private boolean cardOnFileEnabled;
    private boolean cardOnFile;

    public boolean isCardOnFileEnabled() {
        return cardOnFileEnabled;
    }

    public boolean isCardOnFile() {
        return cardOnFile;
    }
}
