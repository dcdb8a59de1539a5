package io.jalrivik.basic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.jalrivik.basic.rest.domain.cache.ProductAddOnSubTypeCache;

import java.util.List;

/** Lists the sub-types of one add-on type, marking the one with the given sku (shell). */
public class AddOnSubTypeChoiceAdapter extends BaseAdapter {

    public AddOnSubTypeChoiceAdapter(Context context, List<ProductAddOnSubTypeCache> subTypes, String selectedSku) {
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
