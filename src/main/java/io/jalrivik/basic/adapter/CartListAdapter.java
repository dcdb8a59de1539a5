/*
 * Renders a shopping cart as list rows and lets the user change quantities or remove items through
 * dialogs. getView fills each row from the in-memory cartItems list and prices each item as its
 * variant price plus the prices of all its addons. It also wires the row's remove and edit
 * controls to listeners that build those dialogs. The dialogs call removeItem or updateItem, which
 * apply the change through CartHelper, replace the contents of cartItems with the list it returns,
 * redraw the surrounding cart view in rootView and refresh the list. Redeemed items are removed by
 * first cancelling their stamp reservation in an async task, and the stored cart is filtered and
 * refreshed only when the response is not an ErrorResponse.
 */
package io.jalrivik.basic.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.async.task.AsyncTaskCallBack;
import io.jalrivik.basic.async.task.rewards.CancelReservedStampCardAsyncTask;
import io.jalrivik.basic.rest.request.CancelReserveStampRequest;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.ImageLoadHelper;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.reorder.CartReOrderStatus;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CartListAdapter extends BaseAdapter {
    public static final String TAG = "CategoryListAdapter";
    /**
     * Read once in the constructor; each row's group-ordering check uses this snapshot, so a later
     * change to the flag is not seen by this adapter.
     */
    BusinessInfo businessInfo;
    Context ctx;
    LayoutInflater lInflater;
    /**
     * The enclosing cart screen view, passed to CartHelper.renderCartView after every change so
     * the parts of the cart shown outside this list are redrawn too.
     */
    View rootView;
    /**
     * Holds the caller's list by reference, not a copy, so every clear/addAll done here also
     * changes the list the caller passed in.
     */
    ArrayList<CartItem> cartItems;
    private Realm realm;
    private BusinessCacheHelper businessCacheHelper;

    public CartListAdapter(Context context, ArrayList<CartItem> cartItems, View view) {
        ctx = context;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cartItems = cartItems;
        this.rootView = view;
        businessInfo = BusinessHelper.getBusinessInfo(ctx);
        // One Realm instance is obtained per adapter and wrapped by the cache helper at
        // construction.
        realm = RealmDbConfiguration.getRealm(ctx);
        businessCacheHelper = new BusinessCacheHelper(realm);
    }

    /**
     * Matches entries by product id only, so every entry with that id is affected. For REMOVED
     * they are all dropped; for any other status each match is dropped and the given item is added
     * once per match. Example: [A, B(7), C(7)] with an item of id 7 and a non-REMOVED status
     * becomes [A, item, item]. If nothing matches, nothing is added, even for a non-REMOVED
     * status. No refresh is triggered here; call updateCartItems afterwards.
     */
    public void updateCart(CartItem item, CartReOrderStatus status) {
        Iterator<CartItem> iter = cartItems.iterator();
        List<CartItem> removedItems = new ArrayList<>();
        List<CartItem> addedItems = new ArrayList<>();
        while (iter.hasNext()) {
            CartItem cartItem = iter.next();
            if (item.getProductId().equals(cartItem.getProductId())) {
                // Compares the constant names, which gives the same result as comparing the enum
                // constants themselves.
                if (status.name().equals(CartReOrderStatus.REMOVED.name())) {
                    removedItems.add(cartItem);
                } else {
                    removedItems.add(cartItem);
                    addedItems.add(item);
                }
            }
        }
        // Removal is deferred until iteration ends, because removing from cartItems inside the
        // loop without the iterator would throw ConcurrentModificationException. removeAll matches
        // by equals.
        cartItems.removeAll(removedItems);
        // Replacements are appended, so an updated item moves to the end of the list.
        cartItems.addAll(addedItems);
    }

    @Override
    public int getCount() {
        return cartItems.size();
    }

    @Override
    public CartItem getItem(int position) {
        return cartItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it is not stable when items are removed or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = lInflater.inflate(R.layout.cart_item_v2, parent, false);
        }

        CartItem cartItem = getItem(position);

        TextView productName = view.findViewById(R.id.cartProductName);
        TextView addOnDetails = view.findViewById(R.id.cartProductAddOnDetails);
        TextView subTotal = view.findViewById(R.id.cartProductSubTotal);
        TextView unitPrice = view.findViewById(R.id.cartItemUnitPrice);
        TextView redeemLabel = view.findViewById(R.id.redeemedLabel);
        ImageView productImage = view.findViewById(R.id.cartProductImage);

        LinearLayout cartItemRemove = view.findViewById(R.id.cartItemRemove);
        LinearLayout cartItemEdit = view.findViewById(R.id.cartItemEdit);

        // Only hides the group-order area when the feature is off; when it is on, the layout's own
        // visibility is left as it is.
        handleGroupOrderMembers(view);

        addOnDetails.setText(addOnShortMessage(cartItem, view.getResources().getString(R.string.cart_screen_addon_details_text)));

        // Subtotal is quantity times unit price. For example, quantity 3 with variant 4.00 and
        // addons 0.50 and 1.00 gives 3 × 5.50, passed to formatPrice as "16.5".
        String price = ContextHelper.formatPrice(String.valueOf(cartItem.getQuantity() * getItemUnitPrice(cartItem)));

        subTotal.setText(ContextHelper.formatPriceWithCurrency(ctx, price));

        String priceNew = ContextHelper.formatPrice(String.valueOf(getItemUnitPrice(cartItem)));


        // No image request is made for a null or empty URL.
        if (cartItem.getImage() != null && !cartItem.getImage().isEmpty()) {
            Log.d("CategoryList", "Loading Image for URL [" + cartItem.getImage() + "]");
            ImageLoadHelper.loadImage(cartItem.getImage(), productImage);
        } else {
            Log.d("CategoryList", "Invalid Image for [" + cartItem.getProductId() + "]");
        }

        // Redeemed rows show no unit price, addon summary or edit control; only removal is
        // offered.
        if (cartItem.isRedeemedItem()) {
            unitPrice.setVisibility(View.GONE);
            addOnDetails.setVisibility(View.GONE);
            productName.setText(cartItem.getProductName());
            cartItemEdit.setVisibility(View.GONE);
            cartItemRemove.setOnClickListener(setRemoveItemDialogBox(view, cartItem));
            // Clears any edit listener a recycled row may still carry from a non-redeemed item, so
            // tapping a redeemed row does nothing.
            view.setOnClickListener(null);

            redeemLabel.setVisibility(View.VISIBLE);
        } else {
            unitPrice.setVisibility(View.VISIBLE);
            // Unit price line reads like "price x quantity", with the currency added by
            // ContextHelper.
            unitPrice.setText(ContextHelper.formatPriceWithCurrency(ctx, priceNew) + " x " + cartItem.getQuantity());

            addOnDetails.setVisibility(View.VISIBLE);
            productName.setText(cartItem.getProductName());
            cartItemEdit.setVisibility(View.VISIBLE);
            redeemLabel.setVisibility(View.GONE);
            cartItemRemove.setOnClickListener(setRemoveItemDialogBox(view, cartItem));

            cartItemEdit.setOnClickListener(setEditItemDialogBox(view, cartItem));
            // add onClickListener for cart item layout as well
            view.setOnClickListener(setEditItemDialogBox(view, cartItem));
        }


        return view;
    }


    /**
     * Builds a new dialog on each click. The working quantity lives only in quantityText until the
     * update button is pressed; closing the dialog discards it without touching the cart.
     */
    private View.OnClickListener setEditItemDialogBox(View view, final CartItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
                View _view = lInflater.inflate(R.layout.edit_cart_item_dialog_box, null);

                dialogBuilder.setView(_view);
                final AlertDialog editCartDialogBox = dialogBuilder.create();

                final TextView quantityText = _view.findViewById(R.id.editCartQuantity);
                final TextView subTotalText = _view.findViewById(R.id.editCartSubTotal);

                ImageView dialogCloseButton = _view.findViewById(R.id.dialogClose);
                ListView addOnListView = _view.findViewById(R.id.editCartAddOns);
                TextView dialogTitle = _view.findViewById(R.id.dialogTitle);
                TextView unitPriceText = _view.findViewById(R.id.editCartUnitPrice);

                LinearLayout minusQuantity = _view.findViewById(R.id.editCartMinusQuantity);
                LinearLayout plusQuantity = _view.findViewById(R.id.editCartPlusQuantity);
                Button updateCartBtn = _view.findViewById(R.id.editCartBtn);

                dialogTitle.setText(item.getProductName());
                quantityText.setText(String.valueOf(item.getQuantity()));
                // The dialog prefixes prices with the item's own currency string, while the row
                // uses formatPriceWithCurrency with the context.
                unitPriceText.setText(item.getCurrency() + ContextHelper.formatPrice(String.valueOf(getItemUnitPrice(item))));

                subTotalText.setText(item.getCurrency() + ContextHelper.formatPrice(String.valueOf(getItemUnitPrice(item) * item.getQuantity())));

                dialogCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editCartDialogBox.dismiss();
                    }
                });

                // Shows the variant line and the non-"none" addons from getEditCartAddOnList.
                EditCartAddOnListAdpter addonListAdapter = new EditCartAddOnListAdpter(ctx, getEditCartAddOnList(item));
                addOnListView.setAdapter(addonListAdapter);

                minusQuantity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The quantity is read back from the text field, which is the only state
                        // these handlers share; it holds digits written by this dialog.
                        int currentQuantity = Integer.parseInt(quantityText.getText().toString());
                        // Stops at 0, and a quantity of 0 makes the update button remove the item.
                        if (currentQuantity > 0) {
                            currentQuantity = currentQuantity - 1;
                            quantityText.setText(String.valueOf(currentQuantity));
                            subTotalText.setText(ContextHelper.formatPriceWithCurrency(ctx, ContextHelper.formatPrice(String.valueOf(getItemUnitPrice(item) * currentQuantity))));
                        }
                    }
                });

                plusQuantity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No upper bound is applied here; each tap adds one and recomputes the
                        // dialog subtotal.
                        int currentQuantity = Integer.parseInt(quantityText.getText().toString());
                        currentQuantity = currentQuantity + 1;
                        quantityText.setText(String.valueOf(currentQuantity));
                        subTotalText.setText(ContextHelper.formatPriceWithCurrency(ctx, ContextHelper.formatPrice(String.valueOf(getItemUnitPrice(item) * currentQuantity))));
                    }
                });

                updateCartBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item is identified by product id plus variant SKU; 0 removes it, any
                        // other value becomes its new quantity.
                        int quantity = Integer.parseInt(quantityText.getText().toString());
                        if (quantity == 0) {
                            removeItem(item.getProductId(), item.getVariant().getTypeSku());
                        } else {
                            updateItem(item.getProductId(), item.getVariant().getTypeSku(), quantity);
                        }
                        editCartDialogBox.dismiss();
                    }
                });

                editCartDialogBox.show();
            }
        };
    }

    /**
     * Builds a confirmation dialog; redeemed items go through a server-side reservation cancel,
     * and all others are removed locally at once.
     */
    private View.OnClickListener setRemoveItemDialogBox(View view, final CartItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
                final View _view = lInflater.inflate(R.layout.remove_from_cart_dialog_box, null);

                dialogBuilder.setView(_view);
                final AlertDialog removeItemDialogBox = dialogBuilder.create();

                ImageView dialogCloseButton = _view.findViewById(R.id.removeItemDialogClose);
                TextView dialogTitle = _view.findViewById(R.id.dialogTitle);
                TextView message = _view.findViewById(R.id.removeItemMessage);
                final Button removeItemButton = _view.findViewById(R.id.removeItemButton);
                final LinearLayout progressCircleArea = _view.findViewById(R.id.progressCircleArea);

                dialogTitle.setText(item.getProductName());
                // The message's layout text serves as a format template, with the product name as
                // its argument.
                message.setText(String.format(message.getText().toString(), item.getProductName()));

                dialogCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeItemDialogBox.dismiss();
                    }
                });

                removeItemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button is hidden and a progress area shown while the cancel runs, so
                        // it cannot be pressed again meanwhile.
                        if (item.isRedeemedItem()) {
                            final CancelReserveStampRequest cancelReserveStampRequest = new CancelReserveStampRequest();
                            cancelReserveStampRequest.setReserveId(item.getReservationId());
                            removeItemButton.setVisibility(View.GONE);
                            progressCircleArea.setVisibility(View.VISIBLE);
                            // ctx is cast to Activity here, so redeemed-item removal requires the
                            // adapter to have been built with an Activity context.
                            new CancelReservedStampCardAsyncTask(ContextHelper.getUserToken(ctx), (Activity) ctx, cancelReserveStampRequest, new AsyncTaskCallBack() {
                                @Override
                                public void onTaskCompleted(Object response) {
                                    // On error the button comes back and a toast is shown; the
                                    // dialog stays open so the user can try again.
                                    if (response instanceof ErrorResponse) {
                                        removeItemButton.setVisibility(View.VISIBLE);
                                        progressCircleArea.setVisibility(View.GONE);
                                        ContextHelper.displayToast("Error Occurred while removing your product", (Activity) ctx);
                                    } else {
                                        // Reloads the stored cart and drops every entry whose
                                        // reservation id matches case-insensitively, so all lines
                                        // tied to that reservation go, not only the tapped one.
                                        // Entries with no reservation id are kept.
                                        ArrayList<CartItem> existingCartItems = CartHelper.getItems(ctx);
                                        ArrayList<CartItem> cartItemsToRemove = new ArrayList<>();
                                        for (CartItem existingCartItem : existingCartItems) {
                                            if (existingCartItem.getReservationId() != null && existingCartItem.getReservationId().equalsIgnoreCase(item.getReservationId())) {
                                                cartItemsToRemove.add(existingCartItem);
                                            }
                                        }
                                        existingCartItems.removeAll(cartItemsToRemove);
                                        // Persists the filtered cart, redraws the cart screen,
                                        // then copies the same list into cartItems and refreshes
                                        // the rows.
                                        CartHelper.updateListOfCartItems(ctx, existingCartItems);
                                        removeItemButton.setVisibility(View.VISIBLE);
                                        progressCircleArea.setVisibility(View.GONE);
                                        CartHelper.renderCartView(ctx, rootView, existingCartItems);
                                        removeItemDialogBox.dismiss();
                                        cartItems.clear();
                                        cartItems.addAll(existingCartItems);
                                        notifyDataSetChanged();
                                    }
                                }
                            }).execute("");
                        } else {
                            // Non-redeemed items need no server call and are removed by product id
                            // and variant SKU.
                            removeItem(item.getProductId(), item.getVariant().getTypeSku());
                            removeItemDialogBox.dismiss();
                        }
                    }
                });

                removeItemDialogBox.show();
            }
        };
    }

    /**
     * CartHelper returns the resulting cart; its contents replace cartItems in place, keeping the
     * same list object the caller holds, before the screen and the rows are redrawn.
     */
    private void removeItem(String productId, String skuId) {
        ArrayList<CartItem> newItems = CartHelper.removeItem(ctx, productId, skuId);
        cartItems.clear();
        cartItems.addAll(newItems);
        CartHelper.renderCartView(ctx, rootView, newItems);
        notifyDataSetChanged();
    }

    /**
     * Same flow as removeItem, with the new quantity applied by CartHelper.
     */
    private void updateItem(String productId, String skuId, int quantity) {
        ArrayList<CartItem> updatedItems = CartHelper.updateItem(ctx, productId, skuId, quantity);
        cartItems.clear();
        cartItems.addAll(updatedItems);
        CartHelper.renderCartView(ctx, rootView, updatedItems);
        notifyDataSetChanged();
    }

    /**
     * Sums the variant price and every addon price with no filtering by name, unlike the count in
     * addOnShortMessage. Example: 4.00 + 0.50 + 1.00 = 5.50. An item with no addons is priced at
     * its variant price.
     */
    private double getItemUnitPrice(CartItem item) {
        double unitPrice = item.getVariant().getPrice();
        for (CartItemAddon addon : item.getAddons()) {
            unitPrice += addon.getPrice();
        }
        return unitPrice;
    }

    /**
     * Starts with the variant type name when the variant is not the base one, then appends the
     * template formatted with the number of addons not named as "none". Example: type "Large" with
     * addons [none, X, Y] gives "Large " plus the template filled with 2. A base variant with no
     * real addons yields "".
     */
    private String addOnShortMessage(CartItem item, String templateString) {
        String message = "";
        int noOfAddons = 0;

        if (!item.getVariant().getLabel().equals(ContextHelper.ITEM_VARIANT_BASE_ID)) {
            message += item.getVariant().getTypeName() + " ";
        }
        for (CartItemAddon addOn : item.getAddons()) {
            if (!addOn.getName().equals(ContextHelper.ITEM_ADDON_NONE_ID)) {
                noOfAddons = noOfAddons + 1;
            }
        }
        if (noOfAddons > 0) {
            message = message + String.format(templateString, noOfAddons);
        }

        return message;
    }

    /**
     * A header line for the variant is added only when the addon list is non-empty, even if every
     * addon in it is "none". Its name is the product name for the base variant, otherwise "label -
     * type name".
     */
    private List<EditCartAddOnItem> getEditCartAddOnList(CartItem item) {
        List<EditCartAddOnItem> editCartAddOnItems = new ArrayList<EditCartAddOnItem>();

        if (!item.getAddons().isEmpty()) {
            EditCartAddOnItem variant = new EditCartAddOnItem();
            if (item.getVariant().getLabel().equals(ContextHelper.ITEM_VARIANT_BASE_ID))
                variant.setName(item.getProductName());
            else
                variant.setName(item.getVariant().getLabel() + " - " + item.getVariant().getTypeName());
            variant.setPrice(item.getVariant().getPrice());
            variant.setCurrency(item.getCurrency());
            editCartAddOnItems.add(variant);

        }

        // Each addon not named as "none" becomes one line priced at its own price in the item's
        // currency.
        for (CartItemAddon itemAddOn : item.getAddons()) {
            if (!itemAddOn.getName().equals(ContextHelper.ITEM_ADDON_NONE_ID)) {

                EditCartAddOnItem newAddOn = new EditCartAddOnItem();
                // Base subtype gives "label - name"; any other subtype is appended in parentheses,
                // e.g. "label - name (subtype)".
                if (itemAddOn.getSubTypeName().equals(ContextHelper.ITEM_ADDON_SUBTYPE_BASE_ID)) {
                    newAddOn.setName(itemAddOn.getLabel() + " - " + itemAddOn.getName());
                } else {
                    newAddOn.setName(String.format("%s - %s (%s)", itemAddOn.getLabel(), itemAddOn.getName(), itemAddOn.getSubTypeName()));
                }

                newAddOn.setPrice(itemAddOn.getPrice());
                newAddOn.setCurrency(item.getCurrency());

                editCartAddOnItems.add(newAddOn);

            }
        }

        return editCartAddOnItems;
    }

    private void handleGroupOrderMembers(View view) {
        if (!businessInfo.isGroupOrderingEnabled()) {
            LinearLayout groupOrderOwnerListArea = view.findViewById(R.id.groupOrderOwnerListArea);
            groupOrderOwnerListArea.setVisibility(View.GONE);
        }
    }

    /**
     * Only refreshes the rows; callers use it after updateCart, which changes cartItems without
     * notifying the list.
     */
    public void updateCartItems() {
        notifyDataSetChanged();
    }
}
