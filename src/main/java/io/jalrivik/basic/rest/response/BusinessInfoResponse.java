/*
 * Holds the whole business profile from the details call in one read-only object. It covers
 * identity and location, the store list, contact and social links, which ordering features are on,
 * PayPal setup, currency and rate strings, open and delivery hours, delivery areas and settings,
 * payment providers and store-front configuration. There are no setters, so values are filled from
 * outside the class. Fields the answer lacks keep Java defaults: null for objects and lists, false
 * for every flag.
 */
package io.jalrivik.basic.rest.response;

import java.util.List;

import io.jalrivik.basic.rest.domain.AddressTemplate;
import io.jalrivik.basic.rest.domain.BusinessOpenHours;
import io.jalrivik.basic.rest.domain.BusinessStore;
import io.jalrivik.basic.rest.domain.Currency;
import io.jalrivik.basic.rest.domain.DeliverySettings;
import io.jalrivik.basic.rest.domain.PaymentProviders;
import io.jalrivik.basic.rest.domain.PluginSummary;
import io.jalrivik.basic.rest.domain.StoreFrontConfigurations;
import io.jalrivik.basic.rest.request.DeliverySupportedArea;

/**
 * The business details answered by /business/{storeId}/details. The percentages come as strings
 * and BusinessHelper turns them into doubles; timezone is a GMT offset such as "-05:00"; country
 * is an ISO code such as "US". stores lists every store of the business, so more than one entry
 * makes it a multi-store business.
 */
public class BusinessInfoResponse {

    private String businessId;
    private String businessName;
    private String country;
    private String address;
    /**
     * A fixed offset string, not a zone id, so it carries no daylight saving rules; turning it
     * into a time zone is left to the caller.
     */
    private String timezone;
    /**
     * Null when the answer omits it, so a size check for multi-store needs a null check first.
     */
    private List<BusinessStore> stores;
    private List<String> contactNumbers;
    private List<String> deliveryAreas;
    private List<String> socialMediaLinks;
    private List<String> oauthProviders;
    private String termsAndConditionsUrl;
    /**
     * False when missing from the answer, because boolean fields start false; the same holds for
     * every flag that follows.
     */
    private boolean purchaseAllowed;
    private boolean deliverySupported;
    private boolean pickUpSupported;
    private boolean cashOnCollectEnabled;
    private boolean autoConsumerAccountCreationEnabled;
    private boolean consumerMsisdnVerificationEnabled;
    private boolean groupOrderingEnabled;
    private boolean reservationEnabled;
    private boolean promoCodeEnabled;
    private String paypalClientId;
    /**
     * Tells whether paypalClientId belongs to the live app. False, the default, also results when
     * the answer lacks the flag.
     */
    private boolean paypalLiveApp;
    private Currency currency;
    /**
     * Kept as strings, so no number check happens when the answer is parsed; a malformed value
     * only shows up when it is turned into a double.
     */
    private String discountPercentage;
    private String taxPercentage;
    private String serviceChargePercentage;
    /**
     * Two separate lists of the same type, so delivery can follow a different schedule from
     * opening.
     */
    private List<BusinessOpenHours> openHours;
    private List<BusinessOpenHours> deliveryHours;
    private String pickUpSetting;
    /**
     * The areas matched against a delivery address; each is matched by state or by locality
     * depending on the support range.
     */
    private List<DeliverySupportedArea> deliverySupportedAreas;
    private DeliverySettings deliverySettings;
    private AddressTemplate addressTemplate;
    private List<PaymentProviders> paymentProviders;
    private StoreFrontConfigurations storeFrontConfigurations;
    private List<PluginSummary> pluginSummary;

    public String getBusinessName() {
        return businessName;
    }

    public String getCountry() {
        return country;
    }

    public String getAddress() {
        return address;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Returns the list itself, not a copy, so a caller that changes it changes this object.
     */
    public List<BusinessStore> getStores() {
        return stores;
    }

    public List<String> getContactNumbers() {
        return contactNumbers;
    }

    public List<String> getDeliveryAreas() {
        return deliveryAreas;
    }

    public List<String> getSocialMediaLinks() {
        return socialMediaLinks;
    }

    public List<String> getOauthProviders() {
        return oauthProviders;
    }

    public String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }

    public boolean isPurchaseAllowed() {
        return purchaseAllowed;
    }

    public boolean isDeliverySupported() {
        return deliverySupported;
    }

    public boolean isPickUpSupported() {
        return pickUpSupported;
    }

    public boolean isCashOnCollectEnabled() {
        return cashOnCollectEnabled;
    }

    public boolean isAutoConsumerAccountCreationEnabled() {
        return autoConsumerAccountCreationEnabled;
    }

    public boolean isConsumerMsisdnVerificationEnabled() {
        return consumerMsisdnVerificationEnabled;
    }

    public boolean isGroupOrderingEnabled() {
        return groupOrderingEnabled;
    }

    public boolean isReservationEnabled() {
        return reservationEnabled;
    }

    public boolean isPromoCodeEnabled() {
        return promoCodeEnabled;
    }

    public String getPaypalClientId() {
        return paypalClientId;
    }

    public boolean isPaypalLiveApp() {
        return paypalLiveApp;
    }

    public Currency getCurrency() {
        return currency;
    }

    /**
     * Returns the unparsed string, or null when absent; a parse must allow for both.
     */
    public String getDiscountPercentage() {
        return discountPercentage;
    }

    public String getTaxPercentage() {
        return taxPercentage;
    }

    public String getServiceChargePercentage() {
        return serviceChargePercentage;
    }

    public List<BusinessOpenHours> getOpenHours() {
        return openHours;
    }

    public List<BusinessOpenHours> getDeliveryHours() {
        return deliveryHours;
    }

    public String getPickUpSetting() {
        return pickUpSetting;
    }

    public List<DeliverySupportedArea> getDeliverySupportedAreas() {
        return deliverySupportedAreas;
    }

    public DeliverySettings getDeliverySettings() {
        return deliverySettings;
    }

    public AddressTemplate getAddressTemplate() {
        return addressTemplate;
    }

    public List<PaymentProviders> getPaymentProviders() {
        return paymentProviders;
    }

    public StoreFrontConfigurations getStoreFrontConfigurations() {
        return storeFrontConfigurations;
    }

    public List<PluginSummary> getPluginSummary() {
        return pluginSummary;
    }
}
