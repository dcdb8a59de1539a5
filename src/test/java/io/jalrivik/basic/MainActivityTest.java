/*
 * Robolectric tests of the MainActivity shell, covering drawer actions, sign-out, the offline
 * banner, the toolbar's store hint, and start-up without stored business info. Most tests
 * optionally edit the server's business data and then call startMainActivity. One test builds the
 * activity directly with Robolectric to skip that setup. The main looper is idled after actions
 * that commit fragments or deliver broadcasts, so their effects are visible before the assertions
 * run.
 */
package io.jalrivik.basic;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.StarterActivity;
import io.jalrivik.basic.fragment.main.MerchantSettingsFragment;
import io.jalrivik.basic.rest.domain.SessionAccount;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    private static Menu drawerMenu(MainActivity mainActivity) {
        return ((NavigationView) mainActivity.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void merchantPageOpensItsUrlUnderItsTitle() throws Exception {
        MainActivity mainActivity = startMainActivity();

        drawerMenu(mainActivity).performIdentifierAction(111, 0);
        // Idling commits the fragment transaction. The cast that follows throws if the selected
        // item opened any other fragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        MerchantSettingsFragment fragment = (MerchantSettingsFragment) mainActivity.getSupportFragmentManager()
                .findFragmentById(R.id.main_content_layout);
        WebView webView = (WebView) fragment.getView().findViewById(R.id.merchantSettingsWebView);
        // The shadow records the URL last passed to the WebView. The page's title is expected to
        // become the activity title.
        assertEquals("https://jalrivik.io/about-us", shadowOf(webView).getLastLoadedUrl());
        assertEquals("About Us", mainActivity.getTitle().toString());
    }

    @Test
    public void signOutClearsUserStateAndReturnsToStart() throws Exception {
        MainActivity mainActivity = startMainActivity();
        // State is seeded in all four stores that sign-out must clear: token, account details,
        // PayPal email and cart.
        ContextHelper.saveUserToken(mainActivity, "token-1");
        ContextHelper.saveUserAccountDetails(mainActivity, new SessionAccount());
        ContextHelper.savePayPalUserEmail(mainActivity, "buyer@example.com");
        CartItem item = new CartItem();
        item.setProductId("prod-brownie");
        item.setQuantity(2);
        item.setVariant(new CartItemVariant());
        item.setAddons(new ArrayList<>());
        CartHelper.addItem(mainActivity, item);

        // No looper idle follows, so the clearing and the start of StarterActivity must happen
        // synchronously inside the menu action.
        drawerMenu(mainActivity).performIdentifierAction(R.id.nav_sign_out, 0);

        // A cleared token and a cleared email read back as empty strings, the account as null and
        // the cart count as 0.
        assertEquals("", ContextHelper.getUserToken(mainActivity));
        assertNull(ContextHelper.getUserAccountDetails(mainActivity));
        assertEquals("", ContextHelper.getPayPalUserEmail(mainActivity));
        assertEquals(0, CartHelper.getItemCount(mainActivity));
        Intent next = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(StarterActivity.class.getName(), next.getComponent().getClassName());
        // The flag is tested with a bit mask because other flags may be set alongside
        // FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(mainActivity.isFinishing());
    }

    @Test
    public void offlineBannerFollowsConnectivity() throws Exception {
        MainActivity mainActivity = startMainActivity();
        View banner = mainActivity.findViewById(R.id.networkErrorView);
        // The banner starts hidden while the network is reported as connected.
        assertEquals(View.GONE, banner.getVisibility());

        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // setActiveNetworkInfo only changes what ConnectivityManager reports. The
        // CONNECTIVITY_ACTION broadcast is what makes the activity re-check, and the idle delivers
        // it.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Reporting CONNECTED and broadcasting again must hide the banner, so it tracks each
        // change rather than latching on once.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void multiStoreBusinessShowsTheStoreHintThatOpensTheStorePicker() throws Exception {
        // Appends a store entry to the business's stores array before start-up.
        // singleStoreBusinessHidesTheStoreHint uses the default data and expects the hint hidden.
        server.data().with("business").withArray("stores").addObject().put("storeId", "STORE_2").put("name", "Jalrivik Oakland");
        MainActivity mainActivity = startMainActivity();

        MenuItem storeHint = ((Toolbar) mainActivity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.storeHint);
        assertTrue(storeHint.isVisible());
        // The hint shows "Jalrivik Kitchen", not "Jalrivik Oakland", the store just appended. So
        // it names the current store rather than the newest one.
        assertEquals("Jalrivik Kitchen", ((TextView) storeHint.getActionView().findViewById(R.id.storeName)).getText().toString());

        storeHint.getActionView().findViewById(R.id.storeMenu).performClick();
        // Clicking storeMenu must start BusinessStoresActivity with the STORE_ACTIVITY_FRAG_INTENT
        // extra filled in.
        Intent picker = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(BusinessStoresActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("BIZ_atw5acfy17e", picker.getStringExtra("STORE_ACTIVITY_FRAG_INTENT"));
    }

    @Test
    public void mainScreenOpensBeforeAnyBusinessInfoIsStored() throws Exception {
        // Builds the activity straight from Robolectric instead of calling startMainActivity, so
        // no business info has been stored when it is set up. The screen must still open.
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Menu menu = drawerMenu(mainActivity);
        // Without stored business info, the rewards, purchases and cart items stay hidden, while
        // sign-out remains available.
        assertFalse(menu.findItem(R.id.nav_my_rewards).isVisible());
        assertFalse(menu.findItem(R.id.nav_my_purchases).isVisible());
        assertFalse(menu.findItem(R.id.nav_my_cart).isVisible());
        assertTrue(menu.findItem(R.id.nav_sign_out).isVisible());
    }

    @Test
    public void singleStoreBusinessHidesTheStoreHint() throws Exception {
        MainActivity mainActivity = startMainActivity();

        // With the default business data, the store hint is present in the toolbar menu but not
        // visible.
        MenuItem storeHint = ((Toolbar) mainActivity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.storeHint);
        assertFalse(storeHint.isVisible());
    }
}
