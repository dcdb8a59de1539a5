/*
 * Saves at most one group order as JSON text under one fixed key in the app's private preferences
 * file, and reads it back. Saving replaces the stored text, and saving null writes an empty value.
 * Reading turns that empty value, or a missing key, back into null, so the two methods agree on
 * what "no group order" looks like.
 */
package io.jalrivik.basic.util.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.helper.dao.GroupOrderInfo;

/** Reads and keeps the current group order, as JSON in the app's preferences. */
public class GroupOrderHelper {

    private static final String GROUP_ORDER_INFO_PREF = "GROUP_ORDER_INFO_PREF";

    /**
     * The saved group order, or null when there is none.
     */
    public static GroupOrderInfo getGroupOrderInfo(Context context) {
        SharedPreferences settings = context.getSharedPreferences(ContextHelper.prefName, Context.MODE_PRIVATE);
        String groupOrderJson = settings.getString(GROUP_ORDER_INFO_PREF, "");
        // A missing key and a cleared one both give null. Stored text that is not valid JSON makes
        // Gson throw instead of returning null.
        return groupOrderJson.isEmpty() ? null : new Gson().fromJson(groupOrderJson, GroupOrderInfo.class);
    }

    /**
     * Replaces the saved group order; null forgets it.
     */
    public static void saveGroupOrderInfo(Context context, GroupOrderInfo groupOrderInfo) {
        SharedPreferences.Editor editor = context.getSharedPreferences(ContextHelper.prefName, Context.MODE_PRIVATE).edit();
        editor.putString(GROUP_ORDER_INFO_PREF, groupOrderInfo == null ? "" : new Gson().toJson(groupOrderInfo));
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }
}
