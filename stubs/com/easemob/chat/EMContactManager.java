// Stand-in for the Easemob chat SDK (com.easemob.chat.EMContactManager): the logged-in user's
// contacts and invitations on the in-process chat server (ChatServer), and this device's contact
// listener.
package com.easemob.chat;

import java.util.List;

public class EMContactManager {

    private static final EMContactManager sInstance = new EMContactManager();

    private volatile EMContactListener mContactListener;

    private EMContactManager() {
    }

    public static EMContactManager getInstance() {
        return sInstance;
    }

    /** Invites username; it gets onContactInvited(this user, reason) when logged in. */
    public void addContact(String username, String reason) {
        ChatServer.invite(ChatServer.requireUser(), username, reason);
    }

    /** Ends the contact both ways; the other user gets onContactDeleted. */
    public void deleteContact(String username) {
        ChatServer.delete(ChatServer.requireUser(), username);
    }

    public List<String> getContactUserNames() {
        return ChatServer.contacts(ChatServer.requireUser());
    }

    /** The listener for this device's contact events (null removes it). */
    public void setContactListener(EMContactListener listener) {
        mContactListener = listener;
        ChatServer.scheduleDelivery();
    }

    EMContactListener getContactListener() {
        return mContactListener;
    }
}
