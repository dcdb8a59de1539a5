/*
 * Robolectric test of the group-ordering screen. It turns on the group-ordering flags in the
 * served business data and opens the screen from the drawer. It then drives the add and remove
 * buttons, checking the stored state through GroupOrderHelper and the rows the list adapter
 * reports.
 */
package io.jalrivik.basic;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.util.helper.GroupOrderHelper;
import io.jalrivik.basic.util.helper.dao.GroupOrderInfo;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupOrderingTest extends AppTestSupport {

    @Test
    public void addedAndRemovedMembersAreKeptForTheAddToCartDialog() throws Exception {
        // Both flags are set in the served business data before the activity starts.
        server.data().with("business").put("autoConsumerAccountCreationEnabled", true).put("groupOrderingEnabled", true);
        MainActivity mainActivity = startMainActivity();
        ((NavigationView) mainActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_group_ordering, 0);
        // Idling runs the fragment transaction started by the drawer action, so
        // main_content_layout holds the group-ordering fragment.
        shadowOf(Looper.getMainLooper()).idle();
        View root = mainActivity.getSupportFragmentManager().findFragmentById(R.id.main_content_layout).getView();
        EditText name = (EditText) root.findViewById(R.id.groupMemberNameText);
        View add = root.findViewById(R.id.addGroupMemberButton);
        ListView members = (ListView) root.findViewById(R.id.groupMembersList);

        // Three inputs go through one field: "Alice" is added, an all-blank name is rejected, and
        // " Bob " is trimmed to "Bob". That leaves two members, not three.
        for (String member : new String[]{"Alice", "  ", " Bob "}) {
            name.setText(member);
            add.performClick();
        }
        GroupOrderInfo groupOrder = GroupOrderHelper.getGroupOrderInfo(mainActivity);
        assertEquals(Arrays.asList("Alice", "Bob"), groupOrder.getMembers());
        // The first member added stays active when later members join.
        assertEquals("Alice", groupOrder.getActiveMember());
        assertEquals(2, members.getAdapter().getCount());

        // Row 0 is built fresh through getView with no recycled view. Clicking its remove button
        // drops "Alice", the active member, and the active member moves to the remaining "Bob".
        members.getAdapter().getView(0, null, members).findViewById(R.id.removeGroupMemberButton).performClick();
        groupOrder = GroupOrderHelper.getGroupOrderInfo(mainActivity);
        assertEquals(Arrays.asList("Bob"), groupOrder.getMembers());
        assertEquals("Bob", groupOrder.getActiveMember());

        // Removing the last member clears the stored group order entirely. getGroupOrderInfo then
        // returns null rather than an empty group, and the adapter reports zero rows.
        members.getAdapter().getView(0, null, members).findViewById(R.id.removeGroupMemberButton).performClick();
        assertNull(GroupOrderHelper.getGroupOrderInfo(mainActivity));
        assertEquals(0, members.getAdapter().getCount());
    }
}
