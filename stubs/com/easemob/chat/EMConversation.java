// Stand-in for the Easemob chat SDK (com.easemob.chat.EMConversation): the chat (TXT) messages
// between the logged-in user and one other user, as the in-process chat server keeps them.
package com.easemob.chat;

import java.util.List;

public class EMConversation {

    private final String mOwner;
    private final String mUserName;

    EMConversation(String owner, String userName) {
        mOwner = owner;
        mUserName = userName;
    }

    /** The other user. */
    public String getUserName() {
        return mUserName;
    }

    /** @return a copy of the messages sent and received, oldest first */
    public List<EMMessage> getAllMessages() {
        return ChatServer.history(mOwner, mUserName);
    }
}
