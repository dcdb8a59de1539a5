package io.jalrivik.basic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** Lists a cart item's variant and add-ons in the edit-cart dialog (shell). */
public class EditCartAddOnListAdpter extends BaseAdapter {

    public EditCartAddOnListAdpter(Context context, List<EditCartAddOnItem> items) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return new View(parent.getContext());
    }
}
