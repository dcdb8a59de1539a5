package io.jalrivik.basic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.jalrivik.basic.rest.domain.DeliveryLocationCache;

import java.util.List;

/** Lists the saved delivery addresses on the address book screen (shell). */
public class DeliveryAddressBookAdapter extends BaseAdapter {

    public DeliveryAddressBookAdapter(List<DeliveryLocationCache> deliveryLocations, Context context) {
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
