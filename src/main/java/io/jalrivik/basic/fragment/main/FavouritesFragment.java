package io.jalrivik.basic.fragment.main;

import android.support.v4.app.Fragment;

/** Lists the products the user marked as favourites (shell). */
public class FavouritesFragment extends Fragment {

    public FavouritesFragment() {
    }
}
