package io.jalrivik.basic.adapter.add2cart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** Lists the group order's members in the add-to-cart dialog (shell). */
public class CartGroupOrderMemberListAdapter extends BaseAdapter {

    public CartGroupOrderMemberListAdapter(Context context, List<String> members, View dialogView) {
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
