/*
 * Holds a drawer entry's title and the fragment it opens; both are fixed at construction.
 */
package io.jalrivik.basic.util;

import android.support.v4.app.Fragment;

/**
 * One drawer destination: its title and the fragment it opens. Logout carries a null fragment.
 */
public class MainMenuItem {

    private String itemTitle;
    /**
     * May be null; callers handle that entry themselves instead of showing a fragment.
     */
    private Fragment fragment;

    public MainMenuItem(String itemTitle, Fragment fragment) {
        this.itemTitle = itemTitle;
        this.fragment = fragment;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
