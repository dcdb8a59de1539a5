/*
 * Runs the pre-checkout step of a cart screen. Before the task starts, it swaps the checkout
 * button area for a progress area. On the worker thread it fetches the preferred store's business
 * details and, when the local postal code cache is empty, downloads a postal code CSV and turns it
 * into a JSON string. Back on the UI thread the response is saved, and a fetched business either
 * sends the user to mobile number verification or goes on to check the cart's non-redeemed items
 * against cached products, showing changed or missing ones in a review dialog. Checkout then
 * starts directly or through a pickup, delivery or reservation chooser, and if the postal code
 * cache is still empty the downloaded JSON is written into it in an async Realm transaction.
 */
package io.jalrivik.basic.async.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import io.jalrivik.basic.R;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.activity.MobileNumberVerificationActivity;
import io.jalrivik.basic.adapter.CartListAdapter;
import io.jalrivik.basic.adapter.CartReOrderItemAdapter;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.CollectionMethod;
import io.jalrivik.basic.rest.domain.DeliverySupportedAreaType;
import io.jalrivik.basic.rest.domain.cache.PostalCodeCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.rest.response.BusinessInfoResponse;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.Property;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.jalrivik.basic.util.cart.CartReOrderHelper;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;
import io.jalrivik.basic.util.helper.reorder.CartAddonReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartAddonSubTypesReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartAddonTypeReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderChangedItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderStatus;
import io.jalrivik.basic.util.helper.reorder.CartVariantReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartVariantTypeReOrderItem;
import io.jalrivik.basic.util.helper.reorder.flow.ProductBasicDetailsReOrderHandler;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The String parameters and the Activity progress type are never used. The Object result is
 * whatever RestClient returned, and onPostExecute tells the cases apart with instanceof.
 */
public class BusinessInfoPreCheckoutAsyncTask extends AsyncTask<String, Activity, Object> {

    /**
     * Log tags for the task as a whole and for the postal code download and cache steps.
     */
    private static final String TAG = "BusinessInfoPreCheckoutAsyncTask";
    private static final String POSTAL_CODE_TAG = "PostalCodeCache";
    /**
     * Keys given to each CSV cell when a row becomes a JSON object, so they must match the field
     * names PostalCodeCache reads from JSON.
     */
    private static final String POSTAL_CODE_CSV_FIELD_ID = "id";
    private static final String POSTAL_CODE_CSV_FIELD_SUBURB = "suburb";
    private static final String POSTAL_CODE_CSV_FIELD_STATE = "state";
    private static final String POSTAL_CODE_CSV_FIELD_POSTAL_CODE = "postalCode";
    private static final String POSTAL_CODE_CSV_FIELD_COUNTRY = "country";

    /**
     * Both areas are looked up in onPreExecute and toggled again in onPostExecute, so they must
     * exist in the activity's layout before the task runs.
     */
    LinearLayout checkOutButtonArea;
    LinearLayout progressBarArea;

    /**
     * Opened in doInBackground and closed there, then opened again by AddToPostalCodeCache on the
     * UI thread, whose success callback counts rows through it.
     */
    private Realm realm;
    /**
     * Written only by downloadPostalCodeCSV on the worker thread and read later by
     * AddToPostalCodeCache. It stays null when the download did not run or failed before
     * serialising.
     */
    private String postalCodesJsonString;
    /**
     * Set in onPostExecute before checkMobileNumberVerification runs, and read again by
     * handleReOrderCartItems to configure the product validator.
     */
    private BusinessInfo businessInfo;
    private CartListAdapter adapter;
    private View rootView;
    /**
     * Supplied by the caller; onPostExecute asks it whether the postal code cache is empty, and
     * handleReOrderCartItems reads cart products through it.
     */
    private BusinessCacheHelper businessCacheHelper;

    Activity taskActivity;

    public BusinessInfoPreCheckoutAsyncTask(Activity taskActivity, BusinessCacheHelper businessCacheHelper, CartListAdapter adapter, View rootView) {
        this.taskActivity = taskActivity;
        this.businessCacheHelper = businessCacheHelper;
        this.adapter = adapter;
        this.rootView = rootView;
    }

