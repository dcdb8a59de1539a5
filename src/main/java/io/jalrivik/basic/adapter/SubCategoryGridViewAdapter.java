package io.jalrivik.basic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import io.jalrivik.basic.rest.domain.cache.CategoryCache;

import java.util.List;

/** Shows a category's sub categories as a grid on the products screen (shell). */
public class SubCategoryGridViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public SubCategoryGridViewAdapter(Context context) {
    }

    /**
     * Replaces the sub categories shown; the caller calls notifyDataSetChanged afterwards.
     */
    public void setCategories(List<CategoryCache> categories) {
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
