package io.jalrivik.basic.rest.domain;

/**
 * The business's address layout. The delivery address dialog carries it along but reads none of
 * its parts, so it holds no fields.
 */
public class AddressTemplate {
}
