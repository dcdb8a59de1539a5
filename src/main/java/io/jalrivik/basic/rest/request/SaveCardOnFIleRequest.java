package io.jalrivik.basic.rest.request;

/**
 * Asks the server to keep the card used for a purchase on file. The caller sends it empty; the
 * purchase is named by the request path.
 */
public class SaveCardOnFIleRequest {
}
