/*
 * Robolectric tests of the app's start: StarterActivity talks to the stub server and then opens
 * MainActivity. The tests cover the normal launch, with categories leading on to ProductsActivity.
 * They also cover a server that is down until a retry, and an expired business that stops the
 * start. The last case is automatic consumer account sign-in. Each test changes the stub server's
 * data or running state before the start, then waits for the screen that results.
 */
package io.jalrivik.basic;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.activity.StarterActivity;
import io.jalrivik.basic.rest.domain.cache.CategoryCache;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.stub.server.ApiStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void launcherOpensMainScreenWithCategoriesFromServer() throws Exception {
        MainActivity mainActivity = startMainActivity();
        // The category list view exists only once the categories have loaded, so the test waits
        // for the view itself.
        waitUntil(() -> mainActivity.findViewById(R.id.categoryList) != null);

        ListView categoryList = (ListView) mainActivity.findViewById(R.id.categoryList);
        // The default stub data holds three categories, with Pizza first.
        assertEquals(3, categoryList.getAdapter().getCount());
        assertEquals("Pizza", ((CategoryCache) categoryList.getAdapter().getItem(0)).getName());

        // The click is at position 1 with id 1, the second category, which must carry the
        // cat-drinks id and the Drinks name into the ProductsActivity intent.
        categoryList.performItemClick(null, 1, 1);
        Intent products = nextStartedActivity(mainActivity);
        assertEquals(ProductsActivity.class.getName(), products.getComponent().getClassName());
        assertEquals("cat-drinks", products.getStringExtra("CATEGORY_ID_INTENT"));
        assertEquals("Drinks", products.getStringExtra("CATEGORY_NAME_INTENT"));
    }

    @Test
    public void serverDownAtStartShowsErrorAndRetryStartsOnceServerIsBack() throws Exception {
        // The server is stopped before the starter is built, so the start's first request fails.
        server.stop();
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
        Button retry = (Button) starter.findViewById(R.id.starterRetryButton);
        // The retry button becomes visible only after the start has failed.
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);

        assertEquals(starter.getString(R.string.connection_error),
                ((TextView) starter.findViewById(R.id.starterStatusText)).getText().toString());
        // A failed start must not move on to any activity.
        assertNull(shadowOf(starter).peekNextStartedActivity());

        // A new server is started on DEFAULT_PORT and assigned to the field, so the retry reaches
        // it.
        server = ApiStubServer.start(ApiStubServer.DEFAULT_PORT);
        retry.performClick();
        // The retry's start runs asynchronously, so the test polls with peek, which leaves the
        // started intent queued for the next line to take.
        waitUntil(() -> shadowOf(starter).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(starter).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredBusinessStopsTheStart() throws Exception {
        // An EXPIRED subscription shows the same retry button as a connection failure, but with
        // its own status text and no next activity.
        server.data().with("business").put("subscriptionStatus", "EXPIRED");
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
        Button retry = (Button) starter.findViewById(R.id.starterRetryButton);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);

        assertEquals(starter.getString(R.string.starter_business_unavailable),
                ((TextView) starter.findViewById(R.id.starterStatusText)).getText().toString());
        assertNull(shadowOf(starter).peekNextStartedActivity());
    }

    @Test
    public void automaticConsumerAccountGetsATokenAndNoSignOut() throws Exception {
        server.data().with("business").put("autoConsumerAccountCreationEnabled", true);
        MainActivity mainActivity = startMainActivity();

        // A non-empty token and the first name Guest show that the account came from automatic
        // creation.
        assertFalse(ContextHelper.getUserToken(mainActivity).isEmpty());
        assertEquals("Guest", ContextHelper.getUserAccountDetails(mainActivity).getFirstName());
        android.support.design.widget.NavigationView navigationView =
                (android.support.design.widget.NavigationView) mainActivity.findViewById(R.id.nav_view);
        // A consumer account created this way gets no Sign Out item, yet it can still see My
        // Purchases.
        assertFalse(navigationView.getMenu().findItem(R.id.nav_sign_out).isVisible());
        assertTrue(navigationView.getMenu().findItem(R.id.nav_my_purchases).isVisible());
    }
}
