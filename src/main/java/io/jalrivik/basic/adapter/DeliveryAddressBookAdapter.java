/*
 * Builds one row per saved address and keeps the caller's list itself, not a copy, so removing a
 * row also shrinks the caller's list. A removal first asks ContextHelper to drop the stored
 * address, then removes the address from the shown list and redraws.
 */
package io.jalrivik.basic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.rest.domain.DeliveryLocationCache;
import io.jalrivik.basic.util.ContextHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved delivery addresses on the address book screen; a row's remove button deletes
 * that address from the saved ones.
 */
public class DeliveryAddressBookAdapter extends BaseAdapter {

    /**
     * Held by reference from the constructor; each row position indexes straight into this list.
     */
    private List<DeliveryLocationCache> deliveryLocations;
    private Context context;

    public DeliveryAddressBookAdapter(List<DeliveryLocationCache> deliveryLocations, Context context) {
        this.deliveryLocations = deliveryLocations;
        this.context = context;
    }

    @Override
    public int getCount() {
        return deliveryLocations.size();
    }

    @Override
    public Object getItem(int position) {
        return deliveryLocations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The row shows the address's non-empty parts on one line, comma separated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.address_book_item, parent, false);
        // Final so that the click listener, which is set again on every bind, captures this row's
        // address even when the view is recycled for another row.
        final DeliveryLocationCache location = deliveryLocations.get(position);
        List<String> parts = new ArrayList<>();
        // The parts always go in the order line1, line2, city, state, zip, country, and null or
        // empty parts are skipped, so the parts "A", "" and "B" give "A, B" with no doubled comma.
        for (String part : new String[]{location.getLine1(), location.getLine2(), location.getCity(), location.getState(), location.getZip(), location.getCountry()}) {
            if (!TextUtils.isEmpty(part)) {
                parts.add(part);
            }
        }
        ((TextView) view.findViewById(R.id.addressBookAddress)).setText(TextUtils.join(", ", parts));
        view.findViewById(R.id.addressBookRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextHelper.removeItemDeliveryLocations(context, location);
                // Removes the first entry equal to this address; notifyDataSetChanged then makes
                // the list call getCount and getView again, and the row disappears.
                deliveryLocations.remove(location);
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
