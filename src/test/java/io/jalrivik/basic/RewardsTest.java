/*
 * Robolectric tests of the My Rewards stamp cards and of redeeming a full card into the cart.
 * openRewards signs in through an automatic consumer account, opens the drawer item and waits for
 * the card list's adapter. The row helpers rebuild a row from the adapter every time they are
 * called, so a row read after a wait shows the reloaded data. One test follows a successful
 * redemption from the server's reservation through the cart line to the cart page's merge. The
 * other changes the server's data so that it refuses the redemption.
 */
package io.jalrivik.basic;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest extends AppTestSupport {

    /**
     * Signs in through the start's consumer account and opens My Rewards from the drawer.
     */
    private MainActivity openRewards() throws Exception {
        server.data().with("business").put("autoConsumerAccountCreationEnabled", true);
        MainActivity mainActivity = startMainActivity();
        ((NavigationView) mainActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_rewards, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The list gets an adapter only once the stamp cards have loaded, so a non-null adapter
        // means there are rows to read.
        waitUntil(() -> stampCardList(mainActivity).getAdapter() != null);
        return mainActivity;
    }

    private static ListView stampCardList(MainActivity mainActivity) {
        // The fragment is looked up again on each call, so the helpers always read whichever
        // screen currently fills main_content_layout.
        return (ListView) mainActivity.getSupportFragmentManager().findFragmentById(R.id.main_content_layout)
                .getView().findViewById(R.id.stampCardList);
    }

    private static View row(MainActivity mainActivity, int position) {
        ListView list = stampCardList(mainActivity);
        // A null convertView gives a new row built from the adapter's current data; a row kept
        // from an earlier call would show stale text.
        return list.getAdapter().getView(position, null, list);
    }

    private static String stamps(MainActivity mainActivity, int position) {
        return ((TextView) row(mainActivity, position).findViewById(R.id.stampCardStamps)).getText().toString();
    }

    @Test
    public void redeemingAFullCardPutsItsRewardIntoTheCartAsARedeemedLine() throws Exception {
        MainActivity mainActivity = openRewards();
        assertEquals(2, stampCardList(mainActivity).getAdapter().getCount());
        assertEquals("Coffee Lovers", ((TextView) row(mainActivity, 0).findViewById(R.id.stampCardName)).getText().toString());
        assertEquals("5 of 5 stamps", stamps(mainActivity, 0));
        assertEquals("Reward: Caffe Latte", ((TextView) row(mainActivity, 0).findViewById(R.id.stampCardReward)).getText().toString());
        // Only the full card at row 0 offers the redeem button; row 1's button is hidden.
        assertEquals(View.GONE, row(mainActivity, 1).findViewById(R.id.redeemRewardButton).getVisibility());

        row(mainActivity, 0).findViewById(R.id.redeemRewardButton).performClick();
        // The stamp count dropping from 5 to 0 is the sign that the redemption round trip with the
        // server has finished.
        waitUntil(() -> "0 of 5 stamps".equals(stamps(mainActivity, 0)));

        // The reservation is the first entry the stub server recorded under rewardReservations;
        // the cart line must carry the same id.
        String reservationId = server.data().get("rewardReservations").get(0).get("reservationId").asText();
        List<CartItem> cart = CartHelper.getItems(mainActivity);
        assertEquals(1, cart.size());
        assertTrue(cart.get(0).isRedeemedItem());
        assertEquals(reservationId, cart.get(0).getReservationId());
        assertEquals("prod-latte", cart.get(0).getProductId());
        assertEquals("LATTE-REG", cart.get(0).getVariant().getTypeSku());
        // A delta of 0.0 demands an exact zero: the redeemed latte adds nothing to the cart total.
        assertEquals(0.0, CartHelper.getTotal(mainActivity), 0.0);
        // Once the card is back at 0 of 5 stamps, its redeem button is hidden again.
        assertEquals(View.GONE, row(mainActivity, 0).findViewById(R.id.redeemRewardButton).getVisibility());

        // The cart page's merge keeps the line once, beside the bought items, and brings it back
        // from the server when the stored cart lost it.
        CartItem bought = new CartItem();
        // A plain bought line: two espressos with a "[base]" variant and no addons, placed ahead
        // of the redeemed line.
        bought.setProductId("prod-espresso");
        bought.setQuantity(2);
        bought.setVariant(new CartItemVariant());
        bought.getVariant().setLabel("[base]");
        bought.setAddons(new ArrayList<>());
        // The first pass stores both lines; the second stores only the espresso. Both must end
        // with exactly two items: the espresso first and the redeemed line second.
        for (List<CartItem> stored : Arrays.asList(Arrays.asList(bought, cart.get(0)), Arrays.asList(bought))) {
            CartHelper.updateListOfCartItems(mainActivity, new ArrayList<>(stored));
            ((NavigationView) mainActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_cart, 0);
            shadowOf(Looper.getMainLooper()).idle();
            ListView cartList = mainActivity.getSupportFragmentManager().findFragmentById(R.id.main_content_layout)
                    .getView().findViewById(R.id.cartItemList);
            // The cart page is ready only when its adapter shows two rows, which means the merge
            // has run.
            waitUntil(() -> cartList.getAdapter() != null && cartList.getAdapter().getCount() == 2);
            List<CartItem> items = CartHelper.getItems(mainActivity);
            assertEquals(2, items.size());
            assertEquals("prod-espresso", items.get(0).getProductId());
            assertEquals(reservationId, items.get(1).getReservationId());
        }
    }

    @Test
    public void rewardTheServerRefusesStaysOutOfTheCart() throws Exception {
        MainActivity mainActivity = openRewards();
        // The button is taken while the card still reads 5 of 5. The server's copy is then lowered
        // to 4 stamps, so the app offers a redemption that the server refuses.
        View redeem = row(mainActivity, 0).findViewById(R.id.redeemRewardButton);
        ((ObjectNode) server.data().get("stampCards").get(0)).put("stampsCollected", 4);

        redeem.performClick();
        // The card reloading to 4 of 5 from the server marks the end of the failed attempt.
        waitUntil(() -> "4 of 5 stamps".equals(stamps(mainActivity, 0)));

        assertTrue(CartHelper.getItems(mainActivity).isEmpty());
        // The refused redemption leaves no reservation on the server, and the empty cart above
        // shows that no line was added locally.
        assertTrue(server.data().get("rewardReservations").isEmpty());
        assertEquals(mainActivity.getString(R.string.my_rewards_redeem_error), ShadowToast.getTextOfLatestToast());
    }
}
