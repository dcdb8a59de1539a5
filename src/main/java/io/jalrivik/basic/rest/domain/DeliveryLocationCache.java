/*
 * Immutable once built: the constructor sets every field and there are no setters, so changing a
 * saved address means building a new instance.
 */
package io.jalrivik.basic.rest.domain;

/**
 * A delivery address kept on the device for reuse (ContextHelper's DeliveryLocationsList). tag
 * tells saved addresses apart, deliveryLocationId is the delivery area the address was confirmed
 * for and country is the ISO country code.
 */
public class DeliveryLocationCache {

    /**
     * Nothing in this class enforces that tags are unique.
     */
    private String tag;
    private String deliveryLocationId;
    private String line1;
    private String line2;
    private String city;
    private String state;
    private String zip;
    private String country;

    /**
     * All eight parameters are Strings in the order tag, area id, line1, line2, city, state, zip,
     * country, so the compiler will not catch two swapped arguments.
     */
    public DeliveryLocationCache(String tag, String deliveryLocationId, String line1, String line2, String city, String state, String zip, String country) {
        this.tag = tag;
        this.deliveryLocationId = deliveryLocationId;
        this.line1 = line1;
        this.line2 = line2;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.country = country;
    }

    public String getTag() {
        return tag;
    }

    public String getDeliveryLocationId() {
        return deliveryLocationId;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }
}
