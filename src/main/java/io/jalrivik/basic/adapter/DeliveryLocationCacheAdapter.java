package io.jalrivik.basic.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.jalrivik.basic.rest.domain.DeliveryLocationCache;

import java.util.List;

/** Lists the saved delivery addresses in the checkout for reuse (shell). */
public class DeliveryLocationCacheAdapter extends BaseAdapter {

    public DeliveryLocationCacheAdapter(List<DeliveryLocationCache> deliveryLocations, AlertDialog deliveryLocationDialog, AlertDialog cacheLocationDialog, Activity activity) {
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
