/*
 * Backs a one-pick list: the sub-types and the marked sku are fixed at construction, and each row
 * shows name, formatted price and a radio mark.
 */
package io.jalrivik.basic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnSubTypeCache;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.helper.CommonHelper;

import java.util.List;

/** Lists the sub-types of one add-on type with their prices, marking the one with the given sku. */
public class AddOnSubTypeChoiceAdapter extends BaseAdapter {

    private final Context context;
    private final List<ProductAddOnSubTypeCache> subTypes;
    /**
     * May be null, in which case no row is marked, since equals(null) returns false.
     */
    private final String selectedSku;

    public AddOnSubTypeChoiceAdapter(Context context, List<ProductAddOnSubTypeCache> subTypes, String selectedSku) {
        this.context = context;
        this.subTypes = subTypes;
        this.selectedSku = selectedSku;
    }

    @Override
    public int getCount() {
        return subTypes.size();
    }

    @Override
    public ProductAddOnSubTypeCache getItem(int position) {
        return subTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.add_2_cart_choice_item, parent, false);
        }
        // Rows follow the list order, so a position maps straight to the sub-type the caller gets
        // from getItem.
        ProductAddOnSubTypeCache subType = getItem(position);

        ((TextView) view.findViewById(R.id.choiceName)).setText(subType.getName());
        ((TextView) view.findViewById(R.id.choicePrice)).setText("+ " + ContextHelper.formatPriceWithCurrency(context,
                CommonHelper.formatPrice(subType.getPrice().getAmount())));
        ((ImageView) view.findViewById(R.id.choiceChecked)).setImageResource(subType.getSku().equals(selectedSku)
                ? android.R.drawable.radiobutton_on_background : android.R.drawable.radiobutton_off_background);
        return view;
    }
}
