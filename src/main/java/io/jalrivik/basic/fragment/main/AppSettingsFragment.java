package io.jalrivik.basic.fragment.main;

import android.support.v4.app.Fragment;

/** The user's app settings page (shell). */
public class AppSettingsFragment extends Fragment {

    public AppSettingsFragment() {
    }
}
