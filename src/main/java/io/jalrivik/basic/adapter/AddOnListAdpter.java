package io.jalrivik.basic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.jalrivik.basic.rest.domain.cache.ProductAddOnCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;

import java.util.List;

/** Lists a product's add-ons in the add-to-cart dialog (shell). */
public class AddOnListAdpter extends BaseAdapter {

    public AddOnListAdpter(Context context, List<ProductAddOnCache> addOns) {
    }

    /**
     * Sets the product whose pending add-on choices the rows show.
     */
    public void setProduct(ProductCache product) {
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
