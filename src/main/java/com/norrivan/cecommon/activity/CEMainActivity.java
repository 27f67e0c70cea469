/*
 * Hosts the tabbed main screen. onCreate calls the subclass hooks for layout, views, tabs and the
 * count badge, selects tab 0, marks the app as logged in, starts message polling and starts
 * background loads of app config, reply alert info and the question library. The unread-count
 * badge is refreshed on create and whenever the unread-count broadcast arrives; the receiver is
 * registered in onStart and unregistered in onDestroy. Back press opens an exit dialog whose
 * confirm button kills the app. TabConfig holds one tab's icons, views and fragment, and queues
 * show or hide on a transaction the caller supplies.
 */
package com.norrivan.cecommon.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.BaseFragment;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.AppConfig;
import com.norrivan.cecommon.data.Emoji;
import com.norrivan.cecommon.data.EmojiConfig;
import com.norrivan.cecommon.data.QuestionLibrary;
import com.norrivan.cecommon.data.ReplyMsgAlertInfo;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_ClientConfig;
import com.norrivan.cecommon.server.ServerUtil_MessageV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.storage.QuestionStorage;
import com.norrivan.cecommon.utils.BillingUtil;
import com.norrivan.cecommon.utils.EmojiHandler;
import com.norrivan.cecommon.utils.JsonUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

/**
 *use to set MainPage for this app
 */
public abstract class CEMainActivity extends BaseActivity {


    private static final String TAG = CEMainActivity.class.getSimpleName();

    public static final String c_ExtraShowBatchAlertSayHi = "ShowBatchAlertSayHi";

    /**
     * Read from the intent in onCreate; this class never reads it, only subclasses can.
     */
    protected boolean isShowBatchAlertSayHi;
    /**
     * Uptime timestamps of the last two taps; with length 2, each tap is compared only with the
     * one before it.
     */
    protected long[] hits = new long[2];

    private TextView messageCount;
    private BroadcastReceiver messageUnCountChangeBroadCastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContentView is inflated before initView, and initView runs before getMessageCountView
        // and initTabConfigs, so subclass views can be bound by then.
        setContentView(getContentView());

        initView();

        messageCount = getMessageCountView();

        isShowBatchAlertSayHi = getIntent().getBooleanExtra(c_ExtraShowBatchAlertSayHi, false);

        initTabConfigs();
        setCurrentSelectIndex(0);//select the first to show the first page

