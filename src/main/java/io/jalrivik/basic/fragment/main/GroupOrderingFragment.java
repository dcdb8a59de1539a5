package io.jalrivik.basic.fragment.main;

import android.support.v4.app.Fragment;

/** Sets up a group order and its members (shell). */
public class GroupOrderingFragment extends Fragment {

    public GroupOrderingFragment() {
    }
}
