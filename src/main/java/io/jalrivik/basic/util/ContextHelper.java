/*
 * Gathers the app's static helpers around one private SharedPreferences file named by prefName.
 * They cover simple save/get pairs for tokens, flags and business settings, plus objects and lists
 * stored as JSON strings through Gson. The cart, retry-payment and delivery-location lists are
 * each kept as one JSON array: every add or remove reads the whole array, changes an in-memory
 * copy and writes all of it back with commit. Other methods load JSON from bundled assets, format
 * prices and time-zone offsets, and show toasts or a templated dialog on an Activity. Every member
 * is static, so all state lives either in the preferences file or in the static fields.
 */
package io.jalrivik.basic.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.jalrivik.basic.R;
import io.jalrivik.basic.adapter.ProductListItem;
import io.jalrivik.basic.rest.domain.Country;
import io.jalrivik.basic.rest.domain.CountryView;
import io.jalrivik.basic.rest.domain.DeliveryLocationCache;
import io.jalrivik.basic.rest.domain.MerchantConfiguration;
import io.jalrivik.basic.rest.domain.NumberStatus;
import io.jalrivik.basic.rest.domain.SessionAccount;
import io.jalrivik.basic.rest.domain.State;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.PromoCodeSaveItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Every method opens the same prefName file, so a value saved by one helper is visible to every
 * other helper and caller in the process.
 */
public class ContextHelper {

    /**
     * There is one preferences file per INTERNAL_APP_ID value. Changing that id or the suffix
     * points every getter at a new, empty file, so saved tokens, cart and settings would read as
     * their defaults.
     */
    public static final String prefName = "APItizerPref"+Property.INTERNAL_APP_ID+"_001";
    /**
     * These are held only in memory, not in the preferences file. Their contents last for the
     * process lifetime and start empty after a restart, and any class can change them.
     */
    public static List<MainMenuItem> menuItems = new ArrayList<>();
    public static Map<String, ProductListItem> itemsMap = new HashMap<>();
    /**
     * Preference keys used by the save/get pairs below. Once shipped, a key value names data
     * already on disk, so changing it makes the old entry unreachable and the getter returns its
     * default.
     */
    public static final String USER_TOKEN_PREF = "USER_TOKEN_PREF";
    public static final String GCM_TOKEN_PREF = "GCM_TOKEN_PREF";
    public static final String USER_ACCOUNT_DETAILS_PREF = "USER_ACCOUNT_DETAILS_PREF";
    public static final String GCM_MESSAGE_ID = "GCM_MESSAGE_ID";
    public static final String SAVE_BUSINESS_PREFERRED_STORE = "SAVE_BUSINESS_PREFERRED_STORE";
    public static final String SAVE_BUSINESS_PREFERRED_STORE_NAME = "SAVE_BUSINESS_PREFERRED_STORE_NAME";
    public static final String SUBSCRIPTION_ACTIVATED = "SUBSCRIPTION_ACTIVATED";
    public static final String REALM_DB_UPDATE_STATUS = "REALM_DB_UPDATE_STATUS";
    public static final String SHOW_NOTIFICATIONS = "SHOW_NOTIFICATIONS";
    public static final String BUSINESS_CURRENCY_CODE = "BUSINESS_CURRENCY_CODE";
    public static final String BUSINESS_CURRENCY_SYMBOL = "BUSINESS_CURRENCY_SYMBOL";
    public static final String BUSINESS_SEVICE_LAST_RUNNING_TIME = "BUSINESS_SEVICE_LAST_RUNNING_TIME";
    public static final String BUSINESS_LAST_CACHE_UPDATED_TIME = "BUSINESS_LAST_CACHE_UPDATED_TIME";
    public static final String NMI_PAYMENT_WINDOW_URL = "NMI_PAYMENT_WINDOW_URL";
    public static final String WORLD_PAY_PAYMENT_WINDOW_URL = "WORLD_PAY_PAYMENT_WINDOW_URL";
    public static final String CAS_PAYMENT_WINDOW_URL = "CAS_PAYMENT_WINDOW_URL";

