/*
 * Shows a thin, full-width overlay bar near the top of the screen for a failed payment or for
 * unread chat messages, using the inherited message bar and its message queue.
 * setTopMessageBarData renders one queued TopMessageInfo and tags the text view with its type. A
 * tap on the text acts on that type, removes one queue entry, and then renders the new first entry
 * or hides the bar. The close button empties the whole queue. The app-wide show-tip flag decides
 * whether the bar is shown, and there is no timed close.
 */
package com.norrivan.latin01.customview;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.utils.ViewUtil;
import com.norrivan.cecommon.widget.BaseTopTipMessageBar;
import com.norrivan.latin01.R;
import com.norrivan.latin01.activity.BodyShowDetailActivity;
import com.norrivan.latin01.activity.CMainActivity;
import com.norrivan.latin01.activity.CUserDetailTabbedActivity;
import com.norrivan.latin01.broadcast.MessageBarReceiver;

import java.util.HashSet;

public class CTopMessageBar extends BaseTopTipMessageBar implements View.OnClickListener {

    private static final String TAG = MessageBarReceiver.class.getSimpleName();

    private static CTopMessageBar messageBar = new CTopMessageBar();
    private static final HashSet<Class> showActivities = new HashSet<>();

    private TextView messageContentView;

    /**
     * Registers the same three activity classes on every call; the set ignores repeats.
     */
    public static synchronized CTopMessageBar getInstance() {
        showActivities.add(CMainActivity.class);
        showActivities.add(CUserDetailTabbedActivity.class);
        showActivities.add(BodyShowDetailActivity.class);
        return messageBar;
    }

    @Override
    protected View initWindowView() {
        View view = View.inflate(context, R.layout.c_top_message_bar_layout, null);
        messageContentView = (TextView) view.findViewById(R.id.c_top_message_bar_content_text);
        messageContentView.setOnClickListener(this);
        view.findViewById(R.id.c_top_message_bar_close_button).setOnClickListener(this);
        return view;
    }

    @Override
    protected WindowManager.LayoutParams initLayoutParams() {
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Align the message bar to the center of top
        windowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowParams.format = PixelFormat.RGBA_8888;
        // With top gravity, y is the offset down from the top edge: the 28 dp bar sits 44 dp below
        // it and spans the full display width.
        windowParams.y = ViewUtil.dpToPx(44);
        Point p = new Point();
        windowManager.getDefaultDisplay().getSize(p);
        windowParams.width = p.x;
        windowParams.height = ViewUtil.dpToPx(28);
        return windowParams;
    }

    @Override
    public boolean isShowInActivity(Activity activity) {
        return showActivities.contains(activity.getClass());
    }

    @Override
    protected void setTopMessageBarData(TopMessageInfo topMessageInfo) {
        int type = topMessageInfo.messageType.val();
        // Types other than PayFail and Chat keep the previous text and tag and still reach
        // showTopMessageBarWithData.
        switch (CoreEnums.TopMessageBarType.valueOf(type)) {
            case PayFail:
                messageContentView.setText(R.string.top_message_bar_tile_1);
                messageContentView.setTag(CoreEnums.TopMessageBarType.PayFail);
                break;
            case Chat:
                // With no unread messages the queue is cleared and the bar hidden, as its close
                // button does.
                int messageCount = MessageStorageV2.inst().getUnReadMessageCount();
                if (messageCount != 0) {
                    messageContentView.setText(String.format(context.getString(R.string.top_message_bar_tile_2),
                            String.valueOf(MessageStorageV2.inst().getUnReadMessageCount())));
                    messageContentView.setTag(CoreEnums.TopMessageBarType.Chat);
                } else {
                    popAllTopMessageInfoListData();
                    hideInternal();
                    // Returning here skips showTopMessageBarWithData, so the bar is not shown
                    // again for a Chat entry with nothing unread.
                    return;
                }
                break;
        }
        showTopMessageBarWithData();
    }

    public void onBottomBarSelect() {
        changeTopTipStatue();
    }

    private void changeTopTipStatue () {
        if (DatingAppApplication.getInstance().getShowTopTip()) {
            // With the flag on but an empty queue, the bar is left as it is.
            if (!topMessageInfoLinkedList.isEmpty()) {
                showInternal();
            }
        } else {
            hideInternal();
        }
    }

    /**
     * With the show-tip flag off, the text is updated but the bar is not shown.
     */
    private void showTopMessageBarWithData() {
        if (DatingAppApplication.getInstance().getShowTopTip()) {
            showInternal();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c_top_message_bar_content_text:
                onMessageContentClick(v);
                break;
            case R.id.c_top_message_bar_close_button:
                popAllTopMessageInfoListData();
                hideInternal();
                break;
        }
    }

    private void onMessageContentClick(View view) {
        // The type comes from the tag set while rendering, so the action matches the message last
        // drawn.
        CoreEnums.TopMessageBarType type = (CoreEnums.TopMessageBarType) view.getTag();
        switch (type) {
            case PayFail:
                String productId = CEStorage.inst().getProductId();
                Log.d(TAG, "productId: " + productId);
                // The purchase runs through whichever activity is currently displayed, cast to
                // BaseActivity; the product id comes from CEStorage.
                BaseActivity activity = (BaseActivity) DatingAppApplication.getInstance()
                        .getCurrentDisplayActivity();
                activity.buyProduct(productId);
                break;
            case Chat:
                BaseActivity currentActivity = (BaseActivity) DatingAppApplication.getInstance()
                        .getCurrentDisplayActivity();
                // Only the main activity can switch to its message tab. In other activities the
                // tap just advances the queue.
                if (currentActivity instanceof CMainActivity) {
                    CMainActivity mainActivity = (CMainActivity) currentActivity;
                    mainActivity.selectMessageFragment();
                }
                break;
            default:
            break;
        }
        onTopTipBarClick();
    }

    private void onTopTipBarClick () {
        // Each tap removes one entry through popTopMessageInfoListedListData and renders getFirst
        // of what remains, or hides the bar once nothing remains. For example, with two entries
        // queued, the first tap renders the remaining one and the second tap hides the bar.
        if (!topMessageInfoLinkedList.isEmpty()) {
            popTopMessageInfoListedListData();
            if (topMessageInfoLinkedList.isEmpty()) {
                hideInternal();
            } else {
                setTopMessageBarData(topMessageInfoLinkedList.getFirst());
            }
        } else {
            hideInternal();
        }
    }
}
