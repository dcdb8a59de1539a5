/*
 * Inflates the settings layout and wires its address book entry to start AddressBookActivity; the
 * fragment keeps no state of its own.
 */
package io.jalrivik.basic.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.jalrivik.basic.R;
import io.jalrivik.basic.activity.AddressBookActivity;

/** The user's app settings page; its entry opens the address book of saved delivery addresses. */
public class AppSettingsFragment extends Fragment {

    public AppSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_settings, container, false);
        rootView.findViewById(R.id.appSettingsAddressBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the host activity as the intent's context, and no result is expected back
                // from the address book.
                startActivity(new Intent(getActivity(), AddressBookActivity.class));
            }
        });
        return rootView;
    }
}
