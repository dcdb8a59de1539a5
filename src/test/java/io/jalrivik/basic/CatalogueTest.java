/*
 * Robolectric tests that drive the catalogue screens through the app's own flow. Each test edits
 * the server data reached through server.data(), taps a category on the main screen, builds the
 * target screen from the intent that tap sends, and checks its views, adapters and the intents it
 * starts. The helpers share one pattern: perform a click, idle the main looper so posted work
 * runs, then read the next started activity from the application shadow. refreshCatalogue runs the
 * app start again, so data edited after a screen is open reaches that screen through the cache,
 * and later assertions observe it.
 */
package io.jalrivik.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.gson.Gson;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.activity.ProductGridListActivity;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.adapter.ProductGridViewAdapter;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.broadcastReceiver.RealmDbUpdateReceiver;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.realm.Realm;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing and searching the catalogue from the main screen's categories, and the favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends AppTestSupport {

    /**
     * Positions of the three top categories in both the server's catalogue array and the main
     * screen's category list, so one constant serves both catalogue().get and tapCategory.
     */
    private static final int PIZZA = 0;
    private static final int DRINKS = 1;
    private static final int DESSERTS = 2;

    /**
     * withArray answers the existing node inside the server data, so edits made through it change
     * what the next start or refresh loads.
     */
    private ArrayNode catalogue() {
        return server.data().withArray("catalogue");
    }

    private ObjectNode drinks() {
        return (ObjectNode) catalogue().get(DRINKS);
    }

    /** Adds to Drinks a copy of its first product under a new id. */
    private void addDrink(String productId) {
        // The deep copy leaves the template product untouched. The new id is then written in all
        // three places a product carries it, and the summary name is set to the id as well.
        ObjectNode product = drinks().withArray("productsFullDetails").get(0).deepCopy();
        product.put("productId", productId);
        product.with("productSummary").put("productId", productId).put("name", productId);
        product.with("productDetails").put("productId", productId);
        drinks().withArray("productsFullDetails").add(product);
    }

    /** Answers the intent that a tap on the main screen's category at the position sends. */
    private Intent tapCategory(int position) throws Exception {
        // startMainActivity and nextStartedActivity come from the shared support class. The click
        // passes no view and uses the position as the row id. The intent is only captured, not
        // launched, so the caller decides when to build the target screen.
        MainActivity mainActivity = startMainActivity();
        ((ListView) mainActivity.findViewById(R.id.categoryList)).performItemClick(null, position, position);
        return nextStartedActivity(mainActivity);
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup() drives the screen through create, start, resume and visible, so it is ready for
        // clicks. Callers keep the controller when they later need pause or resume.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Refreshes the catalogue cache as the app does: the start runs again. */
    private void refreshCatalogue() throws Exception {
        startApp();
        // Idling two seconds of looper time lets the start's delayed tasks run. Clearing the
        // started activities drops whatever screen the start opens, so a test's next
        // getNextStartedActivity sees only what its own tap started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static Intent tap(View view) {
        view.performClick();
        idle();
        // Answers null when the click started no screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView recyclerView, int position) {
        // findViewHolderForAdapterPosition answers null for a row that is not laid out, so callers
        // may only ask for rows the grid currently shows.
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Expected: id, name, category name, price summary, lowest and highest price. */
    private static void assertOpensProduct(Intent intent, String expected) {
        // The doubles are printed as Java formats them, so a price of 3 reads as 3.0 in the
        // expected text, and a missing price extra reads as 0.0.
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        String productId = intent.getStringExtra("PRODUCT_ID_INTENT");
        assertEquals("http://localhost:18765/images/" + productId + "-thumb.png", intent.getStringExtra("PRODUCT_THUMBNAIL_INTENT"));
        assertEquals(expected, productId + ", " + intent.getStringExtra("PRODUCT_NAME_INTENT") + ", "
                + intent.getStringExtra("CATEGORY_NAME_INTENT") + ", " + intent.getStringExtra("PRICE_SUMMARY_INTENT") + ", "
                + intent.getDoubleExtra("PRODUCT_SUMMARY_PRICE_LOW_INTENT", 0) + ", " + intent.getDoubleExtra("PRODUCT_SUMMARY_PRICE_HIGH_INTENT", 0));
    }

    @Test
    public void subCategoriesAndProductsAreCutToFourAndAnEmptySubCategoryShowsTheEmptyView() throws Exception {
        // Each round adds one product and one sub category to Drinks. Drinks ends with five
        // products (its first plus four copies) and five sub categories (the four added plus the
        // one the data already holds), which is more than the cut of four.
        for (int i = 1; i <= 4; i++) {
            addDrink("prod-drink-" + i);
            // An empty sub category of Drinks
            ObjectNode subCategory = drinks().deepCopy().put("categoryId", "cat-drinks-" + i);
            subCategory.with("category").put("categoryId", "cat-drinks-" + i).put("parentCategoryId", "cat-drinks");
            // The copy of Drinks carries every product added so far, so its array is replaced by
            // an empty one; otherwise the new sub category would not be empty.
            subCategory.putArray("productsFullDetails");
            catalogue().add(subCategory);
        }
        ProductsActivity products = open(ProductsActivity.class, tapCategory(DRINKS)).get();

        RecyclerView subCategoryGrid = (RecyclerView) products.findViewById(R.id.categories);
        RecyclerView productGrid = (RecyclerView) products.findViewById(R.id.products);
        // Before View all is tapped, both grids stop at four rows even though five exist.
        assertEquals(4, subCategoryGrid.getAdapter().getItemCount());
        assertEquals(4, productGrid.getAdapter().getItemCount());
        assertEquals("$3.00", ((TextView) row(productGrid, 0).findViewById(R.id.productPrice)).getText().toString());
        // Both View all taps run before a single idle, after which each grid shows all five rows.
        products.findViewById(R.id.categoryViewAll).performClick();
        products.findViewById(R.id.productsViewAll).performClick();
        idle();
        assertEquals(5, subCategoryGrid.getAdapter().getItemCount());
        assertEquals(5, productGrid.getAdapter().getItemCount());

        // Row 0 is still the original Drinks product, so the added copies come after it.
        assertOpensProduct(tap(row(productGrid, 0)), "prod-lemonade, Fresh Lemonade, Drinks, $3.00, 3.0, 3.0");

        // The sub category at row 1 is one of the added empty ones. Its own products screen shows
        // the empty view and hides the content.
        Intent subCategory = tap(row(subCategoryGrid, 1));
        assertEquals(ProductsActivity.class.getName(), subCategory.getComponent().getClassName());
        ProductsActivity empty = open(ProductsActivity.class, subCategory).get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noProducts).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.contentView).getVisibility());
    }

    @Test
    public void cacheRefreshUpdatesTheOpenGridBehindTheUpdateOverlay() throws Exception {
        ProductsActivity products = open(ProductsActivity.class, tapCategory(DRINKS)).get();
        RecyclerView productGrid = (RecyclerView) products.findViewById(R.id.products);
        ProductGridViewAdapter adapter = (ProductGridViewAdapter) productGrid.getAdapter();
        View overlay = products.findViewById(R.id.db_update_progress);

        // As the refresh starts
        ContextHelper.broadcastIntent(products, RealmDbUpdateReceiver.REALM_DB_UPDATE_PROGRESS);
        idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // While the overlay shows, the adapter refuses taps.
        assertFalse(adapter.isClickable);

        // The product is added to the server data before the refresh, so afterwards the grid holds
        // the original drink plus this one, 2 rows. The refresh alone also hides the overlay and
        // restores taps; the test sends no second broadcast.
        addDrink("prod-iced-tea");
        refreshCatalogue();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(adapter.isClickable);
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void categoryWithoutSubCategoriesOpensTheTabsOnItsTab() throws Exception {
        // Desserts has no sub categories, so its tap opens the tab screen rather than the products
        // screen. The bar holds the three top categories, with the tapped one, index 2, selected,
        // and the title follows the selected tab.
        Intent intent = tapCategory(DESSERTS);
        assertEquals(ProductGridListActivity.class.getName(), intent.getComponent().getClassName());
        ProductGridListActivity tabs = open(ProductGridListActivity.class, intent).get();

        TabLayout tabLayout = (TabLayout) tabs.findViewById(R.id.slidingTabs);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.customTabView).getVisibility());
        assertEquals(3, tabLayout.getTabCount());
        assertEquals(2, tabLayout.getSelectedTabPosition());
        assertEquals("Desserts", tabs.getTitle().toString());

        ViewPager pager = (ViewPager) tabs.findViewById(R.id.pagerView);
        // instantiateItem answers the fragment for tab 2, so its grid can be tapped directly.
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        GridView grid = (GridView) tab.getView().findViewById(R.id.productsGridView);
        // Here the low and high prices differ, 3.5 and 12.0, while the summary text shows $3.50.
        assertOpensProduct(tap(grid.getChildAt(0)), "prod-brownie, Chocolate Brownie, Desserts, $3.50, 3.5, 12.0");

        // Moving the pager to tab 0 renames the screen after that category.
        pager.setCurrentItem(0);
        idle();
        assertEquals("Pizza", tabs.getTitle().toString());
    }

    @Test
    public void singleCategoryShowsThePlainGrid() throws Exception {
        // Removes indices 3, 2 and 1, highest first, so each removal leaves the lower indices in
        // place. Only Pizza remains, and a single category gets the plain grid instead of tabs.
        for (int i = 3; i > 0; i--) {
            catalogue().remove(i);
        }
        ProductGridListActivity tabs = open(ProductGridListActivity.class, tapCategory(PIZZA)).get();

        assertEquals(View.VISIBLE, tabs.findViewById(R.id.simpleTabView).getVisibility());
        GridView grid = (GridView) tabs.findViewById(R.id.productsGridView);
        assertEquals(2, grid.getAdapter().getCount());

        // A refresh in which the shown category is gone
        ((ObjectNode) catalogue().get(0)).put("categoryId", "cat-pasta").with("category").put("categoryId", "cat-pasta");
        // Both id fields change while the products stay, so the open grid drops to 0 rows after
        // the refresh rather than keeping the old ones.
        refreshCatalogue();
        assertEquals(0, grid.getAdapter().getCount());
    }

    private static SearchView searchView(ProductsActivity products) {
        // The search item sits in the appcompat toolbar that serves as the action bar, so it is
        // reached through that toolbar's menu.
        Toolbar actionBar = (Toolbar) products.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return (SearchView) actionBar.getMenu().findItem(R.id.action_search).getActionView();
    }

    /** As a tap on the suggestion at the position. */
    private static Intent pickSuggestion(SearchView searchView, int position) {
        AutoCompleteTextView textView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        // Calls the text field's item-click listener directly with the position, the same entry
        // point a tap on a drop-down row reaches. It then idles and reads the started screen,
        // which may be null.
        textView.getOnItemClickListener().onItemClick(null, null, position, position);
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void searchSuggestsAndOpensThePickedOrSubmittedProductWhileItIsCached() throws Exception {
        ProductsActivity products = open(ProductsActivity.class, tapCategory(DRINKS)).get();
        SearchView searchView = searchView(products);

        // Two products match ES regardless of letter case. Row 1 is the espresso, whose category
        // is Coffee.
        searchView.setQuery("ES", false);
        assertEquals(2, searchView.getSuggestionsAdapter().getCount());
        assertOpensProduct(pickSuggestion(searchView, 1), "prod-espresso, Espresso, Coffee, $3.00, 3.0, 3.0");

        // A submitted query in a different letter case still opens the product whose name matches
        // it.
        searchView.setQuery("caffe LATTE", true);
        idle();
        assertOpensProduct(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "prod-latte, Caffe Latte, Coffee, $4.50, 4.5, 5.5");

        // The suggestions for lemon are built while that product is cached. Emptying Drinks and
        // refreshing removes it, so picking the row starts no screen and only shows the
        // not-available toast.
        searchView.setQuery("lemon", false);
        drinks().putArray("productsFullDetails");
        refreshCatalogue();
        assertEquals(null, pickSuggestion(searchView, 0));
        assertEquals(products.getString(R.string.realm_db_product_not_available), ShadowToast.getTextOfLatestToast());
    }

    /** Cart button and badge, notifications item and offline banner of a catalogue screen. */
    private static void checkCartNotificationsAndBanner(ActivityController<? extends Activity> controller) {
        // The checks run in order: empty cart, then one cart line, then the two menu routes, then
        // the network banner. Finally the line is removed, so the next screen checked by the
        // calling test starts from an empty cart.
        Activity screen = controller.get();
        View cartButton = screen.findViewById(R.id.cartActionFab);
        TextView badge = (TextView) screen.findViewById(R.id.cartItemCount);
        assertEquals(View.GONE, cartButton.getVisibility());
        assertEquals(View.INVISIBLE, badge.getVisibility());

        CartHelper.addItem(screen, new Gson().fromJson("{productId: 'prod-brownie', quantity: 2, variant: {}, addons: []}", CartItem.class));
        // As an add to the cart does
        ProductsActivity.setCartUpdated();
        ProductGridListActivity.setCartUpdated();
        // Pausing and resuming makes the screen read the cart again. The badge then shows the
        // line's quantity, 2, and the button carries an animation.
        controller.pause().resume();
        assertEquals(View.VISIBLE, cartButton.getVisibility());
        assertEquals("2", badge.getText().toString());
        assertNotNull(cartButton.getAnimation());

        // Both routes lead to the main screen, each with an extra whose name and value are the
        // same text.
        assertOpensMainActivityWith(tap(cartButton), "SHOW_MY_CART");
        shadowOf(screen).clickMenuItem(R.id.action_notification);
        assertOpensMainActivityWith(shadowOf(screen).getNextStartedActivity(), "SHOW_NOTIFICATIONS");

        ConnectivityManager connectivityManager = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored: a null network plus the broadcast
        // shows the banner, and restoring it hides the banner.
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        setActiveNetwork(connectivityManager, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.networkErrorView).getVisibility());
        setActiveNetwork(connectivityManager, network);
        assertEquals(View.GONE, screen.findViewById(R.id.networkErrorView).getVisibility());
        CartHelper.removeItem(screen, "prod-brownie", null);
    }

    private static void assertOpensMainActivityWith(Intent intent, String extra) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The extra is looked up under its own name, so its value must equal the key.
        assertEquals(extra, intent.getStringExtra(extra));
    }

    private static void setActiveNetwork(ConnectivityManager connectivityManager, NetworkInfo network) {
        // Changing the shadow's network alters nothing on screen until the broadcast is delivered
        // and the looper idles.
        shadowOf(connectivityManager).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void bothScreensShowTheCartBadgeOpenTheCartAndNotificationsAndFollowConnectivity() throws Exception {
        // Each call adds and removes one cart line, so the two screens are checked in turn against
        // the same cart state.
        checkCartNotificationsAndBanner(open(ProductsActivity.class, tapCategory(DRINKS)));
        checkCartNotificationsAndBanner(open(ProductGridListActivity.class, tapCategory(PIZZA)));
    }

    @Test
    public void anEarlierProductsScreenShowsTheCartCountWhenTheUserGoesBackToIt() throws Exception {
        Intent drinks = tapCategory(DRINKS);
        // The first screen is paused before a second one opens over it, and the line is added with
        // no setCartUpdated call, unlike in the shared check. Resuming the first screen must still
        // show the count 2.
        ActivityController<ProductsActivity> first = open(ProductsActivity.class, drinks).pause();
        open(ProductsActivity.class, drinks);
        CartHelper.addItem(first.get(), new Gson().fromJson("{productId: 'prod-brownie', quantity: 2, variant: {}, addons: []}", CartItem.class));

        first.resume();
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.cartActionFab).getVisibility());
        assertEquals("2", ((TextView) first.get().findViewById(R.id.cartItemCount)).getText().toString());
    }

    @Test
    public void favouritesFromTheDrawerListTheStoreFavouritesAndOpenTheProduct() throws Exception {
        MainActivity mainActivity = startMainActivity();
        // Two favourites are written straight into the cache, one for the preferred store and one
        // for another store, and the realm is closed before the drawer opens the favourites.
        Realm realm = RealmDbConfiguration.getRealm(mainActivity);
        BusinessCacheHelper businessCacheHelper = new BusinessCacheHelper(realm);
        businessCacheHelper.saveFavoriteProduct("prod-latte", ContextHelper.getBusinessPreferredStore(mainActivity));
        businessCacheHelper.saveFavoriteProduct("prod-brownie", "STORE_2");
        realm.close();

        ((NavigationView) mainActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourites, 0);
        idle();
        GridView grid = (GridView) mainActivity.findViewById(R.id.productsGridView);
        // Only the preferred store's favourite is listed.
        assertEquals(1, grid.getAdapter().getCount());
        assertOpensProduct(tap(grid.getChildAt(0)), "prod-latte, Caffe Latte, Coffee, $4.50, 4.5, 5.5");
    }
}
