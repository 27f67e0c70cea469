/*
 * Shows a bottom-anchored overlay bar that announces a recent profile visitor or a recommended
 * user, using the inherited message bar and its message queue. initWindowView and initLayoutParams
 * supply the inflated view and its window placement. setTopMessageBarData fills the avatar, text
 * and click tags for one queued TopMessageInfo, shows the bar if the app-wide show-tip flag allows
 * it, and restarts a 30 s close timer. A tap on the avatar or the right button reads the stored
 * type and member id back and opens the profile screen. Every close path empties the whole queue
 * and hides the bar.
 */
package com.norrivan.latin01.customview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.thirdparty.roundedimageview.RoundedImageView;
import com.norrivan.cecommon.utils.ViewUtil;
import com.norrivan.cecommon.widget.BaseTopTipMessageBar;
import com.norrivan.latin01.R;
import com.norrivan.latin01.activity.BodyShowDetailActivity;
import com.norrivan.latin01.activity.CMainActivity;
import com.norrivan.latin01.activity.CUserDetailTabbedActivity;
import com.norrivan.latin01.broadcast.MessageBarReceiver;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.HashSet;

public class CBottomMessageBar extends BaseTopTipMessageBar implements View.OnClickListener {

    private static final String TAG = MessageBarReceiver.class.getSimpleName();

    /**
     * The single shared instance is created at class load, and getInstance hands out this same
     * object.
     */
    private static CBottomMessageBar messageBar = new CBottomMessageBar();
    /**
     * Activity classes in which the bar may appear; getInstance fills the set and isShowInActivity
     * reads it.
     */
    private static final HashSet<Class> showActivities = new HashSet<>();

    private RoundedImageView headView;
    private TextView contentTextView;
    private TextView goLookButton;
    /**
     * Bound to the main looper so the timed close runs on the UI thread; setTopMessageBarData
     * keeps at most one pending close on it.
     */
    private final Handler closeHandler = new Handler(Looper.getMainLooper());

    /**
     * Adds the three allowed activity classes on every call, and the set ignores repeats, so
     * afterwards it holds exactly those three. The method is synchronized so concurrent calls
     * never change the HashSet at the same time.
     */
    public static synchronized CBottomMessageBar getInstance() {
        showActivities.add(CMainActivity.class);
        showActivities.add(CUserDetailTabbedActivity.class);
        showActivities.add(BodyShowDetailActivity.class);
        return messageBar;
    }

    @Override
    protected View initWindowView() {
        View view = View.inflate(context, R.layout.c_bottom_message_bar_layout, null);
        headView = (RoundedImageView) view.findViewById(R.id.c_bottom_message_bar_head_icon);
        contentTextView = (TextView) view.findViewById(R.id.c_bottom_message_bar_content_text);
        goLookButton = (TextView) view.findViewById(R.id.c_bottom_message_bar_right_button);
        // The avatar and the right button share this listener and carry the same tags, so either
        // one opens the profile.
        goLookButton.setOnClickListener(this);
        headView.setOnClickListener(this);
        view.findViewById(R.id.c_bottom_message_bar_left_button).setOnClickListener(this);
        return view;
    }

    @Override
    protected WindowManager.LayoutParams initLayoutParams() {
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        // API levels above KITKAT get a toast-type window and older ones a phone-type window. In
        // both cases FLAG_NOT_FOCUSABLE keeps key input going to the window below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Align the message bar to the center of bottom
        windowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        windowParams.format = PixelFormat.RGBA_8888;
        // With bottom gravity, y is measured up from the bottom edge, so the bar sits 54 dp above
        // it.
        windowParams.y = ViewUtil.dpToPx(54);
        Point p = new Point();
        windowManager.getDefaultDisplay().getSize(p);
        // The width is the screen width minus 9.5 dp, and the horizontal gravity centers it, so
        // about 4.75 dp is left on each side; the height is fixed at 80 dp.
        windowParams.width = p.x - ViewUtil.dpToPx(9.5f);
        windowParams.height = ViewUtil.dpToPx(80);
        return windowParams;
    }

    @Override
    public boolean isShowInActivity(Activity activity) {
        // This is an exact class match, so a subclass of a listed activity does not qualify.
        return showActivities.contains(activity.getClass());
    }

