/*
 * Read-only; verified is false whenever the stored JSON lacks the key, so a missing flag reads as
 * unverified.
 */
package io.jalrivik.basic.rest.domain;

/**
 * The user's mobile number record as the server answers it, stored as JSON under
 * ContextHelper.USER_NUMBER: the number and whether it has been verified.
 */
public class NumberStatus {

    private String msisdn;
    private boolean verified;

    public String getMsisdn() {
        return msisdn;
    }

    public boolean isVerified() {
        return verified;
    }
}
