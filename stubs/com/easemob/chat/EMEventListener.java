// Stand-in for the Easemob chat SDK (com.easemob.chat.EMEventListener): receives the messages (TXT
// and CMD) sent to the logged-in user, on the SDK's background thread.
package com.easemob.chat;

public interface EMEventListener {

    void onEvent(EMMessage message);
}
