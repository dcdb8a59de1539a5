/*
 * Shows the delivery locations stored through ContextHelper as a list. The action bar's up arrow
 * behaves like the back button.
 */
package io.jalrivik.basic.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.adapter.DeliveryAddressBookAdapter;
import io.jalrivik.basic.rest.domain.DeliveryLocationCache;
import io.jalrivik.basic.util.ContextHelper;

import java.util.ArrayList;

public class AddressBookActivity extends BaseAppCompactActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book_layout);
        getSupportActionBar().setTitle("Address Book");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ListView addressList=(ListView)findViewById(R.id.addressBook);
        // Reads the saved delivery locations each time the screen is created, using the
        // application context rather than the activity.
        ArrayList<DeliveryLocationCache> locationCaches=ContextHelper.getDeliveryLocations(getApplicationContext());
        // With no saved locations no adapter is set, so the list view shows nothing.
        if(locationCaches.size()>0){
            DeliveryAddressBookAdapter deliveryAddressBookAdapter=new DeliveryAddressBookAdapter(locationCaches, getApplicationContext());
            addressList.setAdapter(deliveryAddressBookAdapter);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is routed through onBackPressed, so it does whatever back does on this
        // screen; returning true marks the event as handled.
        onBackPressed();
        return true;
    }
}
