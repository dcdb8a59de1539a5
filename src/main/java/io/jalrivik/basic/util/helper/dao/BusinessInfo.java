/*
 * A snapshot of the business settings: feature switches, payment details, currency, percentages,
 * hours, delivery rules and storefront settings. It is filled through setters and read through
 * getters, and holds no logic of its own. Gson builds it through the implicit no-argument
 * constructor and sets fields by reflection, so a key missing from stored JSON leaves a boolean
 * false, a double 0 and an object or list null. Readers must therefore null-check lists and nested
 * objects, as ProductBasicDetailsReOrderHandler does for storeFrontConfigurations.
 */
package io.jalrivik.basic.util.helper.dao;

import java.util.List;

import io.jalrivik.basic.rest.domain.AddressTemplate;
import io.jalrivik.basic.rest.domain.BusinessOpenHours;
import io.jalrivik.basic.rest.domain.Currency;
import io.jalrivik.basic.rest.domain.DeliverySettings;
import io.jalrivik.basic.rest.domain.PaymentProviders;
import io.jalrivik.basic.rest.domain.PluginSummary;
import io.jalrivik.basic.rest.domain.StoreFrontConfigurations;
import io.jalrivik.basic.rest.request.DeliverySupportedArea;
import io.jalrivik.basic.util.helper.StoreOpenTime;

/**
 * The part of the business details the app keeps between screens. BusinessHelper builds it from
 * a BusinessInfoResponse and stores it as JSON with Gson, so the field names are the stored keys.
 * The percentages are already parsed to doubles here.
 */
public class BusinessInfo {

    private String businessName;
    /**
     * A nested object holding the opening and closing text. It is null when never set.
     */
    private StoreOpenTime storeOpenTime;
    private boolean purchasingAllowed;
    private boolean deliverySupported;
    private boolean pickUpSupported;
    private boolean cashOnCollectEnabled;
    private boolean autoConsumerAccountCreationEnabled;
    private boolean consumerMsisdnVerificationEnabled;
    private boolean groupOrderingEnabled;
    private boolean reservationEnabled;
    private boolean promoCodeEnabled;
    /**
     * Kept next to paypalLiveApp. It is null and paypalLiveApp is false until they are set.
     */
    private String paypalClientId;
    private boolean paypalLiveApp;
    /**
     * A whole Currency object, unlike CartItem.currency, which holds only the symbol text.
     */
    private Currency currency;
    /**
     * This field has a setter but no getter in this class, yet it is still written into the stored
     * JSON like every other field.
     */
    private double discountPercentage;
    /**
     * It is 0 when absent, which CommonHelper.getTaxIncludedPrice would treat as adding nothing.
     * ProductBasicDetailsReOrderHandler prices with each product's own tax percentage, not with
     * this one.
     */
    private double taxPercentage;
    private double serviceChargePercentage;
    /**
     * Entries are kept in the order given. Nothing here sorts, merges or checks them.
     */
    private List<BusinessOpenHours> openHours;
    /**
     * Plain text, not a TimeZone, so any reader has to convert it.
     */
    private String timezone;
    /**
     * Same element type as openHours, but a separate list, so delivery hours can differ from
     * opening hours.
     */
    private List<BusinessOpenHours> deliveryHours;
    /**
     * Getters return the stored lists and objects themselves, not copies, so changing a returned
     * list changes this snapshot.
     */
    private List<DeliverySupportedArea> deliverySupportedAreas;
    private DeliverySettings deliverySettings;
    private AddressTemplate addressTemplate;
    /**
     * Null when never set. Each entry is a PaymentProviders object kept as received.
     */
    private List<PaymentProviders> paymentProviders;
    private String termsAndConditionsUrl;
    /**
     * Kept in the order given. No number format is enforced here.
     */
    private List<String> contactNumbers;
    private List<String> socialMediaLinks;
    /**
     * Free text as received. No enum limits its values.
     */
    private String pickUpSetting;
    /**
     * Null when missing. ProductBasicDetailsReOrderHandler checks for null before reading
     * isShowTaxInclusiveProductPrices and treats null as not tax-inclusive.
     */
    private StoreFrontConfigurations storeFrontConfigurations;
    private List<PluginSummary> pluginSummary;
    private List<String> oauthProviders;

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public StoreOpenTime getStoreOpenTime() {
        return storeOpenTime;
    }

    public void setStoreOpenTime(StoreOpenTime storeOpenTime) {
        this.storeOpenTime = storeOpenTime;
    }

    public boolean isPurchasingAllowed() {
        return purchasingAllowed;
    }

    public void setPurchasingAllowed(boolean purchasingAllowed) {
        this.purchasingAllowed = purchasingAllowed;
    }

    public boolean isDeliverySupported() {
        return deliverySupported;
    }

    /**
     * The method is named setIs..., but Gson works on fields, so the stored key stays
     * deliverySupported. The same holds for setIsPickUpSupported and setIsCashOnCollectEnabled.
     * Renaming a field, not its method, changes the key.
     */
    public void setIsDeliverySupported(boolean deliverySupported) {
        this.deliverySupported = deliverySupported;
    }

