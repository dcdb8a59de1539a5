/*
 * Read-only; the id is matched against plugin SKUs and stays null if absent.
 */
package io.jalrivik.basic.rest.domain;

/**
 * A plugin the business has switched on, as listed in the business details. The id is the
 * plugin SKU, for example "Jalrivik-Tipping".
 */
public class PluginSummary {

    private String id;

    public String getId() {
        return id;
    }
}
