package io.jalrivik.basic.rest.request;

/**
 * Releases a reserved stamp card reward, identified by its reservation id.
 */
public class CancelReserveStampRequest {

    private String reserveId;

    public void setReserveId(String reserveId) {
        this.reserveId = reserveId;
    }
}
