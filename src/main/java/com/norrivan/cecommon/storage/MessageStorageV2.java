/*
 * Stores the logged-in user's chat messages, behavior sessions such as visitors, heart moves and
 * gifts, and member profiles in SQLite, with in-memory caches of members and of page one of each
 * chat. Incoming batches go through addMessages, which writes messages, updates one
 * UserSessionStatus row per type and other user, keeps the highest received message id in the
 * Config table, fetches missing members and then sends package-local broadcasts. My own say-hi and
 * block actions are sessions with private type numbers, and blocked users are left out of unread
 * counts. Database work runs under the instance lock; server fetches and broadcasts run after it
 * is released.
 */
package com.norrivan.cecommon.storage;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.data.ChatUserInfo;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.RichMessage;
import com.norrivan.cecommon.data.UserSessionStatus;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_MessageV2;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The logged-in user's messages, sessions and cached members, kept in AppDataBaseHelper's tables
 * (one database per user). A chat session's ExtendStatus counts its unread messages.
 */
public class MessageStorageV2 {
    /**
     * Intent actions of the broadcasts, which sendBroadcast limits to this app's own package.
     */
    public static final String c_ActionUnReadMessageCountChange = "com.tingyisou.UnReadMessageCountChange";
    public static final String c_ActionHasNewVisitors = "com.tingyisou.hasNewVisitorsIntent";
    public static final String c_ActionHasNewBlockUser = "com.tingyisou.HasNewBlockUser";
    public static final String c_ActionMutualHeartMove = "com.tingyisou.MutualHeartMove";
    public static final String c_ActionHasRecommend = "com.tingyisou.hasRecommend";
    // session kinds of my own actions, beside the MessageBehaviorType values
    private static final int c_SessionSayHi = 1001;
    /**
     * Stored in the BehaviorType column like the server types, so the same session queries serve
     * my own actions.
     */
    private static final int c_SessionBlock = 1002;
    /**
     * sessions(String, String[]) reads these columns by position, so every query built on this
     * prefix must keep the order.
     */
    private static final String c_SessionColumns = "SELECT Id, BehaviorType, OtherSideUserId, SessionStatus, ExtendStatus, Readed, Time, Message FROM UserSessionStatus WHERE ";
    /**
     * Appended to a query it needs one more bind value, the block session type, and drops every
     * user who has a block session.
     */
    private static final String c_NotBlocked = " AND OtherSideUserId NOT IN (SELECT OtherSideUserId FROM UserSessionStatus WHERE BehaviorType = ?)";
    /**
     * Dates go to JSON as epoch milliseconds and back, for the InfoJson of cached members.
     */
    private static final Gson c_Gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(d.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (j, t, c) -> new Date(j.getAsLong()))
            .create();
    /**
     * Rebuilt by inst() whenever the profile id or the application object differs; reset() closes
     * and clears it.
     */
    private static MessageStorageV2 s_Inst;

    private final DatingAppApplication app;
    private final long ownerId;
    private final SQLiteDatabase db;
    /**
     * Members by user id, filled from the Member table or the server; no entry is removed while
     * the store lives.
     */
    private final Map<Long, Member> members = new ConcurrentHashMap<>();
    /**
     * Page one of each chat, the same list objects getChatMessages handed out, so appends in
     * addMessages reach whoever holds that list.
     */
    private final Map<Long, List<RichMessage>> chatMessages = new ConcurrentHashMap<>();
    /**
     * -1 means no listener; addMessages calls the listener only when its batch touched this user.
     */
    private long listenerUserId = -1;
    private IOnUserMessageChanged listener;

    public interface IOnUserMessageChanged {
        void onUserMessageChanged();
    }

    public static class MapAndList {
        public List<ChatUserInfo> list = new ArrayList<>();
        /**
         * Counts the sessions added to list whose Readed is NotRead.
         */
        public AtomicInteger unReadCount = new AtomicInteger();
    }

