// Stand-in for the Easemob chat service itself: the in-process "server" behind the EM* stand-ins.
// It keeps what the service keeps per account (password, contacts, pending invitations, groups,
// chat history, and a mailbox of events not yet handed to that user's device), so several users
// can log in one after another in one process. The device side (who is logged in, the listeners)
// lives in EMChatManager and EMContactManager. Events reach the listeners on the SDK thread, only
// while their user is logged in and a listener of their kind is registered; until then they wait.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ChatServer {

    static final Object LOCK = new Object();

    /** The SDK's own thread: logins, sends and event delivery run here, one after another. */
    static final Executor THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "EMChat");
        thread.setDaemon(true);
        return thread;
    });

    private static final int INVITED = 0, AGREED = 1, ADDED = 2, DELETED = 3, MESSAGE = 4;

    private static final class Event {
        final int kind;
        final String user;
        final String reason;
        final EMMessage message;

        Event(int kind, String user, String reason, EMMessage message) {
            this.kind = kind;
            this.user = user;
            this.reason = reason;
            this.message = message;
        }
    }

    private static final Map<String, String> sPasswords = new HashMap<String, String>();
    private static final Map<String, Set<String>> sContacts = new HashMap<String, Set<String>>();
    /** invitee -> (inviter -> reason) */
    private static final Map<String, Map<String, String>> sInvitations = new HashMap<String, Map<String, String>>();
    private static final Map<String, List<Event>> sMailboxes = new HashMap<String, List<Event>>();
    /** user -> other user -> chat (TXT) messages, oldest first */
    private static final Map<String, Map<String, List<EMMessage>>> sHistory = new HashMap<String, Map<String, List<EMMessage>>>();
    private static final Map<String, EMGroup> sGroups = new LinkedHashMap<String, EMGroup>();
    private static int sGroupCount;

    private ChatServer() {
    }

    /**
     * Forgets every account and group, logs this device out and drops its listeners (tests share
     * one process).
     */
    public static void reset() {
        synchronized (LOCK) {
            sPasswords.clear();
            sContacts.clear();
            sInvitations.clear();
            sMailboxes.clear();
            sHistory.clear();
            sGroups.clear();
        }
        EMChatManager.getInstance().logout(null);
        EMChatManager.getInstance().getEventListeners().clear();
        EMContactManager.getInstance().setContactListener(null);
    }

    /** Opens an account on its first login; afterwards the password must match. */
    static boolean login(String username, String password) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            return false;
        }
        synchronized (LOCK) {
            String known = sPasswords.get(username);
            if (known == null) {
                sPasswords.put(username, password);
                return true;
            }
            return known.equals(password);
        }
    }

    /** The logged-in user of this device, for calls that need one. */
    static String requireUser() {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new IllegalStateException("not logged in to the chat server");
        }
        return user;
    }

    static void invite(String from, String to, String reason) {
        if (to == null || to.equals(from)) {
            throw new IllegalArgumentException("cannot invite " + to);
        }
        synchronized (LOCK) {
            map(sInvitations, to).put(from, reason);
            post(to, new Event(INVITED, from, reason, null));
        }
    }

    static void accept(String me, String inviter) {
        synchronized (LOCK) {
            Map<String, String> invitations = map(sInvitations, me);
            if (!invitations.containsKey(inviter)) {
                throw new IllegalStateException("no invitation from " + inviter);
            }
            invitations.remove(inviter);
            set(sContacts, me).add(inviter);
            set(sContacts, inviter).add(me);
            post(inviter, new Event(AGREED, me, null, null));
            post(inviter, new Event(ADDED, me, null, null));
            post(me, new Event(ADDED, inviter, null, null));
        }
    }

    static void delete(String me, String other) {
        synchronized (LOCK) {
            set(sContacts, me).remove(other);
            set(sContacts, other).remove(me);
            map(sInvitations, me).remove(other);
            map(sInvitations, other).remove(me);
            post(other, new Event(DELETED, me, null, null));
        }
    }

    static List<String> contacts(String user) {
        synchronized (LOCK) {
            return new ArrayList<String>(set(sContacts, user));
        }
    }

    /** Keeps a sent message for its receiver (and a chat message in both users' history). */
    static void send(EMMessage message) {
        synchronized (LOCK) {
            if (message.getType() == EMMessage.Type.TXT) {
                historyOf(message.getFrom(), message.getTo()).add(message);
                if (!message.getTo().equals(message.getFrom())) {
                    historyOf(message.getTo(), message.getFrom()).add(message);
                }
            }
            post(message.getTo(), new Event(MESSAGE, message.getFrom(), null, message));
        }
    }

    static List<EMMessage> history(String owner, String other) {
        if (owner == null) {
            return new ArrayList<EMMessage>();
        }
        synchronized (LOCK) {
            return new ArrayList<EMMessage>(historyOf(owner, other));
        }
    }

    private static List<EMMessage> historyOf(String owner, String other) {
        Map<String, List<EMMessage>> byUser = sHistory.get(owner);
        if (byUser == null) {
            byUser = new HashMap<String, List<EMMessage>>();
            sHistory.put(owner, byUser);
        }
        List<EMMessage> messages = byUser.get(other);
        if (messages == null) {
            messages = new ArrayList<EMMessage>();
            byUser.put(other, messages);
        }
        return messages;
    }

    static EMGroup createGroup(String owner, String name, String[] members) {
        synchronized (LOCK) {
            EMGroup group = new EMGroup("group" + (++sGroupCount), name, owner);
            if (members != null) {
                for (String member : members) {
                    group.addMember(member);
                }
            }
            sGroups.put(group.getGroupId(), group);
            return group;
        }
    }

    static EMGroup group(String groupId) {
        synchronized (LOCK) {
            return sGroups.get(groupId);
        }
    }

    /** The group's owner admits an applicant. */
    static void admit(String owner, String groupId, String applicant) {
        synchronized (LOCK) {
            EMGroup group = sGroups.get(groupId);
            if (group == null || !group.getOwner().equals(owner)) {
                throw new IllegalStateException("not the owner of group " + groupId);
            }
            group.addMember(applicant);
        }
    }

    /** Hands the logged-in user's waiting events to the registered listeners, on the SDK thread. */
    static void scheduleDelivery() {
        THREAD.execute(ChatServer::deliver);
    }

    private static void deliver() {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        EMContactListener contactListener = EMContactManager.getInstance().getContactListener();
        List<EMEventListener> eventListeners = EMChatManager.getInstance().getEventListeners();
        List<Event> ready = new ArrayList<Event>();
        synchronized (LOCK) {
            List<Event> mailbox = sMailboxes.get(user);
            if (mailbox == null) {
                return;
            }
            for (Iterator<Event> it = mailbox.iterator(); it.hasNext();) {
                Event event = it.next();
                if (event.kind == MESSAGE ? !eventListeners.isEmpty() : contactListener != null) {
                    ready.add(event);
                    it.remove();
                }
            }
        }
        for (Event event : ready) {
            switch (event.kind) {
                case INVITED:
                    contactListener.onContactInvited(event.user, event.reason);
                    break;
                case AGREED:
                    contactListener.onContactAgreed(event.user);
                    break;
                case ADDED:
                    contactListener.onContactAdded(Collections.singletonList(event.user));
                    break;
                case DELETED:
                    contactListener.onContactDeleted(Collections.singletonList(event.user));
                    break;
                default:
                    for (EMEventListener listener : eventListeners) {
                        listener.onEvent(event.message);
                    }
                    break;
            }
        }
    }

    private static void post(String user, Event event) {
        List<Event> mailbox = sMailboxes.get(user);
        if (mailbox == null) {
            mailbox = new ArrayList<Event>();
            sMailboxes.put(user, mailbox);
        }
        mailbox.add(event);
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        Set<String> value = map.get(key);
        if (value == null) {
            value = new LinkedHashSet<String>();
            map.put(key, value);
        }
        return value;
    }

    private static Map<String, String> map(Map<String, Map<String, String>> map, String key) {
        Map<String, String> value = map.get(key);
        if (value == null) {
            value = new LinkedHashMap<String, String>();
            map.put(key, value);
        }
        return value;
    }
}
