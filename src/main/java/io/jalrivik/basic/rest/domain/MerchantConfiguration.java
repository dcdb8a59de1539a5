/*
 * Read-only; all three strings come from the asset JSON by field name, and iconName is a resource
 * name to be looked up, not a resource id.
 */
package io.jalrivik.basic.rest.domain;

/**
 * A merchant page listed in the side drawer, read from
 * assets/merchant_configurations/merchant_settings.json: its label, the drawable name of its icon
 * and the page URL.
 */
public class MerchantConfiguration {

    private String sideNavLabel;
    private String iconName;
    private String url;

    public String getSideNavLabel() {
        return sideNavLabel;
    }

    public String getIconName() {
        return iconName;
    }

    public String getUrl() {
        return url;
    }
}
