/*
 * Holds a number and a code, both fixed once in the constructor and never changed, since there are
 * no setters.
 */
package io.jalrivik.basic.rest.request;

/**
 * A mobile number to send a verification code to, or, with the code, to verify.
 */
public class MobileNumberVerificationRequest {

    private String msisdn;
    private String code;

    public MobileNumberVerificationRequest(String msisdn, String code) {
        this.msisdn = msisdn;
        this.code = code;
    }
}
