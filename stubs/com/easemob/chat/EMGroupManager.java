// Stand-in for the Easemob chat SDK (com.easemob.chat.EMGroupManager): groups on the in-process
// chat server (ChatServer).
package com.easemob.chat;

public class EMGroupManager {

    private static final EMGroupManager sInstance = new EMGroupManager();

    private EMGroupManager() {
    }

    public static EMGroupManager getInstance() {
        return sInstance;
    }

    /** Nothing to load: groups are read from the chat server when asked for. */
    public void loadAllGroups() {
    }

    /** @return the group, or null when there is none of that id */
    public EMGroup getGroup(String groupId) {
        return ChatServer.group(groupId);
    }

    /** A group owned by the logged-in user, with these members besides. */
    public EMGroup createPrivateGroup(String groupName, String[] members) {
        return ChatServer.createGroup(ChatServer.requireUser(), groupName, members);
    }

    /** The logged-in owner admits username to the group; throws when not its owner. */
    public void acceptApplication(String username, String groupId) {
        ChatServer.admit(ChatServer.requireUser(), groupId, username);
    }
}
