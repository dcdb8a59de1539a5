package io.jalrivik.basic.fragment.main;

import android.support.v4.app.Fragment;

/** Lists the user's past purchases (shell). */
public class PurchaseHistoryFragment extends Fragment {

    public PurchaseHistoryFragment() {
    }
}
