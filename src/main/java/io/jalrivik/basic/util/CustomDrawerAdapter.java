/*
 * Fills drawer rows from a list of DrawerItem, reusing recycled views. Each row's icon is swapped
 * according to whether its position equals the one stored by setSelectedItem.
 */
package io.jalrivik.basic.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.jalrivik.basic.R;

import java.util.List;

/**
 * Rows of the side drawer list. The selected row shows its selected icon.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

    private final int layoutResID;
    /**
     * -1 selects no row, since no position is -1; any out-of-range value has the same effect.
     */
    private int selectedItem = -1;

    public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.layoutResID = layoutResourceID;
    }

    public void setSelectedItem(int position) {
        selectedItem = position;
        // Redraws the visible rows so the old and new selected rows swap icons at once.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Passes the parent but false for attaching, so the list view adds the row itself
            // while the layout params still come from the parent.
            view = LayoutInflater.from(getContext()).inflate(layoutResID, parent, false);
        }
        DrawerItem drawerItem = getItem(position);
        TextView itemName = (TextView) view.findViewById(R.id.drawer_itemName);
        ImageView icon = (ImageView) view.findViewById(R.id.drawer_icon);
        itemName.setText(drawerItem.getItemName());
        // The icon is set on every call, because a reused view may still show the selected icon of
        // the row it held before.
        icon.setImageResource(position == selectedItem ? drawerItem.getSelectedImgResId() : drawerItem.getImgResId());
        return view;
    }
}
