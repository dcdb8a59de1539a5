package io.jalrivik.basic.rest;

/**
 * Thrown by RestClient when a call reaches the server but fails without an API error body: a
 * broken connection, an unreadable answer or an HTTP error with no JSON.
 */
public class RestException extends Exception {

    /**
     * Wraps an IOException or JsonParseException as the cause; for an HTTP error without an error
     * code, the cause is null.
     */
    public RestException(String message, Throwable cause) {
        super(message, cause);
    }
}
