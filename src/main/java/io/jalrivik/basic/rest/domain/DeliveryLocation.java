/*
 * Mutable request value filled through setters and read back through getters; every field starts
 * null, and nothing here checks that an address is complete.
 */
package io.jalrivik.basic.rest.domain;

/**
 * A delivery address as sent to the server. country is the ISO country code.
 */
public class DeliveryLocation {

    private String line1;
    private String line2;
    private String city;
    private String state;
    private String zip;
    private String country;

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Expects the ISO code, not a display name.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Used when the address is logged.
     */
    @Override
    public String toString() {
        // Unset fields print as the word null, and the full address, both lines and the zip
        // included, ends up in the log.
        return "DeliveryLocation{line1='" + line1 + "', line2='" + line2 + "', city='" + city
                + "', state='" + state + "', zip='" + zip + "', country='" + country + "'}";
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
