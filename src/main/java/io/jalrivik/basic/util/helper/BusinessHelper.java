/*
 * Converts a business-info REST response into a BusinessInfo object, stores it as JSON under one
 * key of the app's shared preferences file, and answers questions from that stored copy.
 * saveBusinessInfo must run first: while the key is unset, getBusinessInfo yields null and the tax
 * and plugin checks yield false. Each reader decodes the JSON again with a new Gson on every call,
 * so it reflects the latest save.
 */
package io.jalrivik.basic.util.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import io.jalrivik.basic.rest.domain.PluginSummary;
import io.jalrivik.basic.rest.response.BusinessInfoResponse;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

public class BusinessHelper {

    private static final String TAG = "BusinessHelper";
    /**
     * Preference key for the JSON copy; it lives in the same ContextHelper.prefName file that the
     * cart data also uses, so the key alone keeps the entries apart.
     */
    private static String BUSINESS_INFO_PREF = "BUSINESS_INFO_PREF_1.0";

    public static final String RESTAURANT_BUSINESS_TYPE = "restaurant";
    public static final String SHOPPING_BUSINESS_TYPE = "shopping";

    // ===Plugin SKUS==============================
    public static final String BUSINESS_TIPPING_PLUGIN = "Jalrivik-Tipping";
    public static final String BUSINESS_STAMP_CARD_PLUGIN = "Jalrivik-Stamp-Cards";

