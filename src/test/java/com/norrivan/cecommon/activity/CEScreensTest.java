/*
 * Drives shared screens in Robolectric by building an activity, acting on its views and checking
 * views, toasts or stored values. Tests that need the server register a fresh user through
 * TestServer, store it as a login would, and idle the main looper while server replies arrive on
 * other threads.
 */
package com.norrivan.cecommon.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.TestServer;
import com.norrivan.cecommon.customview.RecordingVoiceView2;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.AnswerMessage;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Question;
import com.norrivan.cecommon.data.QuestionAndAnswer;
import com.norrivan.cecommon.data.QuestionLibrary;
import com.norrivan.cecommon.data.QuestionMessage;
import com.norrivan.cecommon.data.UserV2_Login2;
import com.norrivan.cecommon.data.UserV2_Register;
import com.norrivan.cecommon.server.ServerUtil_MessageV2;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.storage.QuestionStorage;
import com.norrivan.cecommon.utils.JsonUtil;
import com.norrivan.latin01.activity.CModifyPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CEScreensTest {

    @Before
    public void setUp() {
        TestServer.ensureStarted();
    }

    @Test
    public void modifyPasswordShowsIdAndChangesItOnTheServer() throws Exception {
        // A freshly registered user, stored as after a login, gives the screen an id to show and a
        // password to change.
        UserV2_Register user = TestServer.register(CoreEnums.Gender.Male);
        TestServer.use(user);

        CModifyPasswordActivity activity = Robolectric.buildActivity(CModifyPasswordActivity.class).setup().get();
        assertEquals(String.valueOf(user.id), ((TextView) activity.findViewById(R.id.f_activity_modify_password_user_id)).getText().toString());
        EditText input = activity.findViewById(R.id.f_activity_modify_password_input_new_password);
        EditText confirm = activity.findViewById(R.id.f_activity_modify_password_confirm_new_password);

        // Mismatched entries must be refused before anything is sent: the toast shows once the
        // looper is idled, and the stored password stays the registered one.
        input.setText("secret77");
        confirm.setText("secret78");
        activity.findViewById(R.id.ce_activity_modify_password_confirm_modify_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.password_not_same), ShadowToast.getTextOfLatestToast());
        assertEquals(user.password, CEStorage.inst().getPassword());

        confirm.setText("secret77");
        activity.findViewById(R.id.ce_activity_modify_password_confirm_modify_password).performClick();
        // The matching submit waits on a server reply; up to 200 rounds of idling and 20 ms sleeps
        // give it about 4 seconds to finish the screen.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
        assertEquals("secret77", CEStorage.inst().getPassword());

        // TestServer.call yields null on failure, so the old password must now be refused and the
        // new one log in the same user, proving the change reached the server and not only local
        // storage.
        assertNull(TestServer.<UserV2_Login2>call(h -> ServerUtil_UserV2.Login2(user.id, user.password, h, null)));
        assertEquals(user.id, TestServer.<UserV2_Login2>call(h -> ServerUtil_UserV2.Login2(user.id, "secret77", h, null)).Member.Id);
    }

    @Test
    public void termScreenLoadsTheConfiguredTermsAddress() {
        // The launcher sets the version before any screen opens.
        DatingAppApplication.getInstance().setAppVersion(CoreEnums.AppVersion.Version_C);
        TermActivity activity = Robolectric.buildActivity(TermActivity.class).setup().get();
        WebView content = activity.findViewById(R.id.ce_activity_term_content);
        // The shadow records the last URL given to the WebView, which must be the
        // ce_config_term_url string resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ce_config_term_url), shadowOf(content).getLastLoadedUrl());
    }

    @Test
    public void answerScreenLeavesOutQuestionsMissingFromTheLocalLibrary() throws Exception {
        TestServer.use(TestServer.register(CoreEnums.Gender.Male));
        DatingAppApplication.getInstance().setAppVersion(CoreEnums.AppVersion.Version_C);
        // Fetching from version 0 and saving the library gives the answer screen the local copy it
        // looks questions up in.
        QuestionLibrary library = TestServer.<QuestionLibrary>call(h -> ServerUtil_MessageV2.UpdateQuestionsLibrary(0, h, null));
        QuestionStorage.saveQuestionLibrary(library.Version, JsonUtil.toJson(library));
        Question known = library.Questions.get(0);
        QuestionAndAnswer pick = new QuestionAndAnswer(known.QuestionId, known.Choices.get(0).ChoiceId);
        AnswerMessage answer = new AnswerMessage();
        answer.Answers = Arrays.asList(pick);
        // The question message puts id 999999, absent from the library, before the known question;
        // the screen must drop it, so the known one is numbered 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CEViewAnswerActivity.class)
                .putExtra(CEViewAnswerActivity.c_QuestionMessageJson, JsonUtil.toJson(new QuestionMessage("", Arrays.asList(new QuestionAndAnswer(999999, 1), pick))))
                .putExtra(CEViewAnswerActivity.c_AnswerMessageJson, JsonUtil.toJson(answer));

        CEViewAnswerActivity activity = Robolectric.buildActivity(CEViewAnswerActivity.class, intent).setup().get();
        LinearLayout lines = activity.findViewById(R.id.ce_activity_view_answer_lines_layout);
        assertEquals("1." + known.QuestionTitle, ((TextView) lines.getChildAt(0)).getText().toString());
        // One title line plus two lines per choice of the single question left; for 4 choices that
        // is 9 children.
        assertEquals(1 + 2 * known.Choices.size(), lines.getChildCount());
    }

    @Test
    public void titleBarAlphaKeepsTheVersionColour() {
        DatingAppApplication.getInstance().setAppVersion(CoreEnums.AppVersion.Version_C);
        TermActivity activity = Robolectric.buildActivity(TermActivity.class).setup().get();
        TitleBarView bar = activity.findViewById(R.id.ce_activity_term_title_bar);
        bar.setBarBackgroundAlpha(0.5f);
        int colour = activity.getResources().getColor(R.color.c_title_bar_background);
        // Alpha 0.5 is expected as 127, 0.5 × 255 rounded down, in the top byte while the colour's
        // RGB bits are kept: 0xFF336699 becomes 0x7F336699.
        assertEquals(127 << 24 | colour & 0xFFFFFF, ((ColorDrawable) activity.findViewById(R.id.ce_title_bar_layout).getBackground()).getColor());
    }

    @Test
    public void pressToTalkCountsTheTimeSinceTheLastTick() throws Exception {
        RecordingVoiceView2 recorder = new RecordingVoiceView2(Robolectric.buildActivity(Activity.class).setup().get());
        // The recorder times by the wall clock, so real sleeps of 700 and 500 ms make at least
        // 1200 ms, while idling the looper in between lets its ticks run; no toast may appear.
        recorder.start();
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS); // two ticks, at about 700 ms
        Thread.sleep(500);
        recorder.stop(false);
        assertTrue(recorder.isRecordingValide());
        assertTrue(recorder.getRecordingLength() >= 1200);
        assertNull(ShadowToast.getLatestToast());
    }
}
