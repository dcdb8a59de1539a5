/*
 * Draws one add_2_cart_choice_item row per variant type, showing its name, its price and a radio
 * image. The price is the variant's amount passed through CommonHelper's tax step with the given
 * percentage and the business's tax-inclusive setting, then formatted and given the currency. The
 * chosen row is the one whose SKU equals selectedSku; this adapter only marks that row and handles
 * no clicks itself.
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
import io.jalrivik.basic.rest.domain.cache.ProductVariantTypeCache;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CommonHelper;

import java.util.List;

/**
 * Lists a product's variant types with their prices, marking the chosen one. Prices are shown
 * with tax where the business shows tax-inclusive prices, as on the product screen.
 */
public class VariantChoiceAdapter extends BaseAdapter {

    private final Context context;
    private final List<ProductVariantTypeCache> variantTypes;
    private final String selectedSku;
    /**
     * The percentage for the tax step is passed in by the caller rather than read here for each
     * row.
     */
    private final double taxPercentage;

    public VariantChoiceAdapter(Context context, List<ProductVariantTypeCache> variantTypes, String selectedSku, double taxPercentage) {
        this.context = context;
        this.variantTypes = variantTypes;
        this.selectedSku = selectedSku;
        this.taxPercentage = taxPercentage;
    }

    @Override
    public int getCount() {
        return variantTypes.size();
    }

    @Override
    public ProductVariantTypeCache getItem(int position) {
        return variantTypes.get(position);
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
        ProductVariantTypeCache variantType = getItem(position);

        // Worked out on every bind, and BusinessHelper reads the tax-inclusive setting from the
        // context each time.
        double price = CommonHelper.getTaxIncludedPrice(variantType.getPrice().getAmount(), taxPercentage,
                BusinessHelper.isBusinessTaxInclusive(context));
        ((TextView) view.findViewById(R.id.choiceName)).setText(variantType.getName());
        ((TextView) view.findViewById(R.id.choicePrice)).setText(
                ContextHelper.formatPriceWithCurrency(context, CommonHelper.formatPrice(price)));
        ((ImageView) view.findViewById(R.id.choiceChecked)).setImageResource(variantType.getSku().equals(selectedSku)
                ? android.R.drawable.radiobutton_on_background : android.R.drawable.radiobutton_off_background);
        return view;
    }
}
