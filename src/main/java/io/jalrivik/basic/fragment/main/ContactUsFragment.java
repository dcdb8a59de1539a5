/*
 * Hosts the contact screen. Each time its view is created, it inflates the layout and starts a
 * ContactInfoAsyncTask that fills in the store's contact details. The cart button opens the
 * pre-order screen through MainActivity, and the brand row opens the web link from resources.
 * onResume sets the title and shows the cart button with its item count only when the cart holds
 * items.
 */
package io.jalrivik.basic.fragment.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.async.task.ContactInfoAsyncTask;
import io.jalrivik.basic.util.helper.CartHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactUsFragment extends Fragment {

    ContactInfoAsyncTask contactInfoAsyncTask;
    /**
     * These are static, so they point at the views of the most recently created instance of this
     * fragment.
     */
    private static FloatingActionButton cartFab;
    private static TextView itemCountText;

    public ContactUsFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d( "ContactUsFragment", "OnCreateView ContactUsFragment" );

        View rootView = inflater.inflate(R.layout.contact_us_layout, container, false);
        cartFab = (FloatingActionButton) rootView.findViewById(R.id.cartActionFab);
        itemCountText = (TextView) rootView.findViewById(R.id.cartItemCount);
        cartFab.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the hosting activity is a MainActivity.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.openPreOrderFragment();
            }
        } );

        LinearLayout jalrivikBrandText = (LinearLayout) rootView.findViewById(R.id.jalrivikBrandText);
        jalrivikBrandText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( getString(R.string.jalrivik_web_link )) );
                startActivity(myIntent);
            }
        });

        List<String> addressList = new ArrayList<String>();
        contactInfoAsyncTask = new ContactInfoAsyncTask( getActivity(), rootView, addressList );
        // A new task runs on every view creation, so the details are fetched again whenever the
        // view is rebuilt.
        contactInfoAsyncTask.execute( "" );
        return rootView;

    }

    @Override
    public void onResume(){
        super.onResume();
        getActivity().setTitle( R.string.title_contact_us );
        // cartFab stays null until onCreateView has run at least once.
        if( cartFab != null ) {
            int cartItemCount = CartHelper.getItemCount( getContext() );
            // A count of zero hides both the button and its badge; any other count is shown as
            // text on the badge.
            if( cartItemCount == 0 ){
                cartFab.setVisibility(View.GONE);
                itemCountText.setVisibility( View.GONE );
            } else {
                cartFab.setVisibility( View.VISIBLE );
                itemCountText.setText( String.valueOf( cartItemCount ) );
                itemCountText.setVisibility( View.VISIBLE );
            }
        }
    }
}
