/*
 * Fixed set of gateway names; each retry type starts with one.
 */
package io.jalrivik.basic.util;

/**
 * The card gateways a stored retry item can belong to; a retry item's payment type starts with one
 * of these names.
 */
public enum PaymentType {
    APRIVA, PAY_CORP, NMI, JALRIVIK_PGW, CAS, IPG, CREDIT_CALL
}
