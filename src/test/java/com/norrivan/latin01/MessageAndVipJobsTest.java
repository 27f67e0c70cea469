/*
 * Robolectric tests that drive the app's screens against a test server. They cover incoming and
 * outgoing chat messages, voice, photo and question messages, visitor and mutual-like counts, VIP
 * purchase and the top notification bar. setUp registers two users, and use() switches which of
 * them later server calls act as. One user sends through the server, then the other's app is
 * started through the launcher by home(), and its poller pulls the message into storage. idleUntil
 * advances the main looper's clock in half-second steps until a condition holds, and row() lays a
 * RecyclerView out at a fixed size so its rows can be read or clicked. PaidIabHelper stands in for
 * the billing helper in one test so purchases complete as paid.
 */
package com.norrivan.latin01;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.TestServer;
import com.norrivan.cecommon.activity.*;
import com.norrivan.cecommon.customview.RecordingVoiceView;
import com.norrivan.cecommon.data.*;
import com.norrivan.cecommon.server.*;
import com.norrivan.cecommon.storage.*;
import com.norrivan.cecommon.utils.JsonUtil;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.billing.*;
import com.norrivan.latin01.activity.*;
import com.norrivan.latin01.adapter.CChatListAdapterV2;
import com.norrivan.latin01.customview.*;
import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;

