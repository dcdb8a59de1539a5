package io.jalrivik.basic.rest.domain;

/**
 * The user's mobile number record, stored as JSON under ContextHelper.USER_NUMBER. Nothing reads
 * its contents yet; the mobile verification job gives it its fields.
 */
public class NumberStatus {
}
