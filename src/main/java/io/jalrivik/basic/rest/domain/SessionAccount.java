/*
 * Read-only account fields filled from the stored JSON; either is null if its key is missing.
 */
package io.jalrivik.basic.rest.domain;

/**
 * The signed-in consumer's account, stored as JSON under ContextHelper.USER_ACCOUNT_DETAILS_PREF.
 */
public class SessionAccount {

    private String username;
    private String firstName;

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }
}
