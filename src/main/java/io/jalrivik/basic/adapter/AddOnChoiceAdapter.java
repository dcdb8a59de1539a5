/*
 * Renders one row per add-on type from the add-on given to setProductCache. It reads a shared
 * name-to-sku map that the caller edits as picks change. Each row looks up its picked sku by type
 * name and chooses which sub-type's price to show. It then draws a radio or check mark based on
 * the add-on's selection limit.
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
import io.jalrivik.basic.rest.domain.cache.ProductAddOnCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnSubTypeCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnTypeCache;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.helper.CommonHelper;

import java.util.List;
import java.util.Map;

/**
 * Lists one add-on's types in its choice dialog, marking the picked ones: with a radio mark where
 * the add-on allows one pick, with a check box where it allows several. A picked type shows the
 * price of its picked sub-type, any other type the price of its first one.
 */
public class AddOnChoiceAdapter extends BaseAdapter {

    private final Context context;
    private List<ProductAddOnTypeCache> addOnTypes;
    /**
     * Null until setProductCache is called, and getView reads it, so setProductCache must be
     * called before any row is drawn.
     */
    private ProductAddOnCache productAddOnCache;
    /**
     * Type name to sku of the picked types. Kept so the caller can read back and count the picks.
     */
    private Map<String, String> selectedAddOnSkus;

    public AddOnChoiceAdapter(Context context, List<ProductAddOnTypeCache> addOnTypes, Map<String, String> selectedAddOnSkus) {
        this.context = context;
        this.addOnTypes = addOnTypes;
        this.selectedAddOnSkus = selectedAddOnSkus;
    }

    /**
     * Sets the add-on whose types are listed.
     */
    public void setProductCache(ProductAddOnCache productAddOnCache) {
        this.productAddOnCache = productAddOnCache;
        this.addOnTypes = productAddOnCache.getTypes();
        notifyDataSetChanged();
    }

    public Map<String, String> getSelectedAddOnSkus() {
        return selectedAddOnSkus;
    }

    public void setSelectedAddOnSkus(Map<String, String> selectedAddOnSkus) {
        // Replaces the map without redrawing; notifyDataSetChanged must follow for the marks to
        // change.
        this.selectedAddOnSkus = selectedAddOnSkus;
    }

    @Override
    public int getCount() {
        return addOnTypes.size();
    }

    @Override
    public ProductAddOnTypeCache getItem(int position) {
        return addOnTypes.get(position);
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
        ProductAddOnTypeCache addOnType = getItem(position);
        // Types are keyed by name, so two types with the same name share one pick.
        String pickedSku = selectedAddOnSkus.get(addOnType.getName());

        // Every type needs at least one sub-type. The first stands in when nothing matches,
        // including when pickedSku is null, since equals(null) is false.
        ProductAddOnSubTypeCache shownSubType = addOnType.getSubTypes().get(0);
        for (ProductAddOnSubTypeCache subType : addOnType.getSubTypes()) {
            if (subType.getSku().equals(pickedSku)) {
                shownSubType = subType;
            }
        }

        ((TextView) view.findViewById(R.id.choiceName)).setText(addOnType.getName());
        ((TextView) view.findViewById(R.id.choicePrice)).setText("+ " + ContextHelper.formatPriceWithCurrency(context,
                CommonHelper.formatPrice(shownSubType.getPrice().getAmount())));

        // E.g. a limit of 1 draws radio marks, and a limit of 3 draws check boxes.
        boolean singlePick = productAddOnCache.getMaxSelectionsAllowed() == 1;
        int mark;
        // A row counts as picked whenever its name is in the map, even if the sku matches none of
        // its sub-types.
        if (pickedSku != null) {
            mark = singlePick ? android.R.drawable.radiobutton_on_background : android.R.drawable.checkbox_on_background;
        } else {
            mark = singlePick ? android.R.drawable.radiobutton_off_background : android.R.drawable.checkbox_off_background;
        }
        ((ImageView) view.findViewById(R.id.choiceChecked)).setImageResource(mark);
        return view;
    }
}
