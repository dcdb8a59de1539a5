/*
 * Opens the product detail screen straight from the product cache that startApp fills, with the
 * extras the catalogue sends, and checks what it shows and what its actions do. Tests first shape
 * the test server's business and catalogue data, start the app, then build the activity through
 * openProduct, which reads the cached summary from Realm. The add-to-cart dialog is reached
 * through the FAB; its own pickers are alert dialogs whose list rows are clicked through the
 * adapter, after which the unit price and the stored cart line are checked. Cart contents,
 * favourites and group-order info persist between activities of the same test.
 */
package io.jalrivik.basic;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import io.jalrivik.basic.activity.ImageViewerActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.activity.ProductGridListActivity;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.GroupOrderHelper;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.GroupOrderInfo;
import io.realm.Realm;

import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest extends AppTestSupport {

    /**
     * Opens the cached product with the extras the catalogue search sends
     * (ProductsActivity.startProductDetailActivity).
     */
    private static ActivityController<ProductDetailActivity> openProduct(String productId) {
        // The cache is read through the app's own Realm, so startApp must have run first or the
        // product summary is missing.
        Application app = RuntimeEnvironment.getApplication();
        Realm realm = RealmDbConfiguration.getRealm(app);
        BusinessCacheHelper cache = new BusinessCacheHelper(realm);
        ProductSummaryCache summary = cache.getProductSummaryCacheByProductId(productId);
        Intent intent = new Intent(app, ProductDetailActivity.class);
        intent.putExtra("PRODUCT_ID_INTENT", productId);
        intent.putExtra("PRODUCT_NAME_INTENT", summary.getName());
        intent.putExtra("PRODUCT_THUMBNAIL_INTENT", summary.getThumbImage());
        // The category name comes from the category the product is filed under in the cache.
        intent.putExtra("CATEGORY_NAME_INTENT", cache.getBusinessCategoryFromProductId(productId).getCategory().getName());
        intent.putExtra("PRICE_SUMMARY_INTENT", ContextHelper.formatPriceWithCurrency(app,
                ContextHelper.formatPrice(String.valueOf(summary.getPrice().getLowest()))));
        intent.putExtra("PRODUCT_SUMMARY_PRICE_LOW_INTENT", summary.getPrice().getLowest());
        intent.putExtra("PRODUCT_SUMMARY_PRICE_HIGH_INTENT", summary.getPrice().getHighest());
        // The Realm is closed before the activity opens its own, so nothing the test opened stays
        // open.
        realm.close();
        ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
        // setup drives create, start and resume; idling runs the work those steps posted to the
        // main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Menu menu(ProductDetailActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Taps the FAB and answers the add-to-cart dialog it opens.
     */
    private static Dialog openAddToCart(ProductDetailActivity activity) {
        // The add-to-cart dialog is a plain Dialog, so it is read with ShadowDialog rather than
        // ShadowAlertDialog.
        activity.findViewById(R.id.productMainActionFab).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the row of a dialog's list, as the list's own item click does.
     */
    private static void tapRow(View root, int listId, int position) {
        ListView list = root.findViewById(listId);
        // The row is bound first so that performItemClick gets a real view, then the list's item
        // listener runs as on a tap.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View latestAlertView() {
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    @Test
    public void viewShowsTheProductWithItsFetchedDescriptionAndOpensTheImageViewer() throws Exception {
        startApp();
        ProductDetailActivity activity = openProduct("prod-brownie").get();
        // The description is fetched from the server after the screen opens; descriptionView only
        // turns VISIBLE once that fetch is over.
        waitUntil(() -> activity.findViewById(R.id.descriptionView).getVisibility() == View.VISIBLE);

        assertEquals("Chocolate Brownie", text(activity.findViewById(R.id.productName)));
        assertEquals("Desserts", text(activity.findViewById(R.id.productCategory)));
        assertEquals("4.6 rating", text(activity.findViewById(R.id.productRating)));
        assertEquals("9 comments", text(activity.findViewById(R.id.productComments)));
        assertEquals("$3.50 upwards", text(activity.findViewById(R.id.productSummaryPrice)));
        // The tax note shows because these prices do not include tax.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.taxView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.productDescriptionLoadingView).getVisibility());
        assertTrue(text(activity.findViewById(R.id.productDescription)).contains("Free-range eggs"));

        activity.findViewById(R.id.productImage).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The main image opens the viewer at its first image.
        assertEquals(0, viewer.getIntExtra("IMAGE_VIEWER_CLICK_POSITION_INTENT", 0));

        RecyclerView thumbnails = activity.findViewById(R.id.productThumbnailRecyclerView);
        assertEquals(2, thumbnails.getAdapter().getItemCount());
        // Builds and binds the second thumbnail as the RecyclerView would, then taps it.
        RecyclerView.ViewHolder second = thumbnails.getAdapter().createViewHolder(thumbnails, 0);
        thumbnails.getAdapter().bindViewHolder(second, 1);
        second.itemView.performClick();
        viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList("http://localhost:18765/images/prod-brownie.png", "http://localhost:18765/images/prod-brownie-box.png"),
                viewer.getStringArrayListExtra("IMAGE_VIEWER_URL_INTENT"));
        ViewPager pager = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get().findViewById(R.id.imageViewerPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The viewer opens on the image that was tapped: index 1 of the two URLs.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void descriptionThatCannotBeFetchedStaysEmpty() throws Exception {
        startApp();
        // The app has already cached the catalogue, so only the description fetch fails once the
        // server is stopped.
        server.stop();
        server = null;
        ProductDetailActivity activity = openProduct("prod-brownie").get();
        waitUntil(() -> activity.findViewById(R.id.descriptionView).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, activity.findViewById(R.id.productDescriptionLoadingView).getVisibility());
        // A failed fetch leaves the description empty but still hides the loading view.
        assertEquals("", text(activity.findViewById(R.id.productDescription)));
    }

    @Test
    public void promotionShowsItsPriceUntilItsEndDateOverTheStruckPrice() throws Exception {
        ((ObjectNode) server.data().withArray("catalogue").get(2).get("productsFullDetails").get(1).get("productSummary"))
                .putObject("promotionalPrice").put("amount", 2.0).put("expiryDate", "2000-01-01T00:00:00");
        startApp();
        TimeZone defaultTimeZone = TimeZone.getDefault();
        // The promotion's end date is formatted in the default zone; fixing it to GMT makes the
        // expected text the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        try {
            ProductDetailActivity lemonade = openProduct("prod-lemonade").get();
            assertEquals("$2.50", text(lemonade.findViewById(R.id.productPromoPrice)));
            assertEquals("Valid until Dec 31, 2099 11:59 PM", text(lemonade.findViewById(R.id.productPromoEndDate)));
            TextView price = lemonade.findViewById(R.id.productSummaryPrice);
            assertEquals("$3.00", price.getText().toString());
            // A promotion strikes through the regular price, which stays shown beside the
            // promotional one.
            assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        } finally {
            // Restored in finally so a failed assertion cannot leave GMT as the zone for later
            // tests.
            TimeZone.setDefault(defaultTimeZone);
        }

        // A product with no running promotion hides the promo price and its end date and leaves
        // its price unstruck.
        ProductDetailActivity espresso = openProduct("prod-espresso").get();
        assertEquals(View.GONE, espresso.findViewById(R.id.productPromoPrice).getVisibility());
        assertEquals(View.GONE, espresso.findViewById(R.id.productExpirayLayout).getVisibility());
        TextView price = espresso.findViewById(R.id.productSummaryPrice);
        assertEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Test
    public void taxInclusiveBusinessShowsPricesWithTax() throws Exception {
        // The flag makes every shown price include the 8% tax.
        server.data().with("business").with("storeFrontConfigurations").put("showTaxInclusiveProductPrices", true);
        startApp();
        ProductDetailActivity lemonade = openProduct("prod-lemonade").get();

        // 3.00 plus 8% is 3.24, and the 2.50 promotional price becomes 2.70.
        assertEquals("$3.24", text(lemonade.findViewById(R.id.productSummaryPrice)));
        assertEquals("$2.70", text(lemonade.findViewById(R.id.productPromoPrice)));
        // The dialog starts at the promotional price, taxed the same way as the screen.
        assertEquals("$2.70", text(openAddToCart(lemonade).findViewById(R.id.add2CartUnitPrice)));

        // Regular with the vanilla syrup: (4.50 + 0.50) plus 8%
        Dialog latte = openAddToCart(openProduct("prod-latte").get());
        assertEquals("$5.40", text(latte.findViewById(R.id.add2CartUnitPrice)));
        latte.findViewById(R.id.add2CartBtn).performClick();
        // The cart is shared, so the lemonade activity reads the line the latte dialog just
        // stored; the lemonade dialog added nothing.
        CartItem line = CartHelper.getItems(lemonade).get(0);
        // The stored variant and addon prices are tax-inclusive and add up to the shown 5.40.
        assertEquals(5.40, line.getVariant().getPrice() + line.getAddons().get(0).getPrice(), 0.001);
    }

    @Test
    public void favouriteTogglesAndShowsAgainWhenTheProductIsReopened() throws Exception {
        startApp();
        ActivityController<ProductDetailActivity> first = openProduct("prod-margherita");
        // The toolbar icon's drawable resource tells whether the product is a favourite.
        assertEquals(R.drawable.ic_favourite_disable,
                shadowOf(menu(first.get()).findItem(R.id.action_product_favourite).getIcon()).getCreatedFromResId());

        menu(first.get()).performIdentifierAction(R.id.action_product_favourite, 0);
        // Destroying the first activity shows the favourite was persisted, not only held by that
        // screen.
        first.pause().stop().destroy();

        ProductDetailActivity reopened = openProduct("prod-margherita").get();
        assertEquals(R.drawable.ic_favourite,
                shadowOf(menu(reopened).findItem(R.id.action_product_favourite).getIcon()).getCreatedFromResId());
        // The favourite is stored per product and business in the Realm cache.
        Realm realm = RealmDbConfiguration.getRealm(reopened);
        assertTrue(new BusinessCacheHelper(realm).isFavourited("prod-margherita", "BIZ_atw5acfy17e"));

        menu(reopened).performIdentifierAction(R.id.action_product_favourite, 0);
        // Toggling again removes the favourite from the cache.
        assertFalse(new BusinessCacheHelper(realm).isFavourited("prod-margherita", "BIZ_atw5acfy17e"));
        realm.close();
    }

    @Test
    public void facebookShareHandsTheProductLinkToFacebooksShareDialog() throws Exception {
        startApp();
        // Granted so the share path is not stopped by a missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ProductDetailActivity activity = openProduct("prod-latte").get();

        menu(activity).performIdentifierAction(R.id.action_product_share, 0);
        // The share menu opens an alert with a button per target; the Facebook one hands the
        // product link to the Facebook SDK's activity.
        latestAlertView().findViewById(R.id.facebook_share).performClick();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        assertEquals("100000000000001", share.getStringExtra("com.facebook.platform.extra.APPLICATION_ID"));
        assertEquals("https://jalrivik.io", share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("link"));
    }

    @Test
    public void addToCartPricesTheChosenVariantAddOnsAndQuantityAndStoresTheLine() throws Exception {
        startApp();
        // The tabbed catalogue screen the product was opened from.
        ActivityController<ProductGridListActivity> tabs = Robolectric.buildActivity(ProductGridListActivity.class,
                new Intent().putExtra(ContextHelper.CATEGORY_ID_INTENT, "cat-pizza").putExtra(ContextHelper.CATEGORY_NAME_INTENT, "Pizza")).setup();
        // Opened after the catalogue screen, so that screen is paused behind it and can be told
        // about the added item.
        ProductDetailActivity activity = openProduct("prod-pepperoni").get();
        FloatingActionButton fab = activity.findViewById(R.id.productMainActionFab);
        Dialog dialog = openAddToCart(activity);
        // The FAB is disabled while the dialog opens and becomes clickable again only after the
        // looper runs for a second.
        assertFalse(fab.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(fab.isClickable());

        // Small with the first topping (Olives) preselected.
        assertEquals("$10.75", text(dialog.findViewById(R.id.add2CartUnitPrice)));
        // Group ordering is off for this business, so the dialog hides the group order view.
        assertEquals(View.GONE, dialog.findViewById(R.id.add2CartGroupOrderView).getVisibility());

        dialog.findViewById(R.id.add2CartChangeVariantBtn).performClick();
        // Row 2 of the variant picker is Large, which raises the unit price from 10.75 to 17.25.
        tapRow(latestAlertView(), R.id.variantList, 2);
        assertEquals("Large", text(dialog.findViewById(R.id.add2CartCurrentVariantName)));
        assertEquals("$17.25", text(dialog.findViewById(R.id.add2CartUnitPrice)));

        // Addon row 0 is the cheese group; its second choice and second sub type add 1.75, giving
        // 19.00.
        tapRow(dialog.getWindow().getDecorView(), R.id.add2CartAddonList, 0);
        tapRow(latestAlertView(), R.id.addOnList, 1);
        tapRow(latestAlertView(), R.id.addOnSubTypesList, 1);
        assertEquals("$19.00", text(dialog.findViewById(R.id.add2CartUnitPrice)));

        tapRow(dialog.getWindow().getDecorView(), R.id.add2CartAddonList, 1);
        View toppings = latestAlertView();
        // Olives already counts as one of the two allowed toppings, so row 1 is accepted for 0.75
        // and row 2 is refused with the toast, giving 19.75.
        tapRow(toppings, R.id.addOnList, 1);
        tapRow(toppings, R.id.addOnList, 2);
        assertEquals("Only 2 Type(s) of Toppings Can Be Selected", ShadowToast.getTextOfLatestToast());
        assertEquals("$19.75", text(dialog.findViewById(R.id.add2CartUnitPrice)));

        // Addon row 2 is a single on-off addon; ticking it adds 0.80, so the unit is 20.55, and
        // one plus tap makes the subtotal 2 × 20.55 = 41.10.
        tapRow(dialog.getWindow().getDecorView(), R.id.add2CartAddonList, 2);
        dialog.findViewById(R.id.add2CartPlusQuantity).performClick();
        assertEquals("$20.55", text(dialog.findViewById(R.id.add2CartUnitPrice)));
        assertEquals("$41.10", text(dialog.findViewById(R.id.add2CartSubTotal)));
        ListView addOns = dialog.findViewById(R.id.add2CartAddonList);
        View cheese = addOns.getAdapter().getView(0, null, addOns);
        // The addon row names the group with its chosen sub type in brackets and shows the added
        // price.
        assertEquals("Cheese (Parmesan)", text(cheese.findViewById(R.id.add2CartCurrentAddOnTypes)));
        assertEquals("+ $1.75", text(cheese.findViewById(R.id.add2CartCurrentAddOnPrice)));
        assertEquals(View.VISIBLE, addOns.getAdapter().getView(2, null, addOns).findViewById(R.id.add2CartSingleAddonChecked).getVisibility());

        dialog.findViewById(R.id.add2CartBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One line holds quantity 2, the Large sku and four addons: cheese, olives, the second
        // topping and the single addon last at 0.80.
        CartItem line = CartHelper.getItems(activity).get(0);
        assertEquals(2, line.getQuantity());
        assertEquals("PEPP-LRG", line.getVariant().getTypeSku());
        assertEquals(4, line.getAddons().size());
        assertEquals(0.8, line.getAddons().get(3).getPrice(), 0.001);
        assertEquals("Item added to your cart", ShadowToast.getTextOfLatestToast());
        // Adding to the cart closes the product screen.
        assertTrue(activity.isFinishing());
        // The tabbed screen was told too: back on it, its cart button animates.
        tabs.pause().resume();
        assertTrue(tabs.get().findViewById(R.id.cartActionFab).getAnimation() != null);
        // Adding also logs an analytics event, which Robolectric records under the
        // FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("Event ADD_PRODUCT_TO_CART")));
    }

    @Test
    public void aChosenVariantOnPromotionIsPricedAndStoredAtItsPromotionalPrice() throws Exception {
        ((ObjectNode) server.data().withArray("catalogue").get(2).get("productsFullDetails").get(0).get("productDetails")
                .get("variants").get("types").get(1)).putObject("promotionalPrice").put("amount", 5.0).put("expiryDate", "2099-12-31T23:59:59");
        startApp();
        ProductDetailActivity activity = openProduct("prod-latte").get();
        Dialog dialog = openAddToCart(activity);

        dialog.findViewById(R.id.add2CartChangeVariantBtn).performClick();
        // Row 1 is the variant just given a promotional price; the unit price 5.50 is the
        // promotional 5.00 plus the 0.50 addon the latte dialog starts with.
        tapRow(latestAlertView(), R.id.variantList, 1);
        assertEquals("$5.50", text(dialog.findViewById(R.id.add2CartUnitPrice)));
        dialog.findViewById(R.id.add2CartBtn).performClick();
        // The stored line keeps the promotional price, not the variant's regular one.
        assertEquals(5.0, CartHelper.getItems(activity).get(0).getVariant().getPrice(), 0.001);
    }

    @Test
    public void equalLineMergesAndTheCartBarShowsCountAndTotalAndOpensTheCart() throws Exception {
        startApp();
        ProductDetailActivity activity = openProduct("prod-lemonade").get();
        openAddToCart(activity).findViewById(R.id.add2CartBtn).performClick();
        // Reopening the product shows the cart bar with the line added by the first activity.
        activity = openProduct("prod-lemonade").get();
        assertEquals("1 item in cart", text(activity.findViewById(R.id.cartItemCountText)));
        openAddToCart(activity).findViewById(R.id.add2CartBtn).performClick();

        // Adding the same product with the same choices again merges into the existing line
        // instead of adding a second one.
        assertEquals(1, CartHelper.getItems(activity).size());
        assertEquals(2, CartHelper.getItems(activity).get(0).getQuantity());
        assertEquals("2 items in cart", text(activity.findViewById(R.id.cartItemCountText)));
        // Two lemonades at the 2.50 promotional price make 5.00.
        assertEquals("$5.00", text(activity.findViewById(R.id.cartTotalText)));

        activity.findViewById(R.id.viewCartBtnArea).performClick();
        Intent cart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
        // The cart is a fragment of MainActivity, chosen by the fragment extra.
        assertEquals("CART", cart.getStringExtra("MAIN_ACTIVITY_FRAG_INTENT"));
    }

    @Test
    public void purchasingNotAllowedHidesTheAddButtonAndTheCartBar() throws Exception {
        // With purchases not allowed the screen offers no way to add or reach the cart.
        server.data().with("business").put("purchaseAllowed", false);
        startApp();
        ProductDetailActivity activity = openProduct("prod-latte").get();

        assertEquals(View.GONE, activity.findViewById(R.id.productMainActionFab).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewCartBtnArea).getVisibility());
    }

    @Test
    public void groupOrderShowsTheActiveMemberAndListsTheMembers() throws Exception {
        // Group ordering must be enabled for the business and group info saved before the dialog
        // opens, or the group order view stays hidden.
        server.data().with("business").put("groupOrderingEnabled", true);
        startApp();
        GroupOrderHelper.saveGroupOrderInfo(RuntimeEnvironment.getApplication(), new GroupOrderInfo(Arrays.asList("Ann", "Ben"), "Ben"));
        Dialog dialog = openAddToCart(openProduct("prod-latte").get());

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.add2CartGroupOrderView).getVisibility());
        // The active member's name is shown with its first letter as a sign.
        assertEquals("Ben", text(dialog.findViewById(R.id.itemOwnerNames)));
        assertEquals("B", text(dialog.findViewById(R.id.itemOwnerSign)));
        dialog.findViewById(R.id.editGroupOrderMembersButton).performClick();
        ListView members = latestAlertView().findViewById(R.id.membersList);
        // The members dialog lists every saved member in the order saved.
        assertEquals(2, members.getAdapter().getCount());
        assertEquals("Ann", text(members.getAdapter().getView(0, null, members).findViewById(R.id.memberName)));
    }
}
