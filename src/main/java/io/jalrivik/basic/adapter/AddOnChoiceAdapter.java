package io.jalrivik.basic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.jalrivik.basic.rest.domain.cache.ProductAddOnCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnTypeCache;

import java.util.List;
import java.util.Map;

/** Lists one add-on's types in its choice dialog, marking the picked ones (shell). */
public class AddOnChoiceAdapter extends BaseAdapter {

    /**
     * Type name to sku of the picked types. Kept so the caller can read back and count the picks.
     */
    private Map<String, String> selectedAddOnSkus;

    public AddOnChoiceAdapter(Context context, List<ProductAddOnTypeCache> addOnTypes, Map<String, String> selectedAddOnSkus) {
        this.selectedAddOnSkus = selectedAddOnSkus;
    }

    /**
     * Sets the add-on whose types are listed.
     */
    public void setProductCache(ProductAddOnCache productAddOnCache) {
    }

    public Map<String, String> getSelectedAddOnSkus() {
        return selectedAddOnSkus;
    }

    public void setSelectedAddOnSkus(Map<String, String> selectedAddOnSkus) {
        this.selectedAddOnSkus = selectedAddOnSkus;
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
