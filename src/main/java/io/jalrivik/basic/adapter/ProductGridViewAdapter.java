/*
 * RecyclerView version of the product grid. It builds plain holders around product_grid_item and
 * reuses ProductGridAdapter's card binding and detail-screen launch, so both grids behave the same
 * way. The list starts empty and is replaced as a whole through setProducts.
 */
package io.jalrivik.basic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.jalrivik.basic.R;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;

import java.util.ArrayList;
import java.util.List;

/** Shows a category's products as a grid of cards on the products screen; a tap opens the product. */
public class ProductGridViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cleared by the products screen while an animation runs, so product cards ignore taps until it
     * is set again.
     */
    public boolean isClickable = true;

    private final String categoryName;
    private final Context context;
    /**
     * Starts as an empty list, so getItemCount is 0 before the first setProducts call.
     */
    private List<ProductSummaryCache> products = new ArrayList<>();

    public ProductGridViewAdapter(String categoryName, Context context) {
        this.categoryName = categoryName;
        this.context = context;
    }

    /**
     * Replaces the products shown; the caller calls notifyDataSetChanged afterwards.
     */
    public void setProducts(List<ProductSummaryCache> products) {
        // Stores the given list itself, so later changes the caller makes to that list appear on
        // the next bind.
        this.products = products;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, parent, false);
        // An anonymous subclass, since ViewHolder is abstract; no views are cached in it, so
        // binding finds them each time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ProductSummaryCache product = products.get(position);
        ProductGridAdapter.bindProduct(holder.itemView, product);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when the card is tapped, not when it is bound, so clearing the flag also
                // affects cards already on screen.
                if (isClickable) {
                    ProductGridAdapter.startProductDetailActivity(context, product, categoryName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
