/*
 * Carries the token and the account from one answer. Both stay null when absent, so check them
 * before storing the token.
 */
package io.jalrivik.basic.rest.response;

import io.jalrivik.basic.rest.domain.SessionAccount;

/**
 * The answer to an automatic consumer account request: the consumer's API token and account.
 */
public class ConsumerTokenResponse {

    private String token;
    private SessionAccount account;

    public String getToken() {
        return token;
    }

    public SessionAccount getAccount() {
        return account;
    }
}
