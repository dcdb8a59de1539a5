/*
 * Holds two lists from the rewards answer: stamp cards, each with its counts and the reward it
 * leads to, and redeemable items. The same RedeemableItem type serves both a card's reward and a
 * reserved item. Whether reservationId is set is what tells the two apart.
 */
package io.jalrivik.basic.rest.response;

import java.util.List;

/**
 * The consumer's rewards at a store: the stamp cards with their progress, and the redeemable
 * items, rewards already reserved on the server that RewardsHelper turns into redeemed cart items.
 */
public class RewardsResponse {

    private List<StampCard> stampCards;
    private List<RedeemableItem> redeemableItems;

    /**
     * Null when the answer lacks stamp cards; the list is returned as it is, not copied.
     */
    public List<StampCard> getStampCards() {
        return stampCards;
    }

    public List<RedeemableItem> getRedeemableItems() {
        return redeemableItems;
    }

    /**
     * A stamp card; its reward can be reserved once stampsCollected reaches stampsRequired.
     */
    public static class StampCard {

        private String stampCardId;
        private String name;
        /**
         * With stampsRequired 10 and stampsCollected 7, three more stamps are needed. Nothing here
         * checks one count against the other, so collected may be above required.
         */
        private int stampsRequired;
        private int stampsCollected;
        /**
         * The reward a full card leads to. Its reservationId stays null until the reward is
         * reserved.
         */
        private RedeemableItem reward;

        public String getStampCardId() {
            return stampCardId;
        }

        public String getName() {
            return name;
        }

        public int getStampsRequired() {
            return stampsRequired;
        }

        public int getStampsCollected() {
            return stampsCollected;
        }

        public RedeemableItem getReward() {
            return reward;
        }
    }

    /**
     * A reward product and variant. reservationId is set once the reward is reserved for the
     * consumer, and is the id checkout and the cart's remove send back.
     */
    public static class RedeemableItem {

        /**
         * Null until reserved, so null separates a card's pending reward from an item that can be
         * redeemed.
         */
        private String reservationId;
        private String productId;
        private String productName;
        private String variantLabel;
        private String variantName;
        private String variantSku;
        private String image;

        public String getReservationId() {
            return reservationId;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getVariantLabel() {
            return variantLabel;
        }

        public String getVariantName() {
            return variantName;
        }

        public String getVariantSku() {
            return variantSku;
        }

        public String getImage() {
            return image;
        }
    }
}
