/*
 * Carries one stamp card reservation id, set through setReserveId, as the body of a release call.
 */
package io.jalrivik.basic.rest.request;

/**
 * Releases a reserved stamp card reward, identified by its reservation id. The server answers
 * with the released reservation id in the same form.
 */
public class CancelReserveStampRequest {

    private String reserveId;

    public void setReserveId(String reserveId) {
        this.reserveId = reserveId;
    }
}