    @Override
    protected void onPreExecute() {
        showPreOrderScreenLoadView();
    }

    /**
     * Runs on the UI thread before doInBackground, hiding the checkout button so checkout cannot
     * be started twice while the request is in flight.
     */
    private void showPreOrderScreenLoadView() {
        progressBarArea = (LinearLayout) taskActivity.findViewById(R.id.progressCircleArea);
        checkOutButtonArea = (LinearLayout) taskActivity.findViewById(R.id.checkoutBtnArea);

        TextView loadingViewText = (TextView) taskActivity.findViewById(R.id.checkoutProcessingText);
        checkOutButtonArea.setVisibility(View.GONE);
        progressBarArea.setVisibility(View.VISIBLE);
        loadingViewText.setText(taskActivity.getString(R.string.pre_order_screen_initiate_checkout));
    }

    @Override
    protected Object doInBackground(String... params) {
        Object response = null;
        try {
            // For example, a store value s and time zone "Australia/Sydney" give
            // "/business/s/details?timezone=Australia%2FSydney", since URLEncoder escapes the
            // slash.
            String requestUrl = String.format("/business/%s/details", ContextHelper.getBusinessPreferredStore(taskActivity));
            requestUrl = requestUrl + "?timezone=" + URLEncoder.encode(ContextHelper.getCurrentTimeZone(), "UTF-8");
            response = new RestClient(taskActivity).getObject(requestUrl, BusinessInfoResponse.class);
            Log.d(TAG, "Received Request [" + response + "]");
            // A separate Realm is opened here because this runs on the worker thread, not on the
            // thread that owns the caller's BusinessCacheHelper.
            realm = RealmDbConfiguration.getRealm(taskActivity);
            if (new BusinessCacheHelper(realm).isPostalCodeCacheEmpty()) {
                downloadPostalCodeCSV();
            }
            realm.close();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object businessInfoResponse) {
        BusinessInfoResponse response;
        ErrorResponse errorResponse;
        if (businessInfoResponse != null) {
            if (businessInfoResponse instanceof BusinessInfoResponse) {
                response = (BusinessInfoResponse) businessInfoResponse;
                BusinessHelper.saveBusinessInfo(taskActivity, response);
                businessInfo = BusinessHelper.buildBusinessInfo(response);
                // The progress area stays visible until checkMobileNumberVerification hides it.
                checkMobileNumberVerification(businessInfo);
            } else if (businessInfoResponse instanceof ErrorResponse) {
                errorResponse = (ErrorResponse) businessInfoResponse;
                // Only these three codes get a message. Any other error code just restores the
                // checkout button with no feedback.
                if (errorResponse.getCode().equals("E2101")) {
                    ContextHelper.displayToast(taskActivity.getString(R.string.business_info_E2001), taskActivity);
                } else if (errorResponse.getCode().equals("E2103") || errorResponse.getCode().equals("E2110")) {
                    showBusinessExpiredDialog();
                }
                progressBarArea.setVisibility(View.GONE);
                checkOutButtonArea.setVisibility(View.VISIBLE);
            }
        } else {
            // A local Realm that shadows the field, opened and closed within this branch.
            Realm realm = RealmDbConfiguration.getRealm(taskActivity);
            BusinessCacheHelper businessCache = new BusinessCacheHelper(realm);
            // The offline dialog is shown only when cached categories, a non-empty user token and
            // saved business info all exist; otherwise a generic server error toast is shown.
            if (businessCache.getAllCategory().size() > 0 && !"".equals(ContextHelper.getUserToken(taskActivity))
                    && BusinessHelper.getBusinessInfo(taskActivity) != null) {
                showOfflineErroDialog();
            } else {
                ContextHelper.displayToast(taskActivity.getString(R.string.error_500), taskActivity);
            }
            realm.close();
            progressBarArea.setVisibility(View.GONE);
            checkOutButtonArea.setVisibility(View.VISIBLE);
        }
        // onPostExecute already runs on the UI thread, so this runs the cache fill on the same
        // thread. It runs after every outcome, including a failed fetch.
        taskActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (businessCacheHelper.isPostalCodeCacheEmpty())
                    AddToPostalCodeCache();
            }
        });
    }

    /**
     * When verification is enabled and the number is not yet verified, the verification screen is
     * started and checkout does not continue from this task.
     */
    private void checkMobileNumberVerification(BusinessInfo businessInfo) {
        progressBarArea.setVisibility(View.GONE);
        checkOutButtonArea.setVisibility(View.VISIBLE);
        boolean isMobileVerified = ContextHelper.getMobileVerifiedState(taskActivity);
        if (businessInfo.isConsumerMsisdnVerificationEnabled()) {
            if (!isMobileVerified) {
                Intent intent = new Intent(taskActivity, MobileNumberVerificationActivity.class);
                intent.putExtra(ContextHelper.MOBILE_VERIFICATION_PURCHASE_SEND, ContextHelper.MOBILE_VERIFICATION_PURCHASE_SEND);
                taskActivity.startActivity(intent);
            } else {
                continueOrder(businessInfo);
            }
        } else {
            continueOrder(businessInfo);
        }
    }

    /**
     * Redeemed items are left out of the product check. When no non-redeemed item exists, or none
     * has changed, the order goes straight to proceedOrder; otherwise the review dialog decides.
     */
    private void continueOrder(BusinessInfo businessInfo) {
        boolean isPickUpSupported = businessInfo.isPickUpSupported();
        boolean isDeliverySupported = deliveryEnabledCheck(businessInfo);
        boolean isReservationSupported = businessInfo.isReservationEnabled();
        List<CartReOrderItem> reOrderItems;
        ArrayList<CartItem> items = CartHelper.getItems(taskActivity);

        // Non redeemable cart items
        ArrayList<CartItem> nonRedeemableCartItem = getNonRedeemableCartItems(items);
        if (nonRedeemableCartItem.size() > 0) {
            reOrderItems = handleReOrderCartItems(nonRedeemableCartItem);
            if (reOrderItems.size() > 0) {
                showCartReOrderDialog(reOrderItems, businessInfo);
            } else {
                proceedOrder(businessInfo, isPickUpSupported, isDeliverySupported, isReservationSupported);
            }
        } else {
            proceedOrder(businessInfo, isPickUpSupported, isDeliverySupported, isReservationSupported);
        }
    }

    /**
     * Keeps cart order. An empty cart gives an empty list.
     */
    private ArrayList<CartItem> getNonRedeemableCartItems(ArrayList<CartItem> items) {
        ArrayList<CartItem> nonRedeemableCartItem = new ArrayList<>();
        for (CartItem cartItem : items) {
            if (!cartItem.isRedeemedItem())
                nonRedeemableCartItem.add(cartItem);
        }
        return nonRedeemableCartItem;
    }

    /**
     * Cancel and close only dismiss, leaving the cart untouched. Proceed rewrites the cart from
     * the review items and starts checkout unless every listed item was removed. The adapter and
     * root view are handed to the item adapter so it can act on the cart screen while the dialog
     * is open.
     */
    private void showCartReOrderDialog(final List<CartReOrderItem> items, final BusinessInfo businessInfo) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(taskActivity);
        View dialogView = taskActivity.getLayoutInflater().inflate(R.layout.cart_reorder_dialog, null);
        dialogBuilder.setView(dialogView);

        RecyclerView reOrderItems = (RecyclerView) dialogView.findViewById(R.id.cartReorderItems);
        Button proceedButton = (Button) dialogView.findViewById(R.id.proceedButton);
        ImageView dialogCloseBtn = (ImageView) dialogView.findViewById(R.id.dialogCloseBtn);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);

        LinearLayoutManager layoutManager = new LinearLayoutManager(taskActivity, RecyclerView.VERTICAL, false);
        reOrderItems.setLayoutManager(layoutManager);

        CartReOrderItemAdapter cartReOrderItemAdapter = new CartReOrderItemAdapter(taskActivity);
        cartReOrderItemAdapter.setCartReOrderItems(items);
        cartReOrderItemAdapter.setAdapter(this.adapter);
        cartReOrderItemAdapter.setRootView(rootView);

        reOrderItems.setAdapter(cartReOrderItemAdapter);

        final AlertDialog dialogBox = dialogBuilder.create();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
            }
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Support flags are read again at click time from the same businessInfo, giving
                // the same values continueOrder computed.
                boolean isPickUpSupported = businessInfo.isPickUpSupported();
                boolean isDeliverySupported = deliveryEnabledCheck(businessInfo);
                boolean isReservationSupported = businessInfo.isReservationEnabled();

                // The cart must be rewritten before checkout starts, so the next screen sees
                // updated prices and no removed items.
                updateShoppingCartReOrderItems(items);
                if (!isAllContainsRemovedItems(items))
                    proceedOrder(businessInfo, isPickUpSupported, isDeliverySupported, isReservationSupported);

                dialogBox.dismiss();
            }
        });

        dialogCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
            }
        });
        dialogBox.show();
    }

    /**
     * Any two supported methods open the chooser. Reservation alone, with neither pickup nor
     * delivery, falls into the first branch and shows the not-supported toast. With exactly one of
     * pickup or delivery, checkout starts with that method.
     */
    private void proceedOrder(BusinessInfo businessInfo, boolean isPickUpSupported, boolean isDeliverySupported, boolean isReservationSupported) {
        if (!isDeliverySupported && !isPickUpSupported) {
            ContextHelper.displayToast(taskActivity.getString(R.string.business_not_suuported_delivery_pickup), taskActivity);
        } else if ((isPickUpSupported && isDeliverySupported) || (isPickUpSupported && isReservationSupported) || (isReservationSupported && isDeliverySupported)) {
            onCollectionMethodSelect(isReservationSupported);
        } else if (isPickUpSupported && !isDeliverySupported) {
            onCheckoutProceed(CollectionMethod.PICK_UP.toString());
        } else if (!businessInfo.isPickUpSupported() && isDeliverySupported) {
            onCheckoutProceed(CollectionMethod.DELIVER.toString());
        }
    }

    /**
     * Worldwide delivery uses the business's delivery flag directly. Any other range also needs at
     * least one supported area, so a business with delivery on but zero areas counts as not
     * delivering. Missing delivery settings always mean false.
     */
    private boolean deliveryEnabledCheck(BusinessInfo businessInfo) {
        boolean isSupported = false;
        if (businessInfo.getDeliverySettings() != null) {
            if (businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.WORLD_WIDE.name()))
                isSupported = businessInfo.isDeliverySupported();
            else if (businessInfo.isDeliverySupported() && ((businessInfo.getDeliverySettings().getDeliverySupportedAreas().size()) > 0))
                isSupported = true;
        }
        return isSupported;
    }

    /**
     * The collection method travels to CheckoutActivity as a string extra, taken from
     * CollectionMethod's toString.
     */
    private void onCheckoutProceed(String collectionMethod) {
        Intent checkoutIntent = new Intent(taskActivity, CheckoutActivity.class);
        checkoutIntent.putExtra(ContextHelper.ORDER_COLLECTION_METHOD_INTENT, collectionMethod);
        taskActivity.startActivity(checkoutIntent);
    }

    /**
     * Handle Shopping cart on re order of shopping cart items.
     */
    private List<CartReOrderItem> handleReOrderCartItems(ArrayList<CartItem> items) {
        // One cache query fetches all cart products by id. The returned list is in HashMap order,
        // so the dialog order need not match cart order.
        RealmResults<ProductCache> cartProducts = businessCacheHelper.getCartProducts(getCartProductIdList(items));
        Map<CartItem, ProductCache> cartReOrderItems = getCartReOrderItems(cartProducts, items);
        ProductBasicDetailsReOrderHandler productBasicDetailsReOrderHandler = new ProductBasicDetailsReOrderHandler();
        productBasicDetailsReOrderHandler.setBusinessInfo(businessInfo);

        // Validate Re-order items
        List<CartReOrderItem> reOrderItems = new ArrayList<>();
        for (CartItem cartItem : cartReOrderItems.keySet()) {
            ProductCache productCache = cartReOrderItems.get(cartItem);
            if (productCache != null) {
                // Items whose product is still cached are validated against the current product
                // and business info.
                CartReOrderItem validatedItem = productBasicDetailsReOrderHandler.validate(productCache, cartItem);

                // Skip UNMODIFIED items and items rejected by CartReOrderHelper
                boolean priceChangedOrRemoved = CartReOrderHelper.isPriceChangedOrRemoved(validatedItem, taskActivity);
                if (!validatedItem.getStatus().name().equals(CartReOrderStatus.UNMODIFIED.name()) && priceChangedOrRemoved) {
                    reOrderItems.add(validatedItem);
                }
            } else {
                // A cart item with no cached product is reported as removed without validation.
                addRemovedItem(reOrderItems, cartItem);
            }
        }
        return reOrderItems;
    }

    /**
     * Builds a minimal review entry holding only status, image, product id, name and the old
     * variant SKU. The new value of each changed field is null because nothing replaces it.
     */
    private void addRemovedItem(List<CartReOrderItem> reOrderItems, CartItem cartItem) {
        CartReOrderItem removedItem = new CartReOrderItem();
        removedItem.setStatus(CartReOrderStatus.REMOVED);
        removedItem.setImage(cartItem.getImage());
        removedItem.setProductId(cartItem.getProductId());
        removedItem.setName(new CartReOrderChangedItem(cartItem.getProductName(), null));
        // The review's remove action finds the stored line by its old variant SKU.
        removedItem.setVariants(new CartVariantReOrderItem(new CartVariantTypeReOrderItem(new CartReOrderChangedItem(cartItem.getVariant().getTypeSku(), null), null)));

        reOrderItems.add(removedItem);
    }

    /**
     * Match CartItems with Products to do product validations based on the business information.
     */
    private Map<CartItem, ProductCache> getCartReOrderItems(RealmResults<ProductCache> cartProducts, ArrayList<CartItem> items) {
        // Each item is first mapped to null, so an item with no matching product keeps null and is
        // treated as removed. If several products share the id, the last one in cartProducts wins.
        Map<CartItem, ProductCache> cartReOrderItems = new HashMap<>();
        for (CartItem cartItem : items) {
            cartReOrderItems.put(cartItem, null);

            for (ProductCache product : cartProducts) {
                if (cartItem.getProductId().equals(product.getProductId())) {
                    cartReOrderItems.remove(cartItem);
                    cartReOrderItems.put(cartItem, product);
                }
            }
        }

        return cartReOrderItems;
    }

    /**
     * Update Shopping cart according to the {@link CartReOrderStatus}
     * after handling the Shopping cart item after re-order.
     */
    private void updateShoppingCartReOrderItems(List<CartReOrderItem> items) {
        // The cart is read fresh because actions inside the dialog may already have changed it.
        // Matching is by product id only, so one review item applies to every cart line of that
        // product, for example two variants of it.
        List<CartItem> updatedCartItems = new ArrayList<>();
        List<CartItem> fullCartItemList = CartHelper.getItems(taskActivity);
        for (CartReOrderItem cartReOrderItem : items) {
            for (CartItem cartItem : fullCartItemList) {
                if (cartItem.getProductId().equals(cartReOrderItem.getProductId())) {
                    // Handle re-order ShoppingCart items based on the ReOrder Status
                    handleReOrderItemBasedOnStatus(updatedCartItems, cartReOrderItem, cartItem);
                }
            }
        }

        // Removals happen immediately inside the loop. Modified lines are collected and written
        // back together here.
        updateShoppingCart(updatedCartItems);
    }

    /**
     * Counts REMOVED entries against the total. For example, 3 entries with 3 removed give true,
     * so checkout is skipped; 3 with 2 removed give false. An empty list also gives true, but the
     * dialog is only shown for a non-empty list.
     */
    private boolean isAllContainsRemovedItems(List<CartReOrderItem> items) {
        int itemSize = items.size();
        int removedItems = 0;

        for (CartReOrderItem cartReOrderItem : items) {
            if (cartReOrderItem.getStatus().equals(CartReOrderStatus.REMOVED))
                removedItems += 1;
        }

        return itemSize == removedItems;
    }

    /**
     * Handle ShoppingCart Items on re-order.
     * Update the cart items according to the Product changes and Status.
     */
    private void handleReOrderItemBasedOnStatus(List<CartItem> updatedCartItems, CartReOrderItem cartReOrderItem, CartItem cartItem) {
        if (cartReOrderItem.getStatus().name().equals(CartReOrderStatus.REMOVED.name())) {
            removeCartItem(cartItem);
        } else {
            CartItemVariant variant = cartItem.getVariant();
            List<CartItemAddon> addons = cartItem.getAddons();

            // The same CartItem object is added before its prices change, so the list sees the
            // later changes.
            updatedCartItems.add(cartItem);
            updateAddons(cartReOrderItem, addons);

            // The variant's new price is read from the review item's variant type through
            // Double.valueOf; addon prices are updated just before.
            variant.setPrice(Double.valueOf(cartReOrderItem.getVariants().getTypes().getPrice().getNewPrice()));
            cartItem.setVariant(variant);
        }
    }

    /**
     * Remove Shopping cart item behind the scenes.
     * This function will be called when performing a re-order ShoppingCart item.
     */
    private void removeCartItem(CartItem cartItem) {
        ArrayList<CartItem> newItems = CartHelper.removeItem(taskActivity, cartItem.getProductId(), null);
        CartHelper.renderCartView(taskActivity, rootView, newItems);
        adapter.updateCart(cartItem, CartReOrderStatus.REMOVED);
    }

    /**
     * Update Addon pricing data according to the ReOrderItem modified data
     */
    private void updateAddons(CartReOrderItem cartReOrderItem, List<CartItemAddon> addons) {
        // An addon with no match in the review item keeps its old price.
        for (CartItemAddon cartItemAddon : addons) {
            matchAddon(cartReOrderItem, cartItemAddon);
        }
    }

    /**
     * Match Addon based on the Addon Sku and set updated price
     */
    private void matchAddon(CartReOrderItem cartReOrderItem, CartItemAddon cartItemAddon) {
        for (CartAddonReOrderItem cartAddonReOrderItem : cartReOrderItem.getAddons()) {
            for (CartAddonTypeReOrderItem cartAddonTypeReOrderItem : cartAddonReOrderItem.getTypes()) {
                if (cartAddonTypeReOrderItem.getSubtypes().size() > 0) {
                    for (CartAddonSubTypesReOrderItem cartAddonSubTypesReOrderItem : cartAddonTypeReOrderItem.getSubtypes()) {
                        if (cartItemAddon.getAddonSku().equals(cartAddonSubTypesReOrderItem.getSku().getUpdated())) {
                            cartItemAddon.setPrice(Double.valueOf(cartAddonSubTypesReOrderItem.getPrice().getNewPrice()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Remove Shopping cart items and Add new Items according to the Shopping cart
     * and update Shopping cart view behind the scenes.
     */
    private void updateShoppingCart(List<CartItem> cartItems) {
        // Each line is removed by product id and variant SKU, then added back with its new prices,
        // so the stored cart holds it once. The list returned by removeItem, with the line
        // appended, is what gets rendered.
        for (CartItem cartItem : cartItems) {
            ArrayList<CartItem> newItems = CartHelper.removeItem(taskActivity, cartItem.getProductId(), cartItem.getVariant().getTypeSku());
            newItems.add(cartItem);
            CartHelper.addItem(taskActivity, cartItem);
            CartHelper.renderCartView(taskActivity, rootView, newItems);
            adapter.updateCart(cartItem, CartReOrderStatus.MODIFIED);
        }

        // A single full refresh after all lines are written.
        adapter.notifyDataSetChanged();
    }

    /**
     * Each option starts checkout with its collection method and dismisses. Reservation maps to
     * DINE_IN, and its button is visible only when reservations are supported.
     */
    private void onCollectionMethodSelect(boolean isReservationSupported) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(taskActivity);
        View dialogView = taskActivity.getLayoutInflater().inflate(R.layout.order_type_dialog_box, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialogBox = dialogBuilder.create();
        // Every way of closing the dialog, option or close button, makes the checkout area
        // clickable again.
        dialogBox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                checkOutButtonArea.setClickable(true);
            }
        });

        ImageView dialogCloseButton = (ImageView) dialogView.findViewById(R.id.orderTypeDialogClose);
        LinearLayout pickUpButton = (LinearLayout) dialogView.findViewById(R.id.pickUpButton);
        LinearLayout deliveryButton = (LinearLayout) dialogView.findViewById(R.id.deliverButton);
        LinearLayout reservationButton = (LinearLayout) dialogView.findViewById(R.id.reservationButton);

        if (isReservationSupported) {
            reservationButton.setVisibility(View.VISIBLE);
        } else {
            reservationButton.setVisibility(View.GONE);
        }
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
            }
        });

        pickUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCheckoutProceed(CollectionMethod.PICK_UP.toString());
                dialogBox.dismiss();
            }
        });

        deliveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCheckoutProceed(CollectionMethod.DELIVER.toString());
                dialogBox.dismiss();
            }
        });

        reservationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCheckoutProceed(CollectionMethod.DINE_IN.toString());
                dialogBox.dismiss();
            }
        });

        dialogBox.show();

    }

    private void showBusinessExpiredDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(taskActivity);
        View dialogView = taskActivity.getLayoutInflater().inflate(R.layout.common_message_dialog_box, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialogBox = dialogBuilder.create();

        TextView messageView = (TextView) dialogView.findViewById(R.id.commonDialogMessegeText);
        LinearLayout dialogHeaderView = (LinearLayout) dialogView.findViewById(R.id.dialogBoxHeader);
        Button doneButton = (Button) dialogView.findViewById(R.id.dialogBoxDoneBtn);

        dialogHeaderView.setVisibility(View.GONE);

        // The first message is filled with the app name. The contact sentence is added only when
        // saved business info exists, using its first contact number.
        String errorMessage = String.format(taskActivity.getString(R.string.standalone_starter_screen_error_subscription_expired_1),
                taskActivity.getString(R.string.app_name));

        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(taskActivity);
        if (businessInfo != null)
            errorMessage = errorMessage + String.format(taskActivity.getString(R.string.standalone_starter_screen_error_subscription_expired_2),
                    businessInfo.getContactNumbers().get(0));

        messageView.setText(errorMessage);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
            }
        });

        dialogBox.show();
    }

    /**
     * Uses the same dialog layout as the expired dialog, with the header hidden and a fixed
     * no-connectivity message.
     */
    private void showOfflineErroDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(taskActivity);
        View dialogView = taskActivity.getLayoutInflater().inflate(R.layout.common_message_dialog_box, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialogBox = dialogBuilder.create();

        TextView messageView = (TextView) dialogView.findViewById(R.id.commonDialogMessegeText);
        LinearLayout dialogHeaderView = (LinearLayout) dialogView.findViewById(R.id.dialogBoxHeader);
        Button doneButton = (Button) dialogView.findViewById(R.id.dialogBoxDoneBtn);

        dialogHeaderView.setVisibility(View.GONE);

        String errorMessage = taskActivity.getString(R.string.standalone_starter_screen_error_no_internet_connectivity);

        messageView.setText(errorMessage);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
            }
        });

        dialogBox.show();
    }

    /**
     * One id per cart line in cart order; duplicate ids are kept.
     */
    private String[] getCartProductIdList(List<CartItem> newCartItems) {
        String[] products = new String[newCartItems.size()];
        for (int i = 0; i < newCartItems.size(); i++) {
            products[i] = newCartItems.get(i).getProductId();
        }
        return products;
    }

    /**
     * Runs on the worker thread from doInBackground. The first line is treated as a header and
     * skipped. Every other row is split on plain commas and quotes are stripped from each cell. A
     * row with fewer cells than field names throws ArrayIndexOutOfBoundsException, which is not an
     * IOException, so it escapes to the catch in doInBackground. The business response already
     * received is still returned. The reader, and with it the connection's stream, is closed in
     * every case.
     */
    private void downloadPostalCodeCSV() {
        Log.d(POSTAL_CODE_TAG, "Downloading Postal Code CSV file...");
        URL url = null;
        try {
            // The CSV comes from a fixed path under the postal code service base URL.
            url = new URL(Property.POSTAL_CODE_SERVICE_URL + "/misc/australian-post-codes.csv");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        BufferedReader br = null;
        try {
            URLConnection connection;
            assert url != null;
            connection = url.openConnection();
            String line;
            br = new BufferedReader(
                    new InputStreamReader(
                            connection.getInputStream()));
            String[] content;
            List<Map<String, String>> list = new ArrayList<>();
            Map<String, String> row;
            ArrayList<String> fieldNames = getFieldNames();

            int lineNo = 0;

            Log.d(POSTAL_CODE_TAG, "Reading Postal Code CSV file...");
            while ((line = br.readLine()) != null) {
                // A plain comma split, so a quoted cell holding a comma would shift every later
                // cell.
                content = line.split(",");

                if (lineNo == 0) {     // first row
                    lineNo++;
                    continue;
                }
                row = new LinkedHashMap<>();
                // Cells are mapped by position in getFieldNames order, so cell 0 is id, cell 2 is
                // postalCode and cell 3 is state.
                for (int i = 0; i < fieldNames.size(); i++) {
                    row.put(fieldNames.get(i), content[i].replace("\"", ""));
                }
                list.add(row);
            }
            br.close();

            ObjectMapper mapper = new ObjectMapper();
            mapper.enable(SerializationFeature.INDENT_OUTPUT);
            // Produces a JSON array with one object per data row, in file order, in the form
            // createOrUpdateAllFromJson reads.
            postalCodesJsonString = mapper.writeValueAsString(list);
        } catch (IOException e) {
            Log.d(POSTAL_CODE_TAG, "Error occured while reading CSV data");
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This order must match the column order of the CSV, since cells are assigned by index.
     */
    private ArrayList<String> getFieldNames() {
        ArrayList<String> fieldNames = new ArrayList<>();

        fieldNames.add(POSTAL_CODE_CSV_FIELD_ID);
        fieldNames.add(POSTAL_CODE_CSV_FIELD_SUBURB);
        fieldNames.add(POSTAL_CODE_CSV_FIELD_POSTAL_CODE);
        fieldNames.add(POSTAL_CODE_CSV_FIELD_STATE);
        fieldNames.add(POSTAL_CODE_CSV_FIELD_COUNTRY);

        return fieldNames;
    }

    /**
     * Runs on the UI thread. The write runs on Realm's background thread with its own Realm
     * instance, and the success callback counts stored rows through the realm field opened here.
     */
    private void AddToPostalCodeCache() {
        realm = RealmDbConfiguration.getRealm(taskActivity);
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                Log.d(POSTAL_CODE_TAG, "Adding CSV data into PostalCodeCache...");
                // createOrUpdate means rows whose primary key already exists are updated in place
                // rather than added again.
                bgRealm.createOrUpdateAllFromJson(PostalCodeCache.class, postalCodesJsonString);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(POSTAL_CODE_TAG, "Number of items added into PostalCodeCache = " + realm.where(PostalCodeCache.class).count());
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.d(POSTAL_CODE_TAG, "Error occured while adding CSV data into PostalCodeCache");
            }
        });
    }

}
