package io.jalrivik.basic.util.helper.Rewards;

import android.app.Activity;

import io.jalrivik.basic.rest.response.RewardsResponse;
import io.jalrivik.basic.util.helper.dao.CartItem;

import java.util.ArrayList;

/** Turns the user's redeemable rewards into cart items (shell). */
public class RewardsHelper {

    public RewardsHelper(Activity activity) {
    }

    public ArrayList<CartItem> convertRewardResponseToCart(RewardsResponse rewardsResponse) {
        return new ArrayList<>();
    }
}
