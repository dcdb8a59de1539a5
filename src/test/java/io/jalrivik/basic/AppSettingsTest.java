/*
 * Checks that the settings screen's address book lists the stored delivery locations and removes
 * them. The test stores two addresses, opens the address book from the drawer's settings entry,
 * and checks both the rendered rows and the stored list after a removal.
 */
package io.jalrivik.basic;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.jalrivik.basic.activity.AddressBookActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.domain.DeliveryLocationCache;
import io.jalrivik.basic.util.ContextHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest extends AppTestSupport {

    @Test
    public void settingsOpenTheAddressBookThatListsAndRemovesSavedAddresses() throws Exception {
        MainActivity mainActivity = startMainActivity();
        Gson gson = new Gson();
        // Two addresses are stored directly. Work has no zip and no line2; home has an empty line2
        // and a zip, and is stored second.
        ContextHelper.addItemToDeliveryLocations(mainActivity, gson.fromJson("{\"tag\":\"work\",\"line1\":\"9 Broadway\","
                + "\"city\":\"Oakland\",\"state\":\"California\",\"country\":\"US\"}", DeliveryLocationCache.class));
        ContextHelper.addItemToDeliveryLocations(mainActivity, gson.fromJson("{\"tag\":\"home\",\"line1\":\"1 Main St\",\"line2\":\"\","
                + "\"city\":\"San Francisco\",\"state\":\"California\",\"zip\":\"94105\",\"country\":\"US\"}", DeliveryLocationCache.class));

        ((NavigationView) mainActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_app_settings, 0);
        // Runs the queued fragment transaction so the settings fragment's view exists before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        mainActivity.getSupportFragmentManager().findFragmentById(R.id.main_content_layout).getView()
                .findViewById(R.id.appSettingsAddressBook).performClick();
        // Under Robolectric the click only records the intent, so the address book is built from
        // that intent by hand.
        Intent addressBookIntent = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(AddressBookActivity.class.getName(), addressBookIntent.getComponent().getClassName());

        AddressBookActivity addressBook = Robolectric.buildActivity(AddressBookActivity.class, addressBookIntent).setup().get();
        ListView list = (ListView) addressBook.findViewById(R.id.addressBook);
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 shows the address stored last. The empty line2 is left out of the joined
        // text, as the expected string shows.
        assertEquals("1 Main St, San Francisco, California, 94105, US",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.addressBookAddress)).getText().toString());

        // Removing the row at position 0 drops home from both the list and the stored locations.
        // Work remains, and its text leaves out the zip it never had.
        list.getAdapter().getView(0, null, list).findViewById(R.id.addressBookRemove).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, ContextHelper.getDeliveryLocations(mainActivity).size());
        assertEquals("work", ContextHelper.getDeliveryLocations(mainActivity).get(0).getTag());
        assertEquals("9 Broadway, Oakland, California, US",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.addressBookAddress)).getText().toString());
    }
}
