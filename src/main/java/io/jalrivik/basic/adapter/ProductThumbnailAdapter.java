package io.jalrivik.basic.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Shows a product's image thumbnails under its main image (shell). */
public class ProductThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ProductThumbnailAdapter(Context context, Activity activity, List<String> imageUrls, List<String> thumbImageUrls) {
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
