/*
 * Base class for the delivery pickers, holding plain strings and one selected value. The
 * subclasses only turn their domain objects into those strings before calling this constructor.
 * Each row is the platform single-choice layout, whose root is a CheckedTextView, so a recycled
 * view can be cast directly.
 */
package io.jalrivik.basic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Lists the state, city or zip values of the delivery areas, checking the one the field holds.
 * The other address pickers list their names through it.
 */
public class DeliveryLocationAdapter extends BaseAdapter {

    private Context context;
    private List<String> values;
    private String selectedValue;

    public DeliveryLocationAdapter(Context context, List<String> values, String selectedValue) {
        this.context = context;
        this.values = values;
        this.selectedValue = selectedValue;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView itemView = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        itemView.setText(values.get(position));
        // The row is checked by string equality, so a null selectedValue checks no row, and a
        // value listed twice is checked on both rows.
        itemView.setChecked(values.get(position).equals(selectedValue));
        return itemView;
    }
}