    public static final String PAY_CORP_PAYMENT_WINDOW_URL = "PAY_CORP_PAYMENT_WINDOW_URL";
    public static final String JALRIVIK_PGW_PAYMENT_WINDOW_URL = "JALRIVIK_PGW_PAYMENT_WINDOW_URL";
    public static final String PRODUCT_ID_INTENT = "PRODUCT_ID_INTENT";
    public static final String PRODUCT_THUMBNAIL_INTENT = "PRODUCT_THUMBNAIL_INTENT";
    public static final String PRODUCT_NAME_INTENT = "PRODUCT_NAME_INTENT";
    public static final String CATEGORY_ID_INTENT = "CATEGORY_ID_INTENT";
    public static final String CATEGORY_NAME_INTENT = "CATEGORY_NAME_INTENT";
    public static final String MERCHANT_SETTING_TITLE = "MERCHANT_SETTING_TITLE";
    public static final String MERCHANT_SETTING_URL = "MERCHANT_SETTING_URL";
    public static final String MAIN_ACTIVITY_FRAG_INTENT = "MAIN_ACTIVITY_FRAG_INTENT";
    public static final String STORE_ACTIVITY_FRAG_INTENT = "STORE_ACTIVITY_FRAG_INTENT";
    public static final String SIGN_IN_ACTIVITY_FRAG_INTENT = "SIGN_IN_ACTIVITY_FRAG_INTENT";
    public static final String STORE_ACTIVITY_SIGN_IN_FRAG_INTENT = "STORE_ACTIVITY_SIGN_IN_FRAG_INTENT";
    public static final String SOCIAL_OAUTH_USER_TOKEN_INTENT = "SOCIAL_OAUTH_USER_TOKEN_INTENT";
    public static final String IMAGE_VIEWER_URL_INTENT = "IMAGE_VIEWER_URL_INTENT";
    public static final String IMAGE_VIEWER_THUMB_URL_INTENT = "IMAGE_VIEWER_THUMB_URL_INTENT";
    public static final String IMAGE_VIEWER_CLICK_POSITION_INTENT = "IMAGE_VIEWER_CLICK_POSITION_INTENT";
    public static final String ABOUT_US = "About Us";
    public static final String USER_NAME = "userName";
    public static final String USER_ADDRESS = "userAddress";
    public static final String USER_NUMBER = "userNumber";
    public static final String MSISDN = "MSISDN";
    public static final String DELIVERY_LOCATIONS_LIST = "DeliveryLocationsList";
    public static final String IS_MULTI_STORE_BUSINESS = "IS_MULTI_STORE_BUSINESS";
    public static final String FORGOT_PASSWORD_PARAMETER_USER = "user";
    public static final String FORGOT_PASSWORD_PARAMETER_CODE = "code";
    public static final int RC_SIGN_IN = 1991;
    public static final String PRICE_SUMMARY_INTENT = "PRICE_SUMMARY_INTENT";
    public static final String PRODUCT_SUMMARY_PRICE_HIGH_INTENT = "PRODUCT_SUMMARY_PRICE_HIGH_INTENT";
    public static final String PRODUCT_SUMMARY_PRICE_LOW_INTENT = "PRODUCT_SUMMARY_PRICE_LOW_INTENT";
    public static final String ORDER_AMOUNT_INTENT = "ORDER_AMOUNT_INTENT";
    public static final String ORDER_COLLECTION_METHOD_INTENT = "ORDER_COLLECTION_METHOD_INTENT";
    public static final String ORDER_DELIVERY_TYPE_INTENT = "ORDER_DELIVERY_TYPE_INTENT";
    public static final String ORDER_TRX_ID_INTENT = "ORDER_TRX_ID_INTENT";
    public static final String ITEMS_LIST = "ItemsList";
    public static final String RETRY_PAYMENT_LIST = "RetryPaymentsList";
    public static final String ITEM_VARIANT_BASE_ID = "[base]";
    public static final String ITEM_VARIANT_BASE_ID_V2 = "[base] - [base]";
    public static final String ITEM_ADDON_SUBTYPE_BASE_ID = "[x1]";
    public static final String USER_NUMBER_LIST = "userNumberList";
    public static final String ITEM_ADDON_NONE_ID = "None";
    public static final String SAVE_PAYPAL_USER_EMAIL = "PAYPAL_USERNAME";
    public static final String IS_MOBILE_NUMBER_VERIFIED = "IS_MOBILE_NUMBER_VERIFIED";
    public static final String MOBILE_VERIFICATION_SEND = "MOBILE_VERIFICATION_SEND";
    public static final String MOBILE_VERIFICATION_PURCHASE_SEND = "MOBILE_VERIFICATION_PURCHASE_SEND";
    public static final String MOBILE_VERIFICATION_RESEND = "MOBILE_VERIFICATION_RESEND";
    public static final String USER_PRIMARY_ADDRESS = "PrimaryAddress";
    public static final String SAVE_BUSINESS_COUNTRY = "SAVE_BUSINESS_COUNTRY";
    public static final String VARIANT_BASE_KEEP = "[base-keep]";
    public static final String VARIANT_BASE_KEEP_REPLACE = "Base";
    public static final String SAVE_PROMO_CODE_ITEM = "SAVE_PROMO_CODE_ITEM";
    public static final String SAVE_CARD_ONFILE_FLOW_ENALED = "SAVE_CARD_ONFILE_FLOW_ENALED";
    public static final String SAVE_CARD_ON_FILE_DUPLICATE = "SAVE_CARD_ON_FILE_DUPLICATE";
    public static final String SHOW_MY_CART = "SHOW_MY_CART";
    public static final String STAMP_CARD_RESERVATION_ID = "STAMP_CARD_RESERVATION_ID";

