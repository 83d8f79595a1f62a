// Stand-in for the Easemob chat SDK (com.easemob.chat.EMChatManager): this device's session with
// the in-process chat server (ChatServer): log-in, sending, conversations, message listeners.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    /** Unknown user name or wrong password. */
    private static final int INVALID_PASSWORD_USERNAME = -1005;
    private static final int NOT_LOGGED_IN = -1;

    private static final EMChatManager sInstance = new EMChatManager();

    private volatile String mCurrentUser;
    private final List<EMEventListener> mEventListeners = new CopyOnWriteArrayList<EMEventListener>();

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return sInstance;
    }

    /**
     * Logs this device in on the SDK thread, in place of any user logged in before; the callback
     * runs there. The first login of a user name opens its account with that password; later a
     * wrong password gives onError(-1005). Then what was kept for the user reaches the listeners.
     */
    public void login(final String username, final String password, final EMCallBack callback) {
        ChatServer.THREAD.execute(() -> {
            if (!ChatServer.login(username, password)) {
                callback.onError(INVALID_PASSWORD_USERNAME, "invalid user name or password");
                return;
            }
            mCurrentUser = username;
            callback.onSuccess();
            ChatServer.scheduleDelivery();
        });
    }

    /** Logs this device out at once; the listeners stay registered. The callback may be null. */
    public void logout(EMCallBack callback) {
        mCurrentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** @return the logged-in user name, or null */
    public String getCurrentUser() {
        return mCurrentUser;
    }

    /** Nothing to load: conversations are read from the chat server when asked for. */
    public void loadAllConversations() {
    }

    /** @return the chat with username (empty when nobody is logged in) */
    public EMConversation getConversation(String username) {
        return new EMConversation(mCurrentUser, username);
    }

    /**
     * Sends from the logged-in user on the SDK thread: the receiver gets it through its event
     * listeners when logged in, a TXT message also stays in both users' conversation.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        ChatServer.THREAD.execute(() -> {
            String from = mCurrentUser;
            if (from == null || message.getTo() == null) {
                callback.onError(NOT_LOGGED_IN, from == null ? "not logged in" : "no receiver");
                return;
            }
            message.setSent(from, System.currentTimeMillis());
            ChatServer.send(message);
            callback.onSuccess();
            ChatServer.scheduleDelivery();
        });
    }

    /**
     * Accepts username's pending invitation: both become contacts, and both get onContactAdded (the
     * inviter also onContactAgreed). Throws IllegalStateException when there is none.
     */
    public void acceptInvitation(String username) {
        ChatServer.accept(ChatServer.requireUser(), username);
        ChatServer.scheduleDelivery();
    }

    /** Adds a listener for received messages; adding one already registered does nothing. */
    public void registerEventListener(EMEventListener listener) {
        if (!mEventListeners.contains(listener)) {
            mEventListeners.add(listener);
        }
        ChatServer.scheduleDelivery();
    }

    public void unregisterEventListener(EMEventListener listener) {
        mEventListeners.remove(listener);
    }

    List<EMEventListener> getEventListeners() {
        return mEventListeners;
    }
}
