/*
 * Binds category_list_item cells for a RecyclerView, each showing the sub category's name and
 * image. The list starts empty and is swapped in by setCategories, and a tap starts
 * ProductsActivity with the category's id and name as extras.
 */
package io.jalrivik.basic.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.rest.domain.cache.CategoryCache;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a category's sub categories as a grid on the products screen; a tap opens the products
 * screen of that sub category.
 */
public class SubCategoryGridViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Empty until setCategories is called, so the grid shows nothing before then.
     */
    private List<CategoryCache> categories = new ArrayList<>();

    public SubCategoryGridViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the sub categories shown; the caller calls notifyDataSetChanged afterwards.
     */
    public void setCategories(List<CategoryCache> categories) {
        // Keeps the caller's list itself, not a copy.
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_item, parent, false);
        // An anonymous holder because ViewHolder is abstract; views are looked up on every bind
        // instead of being cached.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the listener set on this bind opens the category now at this position, even in
        // a recycled cell.
        final CategoryCache category = categories.get(position);
        ((TextView) holder.itemView.findViewById(R.id.categoryName)).setText(category.getName());
        ImageLoadHelper.loadImage(category.getImage(), (ImageView) holder.itemView.findViewById(R.id.categoryImage));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is the application's, so the screen starts as a new task.
                Intent intent = new Intent(context, ProductsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only the id and the name are passed, under ContextHelper's keys.
                intent.putExtra(ContextHelper.CATEGORY_ID_INTENT, category.getId());
                intent.putExtra(ContextHelper.CATEGORY_NAME_INTENT, category.getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
