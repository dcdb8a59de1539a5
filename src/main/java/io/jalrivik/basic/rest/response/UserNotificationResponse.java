/*
 * Holds one page of inbox entries in a single list. The list is null when the answer lacks it and
 * is returned as it is, not copied.
 */
package io.jalrivik.basic.rest.response;

import java.util.List;

import io.jalrivik.basic.rest.domain.UserNotification;

/**
 * A page of the consumer's notification inbox.
 */
public class UserNotificationResponse {

    private List<UserNotification> consumerInboxEntries;

    public List<UserNotification> getConsumerInboxEntries() {
        return consumerInboxEntries;
    }
}
