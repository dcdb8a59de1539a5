/*
 * Unlike Country, every field has a setter, so entries can be built in code as well as parsed.
 */
package io.jalrivik.basic.rest.domain;

/**
 * A country as listed in the country picker, read from delivery_configurations/countries.json.
 * code is the ISO code sent in delivery addresses.
 */
public class CountryView {

    private String code;
    private String name;
    /**
     * Defaults to false, so an entry read without this key has its city picked rather than typed.
     */
    private boolean cityEditableCountry;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCityEditableCountry() {
        return cityEditableCountry;
    }

    public void setCityEditableCountry(boolean cityEditableCountry) {
        this.cityEditableCountry = cityEditableCountry;
    }
}
