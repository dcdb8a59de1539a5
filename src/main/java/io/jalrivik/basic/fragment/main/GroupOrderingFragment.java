/*
 * Holds the group's members in a list that the row adapter shows directly, seeded from
 * GroupOrderHelper's stored info when the view is created. Adding a member or removing one goes
 * through saveMembers, which picks the active member, stores a fresh GroupOrderInfo or clears it,
 * and then refreshes the list.
 */
package io.jalrivik.basic.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.util.helper.GroupOrderHelper;
import io.jalrivik.basic.util.helper.dao.GroupOrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up a group order and its members. Every change is kept through GroupOrderHelper, where
 * the add-to-cart dialog reads the members; the first member adds items until another is chosen.
 */
public class GroupOrderingFragment extends Fragment {

    /**
     * The adapter shows this same list instance, so every change here only appears after
     * notifyDataSetChanged in saveMembers.
     */
    private final List<String> members = new ArrayList<>();
    /**
     * Null whenever the group has no members.
     */
    private String activeMember;
    private ArrayAdapter<String> membersAdapter;

    public GroupOrderingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_ordering, container, false);
        GroupOrderInfo groupOrderInfo = GroupOrderHelper.getGroupOrderInfo(getActivity());
        // Cleared because the fragment can outlive its view; a recreated view would otherwise add
        // the stored members a second time.
        members.clear();
        if (groupOrderInfo != null) {
            members.addAll(groupOrderInfo.getMembers());
            activeMember = groupOrderInfo.getActiveMember();
        }

        membersAdapter = new ArrayAdapter<String>(getActivity(), R.layout.group_order_member_item, R.id.groupMemberName, members) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.findViewById(R.id.removeGroupMemberButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is captured when the row is bound; saveMembers redraws the
                        // list, so later taps see the new positions.
                        members.remove(position);
                        saveMembers();
                    }
                });
                return view;
            }
        };
        ((ListView) rootView.findViewById(R.id.groupMembersList)).setAdapter(membersAdapter);

        final EditText memberNameText = (EditText) rootView.findViewById(R.id.groupMemberNameText);
        rootView.findViewById(R.id.addGroupMemberButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = memberNameText.getText().toString().trim();
                // Blank or whitespace-only names are ignored, while duplicate names are accepted.
                if (!name.isEmpty()) {
                    members.add(name);
                    memberNameText.setText("");
                    saveMembers();
                }
            }
        });
        return rootView;
    }

    /**
     * Keeps the members; the active member stays while it is one of them, else the first takes
     * over. With no members left the group order is forgotten.
     */
    private void saveMembers() {
        if (members.isEmpty()) {
            activeMember = null;
            GroupOrderHelper.saveGroupOrderInfo(getActivity(), null);
        } else {
            // Removing the active B from [A, B, C] makes A active; adding a first member to an
            // empty group makes that member active, because the active member is null then.
            if (!members.contains(activeMember)) {
                activeMember = members.get(0);
            }
            // The saved info gets a copy of the list, so later edits here do not change it until
            // the next save.
            GroupOrderHelper.saveGroupOrderInfo(getActivity(), new GroupOrderInfo(new ArrayList<>(members), activeMember));
        }
        membersAdapter.notifyDataSetChanged();
    }
}