        // Only created here; it starts receiving once onStart registers it.
        messageUnCountChangeBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "Receive message count change broadcast");
                updateMessageCount();
            }
        };

        DatingAppApplication.getInstance().setIsLogined(true);
        DatingAppApplication.getInstance().startPollMessages();
        BillingUtil.querySkuPricesAsync();
        // Sets the badge's first state from storage, before any broadcast arrives.
        updateMessageCount();
        loadAppConfigDate();
        loadReplyMsgAlertInfo();
        loadQuestionLibrary();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The count is read on the calling thread, which may be the broadcast thread, and only the
     * view update is posted to the UI thread. A count of 0 or less hides the badge, 1 to 99 is
     * shown as is, and anything higher is capped; for example 150 shows "99".
     */
    public void updateMessageCount() {
        final int unReadCount = MessageStorageV2.inst().getUnReadMessageCount();
        Log.d(TAG, "unread message count:" + unReadCount);


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (unReadCount <= 0)
                    messageCount.setVisibility(View.INVISIBLE);
                else if (unReadCount > 0 && unReadCount <= 99) {
                    messageCount.setVisibility(View.VISIBLE);
                    messageCount.setText(String.valueOf(unReadCount));
                } else {
                    messageCount.setVisibility(View.VISIBLE);
                    messageCount.setText(String.valueOf(99));
                }
            }
        });
    }

    protected void onDoubleClick() {
        // Shifts the older tap out and stores the new one; taps at uptime 1000 and 1250 give hits
        // [1000, 1250], and 1000 >= 1250 - 300, so onDoubleClickImpl runs.
        System.arraycopy(hits, 1, hits, 0, hits.length - 1);
        hits[hits.length - 1] = SystemClock.uptimeMillis();
        if (hits[0] >= (SystemClock.uptimeMillis() - 300))
            onDoubleClickImpl();

    }

    /**
     * Fetches only when the stored config has no emojis, so a cached config is not requested
     * again.
     */
    private void loadAppConfigDate()
    {
        if (CEStorage.inst().getAppConfig().EmojiConfig.Emojis.isEmpty())
        {
            ServerUtil_ClientConfig.AppConfig(new IServerRequestHandler<AppConfig>() {
                @Override
                public void success(AppConfig appConfig) {
                    // On success both the whole config and its emoji config are stored, and the
                    // emojis are passed to EmojiHandler.
                    CEStorage.inst().setAppConfig(appConfig);
                    EmojiConfig emojiConfig = appConfig.EmojiConfig;
                    CEStorage.inst().setEmojiConfig(emojiConfig);
                    addEmojiToHandler(emojiConfig);
                }

                @Override
                public void fail(Request request, @Nullable Response response, Exception e) {
                    Log.d(TAG, "load app config fail:" + e.getMessage());
                }
            },null);
        }
    }

    /**
     * Changes each Emoji's Name in place rather than on copies, for example "smile" becomes
     * "[smile]", and hands the list to EmojiHandler.
     */
    private void addEmojiToHandler( EmojiConfig emojiConfig)
    {
        List<Emoji> emojis = emojiConfig.Emojis;
        List<Emoji> tempEmojiList = new ArrayList<>();
        for (Emoji emoji : emojis) {
            emoji.Name = "[" + emoji.Name + "]";
            tempEmojiList.add(emoji);
        }
        EmojiHandler.getInstance().setEmojiMapAndList(tempEmojiList);
    }

    /**
     * Runs on every create, unlike the other loads. It sends the locally stored library version
     * and saves the returned version together with the whole library serialized to JSON.
     */
    private void loadQuestionLibrary() {
        ServerUtil_MessageV2.UpdateQuestionsLibrary(QuestionStorage.getQuestionLibraryVersion(), new IServerRequestHandler<QuestionLibrary>() {
            @Override
            public void success(QuestionLibrary questionLibrary) {
                QuestionStorage.saveQuestionLibrary(questionLibrary.Version, JsonUtil.toJson(questionLibrary));
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                Log.e(TAG, "load question library question failed");
            }
        }, null);
    }

    private void loadReplyMsgAlertInfo() {
        // A null AlertTitle means the info has not been loaded yet; once it is stored, later
        // creates skip the request.
        if (CEStorage.inst().getReplyMsgAlertInfo().AlertTitle == null) {
            ServerUtil_MessageV2.ReplyMsgAlertInfo(new IServerRequestHandler<ReplyMsgAlertInfo>() {
                @Override
                public void success(ReplyMsgAlertInfo replyMsgAlertInfo) {
                    CEStorage.inst().setReplyMsgAlertInfo(replyMsgAlertInfo);
                }

                @Override
                public void fail(Request request, @Nullable Response response, Exception e) {
                    Log.d(TAG, "load reply msg alert info is fail" + e.getMessage());
                }
            }, null);
        }
    }

    @Override
    public void onBackPressed() {
        exitConfirm();
    }

    /**
     * Inflates a custom dialog layout; cancel only dismisses it, while confirm dismisses it and
     * then kills the whole app.
     */
    private void exitConfirm() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.ce_dialog_exit_app, null);
        TextView hintView = (TextView) view.findViewById(R.id.f_dialog_exit_hint_content);
        hintView.setText(R.string.confirm_exit_app);
        builder.setView(view);
        builder.create();
        final AlertDialog alertDialog = builder.show();
        view.findViewById(R.id.f_dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.f_dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                DatingAppApplication.getInstance().killApp();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(messageUnCountChangeBroadCastReceiver, new IntentFilter(MessageStorageV2.c_ActionUnReadMessageCountChange));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(messageUnCountChangeBroadCastReceiver);
    }

    protected abstract void initView();

    protected abstract int getContentView();

    protected abstract void initTabConfigs();

    protected abstract void setCurrentSelectIndex(int index);

    /**
     * Must return a non-null badge view, because updateMessageCount uses it without a check.
     */
    protected abstract TextView getMessageCountView();

    /**
     * Returns a color resource id, which TabConfig resolves through $color.
     */
    protected abstract int getBottomTextColor(boolean isSelected);

    /**
     * Called by onDoubleClick when two taps are at most 300 ms apart.
     */
    protected abstract void onDoubleClickImpl();

    /**
     * Only the icons are set by the constructor; the subclass must fill the icon view, title view
     * and fragment before select or unSelect, because both use them directly.
     */
    public class TabConfig {
        public int selectImg;
        public int unSelectImg;
        public ImageView tabIconImageView;
        public TextView tabTitleTextView;
        public BaseFragment fragment;
        public View layout;

        public TabConfig(int selectImg, int unSelectImg) {
            this.selectImg = selectImg;
            this.unSelectImg = unSelectImg;
        }

        /**
         * The fragment gets onSelect before it is shown; show and hide are only queued, and the
         * caller must commit the transaction.
         */
        public void select(FragmentTransaction transaction) {
            fragment.onSelect();
            tabIconImageView.setImageResource(selectImg);
            tabTitleTextView.setTextColor($color(getBottomTextColor(true)));//select to change the text color
            fragment.setIsDisplaying(true);
            transaction.show(fragment);
        }

        public void unSelect(FragmentTransaction transaction) {
            tabIconImageView.setImageResource(unSelectImg);
            tabTitleTextView.setTextColor($color(getBottomTextColor(false)));
            fragment.setIsDisplaying(false);
            transaction.hide(fragment);
        }
    }
}
