package io.jalrivik.basic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.jalrivik.basic.rest.domain.cache.ProductVariantTypeCache;

import java.util.List;

/** Lists a product's variant types with their prices, marking the chosen one (shell). */
public class VariantChoiceAdapter extends BaseAdapter {

    public VariantChoiceAdapter(Context context, List<ProductVariantTypeCache> variantTypes, String selectedSku, double taxPercentage) {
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
