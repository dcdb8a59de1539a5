/*
 * Shows the user's purchases for the preferred store. onCreateView inflates the layout, reads an
 * optional transaction id and starts a PurchaseHistoryAsyncTask. The task fetches the list through
 * RestClient on a background thread. Back on the UI thread it sorts the list, fills the ListView
 * through an inline adapter and marks the matching row. parseDate and statusText are shared by the
 * sort and the rows, and every view is found through rootView, so rootView must be set before the
 * task starts.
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
import android.widget.ListView;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.response.PurchaseHistoryResponse;
import io.jalrivik.basic.rest.response.PurchaseHistoryResponse.Purchase;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.Property;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Lists the user's past purchases, newest first, with their status. Given an ORDER_TRX_ID_INTENT
 * argument, the list opens on that purchase, marked.
 */
public class PurchaseHistoryFragment extends Fragment {

    private static final String TAG = "PurchaseHistoryFragment";

    private View rootView;

    public PurchaseHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purchase_history, container, false);
        // Arguments are optional; without them transactionId is null.
        String transactionId = getArguments() != null ? getArguments().getString(ContextHelper.ORDER_TRX_ID_INTENT) : null;
        // doInBackground never reads the string argument. The activity is captured now and serves
        // both the request and the adapter.
        new PurchaseHistoryAsyncTask(getActivity(), transactionId).execute("");
        return rootView;
    }

    private static Date parseDate(String date) {
        try {
            return new SimpleDateFormat(Property.PO_DATE_TIME_FORMAT).parse(date);
        } catch (ParseException e) {
            Log.d(TAG, "Error Occurred while converting date");
            // An unparseable date becomes the epoch, so that purchase sorts to the end of the
            // newest-first list.
            return new Date(0);
        }
    }

    /**
     * The status as the notifications name it; a purchase not yet accepted is placed.
     */
    private static int statusText(String status) {
        // String.valueOf turns a null status into "null", which falls to the default instead of
        // making the switch throw.
        switch (String.valueOf(status)) {
            case "ACCEPTED":
                return R.string.user_notifications_screen_order_status_accept;
            case "READY":
                return R.string.my_purchases_screen_order_status_ready;
            case "REJECTED":
                return R.string.user_notifications_screen_order_status_reject;
            case "COMPLETED":
                return R.string.user_notifications_screen_order_status_completed;
            case "VOID":
                return R.string.user_notifications_screen_order_status_void;
            default:
                return R.string.my_purchases_screen_order_status_placed;
        }
    }

    /**
     * Fetches the signed-in user's purchases and lists them, or shows why it could not.
     */
    private class PurchaseHistoryAsyncTask extends AsyncTask<String, Activity, Object> {

        private final Activity taskActivity;
        private final String transactionId;

        PurchaseHistoryAsyncTask(Activity taskActivity, String transactionId) {
            this.taskActivity = taskActivity;
            this.transactionId = transactionId;
        }

        @Override
        protected void onPreExecute() {
            rootView.findViewById(R.id.purchaseHistoryLoadingView).setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(String... params) {
            Object purchaseHistoryResponse = null;
            try {
                // A relative path that RestClient joins to the API base; store s1 gives
                // /business/s1/purchases.
                String url = String.format("/business/%s/purchases", ContextHelper.getBusinessPreferredStore(taskActivity));
                purchaseHistoryResponse = new RestClient(taskActivity).getObjectWithAuthorization(url,
                        ContextHelper.getUserToken(taskActivity), PurchaseHistoryResponse.class);
            } catch (Exception e) {
                // Every failure, ConnectionRefusedException and RestException included, is only
                // logged; the null result then shows the error message.
                Log.d(TAG, e.getMessage(), e.fillInStackTrace());
            }
            return purchaseHistoryResponse;
        }

        @Override
        protected void onPostExecute(Object response) {
            rootView.findViewById(R.id.purchaseHistoryLoadingView).setVisibility(View.GONE);
            TextView messageText = (TextView) rootView.findViewById(R.id.purchaseHistoryMessage);
            // Covers both a null result and an ErrorResponse, since neither is a
            // PurchaseHistoryResponse.
            if (!(response instanceof PurchaseHistoryResponse)) {
                messageText.setText(R.string.my_purchases_error);
                messageText.setVisibility(View.VISIBLE);
                return;
            }
            List<Purchase> purchases = ((PurchaseHistoryResponse) response).getPurchases();
            // Sorts the response's own list in place, comparing second against first so later
            // dates lead: purchases at 10:00 and 12:00 come out as 12:00, then 10:00.
            Collections.sort(purchases, new Comparator<Purchase>() {
                @Override
                public int compare(Purchase first, Purchase second) {
                    return parseDate(second.getPurchaseDate()).compareTo(parseDate(first.getPurchaseDate()));
                }
            });
            // One TextView serves both errors and the empty state; here it gets the empty text and
            // is visible only for an empty list.
            messageText.setText(R.string.my_purchases_empty);
            messageText.setVisibility(purchases.isEmpty() ? View.VISIBLE : View.GONE);

            ListView purchaseList = (ListView) rootView.findViewById(R.id.purchaseHistoryList);
            purchaseList.setAdapter(new ArrayAdapter<Purchase>(taskActivity, R.layout.purchase_history_item, purchases) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Reuses a recycled row when the ListView offers one.
                    View view = convertView != null ? convertView : LayoutInflater.from(taskActivity).inflate(R.layout.purchase_history_item, parent, false);
                    // Each row shows the receipt id, the date as abbreviated month, day, year and
                    // 24-hour time, the mapped status, and the total run through formatPrice and
                    // then formatPriceWithCurrency.
                    Purchase purchase = getItem(position);
                    ((TextView) view.findViewById(R.id.purchaseReceiptId)).setText(taskActivity.getString(R.string.checkout_success_receipt_id, purchase.getTransactionId()));
                    ((TextView) view.findViewById(R.id.purchaseDate)).setText(new SimpleDateFormat("MMM d, yyyy HH:mm").format(parseDate(purchase.getPurchaseDate())));
                    ((TextView) view.findViewById(R.id.purchaseStatus)).setText(statusText(purchase.getStatus()));
                    ((TextView) view.findViewById(R.id.purchaseTotal)).setText(ContextHelper.formatPriceWithCurrency(taskActivity,
                            ContextHelper.formatPrice(String.valueOf(purchase.getTotalAmount()))));
                    return view;
                }
            });
            // Checks every row without stopping at a match; a null transactionId equals no
            // purchase id, so nothing is marked when no argument was given.
            for (int i = 0; i < purchases.size(); i++) {
                if (purchases.get(i).getTransactionId().equals(transactionId)) {
                    purchaseList.setItemChecked(i, true);
                    purchaseList.setSelection(i);
                }
            }
        }
    }
}