    @Override
    protected void setTopMessageBarData(TopMessageInfo topMessageInfo) {
        // The stored enum is turned into its int value and back into TopMessageBarType. Types
        // other than Visitor and Recommend change no view but still show the bar and restart the
        // timer.
        int type = topMessageInfo.messageType.val();
        switch (CoreEnums.TopMessageBarType.valueOf(type)) {
            case Visitor:
                // Takes the first stored visitor entry and looks up its Member. This needs the
                // visitor list to be non-empty, because get(0) throws on an empty list.
                MessageStorageV2.MapAndList visitors = MessageStorageV2.inst()
                        .getBehaviorUserInfos(CoreEnums.MessageBehaviorType.Visitor);
                Member member = MessageStorageV2.inst().getMember(visitors.list.get(0).OtherSideUserId);
                ImageLoader.getInstance().displayImage(member.IconUrl, headView,
                        CEOptionsConfig.c_HeadDisplayOption);
                contentTextView.setText(String.format(context.getString(
                        R.string.bottom_message_bar_visitor_text_format), member.Name));
                // Each view gets two tags: the keyed tag holds the member id and the plain tag
                // holds the bar type, which goLookButtonClick reads to choose the action.
                goLookButton.setTag(R.integer.top_message_bar_key, member.Id);
                goLookButton.setTag(CoreEnums.TopMessageBarType.Visitor);

                headView.setTag(R.integer.top_message_bar_key, member.Id);
                headView.setTag(CoreEnums.TopMessageBarType.Visitor);
                break;
            case Recommend:
                // Content format: "<userId>;<userName>"
                String recommendString = (String) topMessageInfo.content;
                // For example, "42;abc" gives tagIndex 2, name "abc" and id 42. Content with no
                // ';' makes indexOf return -1, and substring(0, -1) then throws.
                int tagIndex = recommendString.indexOf(';');
                final String recommendName = recommendString.substring(tagIndex + 1, recommendString.length());
                long recommendId = Long.parseLong(recommendString.substring(0, tagIndex));
                // Only the avatar waits for the profile request; the name text and the click tags
                // are set at once from the parsed content. A failed request leaves the avatar
                // unchanged.
                ServerUtil_UserV2.ViewProfile(recommendId,
                        new IServerRequestHandler<Member>() {
                            @Override
                            public void success(final Member data) {
                                // The image load is posted to the main looper because Android
                                // views may only be changed on the UI thread.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    public void run() {
                                        ImageLoader.getInstance().displayImage(
                                                data.IconUrl,
                                                headView,
                                                CEOptionsConfig.c_HeadDisplayOption);

                                    }
                                });
                            }

                            @Override
                            public void fail(Request request, @Nullable Response response, Exception e) {
                            }
                        },
                        null);
                contentTextView.setText(String.format(context.getString(
                        R.string.top_message_bar_tile_4), recommendName));
                goLookButton.setTag(R.integer.top_message_bar_key, recommendId);
                goLookButton.setTag(CoreEnums.TopMessageBarType.Recommend);

                headView.setTag(R.integer.top_message_bar_key, recommendId);
                headView.setTag(CoreEnums.TopMessageBarType.Visitor);
                break;
            default:
                break;
        }
        Log.d(TAG, "top message bar type :" + messageTypes);
        // Whether the bar appears depends on the app-wide show-tip flag. With the flag off the
        // views are still filled and the close timer below is still armed, but the bar stays
        // hidden.
        showTopMessageBarWithData();
        // After 30 * 1000 ms = 30 s from the newest message the bar is closed and the whole queue
        // is cleared; the close pending for an earlier message is dropped.
        closeHandler.removeCallbacksAndMessages(null);
        closeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeMessageBar();
            }
        }, 30 * 1000);
    }

    /**
     * Public entry that re-applies the show-tip flag: the bar is shown if the flag is on and
     * messages are queued, and hidden if the flag is off.
     */
    public void onBottomBarSelect() {
        changeTopTipStatue();
    }

    private void changeTopTipStatue () {
        if (DatingAppApplication.getInstance().getShowTopTip()) {
            // If the flag is on but the queue is empty, the bar is left as it is.
            if (!topMessageInfoLinkedList.isEmpty()) {
                showInternal();
            }
        } else {
            hideInternal();
        }
    }

    private void showTopMessageBarWithData() {
        if (DatingAppApplication.getInstance().getShowTopTip()) {
            showInternal();
        }
    }

    @Override
    public void onClick(View v) {
        // The avatar and the right button both open the profile; the left button only closes the
        // bar.
        switch (v.getId()) {
            case R.id.c_bottom_message_bar_head_icon:
                goLookButtonClick(v);
                break;
            case R.id.c_bottom_message_bar_left_button:
                closeMessageBar();
                break;
            case R.id.c_bottom_message_bar_right_button:
                goLookButtonClick(v);
                break;
        }
    }

    private void goLookButtonClick(View view) {
        // The type comes from the plain tag set in setTopMessageBarData. Both types open the same
        // profile screen with the id from the keyed tag, which is unboxed to long.
        CoreEnums.TopMessageBarType type = (CoreEnums.TopMessageBarType) view.getTag();
        switch (type) {
            case Visitor:
                Intent intent = new Intent(context, CUserDetailTabbedActivity.class);
                long visitorId = (long) view.getTag(R.integer.top_message_bar_key);
                intent.putExtra("ExtraMemberId", visitorId);
                // The activity is started through the inherited context rather than from an
                // activity, which is why the new-task flag is set.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case Recommend:
                Intent intentRecommend = new Intent(context, CUserDetailTabbedActivity.class);
                intentRecommend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                long userId = (long) view.getTag (R.integer.top_message_bar_key);
                intentRecommend.putExtra("ExtraMemberId", userId);
                context.startActivity(intentRecommend);
                break;
        }
        // Every handled tap empties the whole queue, not just the message on screen, and hides the
        // bar.
        closeMessageBar();
    }

    /**
     * Shared close path for the left button, a profile tap and the 30 s timer. The queue is
     * emptied first, so later show calls find no pending messages.
     */
    private void closeMessageBar () {
        popAllTopMessageInfoListData();
        hideInternal();
    }
}
