/*
 * Gathers the fixed values used across the app, so every caller reads the same server address,
 * name and formats.
 */
package io.jalrivik.basic.util;

/**
 * App-wide constants shared by the REST calls, the preference file name and the formatters.
 */
public class Property {

    /**
     * Base of every relative API path. It points at the merchant API server on this machine; the
     * stand-in in stubs/server listens on this port.
     */
    public static final String APITIZER_API_URL = "http://localhost:18765";

    /**
     * Host of the postal code list that checkout downloads once into the postal code cache. The
     * stand-in in stubs/server serves the list too.
     */
    public static final String POSTAL_CODE_SERVICE_URL = APITIZER_API_URL;

    /**
     * Must stay equal to R.string.internal_app_id. It is part of the preference file name, so
     * changing it leaves saved preferences unreachable.
     */
    public static final String INTERNAL_APP_ID = "BIZ_atw5acfy17e";

    /**
     * Date-time pattern the API uses for purchase, delivery and notification times.
     */
    public static final String PO_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * A mobile number: an optional leading + and 9 to 15 digits, nothing else.
     */
    public static final String MSISDN_REGEX = "^\\+?[0-9]{9,15}$";

    /**
     * A bare sign with no currency code, put before amounts as they are shown.
     */
    public static final String CURRENCY_SIGN = "$";
}