    public boolean isPickUpSupported() {
        return pickUpSupported;
    }

    public void setIsPickUpSupported(boolean pickUpSupported) {
        this.pickUpSupported = pickUpSupported;
    }

    public boolean isCashOnCollectEnabled() {
        return cashOnCollectEnabled;
    }

    public void setIsCashOnCollectEnabled(boolean cashOnCollectEnabled) {
        this.cashOnCollectEnabled = cashOnCollectEnabled;
    }

    public boolean isAutoConsumerAccountCreationEnabled() {
        return autoConsumerAccountCreationEnabled;
    }

    public void setAutoConsumerAccountCreationEnabled(boolean autoConsumerAccountCreationEnabled) {
        this.autoConsumerAccountCreationEnabled = autoConsumerAccountCreationEnabled;
    }

    public boolean isConsumerMsisdnVerificationEnabled() {
        return consumerMsisdnVerificationEnabled;
    }

    public void setConsumerMsisdnVerificationEnabled(boolean consumerMsisdnVerificationEnabled) {
        this.consumerMsisdnVerificationEnabled = consumerMsisdnVerificationEnabled;
    }

    public boolean isGroupOrderingEnabled() {
        return groupOrderingEnabled;
    }

    public void setGroupOrderingEnabled(boolean groupOrderingEnabled) {
        this.groupOrderingEnabled = groupOrderingEnabled;
    }

    public boolean isReservationEnabled() {
        return reservationEnabled;
    }

    public void setReservationEnabled(boolean reservationEnabled) {
        this.reservationEnabled = reservationEnabled;
    }

    public void setPromoCodeEnabled(boolean promoCodeEnabled) {
        this.promoCodeEnabled = promoCodeEnabled;
    }

    public String getPaypalClientId() {
        return paypalClientId;
    }

    public void setPaypalClientId(String paypalClientId) {
        this.paypalClientId = paypalClientId;
    }

    public boolean isPaypalLiveApp() {
        return paypalLiveApp;
    }

    public void setPaypalLiveApp(boolean paypalLiveApp) {
        this.paypalLiveApp = paypalLiveApp;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public double getTaxPercentage() {
        return taxPercentage;
    }

    public void setTaxPercentage(double taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    public void setServiceChargePercentage(double serviceChargePercentage) {
        this.serviceChargePercentage = serviceChargePercentage;
    }

    public List<BusinessOpenHours> getOpenHours() {
        return openHours;
    }

    public void setOpenHours(List<BusinessOpenHours> openHours) {
        this.openHours = openHours;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setDeliveryHours(List<BusinessOpenHours> deliveryHours) {
        this.deliveryHours = deliveryHours;
    }

    public List<DeliverySupportedArea> getDeliverySupportedAreas() {
        return deliverySupportedAreas;
    }

    public void setDeliverySupportedAreas(List<DeliverySupportedArea> deliverySupportedAreas) {
        this.deliverySupportedAreas = deliverySupportedAreas;
    }

    public DeliverySettings getDeliverySettings() {
        return deliverySettings;
    }

    public void setDeliverySettings(DeliverySettings deliverySettings) {
        this.deliverySettings = deliverySettings;
    }

    public AddressTemplate getAddressTemplate() {
        return addressTemplate;
    }

    public void setAddressTemplate(AddressTemplate addressTemplate) {
        this.addressTemplate = addressTemplate;
    }

    public List<PaymentProviders> getPaymentProviders() {
        return paymentProviders;
    }

    public void setPaymentProviders(List<PaymentProviders> paymentProviders) {
        this.paymentProviders = paymentProviders;
    }

    public void setTermsAndConditionsUrl(String termsAndConditionsUrl) {
        this.termsAndConditionsUrl = termsAndConditionsUrl;
    }

    public List<String> getContactNumbers() {
        return contactNumbers;
    }

    public void setContactNumbers(List<String> contactNumbers) {
        this.contactNumbers = contactNumbers;
    }

    public void setSocialMediaLinks(List<String> socialMediaLinks) {
        this.socialMediaLinks = socialMediaLinks;
    }

    public void setPickUpSetting(String pickUpSetting) {
        this.pickUpSetting = pickUpSetting;
    }

    public StoreFrontConfigurations getStoreFrontConfigurations() {
        return storeFrontConfigurations;
    }

    public void setStoreFrontConfigurations(StoreFrontConfigurations storeFrontConfigurations) {
        this.storeFrontConfigurations = storeFrontConfigurations;
    }

    public List<PluginSummary> getPluginSummary() {
        return pluginSummary;
    }

    public void setPluginSummary(List<PluginSummary> pluginSummary) {
        this.pluginSummary = pluginSummary;
    }

    public void setOauthProviders(List<String> oauthProviders) {
        this.oauthProviders = oauthProviders;
    }
}