    /**
     * Builds the stored form first, so the saved JSON holds the parsed percentages and the fixed
     * store hours rather than the raw response; commit() replaces any earlier copy synchronously.
     */
    public static void saveBusinessInfo(Context context, BusinessInfoResponse businessInfoResponse) {
        Gson gson = new Gson();
        BusinessInfo businessInfo = buildBusinessInfo(businessInfoResponse);
        String jsonObj = gson.toJson(businessInfo);
        SharedPreferences settings = context.getSharedPreferences(ContextHelper.prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(BUSINESS_INFO_PREF, jsonObj);
        editor.commit();
    }

    /**
     * An unset key reads as the empty string, which is the only case mapped to null; any non-empty
     * stored text is handed to Gson without further checks.
     */
    public static BusinessInfo getBusinessInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ContextHelper.prefName, Context.MODE_PRIVATE);
        String businessInfoJson = sharedPreferences.getString(BUSINESS_INFO_PREF, "");
        if (!businessInfoJson.isEmpty()) {
            Gson gson = new Gson();
            return gson.fromJson(businessInfoJson, BusinessInfo.class);
        } else {
            return null;
        }
    }

    /**
     * Decodes the stored JSON itself instead of calling getBusinessInfo. The result stays false
     * when nothing is stored or the storefront configurations are absent, and otherwise follows
     * the show-tax-inclusive-prices flag.
     */
    public static boolean isBusinessTaxInclusive(Context context) {
        boolean taxIsInclusive = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(ContextHelper.prefName, Context.MODE_PRIVATE);
        String businessInfoJson = sharedPreferences.getString(BUSINESS_INFO_PREF, "");
        if (!businessInfoJson.isEmpty()){
            Gson gson = new Gson();
            BusinessInfo businessInfo = gson.fromJson(businessInfoJson, BusinessInfo.class);
            if (businessInfo.getStoreFrontConfigurations() != null){
                taxIsInclusive = businessInfo.getStoreFrontConfigurations().isShowTaxInclusiveProductPrices();
            }
        }
        return taxIsInclusive;
    }

    /**
     * Plugin ids are compared with the SKU constants ignoring case, so "jalrivik-tipping" also
     * counts.
     */
    public static boolean isTippingEnabledBusiness(Context context) {

        BusinessInfo businessInfo = getBusinessInfo(context);
        if (businessInfo == null) {
            return false;
        }
        // Stops at the first plugin whose id matches; if nothing in the whole list matches, the
        // method falls through to false.
        for (PluginSummary pluginSummary: businessInfo.getPluginSummary()) {
            if (pluginSummary.getId().equalsIgnoreCase(BUSINESS_TIPPING_PLUGIN)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same lookup as the tipping check, against the stamp-card plugin id, also ignoring case.
     */
    public static boolean isStampCartEnabledBusiness(Context context) {

        BusinessInfo businessInfo = getBusinessInfo(context);
        if (businessInfo == null) {
            return false;
        }
        for (PluginSummary pluginSummary: businessInfo.getPluginSummary()) {
            if (pluginSummary.getId().equalsIgnoreCase(BUSINESS_STAMP_CARD_PLUGIN)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies the response field by field into a new BusinessInfo. The three percentage strings are
     * parsed to doubles, so a missing or malformed one becomes 0. The store open time is not taken
     * from the response at all.
     */
    public static BusinessInfo buildBusinessInfo(BusinessInfoResponse businessInfoResponse) {
        BusinessInfo businessInfo = new BusinessInfo();
        double discountPercentage = parseToDouble(businessInfoResponse.getDiscountPercentage());
        double taxPercentage = parseToDouble(businessInfoResponse.getTaxPercentage());
        double serviceChargePercentage = parseToDouble(businessInfoResponse.getServiceChargePercentage());

        // Fixed opening and closing times
        StoreOpenTime storeOpenTime = new StoreOpenTime();
        storeOpenTime.setOpeningTime("11:45");
        storeOpenTime.setClosingTime("20:20");

        businessInfo.setStoreOpenTime(storeOpenTime);
        businessInfo.setPurchasingAllowed(businessInfoResponse.isPurchaseAllowed());
        businessInfo.setIsDeliverySupported(businessInfoResponse.isDeliverySupported());
        businessInfo.setIsPickUpSupported(businessInfoResponse.isPickUpSupported());
        businessInfo.setIsCashOnCollectEnabled(businessInfoResponse.isCashOnCollectEnabled());
        businessInfo.setAutoConsumerAccountCreationEnabled(businessInfoResponse.isAutoConsumerAccountCreationEnabled());
        businessInfo.setPaypalClientId(businessInfoResponse.getPaypalClientId());
        businessInfo.setCurrency(businessInfoResponse.getCurrency());
        businessInfo.setDiscountPercentage(discountPercentage);
        businessInfo.setTaxPercentage(taxPercentage);
        businessInfo.setServiceChargePercentage(serviceChargePercentage);
        businessInfo.setOpenHours(businessInfoResponse.getOpenHours());
        businessInfo.setTimezone(businessInfoResponse.getTimezone());
        businessInfo.setDeliveryHours(businessInfoResponse.getDeliveryHours());
        businessInfo.setDeliverySupportedAreas(businessInfoResponse.getDeliverySupportedAreas());
        businessInfo.setDeliverySettings(businessInfoResponse.getDeliverySettings());
        businessInfo.setPaymentProviders(businessInfoResponse.getPaymentProviders());
        businessInfo.setTermsAndConditionsUrl(businessInfoResponse.getTermsAndConditionsUrl());
        businessInfo.setConsumerMsisdnVerificationEnabled(businessInfoResponse.isConsumerMsisdnVerificationEnabled());
        businessInfo.setContactNumbers(businessInfoResponse.getContactNumbers());
        businessInfo.setSocialMediaLinks(businessInfoResponse.getSocialMediaLinks());
        businessInfo.setPromoCodeEnabled(businessInfoResponse.isPromoCodeEnabled());
        businessInfo.setPaypalLiveApp(businessInfoResponse.isPaypalLiveApp());
        businessInfo.setPickUpSetting(businessInfoResponse.getPickUpSetting());
        businessInfo.setStoreFrontConfigurations(businessInfoResponse.getStoreFrontConfigurations());
        businessInfo.setBusinessName(businessInfoResponse.getBusinessName());
        businessInfo.setPluginSummary(businessInfoResponse.getPluginSummary());
        businessInfo.setOauthProviders(businessInfoResponse.getOauthProviders());
        businessInfo.setReservationEnabled(businessInfoResponse.isReservationEnabled());
        businessInfo.setGroupOrderingEnabled(businessInfoResponse.isGroupOrderingEnabled());
        businessInfo.setAddressTemplate(businessInfoResponse.getAddressTemplate());

        return businessInfo;
    }

    /**
     * Returns 0 for null. For text Double.parseDouble rejects, such as "abc", the exception is
     * logged and 0 is returned, so callers cannot tell it from a real "0". A value like "12.5"
     * parses to 12.5.
     */
    private static double parseToDouble(String doubleStr) {
        double value = 0;
        if (doubleStr != null) {
            try {
                value = Double.parseDouble(doubleStr);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return value;
    }
}
