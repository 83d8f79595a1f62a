// Stand-in for the Easemob chat SDK (com.easemob.chat.EMMessage): a chat (TXT) or command (CMD)
// message with string attributes. The sender and time are set when EMChatManager sends it.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

    public enum Type {
        TXT, CMD
    }

    private final Type mType;
    private final String mMsgId = UUID.randomUUID().toString();
    private final Map<String, String> mAttributes = new HashMap<String, String>();
    private String mFrom;
    private String mTo;
    private long mMsgTime;
    private MessageBody mBody;

    private EMMessage(Type type) {
        mType = type;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    public Type getType() {
        return mType;
    }

    public String getMsgId() {
        return mMsgId;
    }

    /** The user the message goes to. */
    public void setReceipt(String username) {
        mTo = username;
    }

    public String getTo() {
        return mTo;
    }

    public String getFrom() {
        return mFrom;
    }

    public long getMsgTime() {
        return mMsgTime;
    }

    public synchronized void setAttribute(String name, String value) {
        mAttributes.put(name, value);
    }

    /** @return the attribute, or null when the message has none of that name */
    public synchronized String getStringAttribute(String name) {
        return mAttributes.get(name);
    }

    public void addBody(MessageBody body) {
        mBody = body;
    }

    public MessageBody getBody() {
        return mBody;
    }

    void setSent(String from, long time) {
        mFrom = from;
        mMsgTime = time;
    }
}
