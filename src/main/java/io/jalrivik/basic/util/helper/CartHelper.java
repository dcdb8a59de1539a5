/*
 * Keeps the shopping cart as a JSON list of CartItem under one shared-preferences key, plus a
 * separate JSON record of extra cart info, and offers add, update, remove and total operations on
 * it. addItem, removeItem and updateItem read the whole list through getItems, change it in memory
 * and write the whole list back, so the stored JSON is the only state shared between calls. Items
 * marked as redeemed rewards are kept apart from regular ones: the lookup helpers never match them
 * and addItem never merges them. Further methods turn the list into checkout entries and display
 * rows, fill the cart summary views, and merge reward items fetched in the background into the
 * stored cart.
 */
package io.jalrivik.basic.util.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.jalrivik.basic.R;
import io.jalrivik.basic.adapter.CheckoutProduct;
import io.jalrivik.basic.async.task.AsyncTaskCallBack;
import io.jalrivik.basic.async.task.rewards.RewardsAsyncTask;
import io.jalrivik.basic.rest.domain.CheckoutItem;
import io.jalrivik.basic.rest.response.ProductDetailResponse;
import io.jalrivik.basic.rest.response.RewardsResponse;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.helper.Rewards.RewardsHelper;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.listener.CartFragmentListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CartHelper {
    /**
     * Keys for the item list and the extra info; both live in the ContextHelper.prefName file.
     */
    private static String CART_ITEMS_PREF = "CART_ITEMS_PREF_1.0";
    private static String CART_ITEMS_ADDITIONAL_INFO_PREF = "CART_ITEMS_ADDITIONAL_INFO_PREF_1.0";

    /**
     * Writes an empty JSON array rather than removing the key, so getItems then returns an empty
     * list; the additional-info entry is left as it was.
     */
    public static void resetCart(Context context) {
        SharedPreferences settings = context.getSharedPreferences(ContextHelper.prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CART_ITEMS_PREF, "[]");
        editor.commit();
    }

    /**
     * Overwrites the stored list with exactly the given items; the reward merge below persists
     * through this.
     */
    public static void updateListOfCartItems(Context context, ArrayList<CartItem> cartItems) {
        SharedPreferences settings = context.getSharedPreferences(ContextHelper.prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String jsonObj = gson.toJson(cartItems);
        editor.putString(CART_ITEMS_PREF, jsonObj);
        editor.commit();
    }

    /**
     * Read-modify-write of the whole list. The merge path keeps the incoming item's fields and
     * only sums quantities: an existing entry with quantity 2 plus a new one with 3 is replaced,
     * at the same index, by the new item with quantity 5.
     */
    public static void addItem(Context context, CartItem item) {
        SharedPreferences settings = context.getSharedPreferences(ContextHelper.prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        ArrayList<CartItem> addedItems = getItems(context);
        if(item.isRedeemedItem()){
            addedItems.add(item);
        }else{
            // Matching uses the product id, variant SKU and the full set of addon SKUs, so the
            // same product with different addons stays a separate entry.
            int equalProductIndex = getEqualProductIndex(context, item, addedItems);
            if (equalProductIndex >= 0) {
                CartItem alreadyExistingItem = addedItems.get(equalProductIndex);
                item.setQuantity(alreadyExistingItem.getQuantity() + item.getQuantity());
                //Replace the old item with the merged one
                addedItems.set(equalProductIndex, item);
            } else {
                //New unique product
                addedItems.add(item);
            }
        }

        Gson gson = new Gson();
        String jsonObj = gson.toJson(addedItems);
        editor.putString(CART_ITEMS_PREF, jsonObj);
        editor.commit();
    }


    public static void setCartAdditionalInfo(Context context,CartAdditionalInfo cartAdditionalInfo){
        SharedPreferences settings = context.getSharedPreferences(ContextHelper.prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String jsonObj = gson.toJson(cartAdditionalInfo);
        editor.putString(CART_ITEMS_ADDITIONAL_INFO_PREF, jsonObj);
        editor.commit();
    }


    /**
     * Returns null until setCartAdditionalInfo has stored something.
     */
    public static CartAdditionalInfo getCartAdditionalInfo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(ContextHelper.prefName, Context.MODE_PRIVATE);
        String additionalInfoJson = sharedPreferences.getString(CART_ITEMS_ADDITIONAL_INFO_PREF, "");
        CartAdditionalInfo cartAdditionalInfo = null;
        if (!additionalInfoJson.isEmpty()) {
            Gson gson = new Gson();
            Type infoType = new TypeToken<CartAdditionalInfo>() {
            }.getType();
            cartAdditionalInfo = gson.fromJson(additionalInfoJson, infoType);
        }
        return cartAdditionalInfo;
    }

    /**
     * A missing key defaults to "[]", so a fresh install yields an empty list instead of null; the
     * add, update, remove and total methods all build on this read.
     */
    public static ArrayList<CartItem> getItems(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ContextHelper.prefName, Context.MODE_PRIVATE);
        String itemsJson = sharedPreferences.getString(CART_ITEMS_PREF, "[]");
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<CartItem>>() {
        }.getType();
        ArrayList<CartItem> itemList = gson.fromJson(itemsJson, listType);
        return itemList;
    }

    /**
     * Deletes at most one entry, the last non-redeemed match found by the id/SKU lookup; a null
     * SKU matches on product id alone. The list is written back and returned even when nothing
     * matched.
     */
    public static ArrayList<CartItem> removeItem(Context context, String productId, String productVariantSku) {
        SharedPreferences settings = context.getSharedPreferences(ContextHelper.prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        ArrayList<CartItem> addedItems = getItems(context);
        int equalProductIndex = getEqualProductIndex(productId, productVariantSku, addedItems);
        if (equalProductIndex != -1) {
            addedItems.remove(equalProductIndex);
        }
        Gson gson = new Gson();
        String jsonObj = gson.toJson(addedItems);
        editor.putString(CART_ITEMS_PREF, jsonObj);
        editor.commit();
        return addedItems;
    }

    /**
     * Sets the quantity to the given value; it is not added to the current quantity. With no match
     * the unchanged list is still rewritten.
     */
    public static ArrayList<CartItem> updateItem(Context context, String productId, String productVariantSku, int quantity) {
        SharedPreferences settings = context.getSharedPreferences(ContextHelper.prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        ArrayList<CartItem> addedItems = getItems(context);
        int equalProductIndex = getEqualProductIndex(productId, productVariantSku, addedItems);
        if (equalProductIndex != -1) {
            CartItem editableItem = addedItems.get(equalProductIndex);
            editableItem.setQuantity(quantity);
            addedItems.set(equalProductIndex, editableItem);
        }
        Gson gson = new Gson();
        String jsonObj = gson.toJson(addedItems);
        editor.putString(CART_ITEMS_PREF, jsonObj);
        editor.commit();
        return addedItems;
    }

    /**
     * Unit price is the variant price plus every addon price, multiplied by quantity. For example
     * a variant at 10 with addons at 1.5 and 2, quantity 2, adds (10 + 1.5 + 2) * 2 = 27.
     */
    public static double getTotal(Context context) {
        double total = 0;
        List<CartItem> addedItems = getItems(context);
        for (CartItem item : addedItems) {
            double itemUnitPrice = item.getVariant().getPrice();
            for (CartItemAddon addOn : item.getAddons()) {
                itemUnitPrice += addOn.getPrice();
            }
            total += item.getQuantity() * itemUnitPrice;
        }
        return total;
    }

    /**
     * Sums quantities, not entries: two entries with quantities 1 and 3 count as 4.
     */
    public static int getItemCount(Context context) {
        int itemCount = 0;
        List<CartItem> addedItems = getItems(context);
        for (CartItem item : addedItems) {
            itemCount += item.getQuantity();
        }
        return itemCount;
    }

    /**
     * Works on the list passed in rather than the stored cart, using the same price rule as
     * getTotal.
     */
    public static void setCartItemInfoView(Context context, View rootView, ArrayList<CartItem> cartItems) {
        int noOfItems = 0;
        double value = 0;
        TextView cartItemCountText = (TextView) rootView.findViewById(R.id.cartItemCountText);
        TextView cartTotalText = (TextView) rootView.findViewById(R.id.cartTotalText);
        for (CartItem item :cartItems) {
            noOfItems += item.getQuantity();
            double itemUnitPrice = item.getVariant().getPrice();
            for(CartItemAddon addon: item.getAddons()){
                itemUnitPrice +=addon.getPrice();
            }
            value += item.getQuantity() * itemUnitPrice;
        }

        // The singular text is used only for a single entry with quantity 1; one entry with
        // quantity 3 takes the plural format with 3.
        if (cartItems.size() == 1 && cartItems.get(0).getQuantity() == 1) {
            cartItemCountText.setText(rootView.getResources().getString(R.string.product_screen_item_in_cart_text));
        } else {
            cartItemCountText.setText(String.format(rootView.getResources().getString(R.string.product_screen_items_in_cart_text), noOfItems));
        }
        String price = ContextHelper.formatPrice(String.valueOf(value));
        cartTotalText.setText(ContextHelper.formatPriceWithCurrency(context, price));
    }

    /**
     * Hides everything first, then shows the content pane for a non-empty list or the empty
     * message otherwise; the loading layout ends hidden either way, closing the loading state that
     * updateCartViewWithRedeemableItem shows.
     */
    public static void renderCartView(Context context, View rootView, ArrayList<CartItem> cartItems) {
        FrameLayout cartContent = (FrameLayout) rootView.findViewById(R.id.cartContent);
        LinearLayout cartEmptyMsg = (LinearLayout) rootView.findViewById(R.id.myCartEmpty);
        LinearLayout cartLoadingMsg = (LinearLayout) rootView.findViewById(R.id.fetchingCartLayout);
        cartEmptyMsg.setVisibility(View.GONE);
        cartContent.setVisibility(View.GONE);
        if (!cartItems.isEmpty()) {
            cartEmptyMsg.setVisibility(View.GONE);
            cartContent.setVisibility(View.VISIBLE);
            cartLoadingMsg.setVisibility(View.GONE);
            setCartItemInfoView(context, rootView, cartItems);
        } else {
            cartContent.setVisibility(View.GONE);
            cartEmptyMsg.setVisibility(View.VISIBLE);
            cartLoadingMsg.setVisibility(View.GONE);
        }
    }

    /**
     * The loop has no break, so when several entries match, the last index wins: with a null SKU,
     * items [A/v1, A/v2] and id A give 1. Redeemed entries are never matched, and -1 means no
     * match.
     */
    private static int getEqualProductIndex(String productId, String productVariantSku, List<CartItem> cartItems) {
        int equalProductIndex = -1;
        for (int i = 0; i < cartItems.size(); i++) {
            CartItem cartItem = cartItems.get(i);
            if(!cartItem.isRedeemedItem()) {
                if (productVariantSku != null) {
                    if (cartItem.getProductId().equals(productId) && cartItem.getVariant().getTypeSku().equals(productVariantSku)) {
                        equalProductIndex = i;
                    }
                } else {
                    if (cartItem.getProductId().equals(productId)) {
                        equalProductIndex = i;
                    }
                }
            }
        }
        return equalProductIndex;
    }

    /**
     * Builds a key list whose first entry is "productId-variantSku" and whose remaining entries
     * are the addon SKUs. Only the addons are sorted, so addon order does not matter. For example
     * [p1-v2, b, a] becomes [p1-v2, a, b]. The first match wins. Like the id/SKU overload, it
     * skips redeemed cart entries, so a regular item never merges into a reward.
     */
    private static int getEqualProductIndex(Context context, CartItem newCartItem, List<CartItem> cartItems) {
        int equalProductIndex = -1;
        // Prepare array representation of products sorted by sku
        List<String> newItemSkus = new ArrayList<>();
        newItemSkus.add(newCartItem.getProductId() + "-" + newCartItem.getVariant().getTypeSku()); // Add productId variantSKU to array. Without sorting
        for(CartItemAddon addon: newCartItem.getAddons()){
            newItemSkus.add(addon.getAddonSku());
        }
        // Sorting the subList view reorders the backing list in place from index 1 on, keeping the
        // product-variant key first; the two lists are then compared through their toString()
        // text, e.g. "[p1-v2, a, b]".
        Collections.sort(newItemSkus.subList(1,newItemSkus.size()));
        for (int i = 0; i < cartItems.size(); i++) {
            List<String> oldItemSkus = new ArrayList<>();
            oldItemSkus.add(cartItems.get(i).getProductId() + "-" + cartItems.get(i).getVariant().getTypeSku()); // Add productId variantSKU to array. Without sorting
            for(CartItemAddon addon: cartItems.get(i).getAddons()){
                oldItemSkus.add(addon.getAddonSku());
            }
            Collections.sort(oldItemSkus.subList(1,oldItemSkus.size()));
            if(!cartItems.get(i).isRedeemedItem() && oldItemSkus.toString().equals(newItemSkus.toString()) ){
                equalProductIndex = i;
                break;
            }
        }
        return equalProductIndex;
    }

    /**
     * Maps each stored item to a checkout entry. Addons whose name equals
     * ContextHelper.ITEM_ADDON_NONE_ID are left out of the addon id list, and redeemed items are
     * included like the others.
     */
    public static List<CheckoutItem> getUpdatedCheckoutItems(Context context) {
        List<CheckoutItem> checkoutItems = new ArrayList<>();
        List<CartItem> cartItems = getItems(context);
        for (CartItem item : cartItems) {
            CheckoutItem checkoutItem = new CheckoutItem();
            checkoutItem.setProductId(item.getProductId());
            checkoutItem.setQuantity(item.getQuantity());
            checkoutItem.setVariantId(item.getVariant().getTypeSku());
            List<String> addonIds = new ArrayList<>();
            for (CartItemAddon addon : item.getAddons()) {
                if (!addon.getName().equals(ContextHelper.ITEM_ADDON_NONE_ID)) {
                    addonIds.add(addon.getAddonSku());
                }
            }
            checkoutItem.setAddOnSubTypeIds(addonIds);
            checkoutItems.add(checkoutItem);
        }
        return checkoutItems;
    }

    /**
     * Builds display rows from the given list; the price set on each row is the unit price
     * including every addon, not multiplied by quantity.
     */
    public List<CheckoutProduct> getProductsList(List<CartItem> cartItems) {
        double price;
        String addOns;
        List<CheckoutProduct> products = new ArrayList<>();

        for (CartItem cartItem : cartItems) {
            CheckoutProduct product = new CheckoutProduct();
            // A variant whose label is the base constant shows the plain product name; otherwise
            // the variant type name is appended after " - ".
            if (cartItem.getVariant().getLabel().equals(ContextHelper.ITEM_VARIANT_BASE_ID)) {
                product.setProductName(cartItem.getProductName());
            } else {
                product.setProductName(cartItem.getProductName() + " - " + cartItem.getVariant().getTypeName());
            }
            product.setQuantity(cartItem.getQuantity());
            product.setCurrency(cartItem.getCurrency());

            price = cartItem.getVariant().getPrice();
            addOns = "";
            for (CartItemAddon cartItemAddon : cartItem.getAddons()) {
                // Addon prices are added before the name check, so a "none" addon still counts
                // toward the price even though it gets no text line.
                price += cartItemAddon.getPrice();
                if(!cartItemAddon.getName().equals(ContextHelper.ITEM_ADDON_NONE_ID)){
                    // Base subtypes print as "label - name", others as "label - name (subtype)",
                    // one per line; trim() drops the final newline.
                    if(cartItemAddon.getSubTypeName().equals(ContextHelper.ITEM_ADDON_SUBTYPE_BASE_ID)) {
                        addOns += cartItemAddon.getLabel() + " - " + cartItemAddon.getName() + "\n";
                    }else {
                        addOns += String.format("%s - %s (%s)", cartItemAddon.getLabel(), cartItemAddon.getName(), cartItemAddon.getSubTypeName()) + "\n";
                    }

                }

            }
            product.setAddOns(addOns.trim());
            product.setPrice(price);
            products.add(product);
        }
        return products;
    }

    /**
     * Produces a one-unit item with an empty addon list and the first image, if there is one. No
     * variant is set here, so a caller must assign one before the item reaches methods that read
     * getVariant().
     */
    public static CartItem convertProductDetailResponseToCartItem(ProductDetailResponse productDetailResponse, String currency){
        CartItem cartItem = new CartItem();
        cartItem.setProductId(productDetailResponse.getProductId());
        cartItem.setAddons(new ArrayList<CartItemAddon>());
        cartItem.setProductName(productDetailResponse.getName());
        cartItem.setCurrency(currency);
        if(productDetailResponse.getImages() !=null && productDetailResponse.getImages().size()>0){
            cartItem.setImage(productDetailResponse.getImages().get(0));
        }
        cartItem.setQuantity(1);
        return cartItem;
    }

    /**
     * Shows only the loading layout while reward items are fetched; context is cast to Activity,
     * so it must be one.
     */
    public static void updateCartViewWithRedeemableItem(final Context context, View rootView, final ArrayList<CartItem> existingCartItems, final CartFragmentListener.OnCartItemChangeListener onCartItemChangeListener){
        FrameLayout cartContent = (FrameLayout) rootView.findViewById(R.id.cartContent);
        LinearLayout cartEmptyMsg = (LinearLayout) rootView.findViewById(R.id.myCartEmpty);
        LinearLayout cartLoadingMsg = (LinearLayout) rootView.findViewById(R.id.fetchingCartLayout);
        cartEmptyMsg.setVisibility(View.GONE);
        cartContent.setVisibility(View.GONE);
        cartLoadingMsg.setVisibility(View.VISIBLE);

        //Fetch reward items for this business
        RewardsAsyncTask rewardsAsyncTask = new RewardsAsyncTask((Activity) context,
                ContextHelper.getBusinessPreferredStore(context), ContextHelper.getUserToken(context), new AsyncTaskCallBack() {
            @Override
            public void onTaskCompleted(Object response) {
                // On a rewards response, the fetched rewards are merged into the stored cart and
                // the listener receives the merged list. Any other response shows a toast and
                // leaves the cart untouched and the loading layout showing.
                if (response instanceof RewardsResponse) {
                    RewardsResponse rewardsResponse = (RewardsResponse) response;
                    ArrayList<CartItem> rewardCartItems = new RewardsHelper((Activity) context).convertRewardResponseToCart(rewardsResponse);
                    onCartItemChangeListener.onCartItemUpdated(updateLocalCartIfRewardItemIsNotPresent(existingCartItems, rewardCartItems, context));
                } else {
                    ContextHelper.displayToast("Oops! Error Occurred while getting your reward items, please try again", (Activity) context);
                }
            }
        });
        // Starts the fetch; the callback above handles the result.
        rewardsAsyncTask.execute("");
    }

    /**
     * Mutates and persists the list passed in, then returns it. For example, a cart [A, reward R1]
     * with fetched rewards [R1, R2] first loses R1, then gains R1 and R2, giving [A, R1, R2].
     */
    private static ArrayList<CartItem> updateLocalCartIfRewardItemIsNotPresent(ArrayList<CartItem> existingCartItems, ArrayList<CartItem> rewardCartItems, Context context){
        //Drop stored reward items, then add the fetched ones that are not in the cart yet

        removeRedeemableCartItems(existingCartItems);
        boolean rewardAlreadyInCart;
        if(rewardCartItems.size() == 0){
            updateListOfCartItems(context, existingCartItems);
        }else{
            for(CartItem rewardCartItem: rewardCartItems){
                rewardAlreadyInCart = false;
                for(CartItem cartItem: existingCartItems){
                    // A fetched reward is skipped only when a remaining cart item carries the same
                    // reservation id, compared ignoring case; cart items with no reservation id
                    // never match.
                    if(cartItem.getReservationId()!=null && cartItem.getReservationId().equalsIgnoreCase(rewardCartItem.getReservationId())){
                        rewardAlreadyInCart = true;
                    }
                }

                if(existingCartItems.size()==0){
                    existingCartItems.add(rewardCartItem);
                }else{
                    if(!rewardAlreadyInCart){
                        existingCartItems.add(rewardCartItem);
                    }
                }
                // The list is persisted after each reward, so the stored cart is fully updated
                // once the loop ends.
                updateListOfCartItems(context, existingCartItems);
            }
        }

        return existingCartItems;
    }


    /**
     * Keeps only redeemed items, removing the others from the same list it returns.
     */
    public static  ArrayList<CartItem> removeNonRedeemableCartItems(ArrayList<CartItem> existingCartItems){
        ArrayList<CartItem> cartItemsToRemove = new ArrayList<>();
        for(CartItem existingCartItem: existingCartItems){
            if(!existingCartItem.isRedeemedItem()){
                cartItemsToRemove.add(existingCartItem);
            }
        }
        existingCartItems.removeAll(cartItemsToRemove);

        return existingCartItems;
    }

    /**
     * Removes redeemed items from the given list and returns that list; an empty input instead
     * returns a new empty list.
     */
    public static  ArrayList<CartItem> removeRedeemableCartItems(ArrayList<CartItem> existingCartItems){
        ArrayList<CartItem> cartItemsToRemove = new ArrayList<>();
        for(CartItem existingCartItem: existingCartItems){
            if(existingCartItem.isRedeemedItem()){
                cartItemsToRemove.add(existingCartItem);
            }
        }

        if(existingCartItems.size() == 0){
            existingCartItems = new ArrayList<>();
        }else{
            existingCartItems.removeAll(cartItemsToRemove);
        }

        return existingCartItems;
    }
}
