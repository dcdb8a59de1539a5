package io.jalrivik.basic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;

import java.util.List;

/** Shows a category's products as a grid of cards on the products screen (shell). */
public class ProductGridViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cleared by the products screen while an animation runs, so product cards ignore taps until it
     * is set again.
     */
    public boolean isClickable = true;

    public ProductGridViewAdapter(String categoryName, Context context) {
    }

    /**
     * Replaces the products shown; the caller calls notifyDataSetChanged afterwards.
     */
    public void setProducts(List<ProductSummaryCache> products) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
