/*
 * Draws one edit_cart_addon_item row per item and inflates a new view only when no recycled view
 * is passed in. Each row shows the item's name and its price text, which is built from the stored
 * double by the shared ContextHelper price formatting.
 */
package io.jalrivik.basic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.util.ContextHelper;

import java.util.List;

/** Lists a cart item's variant and add-ons in the edit-cart dialog, each with its unit price. */
public class EditCartAddOnListAdpter extends BaseAdapter {

    /**
     * Created once from the constructor's context, so getView does not look it up for each row.
     */
    private LayoutInflater lInflater;
    private List<EditCartAddOnItem> items;

    public EditCartAddOnListAdpter(Context context, List<EditCartAddOnItem> items) {
        this.lInflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EditCartAddOnItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.edit_cart_addon_item, parent, false);
        }
        // Position i always shows items.get(i); the list is held as given.
        EditCartAddOnItem item = getItem(position);
        ((TextView) view.findViewById(R.id.editCartAddOnName)).setText(item.getName());
        // The currency symbol comes first, as in the dialog's unit price, e.g. "$0.50".
        ((TextView) view.findViewById(R.id.editCartAddOnPrice)).setText(item.getCurrency() + ContextHelper.formatPrice(String.valueOf(item.getPrice())));
        return view;
    }
}
