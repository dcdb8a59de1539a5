/*
 * Chooses how an image reaches its view: the placeholder for no URL, a direct resource set for a
 * drawable URL, otherwise a Glide network load.
 */
package io.jalrivik.basic.util;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import io.jalrivik.basic.R;

/**
 * Loads product, category and background images into image views with Glide.
 */
public class ImageLoadHelper {

    /**
     * Marks a URL that names a drawable resource, as in "drawable://" + R.drawable.image_no_product.
     */
    private static final String DRAWABLE_PREFIX = "drawable://";

    /**
     * A missing URL shows the no-product placeholder.
     */
    public static void loadImage(String url, ImageView imageView) {
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(R.drawable.image_no_product);
        } else if (url.startsWith(DRAWABLE_PREFIX)) {
            // The text after the prefix must be a decimal resource id; anything else makes
            // Integer.parseInt throw NumberFormatException.
            imageView.setImageResource(Integer.parseInt(url.substring(DRAWABLE_PREFIX.length())));
        } else {
            // The placeholder shows while Glide loads the image.
            Glide.with(imageView.getContext()).load(url).placeholder(R.drawable.image_no_product).into(imageView);
        }
    }

    public static void loadGlideImage(Activity activity, int resourceId, ImageView imageView) {
        // Passing the Activity ties the Glide request to that activity's lifecycle.
        Glide.with(activity).load(resourceId).into(imageView);
    }

    public static void loadGlideImage(Activity activity, String url, ImageView imageView) {
        // Unlike loadImage, there is no check here for a null, empty or drawable URL.
        Glide.with(activity).load(url).placeholder(R.drawable.image_no_product).into(imageView);
    }
}
