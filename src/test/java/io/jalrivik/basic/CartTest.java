/*
 * Tests the shopping cart reached from MainActivity's navigation drawer and the checkout that
 * starts from it. Each test starts the app, seeds lines with CartHelper.addItem, opens the cart
 * through the drawer menu and drives its list rows and dialogs. Expected totals follow from the
 * stored prices. The checkout tests change the stub server's business data after the cart is open,
 * so every tap of checkout must fetch it again before choosing the order type, the mobile
 * verification, the price review or an error. The checkout helper and waitUntil keep the
 * asynchronous pre-checkout task in step with the assertions.
 */
package io.jalrivik.basic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.MobileNumberVerificationActivity;
import io.jalrivik.basic.fragment.main.MyCartFragment;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart from MainActivity's drawer and the way into checkout, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest extends AppTestSupport {

    /** A cart line as the product screen stores it. */
    private static CartItem line(String productId, String name, String label, String typeName, String sku, double price,
                                 int quantity, CartItemAddon... addons) {
        // The variant carries the size or type and its own price; addons are priced on top of it.
        CartItemVariant variant = new CartItemVariant();
        variant.setLabel(label);
        variant.setTypeName(typeName);
        variant.setTypeSku(sku);
        variant.setPrice(price);
        CartItem item = new CartItem();
        item.setProductId(productId);
        item.setProductName(name);
        item.setImage("");
        item.setCurrency("$");
        item.setQuantity(quantity);
        item.setVariant(variant);
        // The varargs array is copied into a mutable ArrayList, and a call with no addons still
        // gets an empty list rather than null.
        item.setAddons(new ArrayList<>(Arrays.asList(addons)));
        return item;
    }

    /**
     * Builds a latte with one vanilla syrup addon at 0.50, so a 5.5 variant shows as a unit price
     * of 6.00 in the cart.
     */
    private static CartItem latte(String typeName, String sku, double price, int quantity) {
        CartItemAddon vanilla = new CartItemAddon();
        vanilla.setLabel("Extras");
        vanilla.setName("Syrup");
        vanilla.setSubTypeName("Vanilla");
        vanilla.setAddonSku("LATTE-SYR-VAN");
        vanilla.setPrice(0.5);
        return line("prod-latte", "Caffe Latte", "Size", typeName, sku, price, quantity, vanilla);
    }

    private static CartItem lemonade() {
        // The lemonade has no addons and costs 2.5 for a single unit.
        return line("prod-lemonade", "Fresh Lemonade", "[base]", "Regular", "LEM-REG", 2.5, 1);
    }

    /**
     * Opens the cart by running the drawer's My Cart menu action, the same way a user would.
     */
    private static View openCart(MainActivity mainActivity) {
        ((NavigationView) mainActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_cart, 0);
        // The fragment transaction only commits when the main looper runs, so without this idle
        // the content layout could still hold the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return mainActivity.getSupportFragmentManager().findFragmentById(R.id.main_content_layout).getView();
    }

    /** Taps checkout and waits until the pre-checkout task has answered. */
    private static void checkout(View root) throws Exception {
        root.findViewById(R.id.checkoutBtnArea).performClick();
        // The progress circle must already show as the click returns, before the task has
        // answered; waitUntil then waits for the answer to hide it.
        assertEquals(View.VISIBLE, root.findViewById(R.id.progressCircleArea).getVisibility());
        waitUntil(() -> root.findViewById(R.id.progressCircleArea).getVisibility() == View.GONE);
    }

    private static View row(View root, int position) {
        ListView list = (ListView) root.findViewById(R.id.cartItemList);
        // Binding the row through the adapter with no convertView gives a fresh row for that
        // position, even when the ListView has not laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void cartListsItsLinesWithCountAndTotal() throws Exception {
        MainActivity mainActivity = startMainActivity();
        // With addItem, the first line added is the first row of the list.
        CartHelper.addItem(mainActivity, latte("Large", "LATTE-LRG", 5.5, 2));
        CartHelper.addItem(mainActivity, lemonade());

        View root = openCart(mainActivity);

        assertEquals("My Cart", mainActivity.getTitle().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.cartContent).getVisibility());
        assertEquals(2, ((ListView) root.findViewById(R.id.cartItemList)).getAdapter().getCount());
        View latteRow = row(root, 0);
        assertEquals("Caffe Latte", text(latteRow, R.id.cartProductName));
        // Only the variant's typeName and the number of addons appear in the summary, not the
        // addon names.
        assertEquals("Large with 1 add-on(s)", text(latteRow, R.id.cartProductAddOnDetails));
        // The unit price includes the addon, 5.50 + 0.50 = 6.00, and the subtotal is 6.00 × 2 =
        // 12.00.
        assertEquals("$6.00 x 2", text(latteRow, R.id.cartItemUnitPrice));
        assertEquals("$12.00", text(latteRow, R.id.cartProductSubTotal));
        assertEquals("", text(row(root, 1), R.id.cartProductAddOnDetails));
        // The count adds up quantities rather than lines: 2 lattes + 1 lemonade = 3. The total is
        // 12.00 + 2.50 = 14.50.
        assertEquals("3 items in cart", text(root, R.id.cartItemCountText));
        assertEquals("$14.50", text(root, R.id.cartTotalText));
    }

    @Test
    public void editingAQuantityUpdatesTheCartZeroAndRemoveTakeTheLineOut() throws Exception {
        MainActivity mainActivity = startMainActivity();
        CartHelper.addItem(mainActivity, latte("Large", "LATTE-LRG", 5.5, 2));
        CartHelper.addItem(mainActivity, lemonade());
        View root = openCart(mainActivity);

        // Tapping anywhere on a regular row opens the edit dialog, just as the row's edit icon
        // does below.
        row(root, 0).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ListView addOns = (ListView) edit.findViewById(R.id.editCartAddOns);
        // The addon list in the edit dialog has two entries for one addon, so the syrup is at
        // position 1.
        assertEquals(2, addOns.getAdapter().getCount());
        View addOnRow = addOns.getAdapter().getView(1, null, addOns);
        assertEquals("Extras - Syrup (Vanilla)", text(addOnRow, R.id.editCartAddOnName));
        assertEquals("$0.50", text(addOnRow, R.id.editCartAddOnPrice));
        edit.findViewById(R.id.editCartPlusQuantity).performClick();
        // One plus tap takes the quantity from 2 to 3, giving 6.00 × 3 = 18.00.
        assertEquals("$18.00", text(edit, R.id.editCartSubTotal));
        edit.findViewById(R.id.editCartBtn).performClick();

        assertEquals(3, CartHelper.getItems(mainActivity).get(0).getQuantity());
        assertEquals("4 items in cart", text(root, R.id.cartItemCountText));
        // The new total is 18.00 + 2.50 = 20.50 over 3 + 1 = 4 items.
        assertEquals("$20.50", text(root, R.id.cartTotalText));

        row(root, 0).findViewById(R.id.cartItemEdit).performClick();
        edit = ShadowAlertDialog.getLatestAlertDialog();
        // Four minus taps from a quantity of 3 reach 0, and the fourth leaves it at 0, so the
        // quantity never goes below zero.
        for (int i = 0; i < 4; i++) {
            edit.findViewById(R.id.editCartMinusQuantity).performClick();
        }
        assertEquals("0", text(edit, R.id.editCartQuantity));
        // Saving a quantity of 0 removes the line instead of storing zero, which leaves the
        // lemonade as the only line.
        edit.findViewById(R.id.editCartBtn).performClick();
        assertEquals("prod-lemonade", CartHelper.getItems(mainActivity).get(0).getProductId());
        // The count text uses the singular form for exactly one item.
        assertEquals("1 item in cart", text(root, R.id.cartItemCountText));

        row(root, 0).findViewById(R.id.cartItemRemove).performClick();
        AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to remove Fresh Lemonade from your cart?", text(remove, R.id.removeItemMessage));
        remove.findViewById(R.id.removeItemButton).performClick();

        assertTrue(CartHelper.getItems(mainActivity).isEmpty());
        // With the last line gone, the empty-cart view replaces the cart content.
        assertEquals(View.VISIBLE, root.findViewById(R.id.myCartEmpty).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.cartContent).getVisibility());
    }

    @Test
    public void removingARedeemedLineCancelsItsReservationOnTheServer() throws Exception {
        ((ArrayNode) server.data().with("business").get("pluginSummary")).removeAll();
        server.data().with("business").put("autoConsumerAccountCreationEnabled", true);
        // The server holds a reservation only for RES-7. RES-gone is never seeded, so removing it
        // must fail.
        server.data().withArray("rewardReservations").addObject().put("reservationId", "RES-7").put("stampCardId", "SC_coffee");
        MainActivity mainActivity = startMainActivity();
        Gson gson = new Gson();
        for (String reservationId : new String[]{"RES-7", "RES-gone"}) {
            // The reward lines are built from JSON so they carry a reservationId and the
            // redeemedItem flag. Both share one product and SKU and differ only in the
            // reservation.
            CartItem reward = gson.fromJson("{\"productId\":\"prod-espresso\",\"productName\":\"Espresso\",\"quantity\":1,"
                    + "\"variant\":{\"label\":\"[base]\",\"typeSku\":\"ESP-REG\"},\"addons\":[],"
                    + "\"reservationId\":\"" + reservationId + "\",\"redeemedItem\":true}", CartItem.class);
            CartHelper.addItem(mainActivity, reward);
        }
        CartHelper.addItem(mainActivity, lemonade());
        View root = openCart(mainActivity);

        View rewardRow = row(root, 0);
        assertEquals(View.VISIBLE, rewardRow.findViewById(R.id.redeemedLabel).getVisibility());
        // Redeemed lines show the redeemed label and have no edit icon, so their quantity cannot
        // be changed.
        assertEquals(View.GONE, rewardRow.findViewById(R.id.cartItemEdit).getVisibility());
        rewardRow.findViewById(R.id.cartItemRemove).performClick();
        AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
        remove.findViewById(R.id.removeItemButton).performClick();
        // Removing a redeemed line first asks the server to cancel the reservation, and the dialog
        // only closes once the server has answered.
        waitUntil(() -> !remove.isShowing());

        assertEquals(0, server.data().get("rewardReservations").size());
        // The test expects the stamp card to read this count after the cancellation.
        assertEquals(10, server.data().get("stampCards").get(0).get("stampsCollected").asInt());
        List<CartItem> items = CartHelper.getItems(mainActivity);
        assertEquals(2, items.size());
        // Only the RES-7 line left the cart; the other reward is still the first line, ahead of
        // the lemonade.
        assertEquals("RES-gone", items.get(0).getReservationId());
        assertEquals(2, ((ListView) root.findViewById(R.id.cartItemList)).getAdapter().getCount());

        // A reservation the server does not hold is refused: the line stays.
        row(root, 0).findViewById(R.id.cartItemRemove).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        refused.findViewById(R.id.removeItemButton).performClick();
        // The remove button shows again once the failed request has answered, so waiting for it to
        // be visible means the refusal has arrived.
        waitUntil(() -> refused.findViewById(R.id.removeItemButton).getVisibility() == View.VISIBLE);
        assertEquals("Error Occurred while removing your product", ShadowToast.getTextOfLatestToast());
        assertEquals(2, CartHelper.getItems(mainActivity).size());
    }

    @Test
    public void aLineLikeARewardStaysApartAndOnlyRegularLinesOpenTheEditDialog() throws Exception {
        MainActivity mainActivity = startMainActivity();
        CartItem reward = new Gson().fromJson("{\"productId\":\"prod-lemonade\",\"productName\":\"Fresh Lemonade\",\"quantity\":1,"
                + "\"variant\":{\"label\":\"[base]\",\"typeSku\":\"LEM-REG\"},\"addons\":[],"
                + "\"reservationId\":\"RES-7\",\"redeemedItem\":true}", CartItem.class);
        // A redeemed line and a regular line of the same product and SKU are stored as two
        // separate lines rather than merged into one quantity.
        CartHelper.addItem(mainActivity, reward);
        CartHelper.addItem(mainActivity, lemonade());
        List<CartItem> items = CartHelper.getItems(mainActivity);
        assertEquals(2, items.size());
        assertTrue(items.get(0).isRedeemedItem());
        assertEquals("RES-7", items.get(0).getReservationId());
        // The regular lemonade keeps quantity 1, so none of the reward's quantity was folded into
        // it.
        assertEquals(1, items.get(1).getQuantity());
        View root = openCart(mainActivity);

        // The regular line's row, recycled for the reward, opens no edit dialog.
        ListView list = (ListView) root.findViewById(R.id.cartItemList);
        // Passing the regular line's row as convertView makes the adapter rebind that recycled
        // view for the reward. It must drop the row's edit click, and no dialog may open.
        list.getAdapter().getView(0, row(root, 1), list).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A line that leaves the stored cart while its edit dialog is open is not updated.
        row(root, 1).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        // The line is taken out of the stored cart while the dialog is still open for it.
        CartHelper.removeItem(mainActivity, "prod-lemonade", "LEM-REG");
        edit.findViewById(R.id.editCartPlusQuantity).performClick();
        edit.findViewById(R.id.editCartBtn).performClick();
        // Confirming the dialog for a line that is no longer stored neither adds it back nor
        // changes the remaining line.
        assertEquals(1, CartHelper.getItems(mainActivity).size());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void checkoutRefreshesTheBusinessOffersItsOrderTypesAndOpensCheckout() throws Exception {
        MainActivity mainActivity = startMainActivity();
        CartHelper.addItem(mainActivity, lemonade());
        View root = openCart(mainActivity);
        // This is set only after the cart is open, so the reservation button appears only if
        // checkout fetches the business again.
        server.data().with("business").put("reservationEnabled", true);

        checkout(root);

        AlertDialog orderType = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, orderType.findViewById(R.id.pickUpButton).getVisibility());
        assertEquals(View.VISIBLE, orderType.findViewById(R.id.deliverButton).getVisibility());
        assertEquals(View.VISIBLE, orderType.findViewById(R.id.reservationButton).getVisibility());
        // The reservation choice leads to CheckoutActivity with the DINE_IN collection method.
        orderType.findViewById(R.id.reservationButton).performClick();

        Intent intent = nextStartedActivity(mainActivity);
        assertEquals(CheckoutActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("DINE_IN", intent.getStringExtra(ContextHelper.ORDER_COLLECTION_METHOD_INTENT));
        assertFalse(orderType.isShowing());

        // The postal code list is downloaded from the server into the cache once.
        Realm realm = RealmDbConfiguration.getRealm(mainActivity);
        BusinessCacheHelper cache = new BusinessCacheHelper(realm);
        // The postal code download runs in the background after checkout, so the test polls the
        // Realm cache rather than checking it at once.
        waitUntil(() -> !cache.isPostalCodeCacheEmpty());
        assertEquals("San Francisco", cache.getPostalCodeCacheByPostalCode(94105, "US").get(0).getSuburb());
        assertEquals("VIC", cache.getPostalCodeCacheByPostalCodeAndSuburb(3000, "AU", "Melbourne").getState());
        // The test opened its own Realm instance, so it closes it here.
        realm.close();
    }

    @Test
    public void aSingleOrderTypeOpensCheckoutStraightAwayAndNoneIsRefused() throws Exception {
        MainActivity mainActivity = startMainActivity();
        CartHelper.addItem(mainActivity, lemonade());
        View root = openCart(mainActivity);

        // With only pick-up supported, checkout skips the order-type dialog and starts checkout
        // with PICK_UP.
        server.data().with("business").put("deliverySupported", false);
        checkout(root);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("PICK_UP", nextStartedActivity(mainActivity).getStringExtra(ContextHelper.ORDER_COLLECTION_METHOD_INTENT));

        // Only delivery supported gives DELIVER, again with no dialog.
        server.data().with("business").put("deliverySupported", true).put("pickUpSupported", false);
        checkout(root);
        assertEquals("DELIVER", nextStartedActivity(mainActivity).getStringExtra(ContextHelper.ORDER_COLLECTION_METHOD_INTENT));

        server.data().with("business").put("deliverySupported", false);
        // When neither pick-up nor delivery is supported, nothing is started and the refusal shows
        // only as a toast.
        checkout(root);
        assertNull(nextStartedActivity(mainActivity));
        assertEquals(mainActivity.getString(R.string.business_not_suuported_delivery_pickup), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unverifiedMobileIsVerifiedWithTheCodeBeforeCheckoutGoesOn() throws Exception {
        MainActivity mainActivity = startMainActivity();
        CartHelper.addItem(mainActivity, lemonade());
        View root = openCart(mainActivity);
        server.data().with("business").put("consumerMsisdnVerificationEnabled", true);

        // Because mobile verification is enabled and no number is verified yet, checkout sends the
        // user to verification instead of the order-type dialog.
        checkout(root);
        Intent intent = nextStartedActivity(mainActivity);
        assertEquals(MobileNumberVerificationActivity.class.getName(), intent.getComponent().getClassName());

        MobileNumberVerificationActivity verification = Robolectric.buildActivity(MobileNumberVerificationActivity.class, intent).setup().get();
        TextView message = (TextView) verification.findViewById(R.id.verificationMessageText);
        ((EditText) verification.findViewById(R.id.mobileNumberText)).setText("4155");
        // A number this short is rejected on the spot with the invalid-number message, and the
        // code area stays hidden.
        verification.findViewById(R.id.sendCodeButton).performClick();
        assertEquals(verification.getString(R.string.mobile_verification_invalid_number), message.getText().toString());

        ((EditText) verification.findViewById(R.id.mobileNumberText)).setText("+14155550199");
        verification.findViewById(R.id.sendCodeButton).performClick();
        waitUntil(() -> verification.findViewById(R.id.verificationCodeArea).getVisibility() == View.VISIBLE);
        assertEquals("We sent a code to +14155550199.", message.getText().toString());
        // Reads the code the server issued for this number, so the test can send both a wrong code
        // and the right one.
        String code = server.data().get("msisdnVerifications").get("+14155550199").asText();

        EditText codeText = (EditText) verification.findViewById(R.id.verificationCodeText);
        // Picks a six-digit code that is sure to differ from the issued one.
        codeText.setText(code.equals("000000") ? "111111" : "000000");
        verification.findViewById(R.id.verifyCodeButton).performClick();
        String wrongCode = verification.getString(R.string.mobile_verification_wrong_code);
        waitUntil(() -> message.getText().toString().equals(wrongCode));
        // After a wrong code the verified state stays false and the screen stays open.
        assertFalse(ContextHelper.getMobileVerifiedState(verification));

        codeText.setText(code);
        verification.findViewById(R.id.verifyCodeButton).performClick();
        waitUntil(verification::isFinishing);
        assertTrue(ContextHelper.getMobileVerifiedState(verification));
        // A correct code stores both the verified state and the number, then finishes the screen.
        assertEquals("+14155550199", ContextHelper.retrieveUserNumber(verification).getMsisdn());

        Intent back = nextStartedActivity(verification);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Rebuilding MainActivity from the screen's return intent brings back the cart fragment,
        // and checkout now reaches the order-type dialog.
        MainActivity cartAgain = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MyCartFragment cart = (MyCartFragment) cartAgain.getSupportFragmentManager().findFragmentById(R.id.main_content_layout);
        checkout(cart.getView());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pickUpButton) != null);
    }

    @Test
    public void changedAndRemovedProductsAreListedForReview() throws Exception {
        MainActivity mainActivity = startMainActivity();
        CartHelper.addItem(mainActivity, latte("Regular", "LATTE-REG", 4.0, 1));
        CartHelper.addItem(mainActivity, line("prod-brownie", "Chocolate Brownie", "Pack", "Single", "BRW-ONE", 3.0, 2));
        // Besides the changed and removed products, the lemonade stays unchanged and produces no
        // review message, so five lines give four messages.
        CartHelper.addItem(mainActivity, line("prod-gone", "Old Cake", "[base]", "Slice", "CAKE-1", 2.0, 1));
        CartHelper.addItem(mainActivity, line("prod-pie", "Old Pie", "[base]", "Slice", "PIE-1", 2.0, 1));
        CartHelper.addItem(mainActivity, lemonade());
        View root = openCart(mainActivity);
        ListView cartList = (ListView) root.findViewById(R.id.cartItemList);

        checkout(root);
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        List<String> messages = reviewMessages(review);
        assertEquals(4, messages.size());
        // The old price 4.50 is the 4.00 variant plus the 0.50 syrup, so the unit price shown
        // includes the addon.
        assertTrue(messages.contains("The price of Caffe Latte has increased from $4.50 to $5.00."));
        assertTrue(messages.contains("The price of Chocolate Brownie has increased from $3.00 to $3.50."));
        assertTrue(messages.contains("Old Cake is no longer available and will be removed from your cart."));

        review.findViewById(R.id.cancelButton).performClick();
        // Cancelling the review leaves all five lines in the cart and starts nothing.
        assertEquals(5, CartHelper.getItems(mainActivity).size());
        assertNull(nextStartedActivity(mainActivity));

        checkout(root);
        review = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView reviewList = (RecyclerView) review.findViewById(R.id.cartReorderItems);
        int oldCake = reviewMessages(review).indexOf("Old Cake is no longer available and will be removed from your cart.");
        // Selecting a row for removal opens a confirmation, and confirming it takes the line out
        // of both the review list and the cart at once.
        bindReviewRow(reviewList, oldCake).findViewById(R.id.selectToRemoveItem).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.removeItemButton).performClick();
        assertEquals(3, reviewList.getAdapter().getItemCount());
        assertEquals(4, CartHelper.getItems(mainActivity).size());
        assertEquals(4, cartList.getAdapter().getCount());

        // Proceeding applies the rest of the review: one more line leaves and the changed prices
        // are stored. The order-type dialog then opens.
        review.findViewById(R.id.proceedButton).performClick();
        List<CartItem> items = CartHelper.getItems(mainActivity);
        assertEquals(3, items.size());
        assertEquals("prod-lemonade", items.get(0).getProductId());
        assertEquals(3, cartList.getAdapter().getCount());
        // The total is 5.00 + 2 × 3.50 + 2.50 = 14.50 at the updated prices.
        assertEquals("$14.50", text(root, R.id.cartTotalText));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.deliverButton) != null);
    }

    @SuppressWarnings("unchecked")
    private static View bindReviewRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a fresh holder for the position, so any row can be read no matter how
        // much the dialog has laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static List<String> reviewMessages(AlertDialog review) {
        RecyclerView list = (RecyclerView) review.findViewById(R.id.cartReorderItems);
        List<String> messages = new ArrayList<>();
        // The messages come back in the adapter's order, which the tests do not rely on; they look
        // them up by contents.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            messages.add(text(bindReviewRow(list, i), R.id.cartChangedMessage));
        }
        return messages;
    }

    @Test
    public void serverAnswersAndOfflineShowAsTheCodeShowsThem() throws Exception {
        MainActivity mainActivity = startMainActivity();
        CartHelper.addItem(mainActivity, lemonade());
        View root = openCart(mainActivity);

        ObjectNode business = server.data().with("business");
        business.put("subscriptionStatus", "EXPIRED");
        // An expired subscription answers with a dialog naming the business and its phone number
        // instead of continuing.
        checkout(root);
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Jalrivik Shop is not available at the moment. Please contact the store on +14155550123.",
                text(expired, R.id.commonDialogMessegeText));
        expired.findViewById(R.id.dialogBoxDoneBtn).performClick();
        // Closing that dialog shows the checkout button again, so the user can retry.
        assertEquals(View.VISIBLE, root.findViewById(R.id.checkoutBtnArea).getVisibility());

        business.put("subscriptionStatus", "ACTIVE");
        String store = ContextHelper.getBusinessPreferredStore(mainActivity);
        // A store the server does not know gives the E2001 business-info toast. The real store is
        // restored just after.
        ContextHelper.saveBusinessPreferredStore(mainActivity, "BIZ_unknown");
        checkout(root);
        assertEquals(mainActivity.getString(R.string.business_info_E2001), ShadowToast.getTextOfLatestToast());

        ContextHelper.saveBusinessPreferredStore(mainActivity, store);
        ContextHelper.saveUserToken(mainActivity, "token-1");
        // With the server stopped and the field cleared, the next checkout cannot connect.
        server.stop();
        server = null;
        checkout(root);
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        // The offline dialog is a new dialog, not the expired one shown again.
        assertTrue(offline != expired && offline.isShowing());
        assertEquals(mainActivity.getString(R.string.standalone_starter_screen_error_no_internet_connectivity),
                text(offline, R.id.commonDialogMessegeText));
        assertNull(nextStartedActivity(mainActivity));
    }
}
