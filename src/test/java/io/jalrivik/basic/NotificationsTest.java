/*
 * Drives the notifications screen of the main activity under Robolectric against the test server
 * from AppTestSupport, whose notification array each test may reshape before the app starts. Each
 * test opens the screen through the navigation drawer, waits until the loading view is gone, and
 * then checks the list adapter, the message dialog a row opens and the redirect that dialog's
 * button performs. Rows are built by calling the adapter's getView directly, as the list would, so
 * tests control the position and the recycled view. Tests that start the activity from an intent
 * extra open the screen with no drawer tap.
 */
package io.jalrivik.basic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.fragment.main.NotificationsFragment;
import io.jalrivik.basic.fragment.main.PurchaseHistoryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the activities on the JVM; AppTestSupport supplies the server field, startApp,
 * startMainActivity and waitUntil used throughout.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTestSupport {

    /**
     * Opens the screen as a drawer tap would and returns the root view of whatever fragment now
     * fills the main content area, once its load has finished.
     */
    private static View openNotifications(MainActivity mainActivity) throws Exception {
        ((NavigationView) mainActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_notification, 0);
        // The menu action only queues the fragment transaction, so the main looper must run before
        // the fragment and its view exist.
        shadowOf(Looper.getMainLooper()).idle();
        View root = mainActivity.getSupportFragmentManager().findFragmentById(R.id.main_content_layout).getView();
        // The inbox is fetched off the main thread; until the loading view is GONE, the content,
        // empty and error views are not yet in their final state.
        waitUntil(() -> root.findViewById(R.id.notificationLoadingView).getVisibility() == View.GONE);
        return root;
    }

    /**
     * Taps the row at the position and answers the message dialog it opens.
     */
    private static AlertDialog tapRow(ListView listView, int position) {
        // A null convertView makes the adapter inflate a fresh row, bound to that position's
        // notification.
        View row = listView.getAdapter().getView(position, null, listView);
        row.findViewById(R.id.notificationListArea).performClick();
        // Returns the newest alert dialog Robolectric has seen, which is the one this click opened
        // only if the click opened any.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Fragment mainContent(MainActivity mainActivity) {
        // Runs queued fragment transactions first, so the fragment returned is the one a preceding
        // click asked for.
        shadowOf(Looper.getMainLooper()).idle();
        return mainActivity.getSupportFragmentManager().findFragmentById(R.id.main_content_layout);
    }

    @Test
    public void listShowsTheInboxAndATapOpensTheMessage() throws Exception {
        MainActivity mainActivity = startMainActivity();
        View root = openNotifications(mainActivity);

        assertEquals(View.VISIBLE, root.findViewById(R.id.notificationContent).getVisibility());
        ListView listView = (ListView) root.findViewById(R.id.notificationListOrder);
        // The fixture inbox holds four notifications, so the adapter has one row per entry.
        assertEquals(4, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("Order Ready", ((TextView) row.findViewById(R.id.notificationTitle)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.notificationDate)).getText().toString().startsWith("Mar 1"));

        // Row 0 is a plain message with nothing to open, which is why its redirect button stays
        // GONE.
        AlertDialog dialog = tapRow(listView, 0);
        assertTrue(dialog.isShowing());
        assertEquals("We are open until midnight this Friday. See you there!",
                ((TextView) dialog.findViewById(R.id.fullmessageContent)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.redirectButton).getVisibility());
    }

    @Test
    public void aRowHiddenForAnEmptyEntryShowsTheNextNotificationItIsReusedFor() throws Exception {
        // A null entry at the front of the inbox becomes row 0, and its row must be hidden rather
        // than crash the adapter.
        server.data().withArray("notifications").insertNull(0);
        View root = openNotifications(startMainActivity());
        ListView listView = (ListView) root.findViewById(R.id.notificationListOrder);

        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals(View.GONE, row.findViewById(R.id.notificationListArea).getVisibility());
        // Passing the hidden row back as convertView proves the adapter sets the area VISIBLE
        // again when binding a real entry, instead of keeping the GONE from the empty one.
        row = listView.getAdapter().getView(1, row, listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.notificationListArea).getVisibility());
    }

    @Test
    public void redirectButtonOpensTheScreenOfEachEvent() throws Exception {
        MainActivity mainActivity = startMainActivity();
        View root = openNotifications(mainActivity);
        ListView listView = (ListView) root.findViewById(R.id.notificationListOrder);

        // Rows 3, 2 and 1 each carry a different redirect: a product, a category, then an order.
        tapRow(listView, 3).findViewById(R.id.redirectButton).performClick();
        Intent product = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("prod-margherita", product.getStringExtra("PRODUCT_ID_INTENT"));

        tapRow(listView, 2).findViewById(R.id.redirectButton).performClick();
        Intent category = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("cat-drinks", category.getStringExtra("CATEGORY_ID_INTENT"));

        tapRow(listView, 1).findViewById(R.id.redirectButton).performClick();
        // An order redirect swaps the main content to the purchase history fragment with the
        // order's transaction id as an argument, instead of starting an activity.
        Fragment orders = mainContent(mainActivity);
        assertTrue(orders instanceof PurchaseHistoryFragment);
        assertEquals("TRX_8f2k4m1q", orders.getArguments().getString("ORDER_TRX_ID_INTENT"));
    }

    @Test
    public void emptyInboxShowsTheEmptyViewAndPullToRefreshLoadsNewEntries() throws Exception {
        ArrayNode inbox = server.data().withArray("notifications");
        // The deep copy keeps the entries after removeAll, so they can be put back into the same
        // live array the server answers from.
        ArrayNode saved = inbox.deepCopy();
        inbox.removeAll();
        MainActivity mainActivity = startMainActivity();
        View root = openNotifications(mainActivity);

        assertEquals(View.VISIBLE, root.findViewById(R.id.notificationEmpty).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.notificationContent).getVisibility());

        inbox.addAll(saved);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) root.findViewById(R.id.refreshPage);
        // Set first so that waitUntil below has a flag to watch, which the fragment clears once
        // its reload finishes.
        refresh.setRefreshing(true);
        // The pull gesture ends in the layout's listener; hand it the refresh directly.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The reload is asynchronous; the views are only checked after refreshing is switched off.
        waitUntil(() -> !refresh.isRefreshing());

        assertEquals(View.GONE, root.findViewById(R.id.notificationEmpty).getVisibility());
        assertEquals(4, ((ListView) root.findViewById(R.id.notificationListOrder)).getAdapter().getCount());
    }

    @Test
    public void serverErrorShowsTheErrorView() throws Exception {
        MainActivity mainActivity = startMainActivity();
        // With the server stopped before the screen opens, the inbox request fails and the
        // fragment must show its error view.
        server.stop();
        server = null;
        View root = openNotifications(mainActivity);

        assertEquals(View.VISIBLE, root.findViewById(R.id.notificationError500).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.notificationContent).getVisibility());
    }

    @Test
    public void messageIdExtraOpensThatMessageOnce() throws Exception {
        Intent next = startApp();
        // A message id extra makes MainActivity open the notifications fragment directly and show
        // that message's dialog.
        next.putExtra("GCM_MESSAGE_ID", 1002L);
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Fragment fragment = mainContent(mainActivity);
        assertTrue(fragment instanceof NotificationsFragment);
        View root = fragment.getView();
        waitUntil(() -> root.findViewById(R.id.notificationLoadingView).getVisibility() == View.GONE);
        ListView listView = (ListView) root.findViewById(R.id.notificationListOrder);
        // The dialog for the requested message opens while rows are bound, so every row is bound
        // once to reach it.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            listView.getAdapter().getView(i, null, listView);
        }

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Fresh lemonade is on offer this week.",
                ((TextView) dialog.findViewById(R.id.fullmessageContent)).getText().toString());
        dialog.dismiss();
        // Binding every row a second time must not show the dialog again, so the latest dialog is
        // still the dismissed one.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            listView.getAdapter().getView(i, null, listView);
        }
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
