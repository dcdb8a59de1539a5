/*
 * A single boolean setting that is false whenever the business JSON omits the key.
 */
package io.jalrivik.basic.rest.domain;

/**
 * Storefront display settings of the business.
 */
public class StoreFrontConfigurations {

    /**
     * When true, product prices are shown with tax already included.
     */
    private boolean showTaxInclusiveProductPrices;

    public boolean isShowTaxInclusiveProductPrices() {
        return showTaxInclusiveProductPrices;
    }
}
