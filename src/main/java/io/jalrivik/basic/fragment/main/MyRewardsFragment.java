package io.jalrivik.basic.fragment.main;

import android.support.v4.app.Fragment;

/** Lists the user's reward (stamp) cards (shell). */
public class MyRewardsFragment extends Fragment {

    public MyRewardsFragment() {
    }
}
