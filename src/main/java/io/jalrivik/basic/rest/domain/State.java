/*
 * The field named state holds the display name, while code holds the code that PostalCodeCache
 * stores.
 */
package io.jalrivik.basic.rest.domain;

/**
 * A state of a country, read from delivery_configurations/states/&lt;country&gt;.json: its code and
 * its display name.
 */
public class State {

    private String code;
    private String state;

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }
}
