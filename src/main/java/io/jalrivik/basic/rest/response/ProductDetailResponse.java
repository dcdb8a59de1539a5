/*
 * Read-only product details. images is a plain list of URL strings, unlike the Realm cache, which
 * wraps each string in a RealmString so it can sit in a list.
 */
package io.jalrivik.basic.rest.response;

import java.util.List;

/**
 * A product's details as the server sends them: its id, name, full description and image URLs.
 */
public class ProductDetailResponse {

    private String productId;
    private String name;
    private String description;
    private List<String> images;

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImages() {
        return images;
    }
}
