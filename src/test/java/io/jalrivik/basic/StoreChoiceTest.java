/*
 * A Robolectric test of choosing another store of the business. The test adds a second store to
 * the stub data and opens the store picker from the toolbar's store hint. It then checks that
 * picking the store saves it as preferred and restarts the app from StarterActivity in a cleared
 * task. Finally it checks that the restarted MainActivity shows the new store's name in the hint.
 */
package io.jalrivik.basic;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.StarterActivity;
import io.jalrivik.basic.util.ContextHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreChoiceTest extends AppTestSupport {

    private static MenuItem storeHint(MainActivity mainActivity) {
        return ((Toolbar) mainActivity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.storeHint);
    }

    @Test
    public void anotherStoreBecomesThePreferredOneAndItsNameShowsInTheHint() throws Exception {
        // Appends STORE_2 to the business's stores array; the picker's count of 2 shows the
        // default data holds one store.
        server.data().with("business").withArray("stores").addObject().put("storeId", "STORE_2").put("name", "Jalrivik Oakland");
        MainActivity mainActivity = startMainActivity();
        storeHint(mainActivity).getActionView().findViewById(R.id.storeMenu).performClick();
        // The picker isn't launched by Robolectric, so its intent is taken here and the activity
        // is built from it on the next line.
        Intent picker = shadowOf(mainActivity).getNextStartedActivity();

        BusinessStoresActivity storesActivity = Robolectric.buildActivity(BusinessStoresActivity.class, picker).setup().get();
        ListView stores = (ListView) storesActivity.findViewById(R.id.businessStoresList);
        waitUntil(() -> stores.getAdapter() != null);
        assertEquals(2, stores.getAdapter().getCount());
        // Row 0, the store in use before the change, starts out checked.
        assertEquals(0, stores.getCheckedItemPosition());

        stores.performItemClick(null, 1, 1);
        assertEquals("STORE_2", ContextHelper.getBusinessPreferredStore(storesActivity));
        Intent restart = shadowOf(storesActivity).getNextStartedActivity();
        assertEquals(StarterActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so StarterActivity runs fresh with the new preference and
        // the picker finishes.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(storesActivity.isFinishing());

        // The preference has to survive the restart, and the hint has to read the new store's name
        // from it.
        MainActivity reloaded = startMainActivity();
        assertEquals("STORE_2", ContextHelper.getBusinessPreferredStore(reloaded));
        assertEquals("Jalrivik Oakland", ((TextView) storeHint(reloaded).getActionView().findViewById(R.id.storeName)).getText().toString());
    }
}
