/*
 * Carries the underlying ConnectException as its cause, with a message naming the URL that could
 * not be reached.
 */
package io.jalrivik.basic.rest;

/**
 * Thrown by RestClient when the API server cannot be reached at all. It is not a RestException,
 * so callers can tell an offline device or a down server apart from a failed call.
 */
public class ConnectionRefusedException extends Exception {

    public ConnectionRefusedException(String message, Throwable cause) {
        super(message, cause);
    }
}
