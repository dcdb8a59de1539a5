/*
 * Holds the code and message of a failed call. toString prints both, nulls included, giving for
 * example ErrorResponse{code='E2101', message='null'}.
 */
package io.jalrivik.basic.rest.response;

/**
 * The error body the API sends with a failed call. code holds one of the StatusCode values, such
 * as "E2101".
 */
public class ErrorResponse {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ErrorResponse{code='" + code + "', message='" + message + "'}";
    }

    public String getMessage() {
        return message;
    }
}
