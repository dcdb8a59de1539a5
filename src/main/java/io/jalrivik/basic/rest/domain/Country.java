/*
 * Read-only settings with no setters, so every field comes from the JSON by field name.
 * cityEditableCountry is false when its key is absent, which means the city is picked from a list.
 */
package io.jalrivik.basic.rest.domain;

/**
 * Address form settings for one country, read from
 * delivery_configurations/country_delivery_ui.json: what the country calls a city, a state and a
 * zip code, and whether the city is typed rather than picked from a list.
 */
public class Country {

    private String code;
    private String name;
    private String cityAka;
    private String stateAka;
    private String zipCodeAka;
    private boolean cityEditableCountry;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCityAka() {
        return cityAka;
    }

    public String getStateAka() {
        return stateAka;
    }

    public String getZipCodeAka() {
        return zipCodeAka;
    }

    public boolean isCityEditableCountry() {
        return cityEditableCountry;
    }
}
