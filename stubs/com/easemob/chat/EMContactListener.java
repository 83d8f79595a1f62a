// Stand-in for the Easemob chat SDK (com.easemob.chat.EMContactListener): contact events for the
// logged-in user, called on the SDK's background thread (see EMContactManager.setContactListener).
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {

    /** Another user asks to become a contact. */
    void onContactInvited(String username, String reason);

    /** A user accepted this user's invitation. */
    void onContactAgreed(String username);

    /** These users became contacts. */
    void onContactAdded(List<String> usernames);

    /** These users removed this user from their contacts. */
    void onContactDeleted(List<String> usernames);
}
