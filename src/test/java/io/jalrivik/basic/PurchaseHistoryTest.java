/*
 * Robolectric tests of the purchase history that MainActivity shows in its main content area,
 * reached either from the drawer's My Purchases item or from an ORDER_TRX_ID_INTENT extra. Each
 * test first sets up the stub server's data and the signed-in state, then starts MainActivity.
 * loadedPurchases then finds the shown fragment and waits until loading is over. Only after that
 * do the tests read the list rows or the message view.
 */
package io.jalrivik.basic;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.fragment.main.PurchaseHistoryFragment;
import io.jalrivik.basic.util.ContextHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryTest extends AppTestSupport {

    /**
     * The main content once its purchase list has loaded.
     */
    private static View loadedPurchases(MainActivity mainActivity) throws Exception {
        // Runs the main looper's queued work so the fragment transaction started by the drawer
        // item or the intent is applied before findFragmentById is called.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentById(R.id.main_content_layout);
        assertTrue(fragment instanceof PurchaseHistoryFragment);
        View root = fragment.getView();
        // Loading goes to the stub server off the main looper, so one idle is not enough; the loop
        // polls until the loading view is GONE, a state the error test also relies on.
        waitUntil(() -> root.findViewById(R.id.purchaseHistoryLoadingView).getVisibility() == View.GONE);
        return root;
    }

    private static String rowText(ListView list, int position, int viewId) {
        // Passing a null convertView makes the adapter inflate a fresh row for the position, so
        // its text can be read without the ListView being measured or laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    @Test
    public void drawerListsThePurchasesNewestFirstWithTheirStatus() throws Exception {
        // With automatic consumer accounts on, the start signs in with a token the server issued;
        // the third test leaves this off and saves an unknown token instead.
        server.data().with("business").put("autoConsumerAccountCreationEnabled", true);
        MainActivity mainActivity = startMainActivity();
        ((NavigationView) mainActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_purchases, 0);
        View root = loadedPurchases(mainActivity);

        ListView list = (ListView) root.findViewById(R.id.purchaseHistoryList);
        // The three purchases come from the stub server's seeded data; the row at index 1 is
        // TRX_2c9h6p0w, which the second test opens directly.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Receipt TRX_8f2k4m1q", rowText(list, 0, R.id.purchaseReceiptId));
        assertEquals("Order Ready", rowText(list, 0, R.id.purchaseStatus));
        assertEquals("$18.90", rowText(list, 0, R.id.purchaseTotal));
        assertEquals("Order Rejected", rowText(list, 1, R.id.purchaseStatus));
        assertEquals("Receipt TRX_5d1e7a3c", rowText(list, 2, R.id.purchaseReceiptId));
        assertEquals("Order Completed", rowText(list, 2, R.id.purchaseStatus));
        // On success the message view stays hidden; the third test shows that the same view
        // carries the error text.
        assertEquals(View.GONE, root.findViewById(R.id.purchaseHistoryMessage).getVisibility());
        // Opening the list from the drawer checks no row; the second test shows that an intent
        // extra checks one.
        assertEquals(ListView.INVALID_POSITION, list.getCheckedItemPosition());
    }

    @Test
    public void purchaseIdFromANotificationOpensOnThatPurchase() throws Exception {
        server.data().with("business").put("autoConsumerAccountCreationEnabled", true);
        Intent next = startApp();
        // There is no drawer click in this test: the extra alone must bring up the purchase
        // history and select TRX_2c9h6p0w.
        next.putExtra("ORDER_TRX_ID_INTENT", "TRX_2c9h6p0w");
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View root = loadedPurchases(mainActivity);

        ListView list = (ListView) root.findViewById(R.id.purchaseHistoryList);
        // Index 1 is where that receipt sits in the newest-first order asserted by the first test.
        assertEquals(1, list.getCheckedItemPosition());
        assertEquals("Receipt TRX_2c9h6p0w", rowText(list, 1, R.id.purchaseReceiptId));
    }

    @Test
    public void tokenTheServerNeverIssuedShowsTheError() throws Exception {
        Intent next = startApp();
        // The token is saved before MainActivity is built, so the purchase request carries a token
        // the stub server never issued, and loading has to end on the error path.
        ContextHelper.saveUserToken(RuntimeEnvironment.getApplication(), "token-not-issued");
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ((NavigationView) mainActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_purchases, 0);
        View root = loadedPurchases(mainActivity);

        TextView message = (TextView) root.findViewById(R.id.purchaseHistoryMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(mainActivity.getString(R.string.my_purchases_error), message.getText().toString());
    }
}
