package io.jalrivik.basic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;

import java.util.List;

/** Shows a category's products in the grid of the tabbed product screen (shell). */
public class ProductGridAdapter extends BaseAdapter {

    public ProductGridAdapter(Context context, List<ProductSummaryCache> products, String categoryName) {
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
