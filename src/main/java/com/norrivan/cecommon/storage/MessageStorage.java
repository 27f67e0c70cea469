/*
 * Keeps the older listener types and method names while passing each call on to MessageStorageV2,
 * whose store most methods fetch through inst() on every call so it follows the logged-in profile.
 * The singleton here holds no state of its own. getUserInfo and markAllAsRead build their results
 * from V2's member cache and sessions, and a V1 listener is wrapped in a V2 listener.
 */
package com.norrivan.cecommon.storage;

import com.norrivan.cecommon.data.ChatUserInfo;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.RichMessage;
import com.norrivan.cecommon.data.UserSessionStatus;

import java.util.List;

/**
 * The older store of the V1 screens, on the same tables: it hands on to MessageStorageV2.
 */
public class MessageStorage {
    private static final MessageStorage s_Inst = new MessageStorage();

    public interface IOnUserMessageChanged {
        void onUserMessageChanged();
    }

    /**
     * A subclass only so a V1 type can be passed to fillBehaviorUserInfos, which fills and returns
     * that same object.
     */
    public static class MapAndList extends MessageStorageV2.MapAndList {
    }

    public static MessageStorage inst() {
        return s_Inst;
    }

    /**
     * Drops the current user's store, before the login of another user cleans the databases.
     */
    public void resetData() {
        // reset closes the database and clears the singleton, so the next inst() opens a fresh
        // store.
        MessageStorageV2.reset();
    }

    public void addMessages(List<RichMessage> messages) {
        MessageStorageV2.inst().addMessages(messages);
    }

    public List<RichMessage> getChatMessages(long userId, int page, int count) {
        return MessageStorageV2.inst().getChatMessages(userId, page, count);
    }

    public ChatUserInfo getUserInfo(long userId) {
        // getMember may ask the server on this thread when the member is not cached; if that fails
        // m is null and only the ids are filled.
        Member m = MessageStorageV2.inst().getMember(userId);
        ChatUserInfo u = new ChatUserInfo();
        u.UserId = userId;
        u.OtherSideUserId = userId;
        if (m != null) {
            u.Name = m.Name;
            u.IconUrl = m.IconUrl;
        }
        return u;
    }

    public MapAndList getBehaviorUserInfos(CoreEnums.MessageBehaviorType type) {
        return MessageStorageV2.inst().fillBehaviorUserInfos(type, new MapAndList());
    }

    public void markAllAsRead(CoreEnums.MessageBehaviorType type) {
        MessageStorageV2 storage = MessageStorageV2.inst();
        // Each session of the type is marked read in turn, and each markAsRead may send its own
        // unread-count broadcast.
        for (UserSessionStatus s : storage.getBehaviorSessions(type)) {
            storage.markAsRead(type, s.OtherSideUserId);
        }
    }

    public void setOnUserMessageChangedListener(long userId, final IOnUserMessageChanged listener) {
        MessageStorageV2.inst().setOnUserMessageChangedListener(userId, new MessageStorageV2.IOnUserMessageChanged() {
            @Override
            public void onUserMessageChanged() {
                listener.onUserMessageChanged();
            }
        });
    }

    public void removeUserMessageChangedListener() {
        MessageStorageV2.inst().removeUserMessageChangedListener();
    }
}
