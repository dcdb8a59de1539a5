/*
 * Fetches the user's stamp cards for the preferred store with RewardsAsyncTask and lists them
 * through StampCardAdapter. A loading view shows while the fetch runs, and a message appears for
 * an empty list or for any result that is not a RewardsResponse. A full card's redeem button
 * starts ReserveRewardAsyncTask, which posts a reserve request with the user's token, adds the
 * returned item to the cart through RewardsHelper and CartHelper, shows a toast with the outcome,
 * and then calls loadStampCards again. That reload reads rootView, so the view must still exist
 * when the reservation finishes.
 */
package io.jalrivik.basic.fragment.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.async.task.AsyncTaskCallBack;
import io.jalrivik.basic.async.task.rewards.RewardsAsyncTask;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.response.RewardsResponse;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.Rewards.RewardsHelper;

import java.util.List;

/** Lists the user's reward (stamp) cards; the reward of a full card can be redeemed into the cart. */
public class MyRewardsFragment extends Fragment {

    private static final String TAG = "MyRewardsFragment";

    /**
     * Set in onCreateView and read by every load, including the reload that follows a redemption.
     */
    private View rootView;

    public MyRewardsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_rewards, container, false);
        loadStampCards(getActivity());
        return rootView;
    }

    /**
     * Fetches the stamp cards of the preferred store and lists them, or says why it could not.
     */
    private void loadStampCards(final Activity activity) {
        final View loadingView = rootView.findViewById(R.id.rewardsLoadingView);
        final TextView messageText = (TextView) rootView.findViewById(R.id.rewardsMessage);
        final ListView stampCardList = (ListView) rootView.findViewById(R.id.stampCardList);
        // Shown on every load, including the reload after a redemption; the callback hides it
        // whatever the result.
        loadingView.setVisibility(View.VISIBLE);
        new RewardsAsyncTask(activity, ContextHelper.getBusinessPreferredStore(activity), ContextHelper.getUserToken(activity), new AsyncTaskCallBack() {
            @Override
            public void onTaskCompleted(Object response) {
                loadingView.setVisibility(View.GONE);
                // Anything else, including null, shows the error text and leaves the previous list
                // and its adapter in place.
                if (response instanceof RewardsResponse) {
                    List<RewardsResponse.StampCard> stampCards = ((RewardsResponse) response).getStampCards();
                    messageText.setText(R.string.my_rewards_empty);
                    // The list always gets its adapter; the empty text only becomes visible when
                    // no cards came back.
                    messageText.setVisibility(stampCards.isEmpty() ? View.VISIBLE : View.GONE);
                    stampCardList.setAdapter(new StampCardAdapter(activity, stampCards));
                } else {
                    messageText.setText(R.string.my_rewards_error);
                    messageText.setVisibility(View.VISIBLE);
                }
            }
        }).execute("");
    }

    /**
     * One row a card: its name, its stamps and its reward, with a redeem button once it is full.
     */
    private class StampCardAdapter extends ArrayAdapter<RewardsResponse.StampCard> {

        private final Activity activity;

        StampCardAdapter(Activity activity, List<RewardsResponse.StampCard> stampCards) {
            super(activity, R.layout.reward_card_item, stampCards);
            this.activity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and all of its fields and the button are set again below.
            View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.reward_card_item, parent, false);
            final RewardsResponse.StampCard stampCard = getItem(position);
            ((TextView) view.findViewById(R.id.stampCardName)).setText(stampCard.getName());
            ((TextView) view.findViewById(R.id.stampCardStamps)).setText(activity.getString(R.string.my_rewards_stamps,
                    stampCard.getStampsCollected(), stampCard.getStampsRequired()));
            ((TextView) view.findViewById(R.id.stampCardReward)).setText(activity.getString(R.string.my_rewards_reward,
                    stampCard.getReward().getProductName()));
            Button redeemButton = (Button) view.findViewById(R.id.redeemRewardButton);
            // A card is full once the stamps collected reach the number required: 10 of 10 or 11
            // of 10 shows the button, while 9 of 10 hides it.
            redeemButton.setVisibility(stampCard.getStampsCollected() >= stampCard.getStampsRequired() ? View.VISIBLE : View.GONE);
            redeemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled on tap so that one press sends one reservation; the reload after
                    // the task rebinds the rows and enables it again.
                    v.setEnabled(false);
                    new ReserveRewardAsyncTask(activity, stampCard.getStampCardId()).execute("");
                }
            });
            // Enabled on every bind, because a recycled row may still carry a button disabled by
            // an earlier tap.
            redeemButton.setEnabled(true);
            return view;
        }
    }

    /**
     * Reserves a full card's reward on the server. The reservation joins the cart as a redeemed
     * item, and the cards are fetched again to show the stamps it used.
     */
    private class ReserveRewardAsyncTask extends AsyncTask<String, Activity, Object> {

        private final Activity taskActivity;
        private final String stampCardId;

        ReserveRewardAsyncTask(Activity taskActivity, String stampCardId) {
            this.taskActivity = taskActivity;
            this.stampCardId = stampCardId;
        }

        @Override
        protected Object doInBackground(String... params) {
            Object reservation = null;
            try {
                // Builds the reserve path from the preferred store and the card id, so store s1
                // and card c9 give /business/s1/stampcards/c9/reserve.
                String url = String.format("/business/%s/stampcards/%s/reserve", ContextHelper.getBusinessPreferredStore(taskActivity), stampCardId);
                // Posts with no body and the user's token, and maps the reply to a RedeemableItem.
                reservation = new RestClient(taskActivity).postObjectWithAuthorization(url, ContextHelper.getUserToken(taskActivity),
                        null, RewardsResponse.RedeemableItem.class);
            } catch (Exception e) {
                // Any failure leaves the reservation null, which onPostExecute reports as a redeem
                // error.
                Log.d(TAG, e.getMessage(), e.fillInStackTrace());
            }
            return reservation;
        }

        @Override
        protected void onPostExecute(Object reservation) {
            if (reservation instanceof RewardsResponse.RedeemableItem) {
                // The reserved reward is converted into a cart item and stored through CartHelper,
                // so it shows in the cart alongside the other lines.
                CartHelper.addItem(taskActivity, new RewardsHelper(taskActivity).convertRedeemableItemToCartItem((RewardsResponse.RedeemableItem) reservation));
                ContextHelper.displayToast(taskActivity.getString(R.string.my_rewards_redeemed), taskActivity);
            } else {
                ContextHelper.displayToast(taskActivity.getString(R.string.my_rewards_redeem_error), taskActivity);
            }
            // Runs on success and on failure alike, so the list always shows the server's current
            // stamps afterwards.
            loadStampCards(taskActivity);
        }
    }
}
