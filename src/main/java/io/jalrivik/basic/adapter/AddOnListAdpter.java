/*
 * Draws one row per add-on of the product. Instead of keeping choices itself, it recomputes each
 * row's state on every draw from the CartItemAddon list of the hosting activity. The context must
 * therefore be a ProductDetailActivity, because getView casts it.
 */
package io.jalrivik.basic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.helper.CommonHelper;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;

import java.util.List;

/**
 * Lists a product's add-ons in the add-to-cart dialog with the pending choices of the
 * ProductDetailActivity it is shown in. A single-type add-on shows whether it is checked; an
 * add-on with several types shows the picked types and the sum of their prices.
 */
public class AddOnListAdpter extends BaseAdapter {

    private final Context context;
    private List<ProductAddOnCache> addOns;

    public AddOnListAdpter(Context context, List<ProductAddOnCache> addOns) {
        this.context = context;
        this.addOns = addOns;
    }

    /**
     * Sets the product whose add-ons and pending add-on choices the rows show.
     */
    public void setProduct(ProductCache product) {
        // Only the add-on list is kept; pending choices are read again whenever a row is drawn, so
        // a change to them shows once the list is redrawn.
        this.addOns = product.getAddOns();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addOns.size();
    }

    @Override
    public ProductAddOnCache getItem(int position) {
        return addOns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.add_2_cart_addon_item, parent, false);
        }
        ProductAddOnCache addOn = getItem(position);

        // The pending entries of this add-on carry its name as their label.
        StringBuilder pickedTypes = new StringBuilder();
        double pickedPrice = 0;
        // E.g. entries Cheese at 1.50 and Sauce with sub-type Large at 0.75 give the text "Cheese,
        // Sauce (Large)" and a total of 2.25.
        for (CartItemAddon cartItemAddon : ((ProductDetailActivity) context).getCartItemAddons()) {
            if (cartItemAddon.getLabel().equals(addOn.getName())) {
                pickedTypes.append(pickedTypes.length() > 0 ? ", " : "").append(cartItemAddon.getName());
                // The sub-type is added in brackets only when its name differs from the type's.
                if (!cartItemAddon.getSubTypeName().equals(cartItemAddon.getName())) {
                    pickedTypes.append(" (").append(cartItemAddon.getSubTypeName()).append(")");
                }
                pickedPrice += cartItemAddon.getPrice();
            }
        }

        // A single-type add-on acts as a check box and hides the text. With several types both
        // marks are hidden and the picked names are shown, empty when nothing is picked.
        boolean singleType = addOn.getTypes().size() == 1;
        boolean checked = pickedTypes.length() > 0;
        view.findViewById(R.id.add2CartSingleAddonChecked).setVisibility(singleType && checked ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.add2CartSingleAddonUnchecked).setVisibility(singleType && !checked ? View.VISIBLE : View.GONE);
        TextView pickedTypesText = view.findViewById(R.id.add2CartCurrentAddOnTypes);
        pickedTypesText.setVisibility(singleType ? View.GONE : View.VISIBLE);
        pickedTypesText.setText(pickedTypes);

        ((TextView) view.findViewById(R.id.add2CartAddOnName)).setText(addOn.getName());
        ((TextView) view.findViewById(R.id.add2CartCurrentAddOnPrice)).setText("+ " + ContextHelper.formatPriceWithCurrency(context,
                CommonHelper.formatPrice(pickedPrice)));
        return view;
    }
}