    /**
     * Short-duration shortcut for the three-argument form.
     */
    public static void displayToast(String message, final Activity taskActivity) {
        displayToast(message,taskActivity,Toast.LENGTH_SHORT);
    }

    /**
     * runOnUiThread runs the Runnable at once when already on the main thread and posts it
     * otherwise, so this can be called from background work. length is passed straight to Toast,
     * so it should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void displayToast(String message, final Activity taskActivity,int length) {
        final int duration = length;
        final String toastMessage = message;

        taskActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(taskActivity, toastMessage, duration).show();
            }
        });
    }

    /**
     * Uses the same thread hop as displayToast, showing the connection_error string for
     * LENGTH_LONG. The string is resolved inside the Runnable, on the UI thread.
     */
    public static void displayConnErrorMsg(final Activity taskActivity) {
        Log.d("ContextHelper", "Display Conn Error Message for Activity : " + taskActivity);
        taskActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(taskActivity, taskActivity.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void displayInternalErrorMsg(final Activity taskActivity) {
        Log.d("ContextHelper", "Display Error Message for Activity : " + taskActivity);

        taskActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(taskActivity, taskActivity.getString(R.string.internal_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The toast text is the code, a colon and a space, then the internal_error string; for
     * example, code "E42" gives "E42: " followed by that text, shown for LENGTH_SHORT.
     */
    public static void displayInternalErrorMsgWithCode(final Activity taskActivity, final String errorCode) {
        Log.d("ContextHelper", "Display Error Message for Activity : " + taskActivity + " :: " + errorCode);

        taskActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(taskActivity, errorCode+": "+taskActivity.getString(R.string.internal_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only ever writes true. No method in this class stores false, so within this class the flag
     * stays true once set.
     */
    public static void setSubscriptionActivated(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SUBSCRIPTION_ACTIVATED, true);
        editor.commit();
    }

    /**
     * Returns false when the key was never written.
     */
    public static boolean isSubscriptionActivated(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getBoolean(SUBSCRIPTION_ACTIVATED, false);
    }

    ////
    // Persistence functions
    public static void saveUserToken(Context context, String token) {
        // commit writes synchronously before returning, so a getUserToken call right after sees
        // the new value. Its boolean result is not checked here.
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_TOKEN_PREF,token);
        editor.commit();
    }

    /**
     * Stores verified = true only when the business has consumer number verification enabled and
     * the caller reports the number as verified. It never writes false, so in every other case any
     * state saved earlier is kept.
     */
    public static void verifyMobileNumberProcess(Context context,boolean isUserMobileNumberVerified) {

        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(context);

        if(businessInfo.isConsumerMsisdnVerificationEnabled() && isUserMobileNumberVerified) {
            ContextHelper.saveMobileVerifiedSate(context,true);
        }
    }

    /**
     * Returns an empty string, not null, when no token has been saved.
     */
    public static String getUserToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getString(USER_TOKEN_PREF, "");
    }

    /**
     * The date string is stored as given with no format check, so writers and readers must agree
     * on one.
     */
    public static void lastServiceRunningTime(Context context, String date) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(BUSINESS_SEVICE_LAST_RUNNING_TIME,date);
        editor.commit();
    }

    public static String getLastServiceRunningTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getString(BUSINESS_SEVICE_LAST_RUNNING_TIME, "");
    }

    /**
     * Uses the same raw string storage as lastServiceRunningTime under its own key;
     * getLastBusinessCacheDate returns "" until the first save.
     */
    public static void saveLastBusinessCacheDate(Context context, String date) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(BUSINESS_LAST_CACHE_UPDATED_TIME,date);
        editor.commit();
    }

    public static String getLastBusinessCacheDate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getString(BUSINESS_LAST_CACHE_UPDATED_TIME, "");
    }

    /**
     * Currency code and symbol are stored under separate keys; formatPriceWithCurrency reads only
     * the symbol.
     */
    public static void saveBusinessCurrencyCode(Context context, String currencyCode) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(BUSINESS_CURRENCY_CODE,currencyCode);
        editor.commit();
    }

