/*
 * Adds only image handling to SimpleCursorAdapter's binding. The base class binds the text columns
 * from the from/to arrays, and for each ImageView target it calls setViewImage with that column's
 * string, which this class passes on to ImageLoadHelper.
 */
package io.jalrivik.basic.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ImageView;

import io.jalrivik.basic.util.ImageLoadHelper;

/**
 * Shows product search suggestions from the cursor the products screen builds: the product name
 * as text and its thumbnail, whose column holds an image URL.
 */
public class ItemSearchAdapter extends SimpleCursorAdapter {

    public ItemSearchAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    /**
     * The thumbnail column holds a URL, which SimpleCursorAdapter would read as a resource id or a
     * local URI; it is loaded as the product grids load it.
     */
    @Override
    public void setViewImage(ImageView imageView, String url) {
        // The string arrives as the raw cursor value, with no parsing by the base class.
        ImageLoadHelper.loadImage(url, imageView);
    }
}
