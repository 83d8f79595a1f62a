// Stand-in for the Easemob chat SDK (com.easemob.chat.CmdMessageBody): a command (no chat text),
// named by its action.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

    private final String mAction;

    public CmdMessageBody(String action) {
        mAction = action;
    }

    public String getAction() {
        return mAction;
    }
}