    public static String getBusinessCurrencyCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getString(BUSINESS_CURRENCY_CODE, "");
    }

    public static void saveRealmDbUpdateStatus(Context context, String status) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(REALM_DB_UPDATE_STATUS,status);
        editor.commit();
    }

    /**
     * Sends an implicit broadcast that carries only the action string and no extras, so any
     * receiver registered for that action gets it.
     */
    public static void broadcastIntent(Context context,String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    public static String getRealmDbUpdateStatus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getString(REALM_DB_UPDATE_STATUS, "");
    }

    public static void saveBusinessCurrencySymbol(Context context, String currencySymbol) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(BUSINESS_CURRENCY_SYMBOL,currencySymbol);
        editor.commit();
    }

    public static String getBusinessCurrencySymbol(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getString(BUSINESS_CURRENCY_SYMBOL, "");
    }

    public static void saveGcmToken(Context context, String token) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(GCM_TOKEN_PREF,token);
        editor.commit();
    }

    public static String getGcmToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getString(GCM_TOKEN_PREF, "");
    }

    /**
     * The whole SessionAccount is serialized to one JSON string. Fields Gson skips, such as
     * transient ones, are absent from the saved copy and come back as defaults.
     */
    public static void saveUserAccountDetails(Context context, SessionAccount account) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        String jsonObj = gson.toJson(account);
        editor.putString(USER_ACCOUNT_DETAILS_PREF,jsonObj);
        editor.commit();
    }

    /**
     * Returns null when nothing was saved. Otherwise it returns a new object built from the saved
     * JSON, so changes to that object are not persisted until saveUserAccountDetails is called
     * again.
     */
    public static SessionAccount getUserAccountDetails(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        String accountJson = settings.getString(USER_ACCOUNT_DETAILS_PREF,"");
        SessionAccount account;

        if(!accountJson.isEmpty()) {
            Gson gson = new Gson();
            Type jsonType = new TypeToken<SessionAccount>(){}.getType();
            account = gson.fromJson(accountJson, jsonType);
        } else {
            account = null;
        }

        return account;
    }

    /**
     * The item is appended, so cart order is insertion order, and updateCart's positions index
     * into that order. Each call rereads the stored list and rewrites the whole array.
     */
    public static void addItemToCart(Context context,ProductListItem item) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        List<ProductListItem> addedItems = ContextHelper.getCartItems(context);
        addedItems.add(item);

        Gson gson = new Gson();
        String jsonObj = gson.toJson(addedItems);
        editor.putString(ITEMS_LIST,jsonObj);
        editor.commit();
    }

    /**
     * Thin pass-through to FirebaseAnalytics.logEvent: the tag is the event name and the bundle
     * holds its parameters.
     */
    public static void sendAnalytics(FirebaseAnalytics firebaseAnalytics, String tag, Bundle bundle) {
        firebaseAnalytics.logEvent(tag,bundle);
    }

    /**
     * The "[]" default makes a never-saved cart parse to an empty list instead of null, so callers
     * can iterate without a check. Each call parses a fresh list, and changes to it are not saved
     * until written back, as addItemToCart does.
     */
    public static ArrayList<ProductListItem> getCartItems(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        String items = settings.getString(ITEMS_LIST,"[]");
        Gson gson = new Gson();

        // The anonymous TypeToken subclass keeps the generic ArrayList<ProductListItem> type,
        // which a plain class literal would lose, so Gson builds ProductListItem objects rather
        // than maps.
        ArrayList<ProductListItem> itemList =
                gson.fromJson(items, new TypeToken<ArrayList<ProductListItem>>(){}.getType());

        return itemList;
    }

    /**
     * Same pattern as getCartItems for the retry-payment list; it returns an empty list when
     * nothing was saved or after clearRetryPaymentItems.
     */
    public static ArrayList<PaymentRetryItem> getRetryablePaymentTypes(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        String items = settings.getString(RETRY_PAYMENT_LIST,"[]");
        Gson gson = new Gson();

        ArrayList<PaymentRetryItem> itemList =
                gson.fromJson(items, new TypeToken<ArrayList<PaymentRetryItem>>(){}.getType());

        return itemList;
    }

    /**
     * Appends without looking for an entry of the same payment type, so several can build up.
     * removeItemToRetryPayments drops them all at once.
     */
    public static void addItemToRetryPayments(Context context,PaymentRetryItem item) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        List<PaymentRetryItem> addedItems = ContextHelper.getRetryablePaymentTypes(context);
        addedItems.add(item);

        Gson gson = new Gson();
        String jsonObj = gson.toJson(addedItems);
        editor.putString(RETRY_PAYMENT_LIST,jsonObj);
        editor.commit();
    }

    /**
     * Removes every saved entry whose payment type equals the given item's, not just one; for
     * example, saved types [A, B, A] with item A leave [B]. item.getPaymentType() must be
     * non-null. Matches are gathered first and removed after the loop, because removing inside a
     * for-each would throw ConcurrentModificationException. The gathered objects are the same
     * instances held in the list, so removeAll finds them.
     */
    public static void removeItemToRetryPayments(Context context,PaymentRetryItem item) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        List<PaymentRetryItem> addedItems = ContextHelper.getRetryablePaymentTypes(context);

        List<PaymentRetryItem> removeItems = new ArrayList<>();

        for(PaymentRetryItem paymentRetryItem : addedItems) {

            if(item.getPaymentType().equals(paymentRetryItem.getPaymentType())) {
                removeItems.add(paymentRetryItem);
            }

        }

        addedItems.removeAll(removeItems);

        Gson gson = new Gson();
        String jsonObj = gson.toJson(addedItems);
        editor.putString(RETRY_PAYMENT_LIST,jsonObj);
        editor.commit();
    }

    /**
     * Returns the saved delivery locations newest first, the order in which
     * addItemToDeliveryLocations inserts them; the list is empty by default.
     */
    public static ArrayList<DeliveryLocationCache> getDeliveryLocations(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        String items = settings.getString(DELIVERY_LOCATIONS_LIST,"[]");
        Gson gson = new Gson();

        ArrayList<DeliveryLocationCache> itemList =
                gson.fromJson(items, new TypeToken<ArrayList<DeliveryLocationCache>>(){}.getType());

        return itemList;
    }

    /**
     * The newest address goes first: the checkout offers entry 0 as the last address.
     */
    public static void addItemToDeliveryLocations(Context context,DeliveryLocationCache item) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        List<DeliveryLocationCache> addedItems = ContextHelper.getDeliveryLocations(context);
        // Inserting at index 0 shifts every older entry up by one; no check is made for an
        // existing entry with the same tag.
        addedItems.add(0, item);

        Gson gson = new Gson();
        String jsonObj = gson.toJson(addedItems);
        editor.putString(DELIVERY_LOCATIONS_LIST,jsonObj);
        editor.commit();
    }

    /**
     * Drops every entry whose tag equals the given item's tag and keeps the rest in their
     * newest-first order, so tags act as the identity here. item.getTag() must be non-null.
     */
    public static void removeItemDeliveryLocations(Context context,DeliveryLocationCache item) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        List<DeliveryLocationCache> addedItems = ContextHelper.getDeliveryLocations(context);

        List<DeliveryLocationCache> removeItems = new ArrayList<>();

        for(DeliveryLocationCache deliveryLocationCache : addedItems) {
            if(item.getTag().equals(deliveryLocationCache.getTag())) {
                removeItems.add(deliveryLocationCache);
            }
        }

        addedItems.removeAll(removeItems);

        Gson gson = new Gson();
        String jsonObj = gson.toJson(addedItems);
        editor.putString(DELIVERY_LOCATIONS_LIST,jsonObj);
        editor.commit();
    }

    /**
     * Writing "[]" rather than removing the key gives the same result for
     * getRetryablePaymentTypes: an empty list.
     */
    public static void clearRetryPaymentItems(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        editor.putString(RETRY_PAYMENT_LIST,"[]");
        editor.commit();
    }

    /**
     * Sums each cart item's price string once, parsed as a double; for prices "2.50" and "1.25"
     * the result is "3.75". The "#.00" pattern forces no integer digit, so an empty cart gives
     * ".00" and a total of 0.5 gives ".50". DecimalFormat rounds half-even and uses the default
     * locale's decimal separator.
     */
    public static String getCartTotalPrice(Context context) {
        ArrayList<ProductListItem> itemList = ContextHelper.getCartItems(context);

        DecimalFormat decimalFormat = new DecimalFormat("#.00");

        double calculatedPrice = 0.00;

        for(ProductListItem item : itemList) {
            try {
                calculatedPrice = calculatedPrice + Double.parseDouble(item.getItemPrice());

            } catch (Exception e) {
                // Unparseable prices count as zero
                calculatedPrice = calculatedPrice + 0.00;
            }

        }

        return decimalFormat.format(calculatedPrice);
    }

    /**
     * Resets the stored list to an empty array, after which getCartItems returns an empty list.
     */
    public static void clearCart(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ITEMS_LIST,"[]");
        editor.commit();
    }

    /**
     * Removes the item at itemPosition; for example, cart [A, B, C] with position 1 becomes [A,
     * C]. An invalid position throws IndexOutOfBoundsException before clearCart runs, so the
     * stored cart is left as it was. The remaining items are re-added one at a time in their old
     * order, and each add rereads and rewrites the whole array.
     */
    public static void updateCart(Context context, int itemPosition) {
        List<ProductListItem> preOrderItems = ContextHelper.getCartItems(context);

        preOrderItems.remove(itemPosition);

        ContextHelper.clearCart(context);

        for(ProductListItem item : preOrderItems) {
            Log.d("MyCartFragment","Adding Item >> "+item);
            ContextHelper.addItemToCart(context,item);
        }

    }

    public static void setMultiStoreBusiness(Context context, boolean isMultiStoreBusiness) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_MULTI_STORE_BUSINESS, isMultiStoreBusiness);
        editor.commit();
    }

    /**
     * Returns false until setMultiStoreBusiness has stored a value.
     */
    public static boolean isMultiStoreBusiness(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getBoolean(IS_MULTI_STORE_BUSINESS, false);
    }

    /**
     * Fills the {currency} and {price} placeholders of the currency_format string resource, and
     * String.replace swaps every occurrence. If the format were "{currency}{price}", symbol "$"
     * and price "4.00" would give "$4.00". With no symbol saved, {currency} becomes an empty
     * string. price must be non-null.
     */
    public static String formatPriceWithCurrency(Context context,String price) {
        String currencyFormat = context.getResources().getString(R.string.currency_format);

        return currencyFormat.replace("{currency}", getBusinessCurrencySymbol(context)).replace("{price}", price);
    }

    /**
     * Unlike most getters here, this returns null, not "", when no name has been saved. The
     * preference is read twice: once for the log line and once for the result.
     */
    public static String retrieveUserName(Context context) {
        Log.d("ContextHelper", "Return Request -  User Name for [" + context + "]");
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
        Log.d("ContextHelper", "Return User Name for [" + sharedPreferences.getString(USER_NAME, null) + "]");
        return sharedPreferences.getString(USER_NAME, null);
    }

    public static void storeUserName(Context context,String value) {
        Log.d("ContextHelper", "Storing User Name for [" + context + "] Value [" + value + "]");
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_NAME,value);
        editor.commit();
    }

    /**
     * Returns "" when unset, unlike retrieveUserName, which returns null.
     */
    public static String retrieveUserAddress(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_ADDRESS, "");
    }

    public static void storeUserAddress(Context context,String value) {
        Log.d("ContextHelper", "Storing User Address for [" + context + "] Value [" + value + "]");
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_ADDRESS,value);
        editor.commit();
    }

    /**
     * The stored value must be the JSON form of a NumberStatus, since storeUserNumber keeps
     * whatever string it is given; malformed text makes Gson throw JsonSyntaxException. Returns
     * null when nothing is stored or after clearUserNumber.
     */
    public static NumberStatus retrieveUserNumber(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);

        final String userNumberJson = sharedPreferences.getString(USER_NUMBER, null);

        return userNumberJson != null ?  new Gson().fromJson(userNumberJson, NumberStatus.class)
                : null;
    }

    public static void storeUserNumber(Context context,String value) {
        Log.d("ContextHelper >>", "StoreUserNumber Value - " +value);
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_NUMBER,value);
        editor.commit();
    }

    /**
     * On Android, putString with a null value removes the key, so retrieveUserNumber then returns
     * null.
     */
    public static void clearUserNumber(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_NUMBER, null);
        editor.commit();
    }

    public static void savePayPalUserEmail(Context context, String email) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SAVE_PAYPAL_USER_EMAIL,email);
        editor.commit();
    }

    public static String getPayPalUserEmail(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getString(SAVE_PAYPAL_USER_EMAIL, "");
    }

    /**
     * The null value removes the key, so the matching getter afterwards returns its "" default.
     */
    public static void clearPayPalEmail(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SAVE_PAYPAL_USER_EMAIL, null);
        editor.commit();
    }

    public static void saveBusinessPreferredStore(Context context, String storeId) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SAVE_BUSINESS_PREFERRED_STORE,storeId);
        editor.commit();
    }

    public static String getBusinessPreferredStore(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getString(SAVE_BUSINESS_PREFERRED_STORE, "");
    }

    /**
     * Removes only the store id. The name saved by saveBusinessPreferredStoreName stays, so
     * getBusinessPreferredStoreName can still return the old name.
     */
    public static void clearPreferredStore(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SAVE_BUSINESS_PREFERRED_STORE, null);
        editor.commit();
    }

    public static void saveBusinessPreferredStoreName(Context context, String storeName) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SAVE_BUSINESS_PREFERRED_STORE_NAME,storeName);
        editor.commit();
    }

    public static String getBusinessPreferredStoreName(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getString(SAVE_BUSINESS_PREFERRED_STORE_NAME, "");
    }

    public enum MainActivityFragments {
        HOME, CART,PURCHASE_HISTORY,MY_REWARDS,GROUP_ORDERING
    }

    /**
     * Chooses the header image in showDialog: FAILURE shows an exclamation icon, SUCCESS a check
     * icon and NONE no image at all.
     */
    public enum DIALOG_STATUS {SUCCESS , FAILURE , NONE}

    /**
     * matches() requires the whole string, not just a substring, to fit Property.MSISDN_REGEX. The
     * pattern is compiled on every call, and a null number throws NullPointerException.
     */
    public static boolean isValidMobileNumber(String number) {
        final Pattern digitPattern = Pattern.compile(Property.MSISDN_REGEX);
        return digitPattern.matcher(number).matches();
    }

    /**
     * Parses the price, then formats it with "#0.00": "3.5" gives CURRENCY_SIGN followed by
     * "3.50", and "0.456" gives "0.46". Any parse failure, including null or "abc", falls back to
     * "0.00" after the sign. This uses Property.CURRENCY_SIGN, not the symbol saved by
     * saveBusinessCurrencySymbol.
     */
    public static String formatCurrency(String price){

        String formatted;

        try{

            double priceInDouble = Double.parseDouble(price);

            DecimalFormat decimalFormatter = new DecimalFormat("#0.00");
            formatted = Property.CURRENCY_SIGN + decimalFormatter.format(priceInDouble);
        }catch (Exception e){
            formatted = Property.CURRENCY_SIGN + "0.00";
        }
        return formatted;
    }

    /**
     * Rounds half-up to two places with exact decimal arithmetic: "12.345" gives "12.35" and "7"
     * gives "7.00", and toPlainString avoids exponent notation. Unlike formatCurrency there is no
     * fallback: non-numeric text throws NumberFormatException and null throws
     * NullPointerException.
     */
    public static String formatPrice(String price){
        return new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Also written by verifyMobileNumberProcess. getMobileVerifiedState reports false until a
     * value is saved.
     */
    public static void saveMobileVerifiedSate(Context context, boolean state) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_MOBILE_NUMBER_VERIFIED,state);
        editor.commit();
    }

    public static boolean getMobileVerifiedState(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getBoolean(IS_MOBILE_NUMBER_VERIFIED,false);
    }

    /**
     * Reads the bundled countries.json asset, decodes it as UTF-8 through readResourceFile and
     * parses it as a JSON array of CountryView. Gson builds an ArrayList for a Collection type,
     * which is why the result holds as a List.
     */
    public static List<CountryView> getCountryList(Context context) {

        AssetManager am = context.getAssets();

        InputStream is = null;

        try {
            is = am.open("delivery_configurations/countries.json");
        } catch (IOException e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        java.lang.reflect.Type token = new TypeToken<Collection<CountryView>>(){}.getType();

        List<CountryView> result = gson.fromJson(readResourceFile(is), token);

        return result;
    }

    /**
     * Follows the same asset-to-list path as getCountryList, reading country_delivery_ui.json into
     * Country objects.
     */
    public static List<Country> getCountryDeliveryProperty(Context context) {

        AssetManager am = context.getAssets();

        InputStream is = null;

        try {
            is = am.open("delivery_configurations/country_delivery_ui.json");
        } catch (IOException e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        java.lang.reflect.Type token = new TypeToken<Collection<Country>>(){}.getType();

        List<Country> result = gson.fromJson(readResourceFile(is), token);

        return result;
    }

    /**
     * The asset path uses the lower-cased code: "US" reads delivery_configurations/states/us.json.
     * A country with no states file gives an empty list. A null code throws.
     */
    public static List<State> getStateList(Context context,String countryCode) {

        AssetManager am = context.getAssets();

        InputStream is = null;

        try {
            is = am.open("delivery_configurations/states/"+countryCode.toLowerCase()+".json");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This null check is what turns a failed open into the empty list, and it keeps
        // readResourceFile from being handed a null stream on this path.
        String json = is != null ? readResourceFile(is) : "[]";

        Gson gson = new Gson();
        java.lang.reflect.Type token = new TypeToken<Collection<State>>(){}.getType();

        List<State> result = gson.fromJson(json, token);

        return result;
    }


    /**
     * Copies the stream into a String in 1024-char chunks, decoding as UTF-8, and closes the
     * stream in finally whether or not reading succeeds. Read errors are only printed, so the
     * result can be partial or empty text rather than an exception. The stream must be non-null.
     */
    private static String readResourceFile(InputStream is) {

        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return writer.toString();
    }
    /**
     * Stores the whole Country as JSON; getBusinessCountry returns null until this has been
     * called.
     */
    public static void saveBusinessCountry(Context context, Country country) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        String jsonObj = gson.toJson(country);
        editor.putString(SAVE_BUSINESS_COUNTRY,jsonObj);
        editor.commit();
    }

    public static Country getBusinessCountry(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        String countryJson = settings.getString(SAVE_BUSINESS_COUNTRY,"");
        Country country;

        if(!countryJson.isEmpty()) {
            Gson gson = new Gson();
            java.lang.reflect.Type jsonType = new TypeToken<Country>(){}.getType();
            country = gson.fromJson(countryJson, jsonType);
        } else {
            country = null;
        }

        return country;
    }

    /**
     * SimpleDateFormat "Z" gives the device's current offset as a sign plus four digits, for
     * example "+0530". Splitting after the third character gives "+05" and "30", returned as
     * "+05:30", and "-0800" becomes "-08:00". The offset is taken for the current instant, so it
     * follows daylight saving.
     */
    public static String getCurrentTimeZone() {
        String timeZone = new SimpleDateFormat("Z").format(new Date());
        return timeZone.substring(0, 3) + ":" + timeZone.substring(3, 5);
    }

    public static void savePromoCodeItem(Context context, PromoCodeSaveItem promoCodeSaveItem) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        String jsonObj = gson.toJson(promoCodeSaveItem);
        editor.putString(SAVE_PROMO_CODE_ITEM,jsonObj);
        editor.commit();
    }

    /**
     * Returns null when no promo code has been saved or after clearPromoCode.
     */
    public static PromoCodeSaveItem getPromoCodeItem(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        String promoCodeJson = settings.getString(SAVE_PROMO_CODE_ITEM,"");
        PromoCodeSaveItem item;

        if(!promoCodeJson.isEmpty()) {
            Gson gson = new Gson();
            java.lang.reflect.Type jsonType = new TypeToken<PromoCodeSaveItem>(){}.getType();
            item = gson.fromJson(promoCodeJson, jsonType);
        } else {
            item = null;
        }

        return item;
    }

    /**
     * The null value removes the key, so getPromoCodeItem then reads its "" default and returns
     * null.
     */
    public static void clearPromoCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SAVE_PROMO_CODE_ITEM, null);
        editor.commit();
    }

    /**
     * Unlike the country loaders, this one handles a missing settings asset: is stays null and the
     * initial empty list is returned.
     */
    public static List<MerchantConfiguration> getMerchantConfigurationsList(Context context) {

        AssetManager am = context.getAssets();

        InputStream is = null;

        try {
            is = am.open("merchant_configurations/merchant_settings.json");
        } catch (IOException e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        java.lang.reflect.Type token = new TypeToken<Collection<MerchantConfiguration>>(){}.getType();

        List<MerchantConfiguration> result = new ArrayList<>();

        if(is!=null) {
            result = gson.fromJson(readResourceFile(is), token);
        }

        return result;
    }


    /**
     * Single-button form: the null cancel text hides the reject button, the accept button reads
     * "DONE", and pressing it only dismisses.
     */
    public static void showDialog(final String message, final Activity activity, final DIALOG_STATUS status) {
        showDialog(message,activity,status,null,null,null);
    }

    /**
     * Builds the dialog from template_confirm_dialog. It must run on the UI thread, since it
     * inflates views and shows a dialog without a runOnUiThread hop. status must be non-null, as
     * switching on a null enum throws NullPointerException.
     */
    public static void showDialog(final String message, final Activity activity, final DIALOG_STATUS status, final String confirmBtnText, final String cancelBtnText, final View.OnClickListener onSuccessClickListener) {
        ViewGroup dialogView = (ViewGroup)LayoutInflater.
                from(activity).inflate(R.layout.template_confirm_dialog, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(dialogView);

        final LinearLayout closeBtn = (LinearLayout)dialogView.findViewById(R.id.confirmTemplateDialogClose);
        final LinearLayout headerLayout = (LinearLayout)dialogView.findViewById(R.id.dialogBoxHeader);
        final TextView confirmBody = (TextView)dialogView.findViewById(R.id.confirmTemplateMessage);
        final ImageView image = (ImageView)dialogView.findViewById(R.id.confirmTemplateHeaderImage);
        final Button rejectBtn = (Button)dialogView.findViewById(R.id.confirmTemplateRejectBtn);
        final Button acceptButton = (Button)dialogView.findViewById(R.id.confirmTemplateAcceptBtn);

        final Dialog confirmDialog = dialogBuilder.create();

        // The header row is always hidden; only the image, message and buttons are shown.
        headerLayout.setVisibility(View.GONE);

        // A null cancelBtnText hides the reject button, so the "Cancel" default set below is never
        // seen.
        if(cancelBtnText == null) {
            rejectBtn.setVisibility(View.GONE);
        }

        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        rejectBtn.setText(cancelBtnText == null ? "Cancel" : cancelBtnText);
        acceptButton.setText(confirmBtnText == null ? "DONE" : confirmBtnText);

        confirmBody.setText(message);

        image.setVisibility(View.VISIBLE);

        switch (status) {
            case FAILURE:
                image.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_exclamation_circle_thin));
                break;
            case SUCCESS:
                image.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_check_circle));
                break;
            case NONE:
                image.setVisibility(View.GONE);
                break;
        }

        // The caller's listener runs before the dismiss and receives the accept button as its
        // view; with no listener, the button only closes the dialog.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(onSuccessClickListener != null) {
                    onSuccessClickListener.onClick(v);
                }

                confirmDialog.dismiss();
            }
        });

        // The close control and the reject button both just dismiss, with no callback, so neither
        // notifies the caller.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        // Touches outside the dialog do not close it. This call does not block the back key, which
        // can still cancel the dialog without any callback.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

}
