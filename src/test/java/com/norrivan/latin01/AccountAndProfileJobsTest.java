/*
 * Drives the latin01 account and profile flows screen by screen in Robolectric against the server
 * TestServer starts: registering, logging in and out, leaving home, switching tabs, uploading
 * photos, editing profile fields, recording a voice introduction and answering the questionnaire.
 * Screens are chained by hand: a test takes the Intent an activity started, builds the next
 * activity from it and feeds results back with receiveResult or callOnActivityResult. Server
 * replies come back on other threads, so waitFor idles the main looper and sleeps until a
 * condition holds.
 */
package com.norrivan.latin01;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.TestServer;
import com.norrivan.cecommon.activity.CELoginActivity;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.QuestionAndAnswer;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.storage.QuestionStorage;
import com.norrivan.cecommon.utils.JsonUtil;
import com.norrivan.latin01.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.*;

import me.nereo.multi_image_selector.bean.Image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountAndProfileJobsTest {

    @Before
    public void setUp() {
        TestServer.ensureStarted();
        // A device's clock is long past boot; the home screen reads two tab taps within 300 ms of boot as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        DatingAppApplication.getInstance().setAppVersion(CoreEnums.AppVersion.Version_C);
    }

    /** Registers through the register screen, which stores the user as the launcher later finds it. */
    private static Member register() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        activity.findViewById(R.id.register_relativelayout_reg_female).performClick();
        assertEquals(CMainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        return CEStorage.inst().getProfile();
    }

    /**
     * Up to 250 rounds of 20 ms, about 5 s, idling the looper before each check so posted
     * callbacks run first; the test fails if the condition never holds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail();
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps the first
        // non-null one for the caller.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickTitleRight(Activity activity, int titleBarId) {
        ((TitleBarView) activity.findViewById(titleBarId)).getRightAreaView().performClick();
    }

    private static void confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.f_dialog_exit_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A tiny file with a PNG-style header and three filler bytes; it is not a decodable image.
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        return file;
    }

    /**
     * Registers, opens home and taps the fifth bottom tab, which shows the profile page the
     * callers work from.
     */
    private static CMainActivity profileTab() throws Exception {
        register();
        CMainActivity home = Robolectric.buildActivity(CMainActivity.class).setup().get();
        home.findViewById(R.id.c_bottom_select_5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void registerStoresTheNewUserAndOpensHome() throws Exception {
        Member me = register();
        // The stored id must match the profile, with age 20 and female gender as registering
        // through the screen gives.
        assertEquals((long) CEStorage.inst().getUserId(), me.Id);
        assertEquals(20, me.Age);
        assertEquals(CoreEnums.Gender.Female.val(), me.Gender);
    }

    @Test
    public void loginWithIdAndPasswordOpensHome() throws Exception {
        Member me = register();
        String password = CEStorage.inst().getPassword();
        // The exit mark set here must be cleared by a successful login, and the stored password
        // kept.
        CEStorage.inst().setExitLogin(true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.f_activity_login_id)).setText(String.valueOf(me.Id));
        ((EditText) activity.findViewById(R.id.f_activity_login_password)).setText(password);
        activity.findViewById(R.id.ce_activity_login_login_button).performClick();
        assertEquals(CMainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(password, CEStorage.inst().getPassword());
        assertFalse(CEStorage.inst().getExitLogin());
    }

    @Test
    public void logoutFromSettingsOpensLoginAndMarksTheExit() throws Exception {
        CMainActivity home = profileTab();
        home.findViewById(R.id.c_fragment_my_profile_setting_line).performClick();
        CSettingActivity activity = Robolectric.buildActivity(CSettingActivity.class, nextStarted(home)).setup().get();
        // Called directly with a null view; only after confirming the dialog does it start
        // LoginActivity flagged as coming from exit, set the exit mark and finish home.
        activity.outLogin(null);
        confirmLatestDialog();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(CELoginActivity.c_ExtraIsFromExit, false));
        assertTrue(CEStorage.inst().getExitLogin());
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOnHomeAsksAndExits() throws Exception {
        CMainActivity activity = profileTab();
        activity.onBackPressed();
        confirmLatestDialog();
        assertTrue(activity.isFinishing());
        // Left as it opens, with a profile refresh pending: the replies' queued UI work runs after Home is destroyed.
        ActivityController<CMainActivity> home = Robolectric.buildActivity(CMainActivity.class).create().start();
        DatingAppApplication.getInstance().setNeedRefreshProfile(true);
        home.get().findViewById(R.id.c_bottom_select_5).performClick();
        // Without idling, the profile requests' callbacks stay queued until after destroy; the
        // final idle runs them, and the test passes only if none of them throws.
        Thread.sleep(500);
        home.get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.f_dialog_exit_confirm).performClick();
        home.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeTabsSwitchAndTheMiddleOneOpensUpload() throws Exception {
        CMainActivity activity = profileTab();
        assertTrue(activity.findViewById(R.id.c_fragment_my_profile_user_name).isShown());
        // The middle tab does not switch pages but starts CUploadBodyShowActivity.
        activity.findViewById(R.id.c_bottom_select_3).performClick();
        assertEquals(CUploadBodyShowActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void myProfileTabShowsNameIdAndCounts() throws Exception {
        CMainActivity activity = profileTab();
        Member me = CEStorage.inst().getProfile();
        // The counts come from a server reply and the text is empty until it arrives; a new user
        // has 0 private photos.
        waitFor(() -> text(activity, R.id.c_fragment_my_profile_private_photos_count_text).length() > 0);
        assertEquals(me.Name, text(activity, R.id.c_fragment_my_profile_user_name));
        assertTrue(text(activity, R.id.c_fragment_my_profile_id_text).contains(String.valueOf(me.Id)));
        assertEquals(activity.getString(R.string.privatephotos_count_format, 0), text(activity, R.id.c_fragment_my_profile_private_photos_count_text));
    }

    @Test
    public void headPhotoIsPickedAndUploaded() throws Exception {
        CMainActivity home = profileTab();
        home.findViewById(R.id.c_fragment_my_profile_head_icon).performClick();
        CUploadHeadPhotoActivity activity = Robolectric.buildActivity(CUploadHeadPhotoActivity.class, nextStarted(home)).setup().get();
        // The edit screen is not run; its result, an edited photo path, is fed back directly,
        // after which the upload finishes the picker with RESULT_OK and the profile gains an
        // IconUrl.
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK,
                new Intent().putExtra(CEditHeadPhotoActivity.c_ExtraHeadPhotoPath, file("head.png").getPath()));
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(CEStorage.inst().getProfile().IconUrl);
    }

    @Test
    public void privatePhotoIsAddedAndListed() throws Exception {
        register();
        MyPrivatePhotosActivity list = Robolectric.buildActivity(MyPrivatePhotosActivity.class).setup().get();
        clickTitleRight(list, R.id.ce_title_bar_view);
        Intent upload = nextStarted(list);
        CUploadPrivatePhotoActivity picker = Robolectric.buildActivity(CUploadPrivatePhotoActivity.class, upload).setup().get();
        String path = file("private.png").getPath();
        // Selecting one image starts the crop screen, whose result carries the crop_image_path
        // extra; the picker then uploads and finishes with result code 10, which the list receives
        // before its grid shows one photo.
        picker.onSingleSelected(0, path, Collections.singletonList(new Image(path)));
        shadowOf(picker).receiveResult(nextStarted(picker), Activity.RESULT_OK, new Intent().putExtra("crop_image_path", path));
        waitFor(picker::isFinishing);
        assertEquals(10, shadowOf(picker).getResultCode());
        shadowOf(list).receiveResult(upload, 10, null);
        GridView grid = list.findViewById(R.id.c_activity_my_photos_photos_gird_view);
        waitFor(() -> grid.getAdapter().getCount() == 1);
    }

    @Test
    public void profileFieldsAreSavedByPickerAndInputScreen() throws Exception {
        register();
        CEditProfileActivity activity = Robolectric.buildActivity(CEditProfileActivity.class).setup().get();
        activity.findViewById(R.id.c_activity_edit_profile_nickname_line).performClick();
        Intent input = nextStarted(activity);
        CInputIntroductionActivity editor = Robolectric.buildActivity(CInputIntroductionActivity.class, input).setup().get();
        assertTrue(editor.findViewById(R.id.ce_title_bar_center_text).isShown());
        ((EditText) editor.findViewById(R.id.c_activity_input_profile_nickname)).setText("  Nadia ");
        clickTitleRight(editor, R.id.c_activity_input_profile_title_bar);
        waitFor(editor::isFinishing);
        // The editor's result code is passed to the edit screen as the returned result.
        shadowOf(activity).receiveResult(input, shadowOf(editor).getResultCode(), new Intent());
        assertEquals("Nadia", text(activity, R.id.c_activity_edit_profile_nickname_text_view));
        activity.findViewById(R.id.c_activity_edit_profile_income).performClick();
        // Item index 1 of income and index 2 of body type are chosen; index 2 must read back as
        // profile_bodytype_3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        activity.findViewById(R.id.c_activity_edit_profile_weight_or_body_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        clickTitleRight(activity, R.id.c_activity_edit_profile_title_bar);
        waitFor(activity::isFinishing);
        // A new edit screen loads from storage, so matching text proves the choices were saved and
        // not only shown.
        CEditProfileActivity again = Robolectric.buildActivity(CEditProfileActivity.class).setup().get();
        assertEquals(text(activity, R.id.c_activity_edit_profile_income), text(again, R.id.c_activity_edit_profile_income));
        assertEquals(again.getString(R.string.profile_bodytype_3), text(again, R.id.c_activity_edit_profile_weight_or_body_type));
    }

    @Test
    public void voiceIntroductionIsRecordedAndUploaded() throws Exception {
        register();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CEditProfileActivity activity = Robolectric.buildActivity(CEditProfileActivity.class).setup().get();
        activity.findViewById(R.id.c_activity_edit_profile_recording_line).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View press = dialog.findViewById(R.id.c_dialog_audio_recording_press_button);
        // Holding the button is a raw ACTION_DOWN then ACTION_UP; between them the recording file
        // is written and both the wall clock and the looper advance by 1.4 s.
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        file("recording"); // what the microphone would have written
        Thread.sleep(1400); // the recorder times the clip by the wall clock
        shadowOf(Looper.getMainLooper()).idleFor(1400, TimeUnit.MILLISECONDS);
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Release must show the play layout; confirming there uploads, and the stored profile
        // gains a Recording.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.c_dialog_audio_play_layout).getVisibility());
        dialog.findViewById(R.id.c_dialog_audio_play_confirm_button).performClick();
        waitFor(() -> CEStorage.inst().getProfile().Recording != null);
    }

    @Test
    public void questionnaireAnswerIsSavedAndLeaveWordsNeedDiamondVip() throws Exception {
        CMainActivity home = profileTab();
        // The question screen needs the library, which arrives from the server after home opens.
        waitFor(() -> QuestionStorage.getQuestionLibrary() != null);
        home.findViewById(R.id.c_fragment_my_profile_single_question_line).performClick();
        CSettingMultiQuestionActivity activity = Robolectric.buildActivity(CSettingMultiQuestionActivity.class, nextStarted(home)).setup().get();
        GridView categories = activity.findViewById(R.id.c_activity_setting_multi_question_categories);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        // Laying the grid out at 1000 × 1000 creates its child views, so getChildAt(0) exists for
        // performItemClick.
        categories.layout(0, 0, 1000, 1000);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        // Selects child 0 of group 0 in the list of the chosen category.
        activity.onChildClick(activity.findViewById(R.id.c_activity_setting_multi_question_list), null, 0, 0, 0);
        clickTitleRight(activity, R.id.c_activity_setting_multi_question_title_bar);
        waitFor(activity::isFinishing);
        CSettingMultiQuestionActivity again = Robolectric.buildActivity(CSettingMultiQuestionActivity.class).setup().get();
        // Reopened from storage, the screen must show one of ten answers chosen.
        assertEquals("(1/10)", text(again, R.id.c_activity_setting_multi_question_selected_choice_count));
        // Tapping leave words without diamond VIP must open BuyVipActivity.
        again.findViewById(R.id.c_activity_setting_multi_question_ly_line).performClick();
        assertEquals(BuyVipActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void questionScreenOpensBeforeTheLibraryAndLeaveWordsShowOnlyOnceSaved() throws Exception {
        Member me = register();
        // The profile claims an answer to question 1 while the local single-question list is still
        // empty; the screen must open anyway.
        me.Questions = JsonUtil.toJson(Collections.singletonList(new QuestionAndAnswer(1, 1)));
        CEStorage.inst().setProfile(me);
        assertTrue(QuestionStorage.getSingleQuestionList().isEmpty());
        CSettingMultiQuestionActivity activity = Robolectric.buildActivity(CSettingMultiQuestionActivity.class).setup().get();
        String before = text(activity, R.id.c_activity_setting_multi_question_ly_text);
        String password = CEStorage.inst().getPassword();
        // With a wrong stored password, saving leave words from result code 10 fails: a send_fail
        // toast and unchanged text. With the password restored, the same result saves "Hola" to
        // the profile and shows it.
        CEStorage.inst().setPassword("wrong");
        shadowOf(activity).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("LeaveWords", "Hola"));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.send_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(before, text(activity, R.id.c_activity_setting_multi_question_ly_text));
        CEStorage.inst().setPassword(password);
        shadowOf(activity).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("LeaveWords", "Hola"));
        waitFor(() -> "Hola".equals(text(activity, R.id.c_activity_setting_multi_question_ly_text)));
        assertEquals("Hola", CEStorage.inst().getProfile().QuestionContent);
    }
}
