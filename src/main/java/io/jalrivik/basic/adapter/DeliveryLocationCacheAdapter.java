/*
 * Holds two dialogs: the address dialog being filled and the list dialog that hosts this adapter.
 * A tap on a row, which is labelled with the address's tag, copies the address parts into the
 * address dialog's views by id. It then dismisses only the list dialog, which leaves the address
 * dialog open for editing.
 */
package io.jalrivik.basic.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.rest.domain.DeliveryLocationCache;

import java.util.List;

/**
 * Lists the saved delivery addresses in the checkout for reuse. Picking one writes it into the
 * open address dialog's fields, typed and selectable alike, and closes the list.
 */
public class DeliveryLocationCacheAdapter extends BaseAdapter {

    private List<DeliveryLocationCache> deliveryLocations;
    /**
     * Fields are looked up in this dialog when a row is tapped, so the dialog must already be
     * shown with its content set.
     */
    private AlertDialog deliveryLocationDialog;
    private AlertDialog cacheLocationDialog;
    private Activity activity;

    public DeliveryLocationCacheAdapter(List<DeliveryLocationCache> deliveryLocations, AlertDialog deliveryLocationDialog, AlertDialog cacheLocationDialog, Activity activity) {
        this.deliveryLocations = deliveryLocations;
        this.deliveryLocationDialog = deliveryLocationDialog;
        this.cacheLocationDialog = cacheLocationDialog;
        this.activity = activity;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView itemView = (TextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
        final DeliveryLocationCache location = deliveryLocations.get(position);
        itemView.setText(location.getTag());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each part is written to both the typed view and the selected-value view for that
                // part; setText skips whichever of the two this dialog does not contain.
                setText(R.id.line1Value, location.getLine1());
                setText(R.id.line2Value, location.getLine2());
                setText(R.id.cityNameEnterValue, location.getCity());
                setText(R.id.cityWithSelectedItems, location.getCity());
                setText(R.id.stateValue, location.getState());
                setText(R.id.selectedStateValue, location.getState());
                setText(R.id.zipCodeValue, location.getZip());
                setText(R.id.selectZipValue, location.getZip());
                // Dismissed last, so every field is written before the list closes.
                cacheLocationDialog.dismiss();
            }
        });
        return itemView;
    }

    /**
     * The two address dialogs hold different fields; one the open dialog lacks is skipped.
     */
    private void setText(int viewId, String text) {
        // AlertDialog.findViewById searches the dialog's window and returns null for an id that is
        // not in its layout.
        TextView textView = (TextView) deliveryLocationDialog.findViewById(viewId);
        if (textView != null) {
            textView.setText(text);
        }
    }
}
