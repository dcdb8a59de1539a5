package io.jalrivik.basic.fragment.main;

import android.support.v4.app.Fragment;

/** The cart page: the cart's items, totals and the way to checkout (shell). */
public class MyCartFragment extends Fragment {

    public MyCartFragment() {
    }
}
