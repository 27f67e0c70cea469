/*
 * Runs user jobs against TestServer through the app's own activities under Robolectric. setUp
 * registers two female users, other and then me, and signs in as me; each test then drives screens
 * by clicks, reads their views, and checks results with direct server calls. Helpers that act as
 * another user switch back to me before returning, so a test's later steps act as me. Asynchronous
 * results are awaited by waitUntil, which idles the main looper between checks.
 * thrownByRepliesAfter holds server replies back until chosen steps have run and collects whatever
 * their handling throws.
 */
package com.norrivan.latin01;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivan.cecommon.CEConfig;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.TestServer;
import com.norrivan.cecommon.activity.ViewPhotoSelectedActivity;
import com.norrivan.cecommon.activity.ViewPhotosActivity;
import com.norrivan.cecommon.activity.ViewPhotosActivity2;
import com.norrivan.cecommon.adapter.CEUserDetailPhotosAdapter;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.BodyShow;
import com.norrivan.cecommon.data.BodyShowComment;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.PrivatePhoto;
import com.norrivan.cecommon.data.RichMessage;
import com.norrivan.cecommon.data.UserV2_Register;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ObjectUploadUtil;
import com.norrivan.cecommon.server.ServerUtil;
import com.norrivan.cecommon.server.ServerUtil_BodyShow;
import com.norrivan.cecommon.server.ServerUtil_MessageV2;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.server.ServerUtil_VipV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.storage.CacheObject;
import com.norrivan.cecommon.utils.DialogFactory;
import com.norrivan.latin01.activity.BodyShowDetailActivity;
import com.norrivan.latin01.activity.BuyVipActivity;
import com.norrivan.latin01.activity.CEditBodyShowActivity;
import com.norrivan.latin01.activity.CMainActivity;
import com.norrivan.latin01.activity.CUploadBodyShowActivity;
import com.norrivan.latin01.activity.CUserDetailTabbedActivity;
import com.norrivan.latin01.activity.MyBodyShowsActivity;
import com.norrivan.latin01.adapter.CNearbyRecyclerWithHeaderAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.norrivan.cecommon.TestServer.call;
import static com.norrivan.cecommon.TestServer.register;
import static com.norrivan.cecommon.TestServer.use;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J09-J24: nearby users, profiles, body shows; each test runs a job through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class BrowseAndBodyShowJobsTest {

    private UserV2_Register me, other;

    @Before
    public void setUp() throws Exception {
        TestServer.ensureStarted();
        DatingAppApplication.getInstance().setAppVersion(CoreEnums.AppVersion.Version_C);
        // other is registered first and me last, so use(me) leaves the app signed in as the newest
        // of the two.
        other = register(CoreEnums.Gender.Female);
        me = register(CoreEnums.Gender.Female);
        use(me);
    }

    /**
     * Buys the product "vip<level>_30" (level 2 gives vip2_30) and stores the returned member as
     * the profile, so screens opened afterwards see the new level; callers build orderId from a
     * per-test prefix plus me.id.
     */
    private static void grantVip(int level, String orderId) throws Exception {
        Member.MemberWithNotice vip = call(h -> ServerUtil_VipV2.IabBuyProduct("vip" + level + "_30", orderId, "", h, null));
        CEStorage.inst().setProfile(vip);
    }

    /**
     * Reads page 1 of the user's body shows only.
     */
    private static List<BodyShow> showsOf(long userId) throws Exception {
        return call(h -> ServerUtil_BodyShow.BodyShowList(userId, 1, h, null));
    }

    /** Posts a body show as the given user, then switches back to me. */
    private List<BodyShow> showBy(UserV2_Register user, String text) throws Exception {
        // Signs in as that user for the upload and returns to me afterwards, even when the user is
        // me.
        use(user);
        // png() always writes the same cache file, so each photo is uploaded before the next png()
        // call overwrites it.
        String photo = png();
        List<BodyShow> shows = call(h -> ObjectUploadUtil.UploadBodyShow(photo, null, text, h));
        use(me);
        return shows;
    }

    /** Uploads a head photo as the given user, then switches back to me; gives its URL. */
    private String headPhotoOf(UserV2_Register user) throws Exception {
        use(user);
        String photo = png();
        Member member = call(h -> ObjectUploadUtil.UploadMySimpleObject(photo, CoreEnums.CloudObjectType.HeadPhoto, h, null));
        use(me);
        // viewerShowsARecordingOnlyOnItsOwnPage also uses this URL as a recording, because it
        // names an object the server can serve.
        return member.IconUrl;
    }

    /** The URL that the list's row at that position loads into its head icon. */
    private static String iconLoadedAt(ListView list, int position) {
        // Passing null as convertView makes the adapter build and bind a fresh row, which starts
        // an ImageLoader request for the row's head icon.
        View row = list.getAdapter().getView(position, null, list);
        String key = ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.ce_bodyshow_comment_line_head_icon));
        // The loader's key is the URI, then '_' and the target size; cutting at the last '_'
        // returns the URI, so "u_80x80" gives "u" even when u holds '_' itself.
        return key.substring(0, key.lastIndexOf('_'));
    }

    private static String png() throws Exception {
        // Draws a blank 40x40 bitmap into show.png in the cache directory, replacing the previous
        // file each time.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "show.png");
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        return file.getPath();
    }

    /**
     * Tries up to 200 times, idling the main looper and sleeping 20 ms between tries, for roughly
     * four seconds, then asserts one final check. The check may run many times, so it must have no
     * side effects beyond caching what it has read, as nextStarted's does.
     */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null result is
        // kept in next[0] and returned by every later check, the final assertion in waitUntil
        // among them.
        waitUntil(() -> (next[0] = next[0] != null ? next[0] : shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // The detail screen adds its contact views only after its asynchronous profile load, so
        // open waits for contact_1 before callers use the screen.
        if (activity instanceof CUserDetailTabbedActivity)
            waitUntil(() -> activity.findViewById(R.id.c_activity_user_detail_contact_1) != null);
        // One more idle runs any work posted during setup or that wait before callers read views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static CMainActivity home() throws Exception {
        // A device has been up longer than CEMainActivity's 300 ms double-tap window; Robolectric's clock starts at 100 ms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        return open(CMainActivity.class, null);
    }

    private static CUserDetailTabbedActivity profileOf(long userId) throws Exception {
        return open(CUserDetailTabbedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CUserDetailTabbedActivity.class).putExtra("ExtraMemberId", userId));
    }

    private static View laidOutItem(Activity activity, int listId, int position) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        // On the nearby list, position 0 holds the ad banner and users start at position 1, so a
        // count above 1 means at least one user row.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // Measuring with zero, which is UNSPECIFIED, and laying out at 1080x1920 makes the
        // RecyclerView create view holders; without that layout, findViewHolderForAdapterPosition
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<Member> nearby(Activity main) {
        // Reads the members the nearby adapter holds now, so it shows the latest load or removal
        // without laying anything out.
        return ((CNearbyRecyclerWithHeaderAdapter) ((RecyclerView) main.findViewById(R.id.c_fragment_nearby_recycler_view)).getAdapter()).getData();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first matching view in child order, or null; a matching
     * view is returned before its children are visited.
     */
    private static View find(View view, Predicate<View> match) {
        for (int i = 0; !match.test(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return match.test(view) ? view : null;
    }

    /**
     * Opens the title bar's right-hand menu, idles so its dialog is shown, then taps the item
     * whose id is choice, the report or the blacklist entry.
     */
    private static void reportOrBlacklist(CUserDetailTabbedActivity detail, int choice) {
        ((TitleBarView) detail.findViewById(R.id.c_user_detail_activity_title_bar)).getRightAreaView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown tab twice, which reloads its list, and waits until the spinner stops. */
    private static void refresh(CMainActivity main, int tab, int swipeRefresh) throws Exception {
        // Moving the clock a second ahead keeps any earlier tap out of the double-tap window, so
        // only these two taps, made at the same instant, count as the double tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        main.findViewById(tab).performClick();
        main.findViewById(tab).performClick();
        // Two seconds of looper time let delayed posts run; the waitUntil that follows fails if a
        // refresh, including a failing one, leaves the spinner turning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> !((SwipeRefreshLayout) main.findViewById(swipeRefresh)).isRefreshing());
    }

    /** Runs the steps while the server's replies wait, then lets them through; gives what the reply handling threw. */
    private static List<Throwable> thrownByRepliesAfter(Callable<?> steps) throws Exception {
        // ServerUtil keeps its OkHttpClient in the private static c_Client, read by reflection so
        // its dispatcher can be swapped.
        Field field = ServerUtil.class.getDeclaredField("c_Client");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(null);
        Dispatcher normal = client.getDispatcher();
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // A one-thread pool runs every reply; afterExecute receives what a reply task threw
        // without catching, so those throwables are recorded instead of lost.
        ThreadPoolExecutor replies = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                if (t != null) thrown.add(t);
            }
        };
        CountDownLatch gate = new CountDownLatch(1);
        // The first task blocks the only thread on the gate, so every call that steps enqueue
        // waits in the queue until countDown.
        replies.execute(() -> { try { gate.await(); } catch (InterruptedException ignored) { } });
        Dispatcher held = new Dispatcher(replies);
        client.setDispatcher(held);
        try {
            // Screens can be opened or torn down here before any reply arrives, for example an
            // activity destroyed before its data comes back.
            steps.call();
        } finally {
            // The gate opens even when steps throw; the wait then lets all held calls finish
            // before the normal dispatcher is put back, so later calls in the test go through the
            // normal dispatcher.
            gate.countDown();
            waitUntil(() -> held.getRunningCallCount() + held.getQueuedCallCount() == 0);
            client.setDispatcher(normal);
            replies.shutdown();
            replies.awaitTermination(5, TimeUnit.SECONDS);
        }
        // An empty list means nothing was thrown; tests compare its text with "[]" so a failure
        // message shows the throwables themselves.
        return thrown;
    }

    /**
     * Checks that the nearby list opens a profile, that say hi reaches the user, and that
     * blacklisting removes the user from the list.
     */
    @Test
    public void nearbyUserOpensTheirProfileWhereSayHiReachesThemAndBlacklistingRemovesThem() throws Exception {
        // Registered after me, newest is the first user row, at position 1 behind the banner.
        UserV2_Register newest = register(CoreEnums.Gender.Female);
        CMainActivity main = home();
        View first = laidOutItem(main, R.id.c_fragment_nearby_recycler_view, 1);
        assertEquals(newest.Member.Name, ((TextView) first.findViewById(R.id.ce_user_head_icon_text)).getText().toString());
        first.performClick();
        Intent intent = nextStarted(main);
        CUserDetailTabbedActivity detail = open(CUserDetailTabbedActivity.class, intent);
        assertTrue(detail.findViewById(R.id.ce_title_bar_center_text).isShown());
        assertEquals(newest.Member.Name, text(detail, R.id.ce_title_bar_center_text));
        detail.findViewById(R.id.c_user_detail_bottom_say_hi_button_layout).performClick();
        // After one tap the say-hi button is no longer clickable, so the greeting cannot be sent
        // twice from this screen.
        assertFalse(detail.findViewById(R.id.c_user_detail_bottom_say_hi_button_layout).isClickable());

        reportOrBlacklist(detail, R.id.ce_dialog_report_and_blacklist_blacklist);
        assertTrue(detail.isFinishing());
        // The finished detail screen's result is handed to main by hand; main then drops newest
        // from the list without reloading, while other stays.
        shadowOf(main).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(nearby(main).stream().anyMatch(m -> m.Id == other.id));
        assertTrue(nearby(main).stream().noneMatch(m -> m.Id == newest.id));
        // A double-tap reload shows the blacklisted user is excluded by the server's list too, not
        // only by the local removal.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        main.findViewById(R.id.c_bottom_select_1).performClick();
        main.findViewById(R.id.c_bottom_select_1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> !((SwipeRefreshLayout) main.findViewById(R.id.c_fragment_nearby_swipe_refresh)).isRefreshing());
        assertTrue(nearby(main).stream().noneMatch(m -> m.Id == newest.id));
        // As newest, polls the received messages until one from me arrives, the say hi sent above.
        use(newest);
        waitUntil(() -> call((IServerRequestHandler<List<RichMessage>> h) -> ServerUtil_MessageV2.MyReceived(0, h, null))
                .stream().anyMatch(m -> m.UserId == me.id));
    }

    /**
     * Main is built and destroyed while every reply is held, so the replies reach a destroyed
     * activity; the test asserts that their handling throws nothing.
     */
    @Test
    public void homeLeftBeforeTheServerAnswersThrowsNothing() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the boot double-tap window, as in home()
        assertEquals("[]", thrownByRepliesAfter(() -> Robolectric.buildActivity(CMainActivity.class).setup().pause().stop().destroy()).toString());
    }

    @Test
    public void failedRefreshesStopTheSpinnerAndOneThatWorksHidesTheError() throws Exception {
        // A show by other gives the body show feed something to load when the password is right.
        showBy(other, "Feed");
        String password = CEStorage.inst().getPassword();
        // A wrong stored password makes the first nearby load fail, which shows the error view.
        CEStorage.inst().setPassword("wrong");
        CMainActivity main = home();
        waitUntil(() -> main.findViewById(R.id.c_fragment_nearby_error_view).isShown());
        CEStorage.inst().setPassword(password);
        // With the password restored, a refresh fills the list and hides the error view.
        refresh(main, R.id.c_bottom_select_1, R.id.c_fragment_nearby_swipe_refresh);
        assertFalse(nearby(main).isEmpty());
        assertFalse(main.findViewById(R.id.c_fragment_nearby_error_view).isShown());
        // This refresh fails again, and refresh's own wait fails if the spinner does not stop.
        CEStorage.inst().setPassword("wrong");
        refresh(main, R.id.c_bottom_select_1, R.id.c_fragment_nearby_swipe_refresh);

        // The body show tab gets the same treatment: one load that works, then one that fails,
        // after which its list stays shown.
        main.findViewById(R.id.c_bottom_select_2).performClick();
        CEStorage.inst().setPassword(password);
        refresh(main, R.id.c_bottom_select_2, R.id.c_fragment_body_show_swipe_refresh);
        CEStorage.inst().setPassword("wrong");
        refresh(main, R.id.c_bottom_select_2, R.id.c_fragment_body_show_swipe_refresh);
        assertTrue(main.findViewById(R.id.c_fragment_body_show_recycler_view).isShown());
    }

    @Test
    public void bannerAndFiltersOfferVipAndTheAreaFilterNarrowsTheList() throws Exception {
        // other's Province is set to "4" so that the area filter chosen below matches other alone.
        use(other);
        Member moved = call(h -> ServerUtil_UserV2.setProfile("Province", "4", h, null));
        use(me);
        CMainActivity main = home();
        BGABanner banner = laidOutItem(main, R.id.c_fragment_nearby_recycler_view, 0).findViewById(R.id.ce_content_ad_layout_banner);
        banner.getItemView(0).performClick();
        // The banner's first item starts an activity with Levels {1}; the age filter starts one
        // with Levels {2, 3}.
        assertArrayEquals(new int[]{1}, nextStarted(main).getIntArrayExtra("Levels"));
        main.findViewById(R.id.c_fragment_nearby_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ce_inflater_search_filter_server_param_age).performClick();
        assertArrayEquals(new int[]{2, 3}, nextStarted(main).getIntArrayExtra("Levels"));

        // Item 3 of the area dialog narrows the list to the moved user and shows "CL" in the area
        // label; item 11 later empties it and shows "UY".
        main.findViewById(R.id.ce_activity_search_filter_search_area).performClick();
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 3, 3);
        main.findViewById(R.id.b_search_dialog_layout_ok).performClick();
        waitUntil(() -> nearby(main).size() == 1);
        assertEquals(moved.Id, nearby(main).get(0).Id);
        assertEquals("CL", text(main, R.id.c_fragment_nearby_area));
        main.findViewById(R.id.c_fragment_nearby_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ce_activity_search_filter_search_area).performClick();
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 11, 11);
        main.findViewById(R.id.b_search_dialog_layout_ok).performClick();
        waitUntil(() -> nearby(main).isEmpty());
        assertEquals("UY", text(main, R.id.c_fragment_nearby_area));
    }

    @Test
    public void theAdClosedAfterScrollingStaysClosed() throws Exception {
        // Twelve more users make the list long enough to scroll 300 px inside a 600 px tall
        // viewport.
        for (int i = 0; i < 12; i++) register(CoreEnums.Gender.Female);
        CMainActivity main = home();
        RecyclerView list = main.findViewById(R.id.c_fragment_nearby_recycler_view);
        View close = laidOutItem(main, R.id.c_fragment_nearby_recycler_view, 0).findViewById(R.id.ce_content_ad_layout_close_button);
        // An exact 1080x600 size lays out only part of the list, so scrolling moves rows on and
        // off the screen.
        Runnable layOut = () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 600);
        };
        layOut.run();
        // The banner is partly scrolled away when it is closed, then scrolled back; no banner may
        // show again and position 1 must still be the first user.
        list.scrollBy(0, 300);
        close.performClick();
        layOut.run();
        list.scrollToPosition(0);
        layOut.run();
        assertEquals(null, find(list, v -> v instanceof BGABanner && v.isShown()));
        assertEquals(nearby(main).get(0).Name, ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ce_user_head_icon_text)).getText().toString());
    }

    /**
     * Checks reporting, the recording and body show invitations, and a contact field that shows
     * its value only to VIP users.
     */
    @Test
    public void profileReportsSendsInvitesAndShowsContactsOnlyToVip() throws Exception {
        CUserDetailTabbedActivity detail = profileOf(other.id);
        reportOrBlacklist(detail, R.id.ce_dialog_report_and_blacklist_report);
        // The reasons dialog is found by its adapter type; tapping reason 2 must answer with a
        // SweetAlertDialog.
        ListView reasons = (ListView) find(detail.getWindow().getDecorView(),
                v -> v instanceof ListView && ((ListView) v).getAdapter() instanceof DialogFactory.ReportReasonListAdapter);
        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        detail.findViewById(R.id.c_fragment_uer_detail_invite_recording_button).performClick();
        // The recording invite is recorded locally and its button stops taking clicks.
        assertTrue(CEStorage.inst().hasInvitedRecording(other.id));
        assertFalse(detail.findViewById(R.id.c_fragment_uer_detail_invite_recording_button).isClickable());
        // The view tagged 0 is added once the profile's photo area has loaded; with no body show
        // from other, tapping it sends the body show invitation checked below.
        waitUntil(() -> find(detail.getWindow().getDecorView(), v -> Integer.valueOf(0).equals(v.getTag())) != null);
        find(detail.getWindow().getDecorView(), v -> Integer.valueOf(0).equals(v.getTag())).performClick();
        waitUntil(() -> TestServer.invitationsOf(other.id).containsAll(Arrays.asList(me.id + " recording", me.id + " bodyshow")));
        // Without VIP the contact field shows the contact_vip text and opens BuyVipActivity; a
        // profile opened after grantVip shows not_edit instead.
        assertEquals(detail.getString(R.string.contact_vip), text(detail, R.id.c_activity_user_detail_contact_1));
        detail.findViewById(R.id.c_activity_user_detail_contact_1).performClick();
        assertEquals(BuyVipActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        grantVip(1, "contact-" + me.id);
        assertEquals(detail.getString(R.string.not_edit), text(profileOf(other.id), R.id.c_activity_user_detail_contact_1));
    }

    @Test
    public void profileOutlivesRecreationAndARecordingThatFailsToDownload() throws Exception {
        ActivityController<CUserDetailTabbedActivity> controller = Robolectric.buildActivity(CUserDetailTabbedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CUserDetailTabbedActivity.class).putExtra("ExtraMemberId", other.id)).setup();
        waitUntil(() -> controller.get().findViewById(R.id.c_activity_user_detail_contact_1) != null);
        // recreate destroys and rebuilds the activity, which must load the profile again before
        // the contact view returns.
        controller.recreate();
        waitUntil(() -> controller.get().findViewById(R.id.c_activity_user_detail_contact_1) != null);
        assertEquals(other.Member.Name, text(controller.get(), R.id.ce_title_bar_center_text));

        // The member in the intent carries a recording URL under the server's Object path; the
        // replies to opening it are held and then released, and their handling must throw nothing.
        other.Member.Recording = CEConfig.c_ServerUrl + "Object/none";
        List<Throwable> thrown = thrownByRepliesAfter(() -> open(CUserDetailTabbedActivity.class,
                CUserDetailTabbedActivity.newIntent(RuntimeEnvironment.getApplication(), Arrays.asList(other.Member), 0)));
        assertEquals("[]", thrown.toString());
    }

    @Test
    public void albumOpensFullScreenButPrivatePhotosNeedDiamond() throws Exception {
        // other gets a body show and a private photo; withPhoto.Id is other's id.
        showBy(other, "Album");
        use(other);
        String photo = png();
        Member withPhoto = call(h -> ObjectUploadUtil.UploadMySimpleObject(photo, CoreEnums.CloudObjectType.PrivatePhoto, h, null));
        use(me);
        CUserDetailTabbedActivity detail = profileOf(withPhoto.Id);
        View root = detail.getWindow().getDecorView();
        // The view tagged 1, the private photo, starts an activity with Levels {2, 3} for a user
        // without VIP; the one tagged 0 opens ViewPhotosActivity2 for other.
        waitUntil(() -> find(root, v -> Integer.valueOf(1).equals(v.getTag())) != null);
        find(root, v -> Integer.valueOf(1).equals(v.getTag())).performClick();
        assertArrayEquals(new int[]{2, 3}, nextStarted(detail).getIntArrayExtra("Levels"));
        find(root, v -> Integer.valueOf(0).equals(v.getTag())).performClick();
        Intent photos = nextStarted(detail);
        assertEquals(ViewPhotosActivity2.class.getName(), photos.getComponent().getClassName());
        assertEquals(other.id, photos.getLongExtra("UserId", -1));
    }

    /** Swipes the pager page by page to its last page; gives how many page views it then holds. */
    private static int pagesHeldAfterSwipingThrough(Activity activity, int pagerId) {
        // Jumps page by page without animation; ViewPager keeps the shown page plus one page on
        // each side by default, so at the last page 2 views should remain.
        ViewPager pager = activity.findViewById(pagerId);
        for (int page = 1; page < pager.getAdapter().getCount(); page++)
            pager.setCurrentItem(page, false);
        return pager.getChildCount();
    }

    @Test
    public void photoViewersHoldOnlyThePagesBesideTheShownOneAndRestoreTheirButtons() throws Exception {
        List<BodyShow> shows = showBy(other, "Viewer");
        String url = headPhotoOf(other);
        // Query suffixes make three distinct URLs that all name the same uploaded photo.
        List<String> urls = Arrays.asList(url + "?1", url + "?2", url + "?3");
        List<PrivatePhoto> privatePhotos = new ArrayList<>();
        for (String each : urls) {
            PrivatePhoto photo = new PrivatePhoto();
            photo.PhotoUrl = each;
            privatePhotos.add(photo);
        }
        Activity viewer = open(ViewPhotosActivity2.class, ViewPhotosActivity2.newViewPhotosIntent(RuntimeEnvironment.getApplication(), shows, null, urls, 0, other.id));
        assertEquals(2, pagesHeldAfterSwipingThrough(viewer, R.id.ce_activity_view_photos_view_pager));
        Activity picker = open(ViewPhotoSelectedActivity.class, new Intent(RuntimeEnvironment.getApplication(), ViewPhotoSelectedActivity.class)
                .putStringArrayListExtra(ViewPhotoSelectedActivity.c_ExtraImagePaths, new ArrayList<>(urls)));
        assertEquals(2, pagesHeldAfterSwipingThrough(picker, R.id.ce_activity_view_photo_selected_view_pager));

        Activity mine = open(ViewPhotosActivity.class, ViewPhotosActivity.newViewPhotosIntent(RuntimeEnvironment.getApplication(), shows, privatePhotos, null, 0)
                .putExtra(ViewPhotosActivity.c_ExtraUserId, me.id));
        // The say-hi icon is hidden on the page a viewer opens at and shown again after paging
        // away, whether the photos are mine or other's.
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.f_activity_view_photos_say_hi_icon).getVisibility());
        assertEquals(2, pagesHeldAfterSwipingThrough(mine, R.id.f_activity_view_photos_view_pager));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.f_activity_view_photos_say_hi_icon).getVisibility());
        Activity theirs = open(ViewPhotosActivity.class, ViewPhotosActivity.newViewPhotosIntent(RuntimeEnvironment.getApplication(), shows, privatePhotos, null, 1)
                .putExtra(ViewPhotosActivity.c_ExtraUserId, other.id));
        assertEquals(View.INVISIBLE, theirs.findViewById(R.id.f_activity_view_photos_say_hi_icon).getVisibility());
        ((ViewPager) theirs.findViewById(R.id.f_activity_view_photos_view_pager)).setCurrentItem(0, false);
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.f_activity_view_photos_say_hi_icon).getVisibility());
    }

    @Test
    public void viewerShowsARecordingOnlyOnItsOwnPage() throws Exception {
        showBy(other, "Quiet");
        List<BodyShow> shows = showBy(other, "Loud");
        // The head photo's URL serves as the recording so a real object downloads into the cache.
        String recording = headPhotoOf(other);
        shows.get(0).RecordingUrl = recording;
        // ShadowMediaPlayer learns a 3000 ms duration for the cached file, which the page shows as
        // "3'".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(CacheObject.getObjectCachePath(recording)))),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Only create() runs, so the pager exists but the activity is not yet started.
        ActivityController<ViewPhotosActivity2> controller = Robolectric.buildActivity(ViewPhotosActivity2.class,
                ViewPhotosActivity2.newViewPhotosIntent(RuntimeEnvironment.getApplication(), shows, null, null, 0, other.id)).create();
        ViewPager pager = controller.get().findViewById(R.id.ce_activity_view_photos_view_pager);
        pager.setCurrentItem(1); // before the first page's recording has arrived
        waitUntil(() -> CacheObject.isCacheExist(recording));
        Thread.sleep(200);
        controller.start().resume().visible();
        View area = controller.get().findViewById(R.id.ce_activity_view_photos_recording_area);
        // Page 1's show has no recording, so the recording area stays invisible there and appears
        // only on page 0, whose show carries the recording.
        assertEquals(View.INVISIBLE, area.getVisibility());
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, area.getVisibility());
        assertEquals("3'", text(controller.get(), R.id.ce_activity_view_photos_item_recording_duration_view));
    }

    @Test
    public void userDetailPhotoGridTakesPhotosFromAnyThreadAndUnlocksOnceDiamond() throws Exception {
        List<BodyShow> shows = showBy(other, "Grid");
        CUserDetailTabbedActivity detail = profileOf(other.id);
        // The adapter gets an empty goBuyVip.
        CEUserDetailPhotosAdapter photos = new CEUserDetailPhotosAdapter(detail, null, CoreEnums.Gender.Female.val()) {
            @Override
            public void goBuyVip(int[] viplevels) {
            }
        };
        photos.addBodyShows(shows);
        // The private photo is added from another thread and join() ensures the add has run before
        // the count is read.
        Thread loader = new Thread(() -> photos.addPrivatePhotos(Arrays.asList(shows.get(0).PhotoUrl)));
        loader.start();
        loader.join();
        assertEquals(1, photos.getCount()); // the grid reads a changed count only on the UI thread, with its notice
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, photos.getCount());
        // After VIP level 2 the private photo at position 1 loses its lock.
        grantVip(2, "grid-" + me.id);
        assertEquals(View.GONE, photos.getView(1, null, null).findViewById(R.id.ce_inflater_private_photo_lock).getVisibility());
    }

    @Test
    public void feedOpensTheDetailWhereALikeCountsAndTheAuthorOpens() throws Exception {
        showBy(other, "Hello feed");
        CMainActivity main = home();
        // The middle tab's body show list has other's show at position 0.
        main.findViewById(R.id.c_bottom_select_2).performClick();
        View first = laidOutItem(main, R.id.c_fragment_body_show_recycler_view, 0);
        assertEquals("Hello feed", ((TextView) first.findViewById(R.id.c_bodyshow_item_bodyshow_text)).getText().toString());
        first.performClick();
        BodyShowDetailActivity detail = open(BodyShowDetailActivity.class, nextStarted(main));
        assertEquals("Hello feed", text(detail, R.id.c_bodyshow_detail_item_bodyshow_text));
        assertEquals(other.Member.Name, text(detail, R.id.c_bodyshow_detail_item_user_name));
        // A like shows count 1 at once, the author's head icon opens that author's profile, and
        // the server later reports the like.
        detail.findViewById(R.id.c_bodyshow_detail_item_bodyshow_love_button).performClick();
        assertEquals("1", text(detail, R.id.c_bodyshow_detail_item_love_count));
        detail.findViewById(R.id.c_bodyshow_detail_item_head_icon).performClick();
        assertEquals(other.id, nextStarted(detail).getLongExtra("ExtraMemberId", -1));
        use(other);
        waitUntil(() -> showsOf(other.id).get(0).LoveCount == 1);
    }

    @Test
    public void commentsNeedDiamondVipAndShowEachWritersIcon() throws Exception {
        List<BodyShow> shows = showBy(other, "Comment me");
        String otherIcon = headPhotoOf(other), myIcon = headPhotoOf(me);
        use(other);
        // other comments first, so the list opens with one comment before mine is posted.
        call((IServerRequestHandler<ServerUtil.EmptyResult> h) -> ServerUtil_BodyShow.PostComment(shows.get(0).BodyShowId, "Hi", h, null));
        use(me);
        Intent intent = BodyShowDetailActivity.newIntent(RuntimeEnvironment.getApplication(), shows, 0);
        // Without VIP the comment area is gone; after VIP level 2 a reopened screen shows it.
        assertEquals(View.GONE, open(BodyShowDetailActivity.class, intent)
                .findViewById(R.id.c_activity_body_show_detail_bodyshow_post_comment_area).getVisibility());
        grantVip(2, "comment-" + me.id);
        BodyShowDetailActivity detail = open(BodyShowDetailActivity.class, BodyShowDetailActivity.newIntent(RuntimeEnvironment.getApplication(), shows, 0));
        ListView comments = detail.findViewById(R.id.c_activity_body_show_detail_bodyshow_comments_list);
        waitUntil(() -> comments.getAdapter().getCount() == 1);
        ((EditText) detail.findViewById(R.id.c_activity_body_show_detail_bodyshow_post_text)).setText("Nice");
        detail.findViewById(R.id.c_activity_body_show_detail_bodyshow_post_button).performClick();
        // The server must hold "Nice" with my head icon; then each row loads its own writer's
        // icon, other's first and mine second.
        waitUntil(() -> call((IServerRequestHandler<List<BodyShowComment>> h) -> ServerUtil_BodyShow.GetComment(shows.get(0).BodyShowId, 1, h, null))
                .stream().anyMatch(c -> "Nice".equals(c.Content) && myIcon.equals(c.HeadIcon)));
        waitUntil(() -> comments.getAdapter().getCount() == 2);
        assertEquals(otherIcon, iconLoadedAt(comments, 0));
        assertEquals(myIcon, iconLoadedAt(comments, 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start draws: the editor decodes the picked file
    public void postedBodyShowFromTheMiddleTabIsListedInMineAndDeletes() throws Exception {
        CMainActivity main = home();
        // The middle tab starts the upload screen; a selected image and a faked crop result whose
        // output is the same file lead on to the editor.
        main.findViewById(R.id.c_bottom_select_3).performClick();
        CUploadBodyShowActivity upload = open(CUploadBodyShowActivity.class, nextStarted(main));
        String photo = png();
        upload.onSingleImageSelected(photo);
        shadowOf(upload).callOnActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra("output", Uri.fromFile(new File(photo))));
        CEditBodyShowActivity editor = open(CEditBodyShowActivity.class, nextStarted(upload));
        ((EditText) editor.findViewById(R.id.c_activity_edit_body_show_text)).setText("Sunny day");
        editor.findViewById(R.id.c_activity_edit_body_show_upload_button).performClick();
        // The editor finishes with c_ResultPublishSuccess once the upload is done.
        waitUntil(editor::isFinishing);
        assertEquals(CEditBodyShowActivity.c_ResultPublishSuccess, shadowOf(editor).getResultCode());
        BodyShow sunny = showsOf(me.id).get(0);
        assertEquals("Sunny day", sunny.Content);
        // "Rainy day" is posted after "Sunny day", so it is the grid's position 0, and other's
        // like goes to "Sunny day".
        showBy(me, "Rainy day");
        use(other);
        call((IServerRequestHandler<List<ServerUtil_BodyShow.LoveResult>> h) -> ServerUtil_BodyShow.Love(sunny.BodyShowId, h, null));
        use(me);

        MyBodyShowsActivity mine = open(MyBodyShowsActivity.class, null);
        GridView grid = mine.findViewById(R.id.c_activity_my_body_shows_gird_view);
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
        ViewPhotosActivity2 photos = open(ViewPhotosActivity2.class, nextStarted(mine));
        assertEquals("Rainy day", text(photos, R.id.ce_activity_view_photos_content_text_view));
        // Deleting the shown "Rainy day" and confirming moves the viewer to "Sunny day", whose
        // bottom-left text reads 1 with other's like; one show is left on the server.
        photos.findViewById(R.id.ce_activity_view_photos_bottom_right_icon_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitUntil(() -> "Sunny day".equals(text(photos, R.id.ce_activity_view_photos_content_text_view)));
        assertEquals("1", text(photos, R.id.ce_activity_view_photos_bottom_left_text_view));
        assertEquals(1, showsOf(me.id).size());
    }
}
