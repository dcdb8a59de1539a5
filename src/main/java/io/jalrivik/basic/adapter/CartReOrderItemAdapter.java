/*
 * Lists cart items whose product changed since they were added, one row each with an image and an
 * HTML message saying the product is gone or its price moved; rows with no message are hidden. The
 * caller sets the item list, the cart root view and the cart list adapter before any removal.
 * Tapping a row's select icon opens a confirm dialog. Confirming removes the item from this list
 * and from the stored cart through CartHelper, re-renders the cart view, and refills the
 * CartListAdapter's items so both lists agree.
 */
package io.jalrivik.basic.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.ImageLoadHelper;
import io.jalrivik.basic.util.cart.CartReOrderHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.reorder.CartAddonReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartAddonSubTypesReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartAddonTypeReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartPriceReOrderChangedItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderStatus;

import java.util.ArrayList;
import java.util.List;

public class CartReOrderItemAdapter extends RecyclerView.Adapter<CartReOrderItemAdapter.CartReOrderItemHolder> {

    private Context ctx;
    /**
     * Held by reference, not copied: confirming a removal deletes the entry from this same list,
     * so the caller's list shrinks too. It must be set before the RecyclerView asks for
     * getItemCount.
     */
    private List<CartReOrderItem> cartReOrderItems;
    /**
     * Used only when a removal is confirmed, to re-render the cart screen.
     */
    private View rootView;
    /**
     * removeItem dereferences this directly, so it must be set before any user confirms a removal.
     */
    private CartListAdapter adapter;

    public CartReOrderItemAdapter(Context ctx){
        this.ctx = ctx;
    }
    public void setCartReOrderItems(List<CartReOrderItem> cartReOrderItems) {
        this.cartReOrderItems = cartReOrderItems;
    }

    public void setRootView(View rootView) {this.rootView = rootView;}

    public void setAdapter(CartListAdapter adapter) {this.adapter = adapter;}

