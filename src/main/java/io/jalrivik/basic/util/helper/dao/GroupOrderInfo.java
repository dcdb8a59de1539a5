/*
 * Has no setters, so a change is saved by passing a new instance to
 * GroupOrderHelper.saveGroupOrderInfo. The constructor keeps the list it is given, not a copy.
 */
package io.jalrivik.basic.util.helper.dao;

import java.util.List;

/**
 * A group order on this device: the names of its members and the member currently adding items.
 */
public class GroupOrderInfo {

    private List<String> members;
    private String activeMember;

    public GroupOrderInfo(List<String> members, String activeMember) {
        this.members = members;
        this.activeMember = activeMember;
    }

    public List<String> getMembers() {
        return members;
    }

    public String getActiveMember() {
        return activeMember;
    }
}