    /**
     * The store of the current profile; a new one when the profile or the application changes.
     */
    public static synchronized MessageStorageV2 inst() {
        // With no profile the owner id is 0, and a store is still made for it.
        Member me = CEStorage.inst().getProfile();
        long id = me == null ? 0 : me.Id;
        // Example: with a store for profile 42, a login as 57 makes the next inst() build a new
        // store for 57.
        if (s_Inst == null || s_Inst.ownerId != id || s_Inst.app != DatingAppApplication.getInstance()) {
            s_Inst = new MessageStorageV2(id);
        }
        return s_Inst;
    }

    /**
     * Closes the current store, before its database is deleted.
     */
    static synchronized void reset() {
        if (s_Inst != null) {
            // The old instance's db is closed after this, so a store obtained earlier must not be
            // used past reset.
            s_Inst.db.close();
            s_Inst = null;
        }
    }

    private MessageStorageV2(long ownerId) {
        this.app = DatingAppApplication.getInstance();
        this.ownerId = ownerId;
        // Opened once per store; every query of this instance uses this one connection.
        this.db = new AppDataBaseHelper().getWritableDatabase();
    }

    // ---- messages ----

    /**
     * Stores sent and received messages and updates their sessions; a ReadNotify only marks the
     * chat session OtherReaded. Sends the broadcasts of what changed.
     */
    public void addMessages(List<RichMessage> messages) {
        // Flags gathered under the lock and acted on after it, so broadcasts and server fetches
        // run with the lock free.
        boolean unreadChanged = false, newVisitor = false, mutual = false;
        long recommendId = 0;
        // The other users this batch touched, deduplicated in arrival order; used to fetch missing
        // members and to wake the listener.
        Set<Long> others = new LinkedHashSet<>();
        synchronized (this) {
            long lastReceived = getLastReceivedMessageId();
            long firstReceived = lastReceived;
            for (RichMessage m : messages) {
                long other = m.getOtherSideUserId();
                boolean received = m.UserId != ownerId;
                if (received) {
                    lastReceived = Math.max(lastReceived, m.MessageId);
                }
                // A message without a time gets the current time, used for both the stored row and
                // its session.
                if (m.Time == null) {
                    m.Time = new Date();
                }
                int type = m.BehaviorType;
                if (type != CoreEnums.MessageBehaviorType.Chat.val()) {
                    if (received) {
                        UserSessionStatus s = session(type, other);
                        s.Readed = CoreEnums.DBReaded.NotRead;
                        s.Time = m.Time;
                        s.Message = m.Content;
                        saveSession(type, s);
                        others.add(other);
                        newVisitor |= type == CoreEnums.MessageBehaviorType.Visitor.val();
                        if (type == CoreEnums.MessageBehaviorType.HeartMove.val()) {
                            if (isSayHiUser(other)) {
                                mutual = true;
                            } else if (!isBlockedUser(other)) {
                                recommendId = other;
                            }
                        }
                    }
                    continue;
                }
                UserSessionStatus s = session(type, other);
                // A read notice stores no message; a received one sets the session OtherReaded and
                // unread, and my own are dropped.
                if (m.ContentType == CoreEnums.MessageContentType.ReadNotify.val()) {
                    if (!received) {
                        continue;
                    }
                    s.SessionStatus = CoreEnums.SessionStatus.OtherReaded.val();
                    s.Readed = CoreEnums.DBReaded.NotRead;
                } else {
                    // insertMessage refuses a MessageId already stored for this user, so replaying
                    // a batch leaves sessions, cache and unread counts unchanged.
                    if (!insertMessage(m, other)) {
                        continue;
                    }
                    // Only a chat whose page one was already loaded has a cached list to append
                    // to; otherwise the next getChatMessages reads the row from the table.
                    List<RichMessage> cached = chatMessages.get(other);
                    if (cached != null) {
                        cached.add(m);
                    }
                    s.Time = m.Time;
                    s.Message = m.Content == null ? "" : m.Content;
                    if (received) {
                        s.SessionStatus = CoreEnums.SessionStatus.NewReply.val();
                        s.Readed = CoreEnums.DBReaded.NotRead;
                        // Example: three received replies in one batch take ExtendStatus from 0 to
                        // 3, each setting NewReply.
                        s.ExtendStatus++;
                        unreadChanged = true;
                    } else {
                        // Sending a message clears the unread count and status, and a broadcast
                        // follows only if unread messages were cleared.
                        s.SessionStatus = 0;
                        s.Readed = CoreEnums.DBReaded.Readed;
                        unreadChanged |= s.ExtendStatus > 0;
                        s.ExtendStatus = 0;
                    }
                }
                saveSession(type, s);
                others.add(other);
            }
            // Config is written only when a received id raised the maximum.
            if (lastReceived != firstReceived) {
                ContentValues v = new ContentValues();
                v.put("Key", "LastReceivedMessageId");
                v.put("Value", String.valueOf(lastReceived));
                db.insertWithOnConflict("Config", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        cacheMembers(others);
        // Runs outside the lock, on the thread that called addMessages.
        if (listener != null && others.contains(listenerUserId)) {
            listener.onUserMessageChanged();
        }
        if (unreadChanged) {
            sendBroadcast(c_ActionUnReadMessageCountChange);
        }
        if (newVisitor) {
            sendBroadcast(c_ActionHasNewVisitors);
        }
        // the message list reloads on this action; its filter has none for visitors
        if (mutual || newVisitor) {
            sendBroadcast(c_ActionMutualHeartMove);
        }
        // getMember may call the server here when the recommended user is not cached; no member
        // means no broadcast.
        Member recommend = recommendId == 0 ? null : getMember(recommendId);
        if (recommend != null) {
            // "<id>;<name>", as CBottomMessageBar reads it
            sendBroadcast(new Intent(c_ActionHasRecommend).putExtra(c_ActionHasRecommend, recommend.Id + ";" + recommend.Name));
        }
    }

    /**
     * The highest MessageId received from others, which the poller asks after.
     */
    public synchronized long getLastReceivedMessageId() {
        Cursor c = db.rawQuery("SELECT Value FROM Config WHERE Key = ?", new String[]{"LastReceivedMessageId"});
        // 0 when no Config row exists yet; the value is stored as text and parsed back.
        long id = c.moveToFirst() ? Long.parseLong(c.getString(0)) : 0;
        c.close();
        return id;
    }

    /**
     * Page 1 is the newest count messages, oldest first; it is the list that later messages of
     * this user are added to.
     */
    public synchronized List<RichMessage> getChatMessages(long userId, int page, int count) {
        // Page one comes from the cache when present, so it includes appends made since it was
        // loaded instead of a fresh query.
        if (page == 1 && chatMessages.containsKey(userId)) {
            return chatMessages.get(userId);
        }
        List<RichMessage> list = new ArrayList<>();
        // Newest first so LIMIT and OFFSET page backwards in time: with count 20, page 2 skips the
        // 20 newest and returns the next 20.
        Cursor c = db.rawQuery("SELECT MessageId, UserId, Content, Time, ContentType, BehaviorType, ToUserId, Readed FROM Message"
                        + " WHERE BehaviorType = ? AND OtherSideUserId = ? ORDER BY Time DESC, MessageId DESC LIMIT ? OFFSET ?",
                args(CoreEnums.MessageBehaviorType.Chat.val(), userId, count, (long) (page - 1) * count));
        while (c.moveToNext()) {
            RichMessage m = new RichMessage();
            m.MessageId = c.getLong(0);
            m.UserId = c.getLong(1);
            m.Content = c.getString(2);
            m.Time = new Date(c.getLong(3));
            m.ContentType = c.getInt(4);
            m.BehaviorType = c.getInt(5);
            m.ToUserId = c.getLong(6);
            m.Readed = readed(c.getInt(7));
            list.add(m);
        }
        c.close();
        // Reversed so each page runs oldest to newest, matching appends at the end of the cached
        // list.
        Collections.reverse(list);
        if (page == 1) {
            // CopyOnWriteArrayList lets callers iterate this shared list while addMessages appends
            // to it from another thread.
            list = new CopyOnWriteArrayList<>(list);
            chatMessages.put(userId, list);
        }
        return list;
    }

    public synchronized void markMessageRead(long userId, long messageId) {
        ContentValues v = new ContentValues();
        v.put("Readed", CoreEnums.DBReaded.Readed.val());
        db.update("Message", v, "OtherSideUserId = ? AND MessageId = ?", args(userId, messageId));
        // The cached copy is updated too, since page one is served from the cache and would
        // otherwise keep the old Readed.
        List<RichMessage> cached = chatMessages.get(userId);
        if (cached != null) {
            for (RichMessage m : cached) {
                if (m.MessageId == messageId) {
                    m.Readed = CoreEnums.DBReaded.Readed;
                }
            }
        }
    }

    /**
     * Unread messages in the chat sessions of users not blocked.
     */
    public synchronized int getUnReadMessageCount() {
        return unread("TOTAL(ExtendStatus)", CoreEnums.MessageBehaviorType.Chat);
    }

    /**
     * aggregate goes into the SQL as text, so it must be a fixed expression; TOTAL gives 0.0
     * rather than NULL when no rows match, read as 0.
     */
    private int unread(String aggregate, CoreEnums.MessageBehaviorType type) {
        Cursor c = db.rawQuery("SELECT " + aggregate + " FROM UserSessionStatus WHERE BehaviorType = ? AND Readed = ?" + c_NotBlocked,
                args(type.val(), CoreEnums.DBReaded.NotRead.val(), c_SessionBlock));
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    public void setOnUserMessageChangedListener(long userId, IOnUserMessageChanged listener) {
        // Only one listener is kept; a new registration replaces the previous user and listener.
        this.listenerUserId = userId;
        this.listener = listener;
    }

    public void removeUserMessageChangedListener() {
        this.listener = null;
        this.listenerUserId = -1;
    }

    // ---- sessions ----

    public synchronized UserSessionStatus getUserSession(CoreEnums.MessageBehaviorType type, long userId) {
        return session(type.val(), userId);
    }

    public void markAsRead(CoreEnums.MessageBehaviorType type, long userId) {
        // The count is read before and after the update so the broadcast goes out only when the
        // chat unread total changed, not for a visitor session or an already read chat.
        int count = getUnReadMessageCount();
        synchronized (this) {
            ContentValues v = new ContentValues();
            v.put("Readed", CoreEnums.DBReaded.Readed.val());
            v.put("ExtendStatus", 0);
            db.update("UserSessionStatus", v, "BehaviorType = ? AND OtherSideUserId = ?", args(type.val(), userId));
        }
        if (count != getUnReadMessageCount()) {
            sendBroadcast(c_ActionUnReadMessageCountChange);
        }
    }

    public synchronized List<UserSessionStatus> getMessageChatUserList() {
        return sessions(CoreEnums.MessageBehaviorType.Chat.val());
    }

    public synchronized List<UserSessionStatus> getVisitorUserList() {
        return sessions(CoreEnums.MessageBehaviorType.Visitor.val());
    }

    public synchronized int getVisitorUnreadCount() {
        return unread("COUNT(*)", CoreEnums.MessageBehaviorType.Visitor);
    }

    /**
     * Users who said hi to me.
     */
    public synchronized List<UserSessionStatus> getHeartMoveList() {
        return sessions(CoreEnums.MessageBehaviorType.HeartMove.val());
    }

    /**
     * Users who said hi to me and whom I said hi to.
     */
    public synchronized List<UserSessionStatus> getMutualHeartMove() {
        // The subquery keeps heart-move senders who also have a say-hi session, newest first.
        return sessions(c_SessionColumns + "BehaviorType = ? AND OtherSideUserId IN"
                        + " (SELECT OtherSideUserId FROM UserSessionStatus WHERE BehaviorType = ?) ORDER BY Time DESC",
                args(CoreEnums.MessageBehaviorType.HeartMove.val(), c_SessionSayHi));
    }

    public synchronized void removeHeartMoveUser(long userId) {
        deleteSession(CoreEnums.MessageBehaviorType.HeartMove.val(), userId);
    }

    synchronized List<UserSessionStatus> getBehaviorSessions(CoreEnums.MessageBehaviorType type) {
        return sessions(type.val());
    }

    /**
     * One ChatUserInfo a session of the type, newest first, with the member's profile.
     */
    public MapAndList getBehaviorUserInfos(CoreEnums.MessageBehaviorType type) {
        return fillBehaviorUserInfos(type, new MapAndList());
    }

    <T extends MapAndList> T fillBehaviorUserInfos(CoreEnums.MessageBehaviorType type, T result) {
        // Not synchronized: each getMember may block on a server request, one per uncached member,
        // while the lock is free.
        for (UserSessionStatus s : getBehaviorSessions(type)) {
            Member m = getMember(s.OtherSideUserId);
            ChatUserInfo u = new ChatUserInfo();
            u.UserId = s.OtherSideUserId;
            u.OtherSideUserId = s.OtherSideUserId;
            u.LastActiveTime = s.Time;
            int notExist = CoreEnums.DBReaded.NotExist.val();
            // Only the Readed field matching the type carries the session's state; the other two
            // are NotExist.
            u.MessageReaded = type == CoreEnums.MessageBehaviorType.Chat ? s.Readed.val() : notExist;
            u.VisitorReaded = type == CoreEnums.MessageBehaviorType.Visitor ? s.Readed.val() : notExist;
            u.GiftReaded = type == CoreEnums.MessageBehaviorType.Gift ? s.Readed.val() : notExist;
            // A member that could not be loaded still gets an entry, with only ids, time and read
            // states.
            if (m != null) {
                u.Name = m.Name;
                u.Age = m.Age;
                u.Gender = m.Gender;
                u.Height = m.Height;
                u.Weight = m.Weight;
                u.HeightFt = m.HeightFt;
                u.BodyType = m.BodyType;
                u.Area = m.Area;
                u.IconUrl = m.IconUrl;
                u.VipLevel = m.VipLevel;
            }
            result.list.add(u);
            if (s.Readed == CoreEnums.DBReaded.NotRead) {
                result.unReadCount.incrementAndGet();
            }
        }
        return result;
    }

    // ---- say hi and block: my own actions ----

    public void addSayHiUserSession(Member member) {
        // Caching the given member first spares a server fetch when lists later show this user.
        cacheMember(member);
        addSayHiUserSession(member.Id);
    }

    public void addSayHiUserSession(long userId) {
        boolean mutual;
        synchronized (this) {
            UserSessionStatus s = session(c_SessionSayHi, userId);
            s.Readed = CoreEnums.DBReaded.Readed;
            s.Time = new Date();
            saveSession(c_SessionSayHi, s);
            // Mutual when the same user already has a stored heart-move session, told apart by an
            // Id other than the -1 of a new object.
            mutual = session(CoreEnums.MessageBehaviorType.HeartMove.val(), userId).Id != -1;
        }
        if (mutual) {
            sendBroadcast(c_ActionMutualHeartMove);
        }
    }

    public boolean isSayHiUser(Member member) {
        return isSayHiUser(member.Id);
    }

    public synchronized boolean isSayHiUser(long userId) {
        return session(c_SessionSayHi, userId).Id != -1;
    }

    public void addBlockUserSession(Member member) {
        cacheMember(member);
        addBlockUserSession(member.Id);
    }

    public void addBlockUserSession(long userId) {
        synchronized (this) {
            UserSessionStatus s = session(c_SessionBlock, userId);
            s.Readed = CoreEnums.DBReaded.Readed;
            s.Time = new Date();
            saveSession(c_SessionBlock, s);
        }
        // Broadcast on every block, a repeated one included, since the session is saved again
        // either way.
        sendBroadcast(c_ActionHasNewBlockUser);
    }

    public synchronized void removeBlockUserSession(long userId) {
        deleteSession(c_SessionBlock, userId);
    }

    public synchronized List<UserSessionStatus> getBlockList() {
        return sessions(c_SessionBlock);
    }

    public boolean isBlockedUser(UserSessionStatus status) {
        return isBlockedUser(status.OtherSideUserId);
    }

    public synchronized boolean isBlockedUser(long userId) {
        return session(c_SessionBlock, userId).Id != -1;
    }

    // ---- members ----

    /**
     * The cached member, fetched from the server on this thread when missing; null if that fails.
     */
    public Member getMember(long userId) {
        // Looks in memory, then in the Member table, and only then asks the server, blocking this
        // thread.
        Member m = cachedMember(userId);
        return m != null ? m : getMember(userId, true);
    }

    /**
     * With reload, fetches the member from the server on this thread and caches it.
     */
    public Member getMember(long userId, boolean reload) {
        if (!reload) {
            return getMember(userId);
        }
        // On failure the handler does nothing, so the result is whatever the cache already held,
        // possibly null.
        fetchMembers(Collections.singletonList(userId));
        return members.get(userId);
    }

    private synchronized Member cachedMember(long userId) {
        Member m = members.get(userId);
        if (m == null) {
            // A table hit is put into the memory map, so each user's JSON is parsed once per
            // store.
            Cursor c = db.rawQuery("SELECT InfoJson FROM Member WHERE UserId = ?", args(userId));
            if (c.moveToFirst()) {
                m = c_Gson.fromJson(c.getString(0), Member.class);
                members.put(userId, m);
            }
            c.close();
        }
        return m;
    }

    private void cacheMembers(Set<Long> userIds) {
        List<Long> missing = new ArrayList<>();
        for (long id : userIds) {
            // Collects only ids missing from both caches, so one server call covers them all.
            if (cachedMember(id) == null) {
                missing.add(id);
            }
        }
        if (!missing.isEmpty()) {
            fetchMembers(missing);
        }
    }

    private void fetchMembers(List<Long> userIds) {
        // Each returned member is saved to memory and the Member table; a failure is ignored,
        // leaving callers with what the cache has.
        ServerUtil_MessageV2.GetChatMemberInfoSync(userIds, new IServerRequestHandler<List<Member>>() {
            @Override
            public void success(List<Member> data) {
                for (Member m : data) {
                    cacheMember(m);
                }
            }

            @Override
            public void fail(Request request, Response response, Exception e) {
            }
        }, null);
    }

    private synchronized void cacheMember(Member m) {
        // A null member or one with id 0 is skipped, so nothing is cached under 0.
        if (m == null || m.Id == 0) {
            return;
        }
        members.put(m.Id, m);
        ContentValues v = new ContentValues();
        v.put("UserId", m.Id);
        v.put("InfoJson", c_Gson.toJson(m));
        v.put("CacheTime", System.currentTimeMillis());
        db.insertWithOnConflict("Member", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---- tables ----

    private boolean insertMessage(RichMessage m, long otherSideUserId) {
        // Check and insert run under the lock addMessages holds, so two batches cannot both insert
        // the same message.
        Cursor c = db.rawQuery("SELECT 1 FROM Message WHERE MessageId = ? AND OtherSideUserId = ?", args(m.MessageId, otherSideUserId));
        boolean exists = c.moveToFirst();
        c.close();
        if (exists) {
            return false;
        }
        ContentValues v = new ContentValues();
        v.put("MessageId", m.MessageId);
        v.put("UserId", m.UserId);
        // Null content is stored as empty text; Time must be set, which addMessages ensures before
        // calling.
        v.put("Content", m.Content == null ? "" : m.Content);
        v.put("Time", m.Time.getTime());
        v.put("ContentType", m.ContentType);
        v.put("BehaviorType", m.BehaviorType);
        v.put("ToUserId", m.ToUserId);
        v.put("OtherSideUserId", otherSideUserId);
        v.put("Readed", (m.Readed == null ? CoreEnums.DBReaded.NotRead : m.Readed).val());
        db.insert("Message", null, v);
        return true;
    }

    private List<UserSessionStatus> sessions(int type) {
        return sessions(c_SessionColumns + "BehaviorType = ? ORDER BY Time DESC", args(type));
    }

    /**
     * Returns the stored row, or a new unsaved object for the type and user that saveSession will
     * insert.
     */
    private UserSessionStatus session(int type, long userId) {
        List<UserSessionStatus> found = sessions(c_SessionColumns + "BehaviorType = ? AND OtherSideUserId = ?", args(type, userId));
        if (!found.isEmpty()) {
            return found.get(0);
        }
        UserSessionStatus s = new UserSessionStatus();
        s.BehaviorType = CoreEnums.MessageBehaviorType.valueOf(type);
        s.OtherSideUserId = userId;
        return s;
    }

    /**
     * Reads columns by position in c_SessionColumns order; Time comes back from epoch
     * milliseconds.
     */
    private List<UserSessionStatus> sessions(String sql, String[] args) {
        List<UserSessionStatus> list = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            UserSessionStatus s = new UserSessionStatus();
            s.Id = c.getLong(0);
            s.BehaviorType = CoreEnums.MessageBehaviorType.valueOf(c.getInt(1));
            s.OtherSideUserId = c.getLong(2);
            s.SessionStatus = c.getInt(3);
            s.ExtendStatus = c.getLong(4);
            s.Readed = readed(c.getInt(5));
            s.Time = new Date(c.getLong(6));
            s.Message = c.getString(7);
            list.add(s);
        }
        c.close();
        return list;
    }

    /**
     * type is passed apart from s, so my private session kinds are written as their numbers
     * whatever s.BehaviorType holds.
     */
    private void saveSession(int type, UserSessionStatus s) {
        ContentValues v = new ContentValues();
        v.put("BehaviorType", type);
        v.put("OtherSideUserId", s.OtherSideUserId);
        v.put("SessionStatus", s.SessionStatus);
        v.put("ExtendStatus", s.ExtendStatus);
        v.put("Readed", s.Readed.val());
        v.put("Time", (s.Time == null ? new Date() : s.Time).getTime());
        v.put("Message", s.Message == null ? "" : s.Message);
        // A new object is inserted and takes the row id, so saving it again updates that row
        // instead of adding another.
        if (s.Id == -1) {
            s.Id = db.insert("UserSessionStatus", null, v);
        } else {
            db.update("UserSessionStatus", v, "Id = ?", args(s.Id));
        }
    }

    private void deleteSession(int type, long userId) {
        db.delete("UserSessionStatus", "BehaviorType = ? AND OtherSideUserId = ?", args(type, userId));
    }

    /**
     * Maps a stored number back to DBReaded; an unknown value becomes NotExist.
     */
    private static CoreEnums.DBReaded readed(int value) {
        for (CoreEnums.DBReaded r : CoreEnums.DBReaded.values()) {
            if (r.val() == value) {
                return r;
            }
        }
        return CoreEnums.DBReaded.NotExist;
    }

    /**
     * rawQuery takes its bind values as strings, so numbers are turned to text here.
     */
    private static String[] args(long... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            a[i] = String.valueOf(values[i]);
        }
        return a;
    }

    private void sendBroadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    private void sendBroadcast(Intent intent) {
        // setPackage keeps the broadcast inside this app, so only its own receivers get it.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
    }
}
