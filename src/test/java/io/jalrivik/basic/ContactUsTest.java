/*
 * Robolectric tests of the Contact Us screen inside MainActivity, run against the inherited server
 * fixture. Each test may first edit the served business data, then starts the activity, opens the
 * screen from the navigation drawer and waits for the loading view to disappear before it asserts
 * anything. openContactUs and text are shared by all tests. The error test is the exception to the
 * usual order: it stops the server after the activity has started and before the screen is opened,
 * so it is the screen's own load that fails.
 */
package io.jalrivik.basic;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.fragment.main.MyCartFragment;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest extends AppTestSupport {

    /**
     * Selects the drawer's Contact Us item, then drains the main looper so the fragment
     * transaction has run before the fragment now in main_content_layout is looked up. Without the
     * idle, the lookup could return the previous fragment.
     */
    private static View openContactUs(MainActivity mainActivity) {
        ((NavigationView) mainActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_contact_us, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return mainActivity.getSupportFragmentManager().findFragmentById(R.id.main_content_layout).getView();
    }

    /**
     * Casts without checking, so it throws if the id names a view that is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void contactUsShowsTheStoreAndItsActionsWork() throws Exception {
        MainActivity mainActivity = startMainActivity();
        // A cart item with quantity 2 is stored before the screen opens, so the cart FAB later
        // shows a count and is visible. The empty-cart test expects the FAB to be GONE instead.
        CartItem item = new CartItem();
        item.setProductId("prod-brownie");
        item.setQuantity(2);
        CartItemVariant variant = new CartItemVariant();
        variant.setLabel("[base]");
        item.setVariant(variant);
        item.setAddons(new ArrayList<>());
        CartHelper.addItem(mainActivity, item);

        View root = openContactUs(mainActivity);
        // The loading view turning GONE marks the end of the asynchronous load, whether it
        // succeeded or failed. Asserting before that point would race the request.
        waitUntil(() -> root.findViewById(R.id.contactUsLoadingView).getVisibility() == View.GONE);

        assertEquals("Contact Us", mainActivity.getTitle().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.contactUsContent).getVisibility());
        assertEquals("+14155550123", text(root, R.id.contactUsMobileNumberText));
        assertEquals("120 Market Street, San Francisco, CA 94105", text(root, R.id.contactUsAddressText));
        assertEquals("San Francisco, California", text(root, R.id.contactUsDeliverAreaText));

        // Each click records one started intent, and getNextStartedActivity pops them in the order
        // they were started. Each check must therefore follow its own click.
        root.findViewById(R.id.callContactNumbers).performClick();
        Intent dial = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+14155550123", dial.getData().toString());

        root.findViewById(R.id.getDirectionsButton).performClick();
        Intent map = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // getQueryParameter decodes the q value, so the assertion compares against the raw address
        // text.
        assertEquals("120 Market Street, San Francisco, CA 94105", map.getData().getQueryParameter("q"));

        root.findViewById(R.id.jalrivikBrandText).performClick();
        assertEquals(mainActivity.getString(R.string.jalrivik_web_link),
                shadowOf(mainActivity).getNextStartedActivity().getData().toString());

        // The count is "2", the item's quantity, even though only one cart entry exists. So the
        // badge reflects quantities, not entries.
        assertEquals("2", text(root, R.id.cartItemCount));
        root.findViewById(R.id.cartActionFab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mainActivity.getSupportFragmentManager().findFragmentById(R.id.main_content_layout) instanceof MyCartFragment);
    }

    @Test
    public void directionsSearchTheWholeAddressWithAHashAndAnAmpersand() throws Exception {
        // Left unencoded in the URI, "#" would start a fragment and "&" would split the query. The
        // test passes only if the whole address comes back from q.
        server.data().with("business").put("address", "Shop 4 #12 & 14, 120 Market Street, San Francisco");
        MainActivity mainActivity = startMainActivity();
        View root = openContactUs(mainActivity);
        waitUntil(() -> root.findViewById(R.id.contactUsLoadingView).getVisibility() == View.GONE);

        root.findViewById(R.id.getDirectionsButton).performClick();
        Intent map = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals("Shop 4 #12 & 14, 120 Market Street, San Francisco", map.getData().getQueryParameter("q"));
    }

    @Test
    public void deliveryAreaSectionIsHiddenWithoutAreasAndTheCartButtonWithoutItems() throws Exception {
        // Replaces deliveryAreas with an empty array, and no cart item is added, so both the
        // delivery section and the cart FAB should be hidden.
        server.data().with("business").putArray("deliveryAreas");
        MainActivity mainActivity = startMainActivity();

        View root = openContactUs(mainActivity);
        waitUntil(() -> root.findViewById(R.id.contactUsLoadingView).getVisibility() == View.GONE);

        assertEquals(View.GONE, root.findViewById(R.id.contactUsDeliveryAreaContent).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.cartActionFab).getVisibility());
        // The phone number still loads, which shows that hiding the delivery section does not
        // blank the rest of the content.
        assertEquals("+14155550123", text(root, R.id.contactUsMobileNumberText));
    }

    @Test
    public void serverErrorShowsTheErrorView() throws Exception {
        MainActivity mainActivity = startMainActivity();
        // The server is stopped only after start-up, so the failure reaches the Contact Us request
        // rather than the activity's launch.
        server.stop();
        server = null;

        View root = openContactUs(mainActivity);
        waitUntil(() -> root.findViewById(R.id.contactUsLoadingView).getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, root.findViewById(R.id.contentUsError500).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.contactUsContent).getVisibility());
    }
}
