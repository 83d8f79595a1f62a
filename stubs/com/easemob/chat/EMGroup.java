// Stand-in for the Easemob chat SDK (com.easemob.chat.EMGroup): a group kept by the in-process
// chat server (ChatServer).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

    private final String mGroupId;
    private final String mGroupName;
    private final String mOwner;
    private final List<String> mMembers = new ArrayList<String>();

    EMGroup(String groupId, String groupName, String owner) {
        mGroupId = groupId;
        mGroupName = groupName;
        mOwner = owner;
        mMembers.add(owner);
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public String getOwner() {
        return mOwner;
    }

    /** @return a copy of the members' user names, the owner first */
    public List<String> getMembers() {
        synchronized (ChatServer.LOCK) {
            return new ArrayList<String>(mMembers);
        }
    }

    /** Called with ChatServer.LOCK held. */
    void addMember(String username) {
        if (!mMembers.contains(username)) {
            mMembers.add(username);
        }
    }
}
