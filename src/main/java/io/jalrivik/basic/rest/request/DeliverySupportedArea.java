/*
 * Read-only description of one delivery area, listed in
 * BusinessInfoResponse.deliverySupportedAreas. There are no setters, so the values are filled from
 * outside the class, such as when the answer is parsed.
 */
package io.jalrivik.basic.rest.request;

/**
 * One area the business delivers to, with its charge, minimum order and longest delivery time.
 * Depending on the support range the area is matched by state or by locality (a city, or a zip
 * code for ZIPCODE_SPECIFIC).
 */
public class DeliverySupportedArea {

    private String deliveryAreaId;
    private String state;
    /**
     * Used instead of state when the range matches by city or zip code; which of the two it holds
     * is not marked on the object.
     */
    private String locality;
    private double deliveryCharge;
    private double minOrderAmount;
    /**
     * A whole number of minutes, which DeliveryTimeDayConverter.convertDays can turn into text
     * such as "1 hour 30 mins".
     */
    private long maxDeliveryTimeInMinutes;

    public String getDeliveryAreaId() {
        return deliveryAreaId;
    }

    public String getState() {
        return state;
    }

    public String getLocality() {
        return locality;
    }

    public double getDeliveryCharge() {
        return deliveryCharge;
    }

    public double getMinOrderAmount() {
        return minOrderAmount;
    }

    public long getMaxDeliveryTimeInMinutes() {
        return maxDeliveryTimeInMinutes;
    }
}
