package io.jalrivik.basic.rest.response;

/**
 * A place found for a zip code, handed to a ZipCodeAsyncResponse. Nothing reads its contents yet.
 */
public class ZipCodePlace {
}
