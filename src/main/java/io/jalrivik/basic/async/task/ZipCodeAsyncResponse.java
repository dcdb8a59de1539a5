/*
 * Single-method callback; its implementer decides what to do with the ZipCodePlace.
 */
package io.jalrivik.basic.async.task;

import io.jalrivik.basic.rest.response.ZipCodePlace;

/**
 * Receives the place found for a zip code.
 */
public interface ZipCodeAsyncResponse {

    void update(ZipCodePlace zipCodePlace);
}