import static com.norrivan.cecommon.TestServer.call;
import static com.norrivan.cecommon.TestServer.use;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J31-J42: messages, chat, VIP purchase and the notification bars, from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class MessageAndVipJobsTest {
    /**
     * app is the application singleton, used as the context for intents, files and broadcasts. me
     * and other are freshly registered for each test: me is a woman of 25 whose app is mostly
     * under test, and other is a man of 30.
     */
    private DatingAppApplication app;
    private UserV2_Register me, other;

    @Before
    public void setUp() throws Exception {
        TestServer.ensureStarted();
        // the bars are singletons of the app's process; each test is a fresh process
        for (Class<?> bar : new Class<?>[]{CTopMessageBar.class, CBottomMessageBar.class}) {
            // messageBar is private and static, so reflection sets it, to a new instance built
            // with the no-argument constructor.
            Field f = bar.getDeclaredField("messageBar");
            f.setAccessible(true);
            f.set(null, bar.getDeclaredConstructor().newInstance());
        }
        app = DatingAppApplication.getInstance();
        // call passes a handler to the server request and hands back the result that handler
        // receives. Both users are registered with zero for the two trailing numbers.
        me = call(h -> ServerUtil_UserV2.Register(CoreEnums.Gender.Female, 25, 0, 0, h, null));
        other = call(h -> ServerUtil_UserV2.Register(CoreEnums.Gender.Male, 30, 0, 0, h, null));
    }

    /** Half a second of app time a step, so the poller's timer runs too. */
    private static void idleUntil(BooleanSupplier condition) throws Exception {
        // The condition is checked before each step, so one that already holds costs no time.
        // After 300 failed checks, about 150 seconds of app time, the assertion fails the test.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue(i < 300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The short real sleep lets replies arriving on other threads land between steps,
            // since advancing the looper's clock alone does not wait for them.
            Thread.sleep(25);
        }
        // A final idle runs anything the last step posted, without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app from the launcher, as its icon does, and opens the home screen it routes to. */
    private CMainActivity home() throws Exception {
        CLauncherActivity launcher = Robolectric.buildActivity(CLauncherActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, so the home screen can
        // be built from the launcher's own intent.
        idleUntil(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        // One more second of app time passes after the route is found and before the home screen
        // is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class, next[0]).setup().get();
        // The home screen counts as ready once the question library is in storage; the question
        // tests read it.
        idleUntil(() -> QuestionStorage.getQuestionLibrary() != null);
        return main;
    }

    /** The other user sends me a text; my app starts and its poller brings it in. */
    private CMainActivity receiveText() throws Exception {
        return receive("Hola", CoreEnums.MessageContentType.Txt);
    }

    private CMainActivity receive(String content, CoreEnums.MessageContentType type) throws Exception {
        // The message goes from other to me. The identity is switched back before my app starts,
        // so the poller fetches as me.
        use(other);
        TestServer.<ServerUtil_MessageV2.MessageV2_Send>call(h -> ServerUtil_MessageV2.Send(me.id, content, type, h, null));
        use(me);
        CMainActivity main = home();
        // Waits for exactly one message with other. The tests then expect the next message they
        // send to make it two, at index 1.
        idleUntil(() -> messagesWith(other.id).size() == 1);
        return main;
    }

    private void grantVip(String... productIds) throws Exception {
        for (String productId : productIds) {
            // Each product is bought on the server with an order id built from the product and
            // user id, such as "order-vip1_30" followed by the id. The member returned is stored
            // as the profile, so the app reads the new VIP level without another fetch.
            Member.MemberWithNotice m = call(h -> ServerUtil_VipV2.IabBuyProduct(productId, "order-" + productId + me.id, "", h, null));
            CEStorage.inst().setProfile(m);
        }
    }

    private CChatV2Activity chat(long userId) {
        // The chat screen is chosen by the "ChatUserId" long extra, the same one the message list
        // puts on its intent in the new-chat test.
        return Robolectric.buildActivity(CChatV2Activity.class, new Intent(app, CChatV2Activity.class).putExtra("ChatUserId", userId)).setup().get();
    }

    private static void type(CChatV2Activity chat, String text) {
        EditText input = chat.findViewById(R.id.ce_activity_chat_v2_bottom_input_edit_text_view);
        input.setText(text);
        // The tests send typed text by calling showChatMenuBottom with the input view. Depending
        // on the reply alert and VIP state, this sends the text, shows a rating prompt or starts
        // the purchase screen.
        chat.showChatMenuBottom(input);
    }

    private static List<RichMessage> messagesWith(long userId) {
        // The first page, of up to 100 messages, with that user. Index 0 is the oldest, so the
        // received message comes before the ones sent after it.
        return MessageStorageV2.inst().getChatMessages(userId, 1, 100);
    }

    private static View row(RecyclerView list, int position) {
        // Without an exact measure and layout, the list binds no rows and
        // findViewHolderForAdapterPosition finds no holder. A 4000 px tall list binds every row
        // these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A chat row's text, which must show whole on one line; returns the x of its middle. */
    private static int textMiddle(RecyclerView list, int position) {
        TextView text = row(list, position).findViewById(R.id.ce_inflater_chat_v2_message_content_text);
        assertEquals(1, text.getLineCount());
        int[] at = new int[2];
        text.getLocationInWindow(at);
        // The left edge in the window plus half the width. For example, a left of 300 and a width
        // of 120 give a middle of 360.
        return at[0] + text.getWidth() / 2;
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = next(from);
        // getNextStartedActivity also removes the intent it returns, so a later check sees the
        // activity started after this one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The count on a message-list row (0 visitors, 1 mutual likes) while it shows, else "". */
    private static String count(RecyclerView list, int position) {
        TextView count = row(list, position).findViewById(R.id.ce_message_visitor_or_heart_move_line_count_dot);
        // A hidden count reads as "", so a row that shows no count compares equal to "".
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void visitorListCountsVisitsThenOpensFirstVisitorAndAsksVipForMore() throws Exception {
        // A third user, a man of 40, views my profile before my app starts, so the visitor row
        // already counts 1 when the list opens.
        UserV2_Register third = call(h -> ServerUtil_UserV2.Register(CoreEnums.Gender.Male, 40, 0, 0, h, null));
        use(third);
        ServerUtil_UserV2.ViewProfileSync(me.id, null, null);
        use(me);
        CMainActivity main = home();
        main.selectMessageFragment();
        RecyclerView messages = main.findViewById(R.id.ce_fragment_message_v2_content_list);
        idleUntil(() -> count(messages, 0).equals("1"));
        // The mutual-like row shows no count yet.
        assertEquals("", count(messages, 1));
        // with the list open: a second visitor, then a mutual like
        MessageStorageV2.inst().addSayHiUserSession(other.id);
        use(other);
        ServerUtil_UserV2.ViewProfileSync(me.id, null, null);
        use(me);
        idleUntil(() -> count(messages, 0).equals("2"));
        use(other);
        TestServer.<ServerUtil.EmptyResult>call(h -> ServerUtil_UserV2.SayHi(me.id, h, null));
        use(me);
        idleUntil(() -> count(messages, 1).equals("1"));
        // Tapping the visitor row starts the visitor list, which is then built from that same
        // intent.
        row(messages, 0).performClick();
        CVisitorHMListActivity visitors = Robolectric.buildActivity(CVisitorHMListActivity.class, next(main)).setup().get();
        RecyclerView list = visitors.findViewById(R.id.ce_activity_visitor_hm_recycler_view);
        // Row 2 comes after the two visitor rows; tapping it starts the purchase screen.
        row(list, 2).performClick();
        started(visitors, BuyVipActivity.class);
        row(list, 0).performClick();
        // The first visitor row opens the detail screen of the user that is first in the stored
        // visitor list.
        assertEquals(MessageStorageV2.inst().getVisitorUserList().get(0).OtherSideUserId, started(visitors, CUserDetailTabbedActivity.class).getLongExtra("ExtraMemberId", -1));
    }

    @Test
    public void visitorListWithNoVisitorShowsNoRow() throws Exception {
        use(me);
        home();
        CVisitorHMListActivity visitors = Robolectric.buildActivity(CVisitorHMListActivity.class, new Intent(app, CVisitorHMListActivity.class)
                .putExtra("MessageBehaviorType", CoreEnums.MessageBehaviorType.Visitor.val())).setup().get();
        RecyclerView list = visitors.findViewById(R.id.ce_activity_visitor_hm_recycler_view);
        // A list laid out at full size with no visitor has no child view at all.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void chatVoiceRecordsAndSends() throws Exception {
        receiveText();
        // Grants the vip1_30 product before the recording is sent.
        grantVip("vip1_30");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CChatV2Activity chat = chat(other.id);
        View talk = chat.findViewById(R.id.ce_activity_chat_v2_bottom_press_to_talk_button);
        // Switches the bottom area from the text input to the press-to-talk button, which must
        // then show.
        chat.onBottomLeftAreaClick(null);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // A press starts the recording, and only then is the recorder's file path read.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // what the microphone records: two seconds
        RecordingVoiceView recorder = chat.findViewById(R.id.ce_activity_chat_v2_recording_voice_view);
        File recording = new File(recorder.getRecordingPath());
        // The shadowed recorder writes no file, so the test writes three bytes at the path itself.
        // It also registers the file with the shadow media player as 2000 ms long.
        Files.write(recording.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(recording)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The button is held through four rounds of 300 ms, both real time and app time, about 1.2
        // seconds, before it is released.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idleUntil(() -> messagesWith(other.id).size() == 2);
        RichMessage voice = messagesWith(other.id).get(1);
        assertEquals(CoreEnums.MessageContentType.Recording.val(), voice.ContentType);
        // The sent voice message holds a file URI to the local recording, not a server object.
        assertEquals("file://" + recording.getPath(), voice.Content);
    }

    @Test
    public void chatShowsMyRecordingWhoseLengthCannotBeRead() throws Exception {
        receiveText();
        // a recording I sent, as the chat stores it, whose file no player can read
        RichMessage voice = new RichMessage();
        voice.BehaviorType = CoreEnums.MessageBehaviorType.Chat.val();
        voice.UserId = me.id;
        voice.ToUserId = other.id;
        // One past the received message's id, so it sorts after it. That puts it at list position
        // 2, after the profile card at 0 and the received text at 1.
        voice.MessageId = messagesWith(other.id).get(0).MessageId + 1;
        voice.ContentType = CoreEnums.MessageContentType.Recording.val();
        // No file is written and no media info is registered for this path, so its length cannot
        // be read.
        voice.Content = "file://" + new File(app.getCacheDir(), "unreadable.amr").getPath();
        MessageStorageV2.inst().addMessages(Collections.singletonList(voice));
        View row = row(chat(other.id).findViewById(R.id.ce_activity_chat_v2_message_list_recycle_view), 2);
        // A length that cannot be read shows as zero seconds.
        assertEquals("0'", ((TextView) row.findViewById(R.id.ce_inflater_chat_v2_recording_duration)).getText().toString());
    }

    @Test
    public void chatRecordingRowReusedBeforeItsDownloadKeepsTheNewRecording() throws Exception {
        use(other);
        for (int i = 0; i < 2; i++) {
            File voice = new File(app.getCacheDir(), "voice" + i + ".amr");
            Files.write(voice.toPath(), new byte[]{(byte) i});
            // other uploads two one-byte recordings to me as chat objects, which arrive as
            // messages whose content is the server object.
            TestServer.<ServerUtil_MessageV2.MessageV2_Send>call(h -> ObjectUploadUtil.UploadChatObject(voice.getPath(), CoreEnums.MessageContentType.Recording, me.id, h, null));
        }
        use(me);
        CMainActivity main = home();
        idleUntil(() -> messagesWith(other.id).size() == 2);
        List<RichMessage> voices = messagesWith(other.id);
        // The cache path the first recording downloads to. The test waits for this file to exist
        // as the sign that the late download has finished.
        File first = new File(CacheObject.getObjectCachePath(voices.get(0).Content));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(first)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(CacheObject.getObjectCachePath(voices.get(1).Content)))), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // the second recording is downloaded already, the first not yet when its row is reused
        TestServer.<String>call(h -> ServerUtil.downloadObject(voices.get(1).Content, h, null));
        CChatListAdapterV2 adapter = new CChatListAdapterV2(main, other.id);
        // One holder is bound to position 1, the first recording, and at once bound again to
        // position 2, the second, as a scrolled list reuses a row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(null, adapter.getItemViewType(1));
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 2);
        // After the first download lands and its callbacks run, the row must still show the second
        // recording's length, 2000 ms shown as "2'".
        idleUntil(first::exists);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2'", ((TextView) holder.itemView.findViewById(R.id.ce_inflater_chat_v2_recording_duration)).getText().toString());
    }

    @Test
    public void chatPhotoSendsAndOpensFullScreen() throws Exception {
        receiveText();
        grantVip("vip1_30");
        CChatV2Activity chat = chat(other.id);
        // Menu item 2 starts the photo picker. receiveResult then returns a file as if it had been
        // picked, with request code 100.
        chat.findViewById(R.id.ce_activity_chat_v2_bottom_menu_area_item_2).performClick();
        Intent pick = started(chat, ChatPhotoSelectorActivity.class);
        File photo = new File(app.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{4, 5, 6});
        shadowOf(chat).receiveResult(pick, 100, new Intent().putExtra("ImagePath", photo.getPath()));
        idleUntil(() -> messagesWith(other.id).size() == 2);
        assertEquals(CoreEnums.MessageContentType.Photo.val(), messagesWith(other.id).get(1).ContentType);
        // Position 2 is the sent photo. Tapping its image starts the full-screen viewer with the
        // local file URI.
        row(chat.findViewById(R.id.ce_activity_chat_v2_message_list_recycle_view), 2).findViewById(R.id.ce_inflater_chat_v2_message_content_photo).performClick();
        Intent detail = started(chat, ImagesDetailActivity.class);
        assertEquals("file://" + photo.getPath(), detail.getStringExtra("INTENT_IMAGE_URL_TAG"));
        // Builds the viewer from that intent, so it must open without throwing.
        Robolectric.buildActivity(ImagesDetailActivity.class, detail).setup();
    }

    @Test
    public void singleQuestionAskedThenAnsweredByChoice() throws Exception {
        receiveText();
        CChatV2Activity chat = chat(other.id);
        // Menu item 3 opens the single-question dialog inside the chat's window.
        chat.findViewById(R.id.ce_activity_chat_v2_bottom_menu_area_item_3).performClick();
        View dialog = chat.getWindow().getDecorView();
        ListView questions = dialog.findViewById(R.id.ce_inflater_single_question_dialog_list_vew);
        // The first question is picked by clicking a row view taken from the adapter, and the foot
        // button then sends it.
        questions.getAdapter().getView(0, null, questions).performClick();
        dialog.findViewById(R.id.ce_inflater_single_question_dialog_foot_button).performClick();
        idleUntil(() -> messagesWith(other.id).size() == 2);
        assertEquals(CoreEnums.MessageContentType.SingleQuestionJson.val(), messagesWith(other.id).get(1).ContentType);
        // Once a question is sent, the lock on menu item 3 shows.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ce_activity_chat_v2_bottom_menu_lock_3).getVisibility());
        // locked: a second tap offers no question
        chat.findViewById(R.id.ce_activity_chat_v2_bottom_menu_area_item_3).performClick();
        assertNull(dialog.findViewById(R.id.ce_inflater_single_question_dialog_list_vew));
        // Now as other: other's app receives the question and answers it from the choice list
        // shown in the chat.
        use(other);
        home();
        idleUntil(() -> messagesWith(me.id).size() == 1);
        CChatV2Activity answer = chat(me.id);
        ListView choices = answer.findViewById(R.id.ce_activity_chat_v2_question_choice_list_view);
        // The full text of choice 0 is what the answer message must contain.
        String choice = ((QuestionChoice) choices.getAdapter().getItem(0)).FullChoiceContent;
        choices.performItemClick(null, 0, 0);
        idleUntil(() -> messagesWith(me.id).size() == 2);
        assertEquals(choice, messagesWith(me.id).get(1).Content);
    }

    @Test
    public void questionnaireAnsweredShowsMatchRateAndAnswers() throws Exception {
        receiveText();
        List<QuestionAndAnswer> mine = new ArrayList<>();
        // My profile answers the first two library questions with their first choices, stored as
        // JSON.
        for (Question q : QuestionStorage.getQuestionLibrary().Questions.subList(0, 2))
            mine.add(new QuestionAndAnswer(q.QuestionId, q.Choices.get(0).ChoiceId));
        Member profile = CEStorage.inst().getProfile();
        profile.Questions = JsonUtil.toJson(mine);
        CEStorage.inst().setProfile(profile);
        // Menu item 4 sends the questionnaire.
        chat(other.id).findViewById(R.id.ce_activity_chat_v2_bottom_menu_area_item_4).performClick();
        idleUntil(() -> messagesWith(other.id).size() == 2);
        use(other);
        home();
        idleUntil(() -> messagesWith(me.id).size() == 1);
        CChatV2Activity otherChat = chat(me.id);
        // Row 1 is the questionnaire message, and tapping its hint starts the answering screen.
        row(otherChat.findViewById(R.id.ce_activity_chat_v2_message_list_recycle_view), 1).findViewById(R.id.ce_inflater_chat_v2_hint_text_view).performClick();
        CEAnswerMultiQuestionActivity answer = Robolectric.buildActivity(CEAnswerMultiQuestionActivity.class, next(otherChat)).setup().get();
        ListView choices = answer.findViewById(R.id.ce_activity_answer_multi_question_choice);
        View button = answer.findViewById(R.id.ce_activity_answer_multi_question_button);
        // For each of the two questions, choice 0 is picked and the button is pressed twice.
        for (int i = 0; i < 2; i++) {
            choices.performItemClick(null, 0, 0);
            button.performClick();
            button.performClick();
        }
        Intent[] rate = new Intent[1];
        idleUntil(() -> (rate[0] = next(answer)) != null);
        CEMatchRateActivity match = Robolectric.buildActivity(CEMatchRateActivity.class, rate[0]).setup().get();
        assertEquals("100%", ((TextView) match.findViewById(R.id.ce_activity_match_rate_view)).getText().toString());
        match.findViewById(R.id.ce_activity_match_rate_view_answer).performClick();
        Robolectric.buildActivity(CEViewAnswerActivity.class, next(match)).setup();
        // In other's chat with me, the answer other sent is the second message.
        assertEquals(CoreEnums.MessageContentType.MultiQuestionAnswerJson.val(), messagesWith(me.id).get(1).ContentType);
    }

    @Test
    public void answerThatDoesNotParseOpensNothing() throws Exception {
        // "Hola" sent with the answer content type, so it does not parse as answer JSON.
        receive("Hola", CoreEnums.MessageContentType.MultiQuestionAnswerJson);
        CChatV2Activity chat = chat(other.id);
        row(chat.findViewById(R.id.ce_activity_chat_v2_message_list_recycle_view), 1).findViewById(R.id.ce_inflater_chat_v2_hint_text_view).performClick();
        // Tapping the hint of an answer that does not parse starts no screen.
        assertNull(next(chat));
    }

    @Test
    public void chatTextAsksRatingOnceThenVipAndSendsForVip() throws Exception {
        receiveText();
        // the home screen stores the server's reply alert
        idleUntil(() -> CEStorage.inst().getReplyMsgAlertInfo().Alert);
        CChatV2Activity chat = chat(other.id);
        type(chat, "Hi");
        // The first send with the alert set shows a prompt. Its button leads to a dialog whose go
        // button opens the app's store page and clears the alert.
        chat.getWindow().getDecorView().findViewById(R.id.ce_dialog_comment_intercept_goto_google_play).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ce_dialog_goto_comment_go).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), next(chat).getDataString());
        assertFalse(CEStorage.inst().getReplyMsgAlertInfo().Alert);
        // The second send, with no alert and no VIP, starts the purchase screen instead of
        // sending.
        type(chat, "Hi");
        started(chat, BuyVipActivity.class);
        // Diamond VIP bought on top of Message VIP
        grantVip("vip1_30", "vip2_30");
        // Once both products are held, the server also reports no reply alert.
        assertFalse(TestServer.<ReplyMsgAlertInfo>call(h -> ServerUtil_MessageV2.ReplyMsgAlertInfo(h, null)).Alert);
        CChatV2Activity vipChat = chat(other.id);
        type(vipChat, "Hi there");
        idleUntil(() -> messagesWith(other.id).size() == 2);
        assertEquals("Hi there", messagesWith(other.id).get(1).Content);
        RecyclerView list = vipChat.findViewById(R.id.ce_activity_chat_v2_message_list_recycle_view);
        // the profile card's contacts show only from Diamond VIP on
        TextView contact = row(list, 0).findViewById(R.id.ce_inflater_chat_profile_card_contact_way_1);
        // With both products held, the contact shows something other than the text that asks for
        // VIP.
        assertNotEquals(app.getString(R.string.contact_format_1, app.getString(R.string.contact_vip)), contact.getText().toString());
        // in the list 480 px wide: the received text on the left, the sent one on the right
        assertTrue(textMiddle(list, 1) < 240 && textMiddle(list, 2) > 240);
    }

    /** The other user read what I sent from another device: my app has the chat, none of its messages. */
    @Test
    public void chatWithNoMessageOpensAndTakesReadNotices() throws Exception {
        use(other);
        // A read notice with empty content gives my app a chat with other but no message to list.
        TestServer.<ServerUtil_MessageV2.MessageV2_Send>call(h -> ServerUtil_MessageV2.Send(me.id, "", CoreEnums.MessageContentType.ReadNotify, h, null));
        use(me);
        home();
        idleUntil(() -> MessageStorageV2.inst().getMessageChatUserList().size() == 1);
        CChatV2Activity chat = chat(other.id);
        View tips = row(chat.findViewById(R.id.ce_activity_chat_v2_message_list_recycle_view), 1).findViewById(R.id.ce_inflater_chat_v2_hint_text_view);
        // The hint at position 1 stays hidden when the chat has no messages.
        assertEquals(View.GONE, tips.getVisibility());
        // The last received id before the second notice; it must grow while the chat is open.
        long last = MessageStorageV2.inst().getLastReceivedMessageId();
        use(other);
        TestServer.<ServerUtil_MessageV2.MessageV2_Send>call(h -> ServerUtil_MessageV2.Send(me.id, "", CoreEnums.MessageContentType.ReadNotify, h, null));
        use(me);
        idleUntil(() -> MessageStorageV2.inst().getLastReceivedMessageId() > last);
        // A short wait and an idle let the open chat handle the notice. The test checks only that
        // nothing throws.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyVipUnpaidRunsThePayFailPath() throws Exception {
        use(me);
        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        ListView vip1 = buy.findViewById(R.id.c_activity_buy_vip_list_1);
        idleUntil(() -> vip1.getVisibility() == View.VISIBLE);
        // Item 1 of the first VIP list. The default billing helper does not pay, so the fail path
        // runs: a toast, a fail broadcast and no VIP level.
        vip1.getAdapter().getView(1, null, vip1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(buy.getString(R.string.purchase_fail)));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.tingyisou.buyvipfailbroadcast".equals(i.getAction())));
        assertEquals(CoreEnums.VipLevel.None, MyProfileUtil.myVipLevel());
    }

    /** Test-only switch of the billing stand-in to paid: every purchase is paid and consumed. */
    @Implements(IabHelper.class)
    public static class PaidIabHelper {
        @Implementation
        protected void launchPurchaseFlow(Activity activity, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String payload) {
            // The purchase is built from JSON with the product, a unique order id from nanoTime
            // and the payload. Response code 0 means success in IabResult.
            Purchase purchase = new Gson().fromJson(String.format("{mSku:'%s',mOrderId:'GPA.%d',mDeveloperPayload:'%s'}", sku, System.nanoTime(), payload), Purchase.class);
            listener.onIabPurchaseFinished(new IabResult(0, "paid"), purchase);
        }

        @Implementation
        protected void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {
            listener.onConsumeFinished(purchase, new IabResult(0, "consumed"));
        }
    }

    private View topBar() {
        // Searches the views added to the window manager for the one holding the top bar's text
        // view, and returns null when there is none.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v.findViewById(R.id.c_top_message_bar_content_text) != null) return v;
        return null;
    }

    @Test
    @Config(shadows = PaidIabHelper.class, instrumentedPackages = "com.norrivan.cecommon.utils.billing")
    public void payFailTopBarRetriesThePurchase() throws Exception {
        use(me);
        home();
        // A pay-fail broadcast for vip1_30 makes the top bar offer a retry. Tapping it buys again
        // through PaidIabHelper, which pays, so the level becomes MessageVip.
        app.sendBroadcast(new Intent("com.tingyisou.buyvipfailbroadcast").putExtra("com.tingyisou.getproductidkey", "vip1_30"));
        idleUntil(() -> topBar() != null);
        TextView text = topBar().findViewById(R.id.c_top_message_bar_content_text);
        assertEquals(app.getString(R.string.top_message_bar_tile_1), text.getText().toString());
        text.performClick();
        idleUntil(() -> MyProfileUtil.myVipLevel() == CoreEnums.VipLevel.MessageVip);
    }

    @Test
    public void newChatBarOpensTheMessageListAndItsChat() throws Exception {
        use(me);
        CMainActivity main = home();
        use(other);
        TestServer.<ServerUtil_MessageV2.MessageV2_Send>call(h -> ServerUtil_MessageV2.Send(me.id, "Hola", CoreEnums.MessageContentType.Txt, h, null));
        use(me);
        idleUntil(() -> topBar() != null);
        TextView text = topBar().findViewById(R.id.c_top_message_bar_content_text);
        // With one new chat, the bar's text is the second title filled with "1".
        assertEquals(String.format(app.getString(R.string.top_message_bar_tile_2), "1"), text.getText().toString());
        text.performClick();
        // Tapping the bar removes it from the window and switches to the message list.
        assertNull(topBar());
        // Row 2 comes after the visitor and mutual-like rows and is the chat with other.
        View chatRow = row(main.findViewById(R.id.ce_fragment_message_v2_content_list), 2);
        assertEquals(other.Member.Name, ((TextView) chatRow.findViewById(R.id.ce_message_chat_line_username)).getText().toString());
        chatRow.performClick();
        assertEquals(other.id, started(main, CChatV2Activity.class).getLongExtra("ChatUserId", -1));
    }

    @Test
    public void blockedUsersMessageShowsNoChatBar() throws Exception {
        use(me);
        MessageStorageV2.inst().addBlockUserSession(other.id);
        home();
        use(other);
        TestServer.<ServerUtil_MessageV2.MessageV2_Send>call(h -> ServerUtil_MessageV2.Send(me.id, "Hola", CoreEnums.MessageContentType.Txt, h, null));
        use(me);
        // The unread-count broadcast shows the blocked user's message was handled. Even so, no bar
        // is shown.
        idleUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> MessageStorageV2.c_ActionUnReadMessageCountChange.equals(i.getAction())));
        assertNull(topBar());
    }

    @Test
    public void blacklistUnblocks() throws Exception {
        use(me);
        MessageStorageV2.inst().addBlockUserSession(other.id);
        CBlacklistActivity black = Robolectric.buildActivity(CBlacklistActivity.class).setup().get();
        RecyclerView list = black.findViewById(R.id.c_activity_blacklist_recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // The delete button unblocks the user in storage and removes the row from the list.
        row(list, 0).findViewById(R.id.c_inflater_blacklist_item_delete_button).performClick();
        assertFalse(MessageStorageV2.inst().isBlockedUser(other.id));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
