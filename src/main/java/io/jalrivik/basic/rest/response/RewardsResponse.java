package io.jalrivik.basic.rest.response;

/**
 * The consumer's rewards at a store, turned into redeemed cart items by RewardsHelper. Nothing
 * reads its contents yet; the rewards job gives it its fields.
 */
public class RewardsResponse {
}
