package io.jalrivik.basic.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

/** Shows product search suggestions from the cursor the products screen builds (shell). */
public class ItemSearchAdapter extends SimpleCursorAdapter {

    public ItemSearchAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }
}
