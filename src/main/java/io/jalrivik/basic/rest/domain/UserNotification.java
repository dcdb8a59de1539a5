/*
 * Read-only inbox entry. receivedDate stays a string that callers parse with the shared format,
 * and event is mapped to an EventType by name.
 */
package io.jalrivik.basic.rest.domain;

/**
 * One entry of the consumer's notification inbox. event is an EventType name; correlationId is
 * the product, category or order transaction id the event is about; receivedDate is in
 * Property.PO_DATE_TIME_FORMAT.
 */
public class UserNotification {

    /**
     * Zero when the key is absent from the JSON.
     */
    private long messageId;
    private String event;
    private String message;
    private String correlationId;
    private String receivedDate;

    public long getMessageId() {
        return messageId;
    }

    public String getEvent() {
        return event;
    }

    public String getMessage() {
        return message;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public String getReceivedDate() {
        return receivedDate;
    }
}
