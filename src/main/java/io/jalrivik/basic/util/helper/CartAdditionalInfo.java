/*
 * Holds one mutable string with no checks, which stays null until setAdditionalComments is called.
 */
package io.jalrivik.basic.util.helper;

/**
 * Extra details kept with the cart by CartHelper, stored as JSON apart from the items: the notes
 * last typed on the checkout's details page.
 */
public class CartAdditionalInfo {

    private String additionalComments;

    public String getAdditionalComments() {
        return additionalComments;
    }

    public void setAdditionalComments(String additionalComments) {
        this.additionalComments = additionalComments;
    }
}
