/*
 * Robolectric tests of the checkout. Each test edits the business in the server data and runs
 * startStore, so the app stores it with a clock at about noon in the business's zone. It then
 * fills the cart through CartHelper and follows the cart's checkout button into CheckoutActivity.
 * The details page (address dialog, ready-time pickers, collector name) is filled, continue moves
 * the pager to the summary, and confirm opens the payment dialog. The placed order is read back
 * from server.purchases() by the transaction id in the next screen's intent. Every click idles the
 * main looper, and asynchronous steps are awaited with waitUntil before assertions read their
 * effects.
 */
package io.jalrivik.basic;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.activity.IpgPaymentCompleteActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.fragment.checkout.CheckoutAdditionalInfoDeliveryFragment;
import io.jalrivik.basic.rest.domain.DeliveryLocationCache;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.Property;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests keep one order: business edits, then startStore, then addToCart, then openCheckout,
 * because the start and the pre-checkout read the business at those points.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends AppTestSupport {

    /** The business's time zone, set so that it is about noon there when a test runs. */
    private TimeZone businessZone;

    /**
     * Runs the app's start, which stores the business, with the business's clock at about noon
     * so that "now" plus the preparation time falls within its open hours.
     */
    private void startStore() throws Exception {
        // The offset is the whole hours from UTC that make it 12 o'clock for the business. At
        // 15:xx UTC it is -3, formatted as -03:00; at 02:xx UTC it is +10, formatted as +10:00. It
        // ranges from -11 to +12, and the minutes are left as they are, hence only about noon.
        int offset = 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        String zone = String.format(Locale.US, "%s%02d:00", offset < 0 ? "-" : "+", Math.abs(offset));
        // One offset sets both the test's own calendars and the timezone the app reads from the
        // business, so the two agree.
        businessZone = TimeZone.getTimeZone("GMT" + zone);
        business().put("timezone", zone);
        startApp();
    }

    private ObjectNode business() {
        return server.data().with("business");
    }

    /**
     * Puts a line in the cart as the product screen does: the chosen variant with its price, and
     * the 8 % tax of one unit.
     */
    private static void addToCart(String productId, String name, String sku, double price, int quantity) {
        // Fields are set directly, with one variant and no add-ons. The tax is for one unit, for
        // example 1.20 on 15.00, and the totals the tests expect count it once per unit.
        CartItem item = new CartItem();
        item.setProductId(productId);
        item.setProductName(name);
        item.setCurrency("$");
        item.setQuantity(quantity);
        CartItemVariant variant = new CartItemVariant();
        variant.setLabel("Size");
        variant.setTypeName("Regular");
        variant.setTypeSku(sku);
        variant.setPrice(price);
        item.setVariant(variant);
        item.setAddons(new ArrayList<>());
        item.setTax(price * 8 / 100);
        CartHelper.addItem(RuntimeEnvironment.getApplication(), item);
    }

    /**
     * Opens the checkout from the cart's checkout button: the pre-checkout refreshes the business
     * and its order-type dialog, where it offers a choice, is answered with this type.
     */
    private CheckoutActivity openCheckout(String collectionMethod) throws Exception {
        // Set before the main screen and its pre-checkout refresh run, so that refresh sees
        // reservations enabled.
        if (collectionMethod.equals("DINE_IN")) {
            business().put("reservationEnabled", true);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_cart, 0);
        // Idling lets the drawer's navigation swap in the cart fragment before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View cart = main.getSupportFragmentManager().findFragmentById(R.id.main_content_layout).getView();
        cart.findViewById(R.id.checkoutBtnArea).performClick();
        // The checkout button starts the pre-checkout work. Once the progress circle is hidden,
        // that work is done and any order-type dialog has been shown.
        waitUntil(() -> cart.findViewById(R.id.progressCircleArea).getVisibility() == View.GONE);
        AlertDialog orderType = ShadowAlertDialog.getLatestAlertDialog();
        // With no showing dialog, the checkout intent is read directly. Either way it must carry
        // the requested collection method.
        if (orderType != null && orderType.isShowing()) {
            orderType.findViewById(collectionMethod.equals("DELIVER") ? R.id.deliverButton
                    : collectionMethod.equals("PICK_UP") ? R.id.pickUpButton : R.id.reservationButton).performClick();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(collectionMethod, intent.getStringExtra(ContextHelper.ORDER_COLLECTION_METHOD_INTENT));
        return Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
    }

    private static View detailsPage(CheckoutActivity checkout) {
        return detailsFragment(checkout).getView();
    }

    private static CheckoutAdditionalInfoDeliveryFragment detailsFragment(CheckoutActivity checkout) {
        // Searches the fragment manager rather than the pager, and throws when no details fragment
        // is attached.
        for (android.support.v4.app.Fragment fragment : checkout.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CheckoutAdditionalInfoDeliveryFragment) {
                return (CheckoutAdditionalInfoDeliveryFragment) fragment;
            }
        }
        throw new AssertionError("No details page");
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling after each click lets posted work, such as a dialog opening or a view updating,
        // finish before the next step reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static CharSequence error(View root, int id) {
        return ((TextView) root.findViewById(id)).getError();
    }

    /**
     * Picks the entry with this text in the latest dialog's list.
     */
    private static void pick(int listId, String value) {
        // The list is taken from the latest dialog, so its picker must be open. Entries are
        // compared to the text with equals, and the click passes no view, with the index as both
        // position and id.
        ListView list = (ListView) latestDialog().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(value)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(value + " is not offered");
    }

    /**
     * Opens the ready time pickers and sets this time, given in the business's zone a number of
     * days from today; answers the time in the device's zone.
     */
    private Calendar pickReadyTime(View details, int days, int hour, int minute) {
        // The time is built in the business's zone and copied into a device-zone calendar by
        // instant, because the pickers take the device's fields. For example, 18:30 for a business
        // at -03:00 is set as 21:30 on a device at UTC.
        Calendar time = Calendar.getInstance(businessZone);
        time.add(Calendar.DAY_OF_MONTH, days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        Calendar deviceTime = Calendar.getInstance();
        deviceTime.setTimeInMillis(time.getTimeInMillis());
        click(details, R.id.orderReadyTime);
        DatePickerDialog datePicker = (DatePickerDialog) latestDialog();
        datePicker.updateDate(deviceTime.get(Calendar.YEAR), deviceTime.get(Calendar.MONTH), deviceTime.get(Calendar.DAY_OF_MONTH));
        // Confirming the date opens the time picker, which then becomes the latest dialog. Each
        // confirm is followed by an idle so the next dialog or the chosen text appears.
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog timePicker = (TimePickerDialog) latestDialog();
        timePicker.updateTime(deviceTime.get(Calendar.HOUR_OF_DAY), deviceTime.get(Calendar.MINUTE));
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return deviceTime;
    }

    private static void continueAs(CheckoutActivity checkout, String name) {
        type(detailsPage(checkout), R.id.orderCollectorName, name);
        // The continue button belongs to the activity, not the details page, so it is found
        // through the window's decor view.
        click(checkout.getWindow().getDecorView(), R.id.continueCheckoutButton);
    }

    /**
     * Confirms the order, pays cash on collect in the payment dialog and answers the screen the
     * checkout then starts.
     */
    private static Intent confirmAndPayCash(CheckoutActivity checkout) throws Exception {
        click(checkout.getWindow().getDecorView(), R.id.confirmCheckoutButton);
        click(latestDialog().getWindow().getDecorView(), R.id.cashOnCollectBtn);
        // The order is placed asynchronously. peek waits without consuming the intent, so
        // getNextStartedActivity still answers the started screen.
        waitUntil(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        return shadowOf(checkout).getNextStartedActivity();
    }

    private JsonNode placedPurchase(Intent next) {
        // The server keeps each placed purchase under its transaction id, which the next screen
        // receives in its intent.
        return server.purchases().get(next.getStringExtra("ORDER_TRX_ID_INTENT"));
    }

    @Test
    public void deliveryToASupportedAreaIsOrderedAndItsAddressOfferedAsTheLastAddress() throws Exception {
        startStore();
        // A previously used delivery location is cached first, so the address dialog opens with
        // its state and city already filled.
        ContextHelper.addItemToDeliveryLocations(RuntimeEnvironment.getApplication(),
                new DeliveryLocationCache("7 Old Rd", "DA_sf_01", "7 Old Rd", "", "San Francisco", "California", "94110", null));
        addToCart("prod-margherita", "Margherita Pizza", "MARG-LRG", 15.0, 2);
        CheckoutActivity checkout = openCheckout("DELIVER");
        View details = detailsPage(checkout);

        // Choosing a time before any address is set is refused with a toast.
        click(details, R.id.orderTimeChoose);
        assertEquals(checkout.getString(R.string.checkout_empty_delivery_address_notification), ShadowToast.getTextOfLatestToast());

        click(details, R.id.chooseLocation);
        Dialog address = latestDialog();
        View form = address.getWindow().getDecorView();
        assertEquals("California", text(form, R.id.selectedStateValue));
        assertEquals("San Francisco", text(form, R.id.cityWithSelectedItems));
        click(form, R.id.cityWithSelectedItems);
        // Oakland replaces the cached city. The cart's 2 × 15.00 = 30.00 raises no minimum-order
        // error there.
        pick(R.id.deliveryLocationList, "Oakland");
        assertEquals(View.GONE, form.findViewById(R.id.minimumOrderErrorView).getVisibility());
        type(form, R.id.line1Value, "1 Main St");
        type(form, R.id.zipCodeValue, "94607");
        click(form, R.id.setDeliveryLocationReady);
        assertFalse(address.isShowing());
        assertEquals("1 Main St, Oakland, California, 94607", text(details, R.id.deliveryLocation));
        // The delivery charge is taken from the chosen area.
        assertEquals(6.99, detailsFragment(checkout).getDeliveryChargeAmount(), 0);

        click(details, R.id.orderTimeChoose);
        assertEquals("Delivery to Oakland takes up to 1 hour", text(latestDialog().getWindow().getDecorView(), R.id.deliveryNowHint));
        click(latestDialog().getWindow().getDecorView(), R.id.deliverNowButton);
        // The ready-time text has minute precision and the pattern uses the device's zone, so the
        // parsed time can be up to a minute short of the real one, and the test itself takes time.
        // Hence the window of 58 to 60 minutes for the one-hour hint.
        long readyIn = new SimpleDateFormat("yyyy-MM-dd hh:mm a").parse(text(details, R.id.orderReadyTime)).getTime() - System.currentTimeMillis();
        assertTrue(readyIn > 58 * 60000 && readyIn <= 60 * 60000);
        continueAs(checkout, "Ann Lee");
        assertEquals(1, checkout.orderViewPager.getCurrentItem());
        assertEquals("$6.99", text(checkout.getWindow().getDecorView(), R.id.orderSummaryDeliveryCharge));
        // Total traced: 2 × 15.00 = 30.00, plus tax 2 × 1.20 = 2.40, plus delivery 6.99, gives
        // 39.39.
        assertEquals("$39.39", text(checkout.getWindow().getDecorView(), R.id.orderSummaryTotal));

        click(checkout.getWindow().getDecorView(), R.id.confirmCheckoutButton);
        Dialog payment = latestDialog();
        // With the default business, the dialog offers one provider row, the separate
        // online-payment button and cash on delivery.
        assertEquals(1, ((ListView) payment.findViewById(R.id.paymentTypes)).getAdapter().getCount());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.payWithPaypalBtn).getVisibility());
        assertEquals("Cash on delivery", text(payment.getWindow().getDecorView(), R.id.cashOnCollectText));
        click(payment.getWindow().getDecorView(), R.id.cashOnCollectBtn);
        waitUntil(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        Intent next = shadowOf(checkout).getNextStartedActivity();
        assertEquals(CheckoutSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("39.39", next.getStringExtra("ORDER_AMOUNT_INTENT"));
        JsonNode purchase = placedPurchase(next);
        assertEquals("DELIVER", purchase.path("collectionMethod").asText());
        assertEquals("CASH_ON_COLLECT", purchase.path("paymentMethod").asText());
        // The purchase records the area of the picked city, not that of the cached address.
        assertEquals("DA_oak_02", purchase.path("deliveryInfo").path("deliveryArea").asText());
        assertEquals("1 Main St", purchase.path("deliveryInfo").path("deliveryAddress").path("line1").asText());
        assertEquals("Ann Lee", purchase.path("deliveryInfo").path("collectorName").asText());

        // A second checkout offers the last used address, and the address-book button fills the
        // form with it.
        click(detailsPage(openCheckout("DELIVER")), R.id.chooseLocation);
        View lastAddress = latestDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, lastAddress.findViewById(R.id.cachedAddressView).getVisibility());
        click(lastAddress, R.id.getAddressBook);
        assertEquals("1 Main St", text(lastAddress, R.id.line1Value));
        assertEquals("Oakland", text(lastAddress, R.id.cityWithSelectedItems));
    }

    @Test
    public void aStateRangeTakesTheAreaOfThePickedStateAndATypedCity() throws Exception {
        // With a state-specific range, the city list is hidden and the city is typed, while the
        // area follows the picked state. Supported area 1 is moved to Nevada.
        ObjectNode deliverySettings = business().with("deliverySettings");
        deliverySettings.put("deliverySupportRange", "STATE_SPECIFIC");
        ((ObjectNode) deliverySettings.withArray("deliverySupportedAreas").get(1)).put("state", "Nevada");
        startStore();
        addToCart("prod-margherita", "Margherita Pizza", "MARG-MED", 12.0, 2);
        View details = detailsPage(openCheckout("DELIVER"));

        click(details, R.id.chooseLocation);
        Dialog address = latestDialog();
        View form = address.getWindow().getDecorView();
        assertEquals(View.GONE, form.findViewById(R.id.selectableCityView).getVisibility());
        click(form, R.id.selectedStateValue);
        pick(R.id.deliveryLocationList, "Nevada");
        // The error appears as soon as Nevada is picked, because the cart's 2 × 12.00 = 24.00 is
        // under that area's $25.00 minimum.
        assertEquals("The minimum order for delivery to Nevada is $25.00.", text(form, R.id.minimumOrderError));
        type(form, R.id.line1Value, "9 Bay St");
        type(form, R.id.cityNameEnterValue, "Fresno");
        type(form, R.id.zipCodeValue, "93650");
        click(form, R.id.setDeliveryLocationReady);
        // The address is refused and the dialog stays open until a state whose minimum the cart
        // meets is picked.
        assertTrue(address.isShowing());
        assertEquals("The minimum order for delivery to Nevada is $25.00.", ShadowToast.getTextOfLatestToast());
        click(form, R.id.selectedStateValue);
        pick(R.id.deliveryLocationList, "California");
        assertEquals(View.GONE, form.findViewById(R.id.minimumOrderErrorView).getVisibility());
        click(form, R.id.setDeliveryLocationReady);
        assertEquals("9 Bay St, Fresno, California, 93650", text(details, R.id.deliveryLocation));
    }

    /** The device's geocoder, answering one street address for any position. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Answers the address only at the latitude the location test stores as the last known
         * position, and an empty list for any other latitude.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setSubThoroughfare("500");
            address.setThoroughfare("Howard St");
            address.setLocality("San Francisco");
            address.setAdminArea("California");
            address.setPostalCode("94103");
            return latitude == 37.787 ? Collections.singletonList(address) : Collections.<Address>emptyList();
        }
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void currentLocationFillsTheAddressFromTheDevicePositionAndIsDeliveredInTheDialogsArea() throws Exception {
        startStore();
        addToCart("prod-margherita", "Margherita Pizza", "MARG-MED", 12.0, 2);
        // The permission and a last known GPS location are set before the checkout opens, so the
        // current-location button can read them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.787);
        location.setLongitude(-122.397);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        CheckoutActivity checkout = openCheckout("DELIVER");
        View details = detailsPage(checkout);

        click(details, R.id.chooseLocation);
        Dialog address = latestDialog();
        View form = address.getWindow().getDecorView();
        click(form, R.id.chooseCurrentLocation);
        // The lookup completes after the click returns, so the test waits until the first address
        // line is filled.
        waitUntil(() -> !text(form, R.id.line1Value).isEmpty());
        // The located city goes into the typed-city field and the state into a plain field, not
        // into the pickers.
        assertEquals(View.VISIBLE, form.findViewById(R.id.cityNameWithEnterView).getVisibility());
        assertEquals("San Francisco", text(form, R.id.cityNameEnterValue));
        assertEquals("California", text(form, R.id.stateValue));
        click(form, R.id.setDeliveryLocationReady);
        assertFalse(address.isShowing());
        assertEquals("500 Howard St, San Francisco, California, 94103", text(details, R.id.deliveryLocation));
        click(details, R.id.orderTimeChoose);
        // The delivery-time dialog is closed without a choice.
        click(latestDialog().getWindow().getDecorView(), R.id.deliverTypeDialogClose);

        // Opened again, the dialog takes the area picked in it, with that area's minimum order.
        click(details, R.id.chooseLocation);
        Dialog again = latestDialog();
        View pickers = again.getWindow().getDecorView();
        // In the reopened dialog the pickers decide the area. Oakland's $25.00 minimum refuses the
        // 24.00 cart, while San Francisco accepts it and keeps the located street address.
        click(pickers, R.id.cityWithSelectedItems);
        pick(R.id.deliveryLocationList, "Oakland");
        click(pickers, R.id.setDeliveryLocationReady);
        assertTrue(again.isShowing());
        assertEquals("The minimum order for delivery to Oakland is $25.00.", ShadowToast.getTextOfLatestToast());
        click(pickers, R.id.cityWithSelectedItems);
        pick(R.id.deliveryLocationList, "San Francisco");
        click(pickers, R.id.setDeliveryLocationReady);
        assertFalse(again.isShowing());
        assertEquals("500 Howard St, San Francisco, California, 94103", text(details, R.id.deliveryLocation));

        click(details, R.id.orderTimeChoose);
        click(latestDialog().getWindow().getDecorView(), R.id.deliverNowButton);
        continueAs(checkout, "Ann Lee");
        JsonNode deliveryInfo = placedPurchase(confirmAndPayCash(checkout)).path("deliveryInfo");
        // The order carries San Francisco's area, not one derived from the device position.
        assertEquals("DA_sf_01", deliveryInfo.path("deliveryArea").asText());
        assertEquals("500 Howard St", deliveryInfo.path("deliveryAddress").path("line1").asText());
    }

    @Test
    public void worldWideDeliveryIsQuotedForAnAddressFoundByItsPostalCode() throws Exception {
        // With a world-wide range and quotation checks, the form offers a country list and postal
        // lookups, and the delivery charge comes from a quotation.
        ObjectNode deliverySettings = business().with("deliverySettings");
        deliverySettings.put("deliverySupportRange", "WORLD_WIDE");
        deliverySettings.put("deliveryQuotationCheckEnabled", true);
        startStore();
        addToCart("prod-lemonade", "Lemonade", "LEM-REG", 2.5, 2);
        CheckoutActivity checkout = openCheckout("DELIVER");
        View details = detailsPage(checkout);

        click(details, R.id.chooseLocation);
        Dialog address = latestDialog();
        View form = address.getWindow().getDecorView();
        assertEquals("United States", text(form, R.id.countryItems));
        // The postal code is typed while the default country is still selected, and the country is
        // switched only afterwards.
        type(form, R.id.zipCodeValue, "94103");
        click(form, R.id.countryItems);
        pick(R.id.countryList, "Australia");
        assertEquals(View.VISIBLE, form.findViewById(R.id.selectableCityView).getVisibility());
        // The suburb found in the first country has no postal row in the second: no state.
        click(form, R.id.cityWithSelectedItems);
        pick(R.id.deliveryLocationList, "San Francisco");
        assertEquals("", text(form, R.id.selectedStateValue));
        // A code that finds no postal row clears the city. The plain 2000 then fills both city and
        // state, because setText runs the field's watchers at once.
        type(form, R.id.zipCodeValue, "NSW 2000");
        assertEquals("", text(form, R.id.cityWithSelectedItems));
        type(form, R.id.line1Value, "1 George St");
        type(form, R.id.zipCodeValue, "2000");
        assertEquals("Sydney", text(form, R.id.cityWithSelectedItems));
        assertEquals("New South Wales", text(form, R.id.selectedStateValue));
        click(form, R.id.cityWithSelectedItems);
        // A suburb other than the filled city can be picked for the same code.
        pick(R.id.deliveryLocationList, "Barangaroo");
        click(form, R.id.setDeliveryLocationReady);
        // Setting the address waits for the quotation, so the dialog closes asynchronously.
        waitUntil(() -> !address.isShowing());
        assertEquals("Australia, 1 George St, Barangaroo, New South Wales, 2000", text(details, R.id.deliveryLocation));

        click(details, R.id.orderTimeChoose);
        assertEquals("Delivered as soon as possible", text(latestDialog().getWindow().getDecorView(), R.id.deliveryNowHint));
        click(latestDialog().getWindow().getDecorView(), R.id.deliverNowButton);
        continueAs(checkout, "Sam Wu");
        // Delivery is the quoted 20.00. Items 2 × 2.50 = 5.00, plus tax 2 × 0.20 = 0.40, plus
        // 20.00, give 25.4, which the amount extra prints without a trailing zero.
        assertEquals("$20.00", text(checkout.getWindow().getDecorView(), R.id.orderSummaryDeliveryCharge));
        Intent next = confirmAndPayCash(checkout);
        assertEquals("25.4", next.getStringExtra("ORDER_AMOUNT_INTENT"));
        JsonNode deliveryInfo = placedPurchase(next).path("deliveryInfo");
        assertEquals(20.0, deliveryInfo.path("acceptedDeliveryChargeQuotation").path("amount").asDouble(), 0);
        // The country is stored as its two-letter code, while state and city keep their names.
        assertEquals("AU", deliveryInfo.path("deliveryAddress").path("country").asText());
        assertEquals("New South Wales", deliveryInfo.path("deliveryAddress").path("state").asText());
        assertEquals("Barangaroo", deliveryInfo.path("deliveryAddress").path("city").asText());
    }

    @Test
    public void pickupTakesAReadyTimeWithinOpenHoursAndNotBeforeNow() throws Exception {
        // Open hours are 10:00 to 20:00 every day, and startStore puts the current business time
        // at about noon.
        business().putArray("openHours").addObject().put("dayOfWeek", "EVERYDAY").put("from", "10:00").put("to", "20:00");
        startStore();
        addToCart("prod-brownie", "Brownie", "BRW-ONE", 3.5, 1);
        CheckoutActivity checkout = openCheckout("PICK_UP");
        View details = detailsPage(checkout);
        assertEquals(View.GONE, details.findViewById(R.id.deliveryLocationView).getVisibility());
        assertEquals("Pickup Time", text(details, R.id.orderReadyTimeHeader));
        assertEquals("Collector's Name", text(details, R.id.orderCollectorNameTitleText));

        // 22:00 tomorrow is outside the open hours. An hour before the current business hour
        // today, for example 11:00 near noon, is within them but before now, so the second refusal
        // is the earliest-time one and leaves the field empty.
        pickReadyTime(details, 1, 22, 0);
        assertEquals("The store is open from 10:00 to 20:00 on that day. Please choose another time.", ShadowToast.getTextOfLatestToast());
        pickReadyTime(details, 0, Calendar.getInstance(businessZone).get(Calendar.HOUR_OF_DAY) - 1, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The earliest time you can choose is "));
        assertEquals("", text(details, R.id.orderReadyTime));
        Calendar readyTime = pickReadyTime(details, 1, 18, 30);
        // The accepted time shows in the device's zone with minute precision.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd hh:mm a").format(readyTime.getTime()), text(details, R.id.orderReadyTime));
        // An empty name is refused with a snackbar and a name error; the time already chosen
        // raises no error.
        continueAs(checkout, "");
        assertEquals("Please complete the pickup details.", text(checkout.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        assertEquals("Please enter a name", String.valueOf(error(details, R.id.orderCollectorName)));
        assertNull(error(details, R.id.orderReadyTime));

        continueAs(checkout, "Kim Park");
        Intent next = confirmAndPayCash(checkout);
        JsonNode purchase = placedPurchase(next);
        assertEquals("PICK_UP", purchase.path("collectionMethod").asText());
        assertEquals("Kim Park", purchase.path("collectionInfo").path("collectorName").asText());
        // The requested time is stored in the Property.PO_DATE_TIME_FORMAT pattern and parses back
        // to the exact instant picked.
        assertEquals(readyTime.getTimeInMillis(), new SimpleDateFormat(Property.PO_DATE_TIME_FORMAT)
                .parse(purchase.path("collectionInfo").path("requestedCollectionTime").asText()).getTime());
    }

    @Test
    public void dineInIsReservedWithItsNotesKeptWithTheCart() throws Exception {
        startStore();
        addToCart("prod-latte", "Latte", "LATTE-REG", 4.5, 2);
        CheckoutActivity checkout = openCheckout("DINE_IN");
        View details = detailsPage(checkout);
        assertEquals("Reservation Time", text(details, R.id.orderReadyTimeHeader));
        assertEquals("Reservation Name", text(details, R.id.orderCollectorNameTitleText));
        // The note typed here appears again in a second checkout opened afterwards, which shows it
        // is kept with the cart, not with the screen.
        type(details, R.id.additionalComments, "A table by the window");
        assertEquals("A table by the window", text(detailsPage(openCheckout("DINE_IN")), R.id.additionalComments));

        pickReadyTime(details, 1, 19, 0);
        continueAs(checkout, "Lee Chan");
        // A dine-in order shows no delivery-charge row.
        assertEquals(View.GONE, checkout.findViewById(R.id.orderSummaryDeliveryChargeView).getVisibility());
        JsonNode purchase = placedPurchase(confirmAndPayCash(checkout));
        assertEquals("DINE_IN", purchase.path("collectionMethod").asText());
        assertEquals("Lee Chan", purchase.path("collectionInfo").path("collectorName").asText());
        assertEquals("A table by the window", purchase.path("additionalComments").asText());
    }

    @Test
    public void missingDetailsShowTheirErrorsOnTheDetailsPage() throws Exception {
        startStore();
        addToCart("prod-margherita", "Margherita Pizza", "MARG-MED", 12.0, 2);
        CheckoutActivity checkout = openCheckout("DELIVER");
        View details = detailsPage(checkout);

        // Continuing from an empty details page keeps the pager at 0 and sets all three errors.
        click(checkout.getWindow().getDecorView(), R.id.continueCheckoutButton);
        assertEquals(0, checkout.orderViewPager.getCurrentItem());
        assertEquals("Tap to choose a time", String.valueOf(error(details, R.id.orderReadyTime)));
        assertEquals("Please enter a name", String.valueOf(error(details, R.id.orderCollectorName)));
        assertEquals("A delivery address is required", String.valueOf(error(details, R.id.deliveryLocation)));

        // Moving the pager by hand clears the time error. Confirming from page 1 sends the user
        // back to page 0 with the name error, and no order is placed.
        checkout.orderViewPager.setCurrentItem(1);
        assertNull(error(details, R.id.orderReadyTime));
        click(checkout.getWindow().getDecorView(), R.id.confirmCheckoutButton);
        assertEquals(0, checkout.orderViewPager.getCurrentItem());
        assertEquals("Please enter a name", String.valueOf(error(details, R.id.orderCollectorName)));
        assertTrue(server.purchases().isEmpty());
    }

    @Test
    public void paymentChoiceOffersTheBusinessCardProvidersAndOpensTheChosenOne() throws Exception {
        // Two card providers, no client id for the separate online button and cash disabled leave
        // only the two provider rows in the payment dialog.
        business().putArray("paymentProviders").add(server.data().objectNode().put("paymentProvider", "paycorp"))
                .add(server.data().objectNode().put("paymentProvider", "dtp"));
        business().putNull("paypalClientId");
        business().put("cashOnCollectEnabled", false);
        startStore();
        addToCart("prod-brownie", "Brownie", "BRW-ONE", 3.5, 1);
        CheckoutActivity checkout = openCheckout("PICK_UP");
        pickReadyTime(detailsPage(checkout), 1, 12, 0);
        continueAs(checkout, "Kim Park");

        click(checkout.getWindow().getDecorView(), R.id.confirmCheckoutButton);
        Dialog payment = latestDialog();
        ListView providers = (ListView) payment.findViewById(R.id.paymentTypes);
        assertEquals(2, providers.getAdapter().getCount());
        assertEquals(View.GONE, payment.findViewById(R.id.payWithPaypalBtn).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.cashOnCollectBtn).getVisibility());
        // Row 1 is built from the adapter and its own click is performed. It opens the
        // card-payment completion screen with the order placed as PAY_NOW, and 3.50 plus tax 0.28
        // gives 3.78.
        View ipg = providers.getAdapter().getView(1, null, providers);
        assertEquals("Pay with credit card", ((TextView) ipg).getText().toString());
        ipg.performClick();
        waitUntil(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        Intent next = shadowOf(checkout).getNextStartedActivity();
        assertEquals(IpgPaymentCompleteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PAY_NOW", placedPurchase(next).path("paymentMethod").asText());
        assertEquals("3.78", next.getStringExtra("ORDER_AMOUNT_INTENT"));
    }

    @Test
    public void aZeroTotalIsOrderedAsCashWithoutThePaymentChoiceAndARefusalShowsItsMessage() throws Exception {
        ((ObjectNode) server.data().at("/catalogue/2/productsFullDetails/1/productDetails/variants/types/0/price")).put("amount", 0.0);
        // The pointer edit sets that product's first variant price to 0 before the start stores
        // it, matching the 0.0 cart line.
        startStore();
        addToCart("prod-espresso", "Espresso", "ESP-REG", 0.0, 1);
        CheckoutActivity checkout = openCheckout("PICK_UP");
        pickReadyTime(detailsPage(checkout), 1, 12, 0);
        continueAs(checkout, "Kim Park");

        // Cash is disabled only after the checkout is open, so the refusal comes when the order is
        // placed. The button is enabled again, a toast names the refused method and no purchase is
        // stored.
        business().put("cashOnCollectEnabled", false);
        click(checkout.getWindow().getDecorView(), R.id.confirmCheckoutButton);
        waitUntil(() -> checkout.findViewById(R.id.confirmCheckoutButton).isEnabled());
        assertEquals("Payment method CASH_ON_COLLECT is not accepted", ShadowToast.getTextOfLatestToast());
        assertTrue(server.purchases().isEmpty());
        // Once cash is re-enabled, a zero total is placed as cash on collect without a provider
        // list, and the amount prints as 0.0.
        business().put("cashOnCollectEnabled", true);
        click(checkout.getWindow().getDecorView(), R.id.confirmCheckoutButton);
        waitUntil(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        assertNull(latestDialog().findViewById(R.id.paymentTypes));
        Intent next = shadowOf(checkout).getNextStartedActivity();
        assertEquals(CheckoutSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CASH_ON_COLLECT", placedPurchase(next).path("paymentMethod").asText());
        assertEquals("0.0", next.getStringExtra("ORDER_AMOUNT_INTENT"));
    }

    @Test
    public void cashOnCollectShowsTheReceiptAndHomeReturnsToAnEmptyCart() throws Exception {
        startStore();
        addToCart("prod-brownie", "Brownie", "BRW-ONE", 3.5, 1);
        CheckoutActivity checkout = openCheckout("PICK_UP");
        pickReadyTime(detailsPage(checkout), 1, 12, 0);
        continueAs(checkout, "Kim Park");
        // A tip of 2 on top of 3.50 + 0.28 = 3.78 makes the total 5.78, which the order records as
        // tipAmount.
        type(checkout.getWindow().getDecorView(), R.id.orderSummaryTip, "2");
        assertEquals("$5.78", text(checkout.getWindow().getDecorView(), R.id.orderSummaryTotal));
        Intent next = confirmAndPayCash(checkout);
        String transactionId = next.getStringExtra("ORDER_TRX_ID_INTENT");
        assertEquals(2.0, placedPurchase(next).path("tipAmount").asDouble(), 0);

        CheckoutSuccessActivity receipt = Robolectric.buildActivity(CheckoutSuccessActivity.class, next).setup().get();
        // The receipt's QR image is read pixel by pixel and decoded, and it must carry the full
        // transaction id; the receipt number shows only its first six characters.
        Bitmap qrCode = ((BitmapDrawable) ((ImageView) receipt.findViewById(R.id.orderQRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qrCode.getWidth() * qrCode.getHeight()];
        qrCode.getPixels(pixels, 0, qrCode.getWidth(), 0, 0, qrCode.getWidth(), qrCode.getHeight());
        assertEquals(transactionId, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qrCode.getWidth(), qrCode.getHeight(), pixels)))).getText());
        assertEquals("Receipt #" + transactionId.substring(0, 6), text(receipt.getWindow().getDecorView(), R.id.receiptIdText));
        assertEquals("Total paid: $5.78", text(receipt.getWindow().getDecorView(), R.id.totalAmountText));
        // Paying empties the cart, so the receipt finds no items.
        assertTrue(CartHelper.getItems(receipt).isEmpty());

        // The home button in the receipt's action bar returns to the main screen.
        shadowOf(receipt).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(receipt).getNextStartedActivity().getComponent().getClassName());
    }
}
