package io.jalrivik.basic.fragment;

import android.support.v4.app.Fragment;

/** One category tab of the tabbed product screen (shell). */
public class ProductGridTabViewFragment extends Fragment {

    public ProductGridTabViewFragment() {
    }
}
