package io.jalrivik.basic.rest.domain;

/**
 * A delivery address kept on the device for reuse (ContextHelper's DeliveryLocationsList). tag
 * tells saved addresses apart, deliveryLocationId is the delivery area the address was confirmed
 * for and country is the ISO country code.
 */
public class DeliveryLocationCache {

    private String tag;
    private String deliveryLocationId;
    private String line1;
    private String line2;
    private String city;
    private String state;
    private String zip;
    private String country;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDeliveryLocationId() {
        return deliveryLocationId;
    }

    public void setDeliveryLocationId(String deliveryLocationId) {
        this.deliveryLocationId = deliveryLocationId;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
