/*
 * Shows one product_thumbnail_item image per full-size image URL, using the thumbnail URL at the
 * same index where one exists. A tap passes both URL lists and the tapped position to
 * ImageViewerActivity, so the viewer gets the same lists this adapter shows.
 */
package io.jalrivik.basic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.activity.ImageViewerActivity;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a product's image thumbnails under its main image. A tap opens the image viewer on the
 * tapped image.
 */
public class ProductThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final Activity activity;
    /**
     * The constructor copies the caller's lists, so later changes to those lists alter neither the
     * rows nor the count; they are ArrayLists because putStringArrayListExtra takes that type.
     */
    private final ArrayList<String> imageUrls;
    private final ArrayList<String> thumbImageUrls;

    public ProductThumbnailAdapter(Context context, Activity activity, List<String> imageUrls, List<String> thumbImageUrls) {
        this.context = context;
        this.activity = activity;
        this.imageUrls = new ArrayList<>(imageUrls);
        this.thumbImageUrls = new ArrayList<>(thumbImageUrls);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.product_thumbnail_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * Shows the thumbnail, or the full image where the product has fewer thumbnails than images.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The item layout's root must be an ImageView, because the holder's view is cast directly.
        ImageView thumbnail = (ImageView) holder.itemView;
        // Thumbnails and images are matched by index; with 3 images and 2 thumbnails, for example,
        // row 2 loads imageUrls.get(2).
        String url = position < thumbImageUrls.size() ? thumbImageUrls.get(position) : imageUrls.get(position);
        ImageLoadHelper.loadGlideImage(activity, url, thumbnail);

        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ImageViewerActivity.class);
                intent.putStringArrayListExtra(ContextHelper.IMAGE_VIEWER_URL_INTENT, imageUrls);
                intent.putStringArrayListExtra(ContextHelper.IMAGE_VIEWER_THUMB_URL_INTENT, thumbImageUrls);
                // position is the value at bind time, captured through the final parameter.
                intent.putExtra(ContextHelper.IMAGE_VIEWER_CLICK_POSITION_INTENT, position);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the full-size images, so thumbnails beyond the number of images are
        // never shown.
        return imageUrls.size();
    }
}
