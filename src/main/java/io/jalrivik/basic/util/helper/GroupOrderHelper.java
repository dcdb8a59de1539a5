package io.jalrivik.basic.util.helper;

import android.content.Context;

import io.jalrivik.basic.util.helper.dao.GroupOrderInfo;

/** Reads the current group order (shell). */
public class GroupOrderHelper {

    /**
     * The saved group order, or null when there is none.
     */
    public static GroupOrderInfo getGroupOrderInfo(Context context) {
        return null;
    }
}
