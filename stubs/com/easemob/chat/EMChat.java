// Stand-in for the Easemob chat SDK (com.easemob.chat.EMChat): whether this device is logged in.
package com.easemob.chat;

public class EMChat {

    private static final EMChat sInstance = new EMChat();

    private EMChat() {
    }

    public static EMChat getInstance() {
        return sInstance;
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