    public CartReOrderItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /* Inflate layout */
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_reorder_item, null);
        /* Create ViewHolder */
        CartReOrderItemHolder viewHolder = new CartReOrderItemHolder(view);        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CartReOrderItemHolder holder, int position) {
        final CartReOrderItem cartReOrderItem = cartReOrderItems.get(position);
        String image = cartReOrderItem.getImage();
        if(image != null && !image.equals("")) {
            ImageLoadHelper.loadImage(image, holder.productImage);
        }

        String cartMessage = getCartMessage(cartReOrderItem);

        // Tapping the unselected icon swaps in the selected icon and opens the confirm dialog.
        // Closing the dialog leaves the selected icon showing until it is tapped again. A recycled
        // holder starts unselected.
        holder.selectToRemoveItem.setVisibility(View.VISIBLE);
        holder.selectedItem.setVisibility(View.GONE);
        holder.selectToRemoveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.selectToRemoveItem.setVisibility(View.GONE);
                holder.selectedItem.setVisibility(View.VISIBLE);
                // The item captured here is the one bound in this pass; a later rebind of the
                // holder installs a new listener for its new item.
                removeSingleItemInCart(cartReOrderItem);

            }
        });

        holder.selectedItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.selectToRemoveItem.setVisibility(View.VISIBLE);
                holder.selectedItem.setVisibility(View.GONE);
            }
        });

        // An empty message means nothing changed for this item: it is not removed and its price is
        // equal. The whole row is then hidden rather than shown blank.
        if(cartMessage != ""){
            // Messages come from string resources and are rendered as HTML, so markup in those
            // resources takes effect.
            holder.message.setText(Html.fromHtml(cartMessage));
            holder.itemView.setVisibility(View.VISIBLE);
        }else{
            holder.itemView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return cartReOrderItems.size();
    }

    /**
     * Picks one message per item. A REMOVED status wins and yields the not-available text with the
     * old product name. Otherwise a variant price change sets the message. If the item has any
     * addons, the full-price comparison in basicPriceChangeMessage then replaces that message
     * entirely.
     */
    private String getCartMessage(CartReOrderItem cartReOrderItem){
        String message = "";
        String oldProductName = cartReOrderItem.getName().getOld();
        //check whether a product is available, if not show a message
        if(cartReOrderItem.getStatus().name().equals(CartReOrderStatus.REMOVED.name())){
            String productNotAvailable = ctx.getString(R.string.card_re_order_product_not_available);
            message = String.format(productNotAvailable, oldProductName);
        }else{
            //if product variants price changed, show a message with the price change
            if(cartReOrderItem.getVariants().getTypes().getPrice()!= null){
                message = handleProductVariantPrice(cartReOrderItem, message, oldProductName);
            }
            if(cartReOrderItem.getAddons()!=null && cartReOrderItem.getAddons().size()>0){
                message = basicPriceChangeMessage(cartReOrderItem);
            }
        }
        return message;
    }

    /**
     * Walks the addons, their types and each type's subtypes, appending one line through
     * checkPriceChange for each subtype whose price moved. Types with no subtypes add nothing, and
     * the incoming message is kept as the prefix.
     */
    private String handleProductAddonPrice(List<CartAddonReOrderItem> cartAddonReOrderItems, String message , String oldProductName){
        CartPriceReOrderChangedItem price;
        for (CartAddonReOrderItem cartAddonReOrderItem : cartAddonReOrderItems) {
            for(CartAddonTypeReOrderItem cartAddonTypeReOrderItem : cartAddonReOrderItem.getTypes()){
                if(cartAddonTypeReOrderItem.getSubtypes().size()>0){
                    for(CartAddonSubTypesReOrderItem cartAddonSubTypesReOrderItem : cartAddonTypeReOrderItem.getSubtypes()){
                        price = cartAddonSubTypesReOrderItem.getPrice();
                        message = checkPriceChange(oldProductName, cartAddonSubTypesReOrderItem.getName().getOld(), price, message);
                    }
                }
            }
        }
        return message;
    }
    /**
     * Compares what the stored cart line cost against the re-priced total. Example: quantity 2 at
     * unit price 4.5 gives subTotal 9.0, and a new full price of 10.0 yields the increased text
     * with old 9.0 and new 10.0, each passed through formatPrice and the currency formatter. Equal
     * totals return an empty string, which hides the row.
     */
    private String basicPriceChangeMessage(CartReOrderItem cartReOrderItem ){
        String message = "";
        CartItem selectedCartItem = CartReOrderHelper.getCartItem(cartReOrderItem, ctx);
        double subTotal = selectedCartItem.getQuantity() * CartReOrderHelper.getItemUnitPrice(selectedCartItem) ;
        double newTotal = CartReOrderHelper.getNewFullPrice(cartReOrderItem);
        String priceOld = String.valueOf(subTotal);
        String priceNew = String.valueOf(newTotal);

        String priceOldWithCurrency = ContextHelper.formatPriceWithCurrency(ctx, ContextHelper.formatPrice(priceOld));
        String priceNewWIthCurrency = ContextHelper.formatPriceWithCurrency(ctx,ContextHelper.formatPrice(priceNew));

        if(subTotal > newTotal) {
            String productPriceDecreased = ctx.getString(R.string.card_re_order_product_price_decreased);
            message = String.format(productPriceDecreased, cartReOrderItem.getName().getOld(), priceOldWithCurrency, priceNewWIthCurrency);
        }else if(subTotal < newTotal){
            String productPriceIncreased = ctx.getString(R.string.card_re_order_product_price_increased);
            message = String.format(productPriceIncreased, cartReOrderItem.getName().getOld(), priceOldWithCurrency, priceNewWIthCurrency);
        }

        return message;
    }
    /**
     * Appends one newline-ended line when an addon price moved, else returns the message
     * unchanged. A missing new price counts as 0 for the comparison, so old 2.5 with no new price
     * reads as a decrease. getOldPrice must parse as a double or Double.valueOf throws
     * NumberFormatException.
     */
    private String checkPriceChange(String productName, String addonName, CartPriceReOrderChangedItem price, String message){
        double oldPrice = Double.valueOf(price.getOldPrice());
        double newPrice = Double.valueOf((price.getNewPrice()!=null)? price.getNewPrice() : "0");

        String priceOldWithCurrency = ContextHelper.formatPriceWithCurrency(ctx, ContextHelper.formatPrice(price.getOldPrice()));
        String priceNewWIthCurrency = ContextHelper.formatPriceWithCurrency(ctx,ContextHelper.formatPrice(price.getNewPrice()));

        if(oldPrice > newPrice) {
            String productPriceDecreased = ctx.getString(R.string.card_re_order_product_addon_price_decreased);
            message = message + String.format(productPriceDecreased, productName, addonName,  priceOldWithCurrency, priceNewWIthCurrency)+"\n";
        }else if(oldPrice < newPrice){
            String productPriceIncreased = ctx.getString(R.string.card_re_order_product_addon_price_increased);
            message = message + String.format(productPriceIncreased, productName, addonName,  priceOldWithCurrency, priceNewWIthCurrency)+"\n";
        }

        return message;
    }

    /**
     * Makes the same increase-or-decrease choice as basicPriceChangeMessage, but on the variant's
     * old and new unit price, and both must parse as doubles. The incoming message is replaced,
     * not appended to, and returned unchanged when the prices are equal.
     */
    private String handleProductVariantPrice(CartReOrderItem cartReOrderItem ,String message ,String oldProductName) {
        double oldPrice = Double.valueOf(cartReOrderItem.getVariants().getTypes().getPrice().getOldPrice());
        double newPrice = Double.valueOf(cartReOrderItem.getVariants().getTypes().getPrice().getNewPrice());
        // Round-tripping through double normalises the text before formatPrice sees it, e.g. "5"
        // becomes "5.0".
        String priceOld = String.valueOf(oldPrice);
        String priceNew = String.valueOf(newPrice);

        String priceOldWithCurrency = ContextHelper.formatPriceWithCurrency(ctx, ContextHelper.formatPrice(priceOld));
        String priceNewWIthCurrency = ContextHelper.formatPriceWithCurrency(ctx,ContextHelper.formatPrice(priceNew));
        if (oldPrice > newPrice) {
            String productPriceDecreased = ctx.getString(R.string.card_re_order_product_price_decreased);
            message = String.format(productPriceDecreased, oldProductName, priceOldWithCurrency, priceNewWIthCurrency);
        } else if (newPrice > oldPrice) {
            String productPriceIncreased = ctx.getString(R.string.card_re_order_product_price_increased);
            message = String.format(productPriceIncreased, oldProductName,priceOldWithCurrency, priceNewWIthCurrency);
        }
        return message;
    }
    /**
     * Builds a fresh dialog from remove_from_cart_dialog_box on each call. The message view's
     * layout text serves as a format template, with the old product name as its argument.
     */
    private void removeSingleItemInCart(final CartReOrderItem cartReOrderItem) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        View _view = inflater.inflate(R.layout.remove_from_cart_dialog_box, null);
        dialogBuilder.setView(_view);
        final AlertDialog removeItemDialogBox = dialogBuilder.create();

        ImageView dialogCloseButton = (ImageView)_view.findViewById(R.id.removeItemDialogClose);
        TextView dialogTitle = (TextView) _view.findViewById(R.id.dialogTitle);
        TextView message = (TextView) _view.findViewById(R.id.removeItemMessage);
        Button removeItemButton = (Button) _view.findViewById(R.id.removeItemButton);

        dialogTitle.setText(cartReOrderItem.getName().getOld());
        message.setText(String.format(message.getText().toString(), cartReOrderItem.getName().getOld()));

        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItemDialogBox.dismiss();
            }
        });

        removeItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is dropped from this list and redrawn first. Then the stored cart is
                // updated by product id and the variant's old SKU, which also refreshes the cart
                // screen.
                cartReOrderItems.remove(cartReOrderItem);
                notifyDataSetChanged();
                removeItem(cartReOrderItem.getProductId(), cartReOrderItem.getVariants().getTypes().getSku().getOld());
                removeItemDialogBox.dismiss();
            }
        });

        removeItemDialogBox.show();

    }

    private void removeItem(String productId, String skuId){
        ArrayList<CartItem> newItems = CartHelper.removeItem(ctx, productId, skuId);
        CartHelper.renderCartView(ctx, rootView, newItems);
        // Refilled in place rather than replaced, so the CartListAdapter keeps its own list object
        // while matching the cart CartHelper returned.
        adapter.cartItems.clear();
        adapter.cartItems.addAll(newItems);
        adapter.notifyDataSetChanged();
    }

     /**
      * Looks up the row's four views once per inflated row so that each bind reuses them.
      */
     public class CartReOrderItemHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        ImageView selectedItem;
        ImageView selectToRemoveItem;
        TextView message;

        public CartReOrderItemHolder(View itemView) {
            super(itemView);
            productImage = (ImageView)itemView.findViewById(R.id.cartReorderImage);
            selectedItem = (ImageView)itemView.findViewById(R.id.selectedItem);
            selectToRemoveItem = (ImageView)itemView.findViewById(R.id.selectToRemoveItem);
            message = (TextView) itemView.findViewById(R.id.cartChangedMessage);
        }
    }
}
