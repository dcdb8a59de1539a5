/*
 * Draws one add_2_cart_group_order_member_item row per member name and inflates a new view only
 * when none is recycled. Row i shows members.get(i) with a one-letter badge taken from that name,
 * and the list is held as given.
 */
package io.jalrivik.basic.adapter.add2cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.jalrivik.basic.R;

import java.util.List;

/**
 * Lists the group order's members in the add-to-cart dialog, each with the first letter of the
 * name as its badge, as the dialog shows the active member.
 */
public class CartGroupOrderMemberListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> members;

    public CartGroupOrderMemberListAdapter(Context context, List<String> members, View dialogView) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public String getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.add_2_cart_group_order_member_item, parent, false);
        }
        String member = getItem(position);
        ((TextView) view.findViewById(R.id.memberName)).setText(member);
        ((TextView) view.findViewById(R.id.memberSign)).setText(String.valueOf(member.charAt(0)));
        return view;
    }
}
