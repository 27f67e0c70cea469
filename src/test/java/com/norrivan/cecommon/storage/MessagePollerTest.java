/*
 * Checks that the app's message poller carries server-side events into MessageStorageV2 and
 * announces them as application broadcasts. setUp starts the server, marks the app logged in,
 * opens a blank activity and registers two users. A test acts as one user through direct server
 * calls, switches to the other with login, which also clears recorded broadcasts, then starts
 * polling and waits for a given action before reading the store.
 */
package com.norrivan.cecommon.storage;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.TestServer;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.UserSessionStatus;
import com.norrivan.cecommon.data.UserV2_Register;
import com.norrivan.cecommon.server.ServerUtil;
import com.norrivan.cecommon.server.ServerUtil_MessageV2;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.utils.DataCleanUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;


import static com.norrivan.cecommon.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagePollerTest {
    private DatingAppApplication app;
    private UserV2_Register a;
    private UserV2_Register b;

    @Before
    public void setUp() throws Exception {
        TestServer.ensureStarted();
        app = DatingAppApplication.getInstance();
        app.setIsLogined(true);
        // the poller runs while a screen shows, as in the app
        Robolectric.buildActivity(Activity.class).setup();
        a = call(h -> ServerUtil_UserV2.Register(CoreEnums.Gender.Female, 25, 0, 0, h, null));
        b = call(h -> ServerUtil_UserV2.Register(CoreEnums.Gender.Male, 30, 0, 0, h, null));
    }

    private MessageStorageV2 login(UserV2_Register user) {
        TestServer.use(user);
        // Clearing here means pollUntil and broadcast see only intents sent after the user switch.
        shadowOf(app).clearBroadcastIntents();
        return MessageStorageV2.inst();
    }

    /** Starts the poller as CEMainActivity does and waits for the broadcast sent last. */
    private Intent pollUntil(String action) throws Exception {
        app.startPollMessages();
        // Up to 400 rounds of 25 ms, about 10 s; idling each round runs the poller's work posted
        // to the main thread.
        for (int i = 0; i < 400 && broadcast(action) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle runs main-thread work still queued behind the broadcast before the store
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = broadcast(action);
        assertTrue(action, intent != null);
        return intent;
    }

    /**
     * Scans the intents recorded since the last clear in order and returns the first with the
     * action, or null.
     */
    private Intent broadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void chatMessageReachesReceiverThroughPoller() throws Exception {
        login(a);
        long id = TestServer.<ServerUtil_MessageV2.MessageV2_Send>call(h ->
                ServerUtil_MessageV2.Send(b.id, "Hola", CoreEnums.MessageContentType.Txt, h, null)).MessageId;

        MessageStorageV2 store = login(b);
        pollUntil(MessageStorageV2.c_ActionUnReadMessageCountChange);
        // One poll should give the receiver one unread chat session with the sender, the message
        // text, the sent id as last received id, and the sender's member record.
        assertEquals(1, store.getUnReadMessageCount());
        UserSessionStatus session = store.getMessageChatUserList().get(0);
        assertEquals(a.id, session.OtherSideUserId);
        assertEquals(CoreEnums.DBReaded.NotRead, session.Readed);
        assertEquals("Hola", store.getChatMessages(a.id, 1, 100).get(0).Content);
        assertEquals(id, store.getLastReceivedMessageId());
        assertEquals(a.Member.Name, store.getMember(a.id).Name);

        // Marking the chat read must bring the unread count back to 0.
        store.markAsRead(CoreEnums.MessageBehaviorType.Chat, a.id);
        assertEquals(0, store.getUnReadMessageCount());
    }

    @Test
    public void visitAndSayHiBothWaysGiveVisitorAndMutualHeartMove() throws Exception {
        MessageStorageV2 storeA = login(a);
        // Viewing b's profile leaves a visit; SayHi is waited on so it reaches the server before b
        // polls, and the local session records a's own greeting.
        ServerUtil_UserV2.ViewProfileSync(b.id, null, null);
        TestServer.<ServerUtil.EmptyResult>call(h -> ServerUtil_UserV2.SayHi(b.id, h, null));
        storeA.addSayHiUserSession(b.id);

        MessageStorageV2 storeB = login(b);
        Intent recommend = pollUntil(MessageStorageV2.c_ActionHasRecommend);
        // The recommend broadcast carries the greeter as "id;name", e.g. "42;" followed by the
        // name.
        assertEquals(a.id + ";" + a.Member.Name, recommend.getStringExtra(MessageStorageV2.c_ActionHasRecommend));
        assertTrue(broadcast(MessageStorageV2.c_ActionHasNewVisitors) != null);
        assertEquals(a.id, storeB.getVisitorUserList().get(0).OtherSideUserId);
        assertEquals(1, storeB.getVisitorUnreadCount());
        assertEquals(a.id, storeB.getHeartMoveList().get(0).OtherSideUserId);
        // A greeting one way is a heart move but not yet mutual.
        assertTrue(storeB.getMutualHeartMove().isEmpty());

        shadowOf(app).clearBroadcastIntents();
        // b greets back; adding the local session is what makes the pair mutual on b's side and
        // broadcasts it at once, with no poll.
        TestServer.<ServerUtil.EmptyResult>call(h -> ServerUtil_UserV2.SayHi(a.id, h, null));
        storeB.addSayHiUserSession(a.id);
        assertEquals(a.id, storeB.getMutualHeartMove().get(0).OtherSideUserId);
        assertTrue(broadcast(MessageStorageV2.c_ActionMutualHeartMove) != null);

        storeA = login(a);
        // a learns of the mutual like only through polling.
        pollUntil(MessageStorageV2.c_ActionMutualHeartMove);
        assertEquals(b.id, storeA.getMutualHeartMove().get(0).OtherSideUserId);
    }

    @Test
    public void blockThenUnblockAndCleanLoginStartsEmpty() throws Exception {
        login(a).addSayHiUserSession(b.id);

        MessageStorageV2 store = login(b);
        // Blocking is local and broadcasts at once; unblocking must clear isBlockedUser again.
        store.addBlockUserSession(a.id);
        assertTrue(store.isBlockedUser(a.id));
        assertEquals(a.id, store.getBlockList().get(0).OtherSideUserId);
        assertTrue(broadcast(MessageStorageV2.c_ActionHasNewBlockUser) != null);
        store.removeBlockUserSession(a.id);
        assertFalse(store.isBlockedUser(a.id));

        // another user logs in, as CELoginActivity cleans for it
        MessageStorage.inst().resetData();
        DataCleanUtil.cleanSharedPreference(app);
        DataCleanUtil.cleanDatabases(app);
        assertEquals(0, app.databaseList().length);
        assertTrue(app.getSharedPreferences("cedata", 0).getAll().isEmpty());
        // Logging a in again must start from an empty store: neither a's earlier greeting nor the
        // block list survives.
        store = login(a);
        assertFalse(store.isSayHiUser(b.id));
        assertTrue(store.getBlockList().isEmpty());
    }
}
