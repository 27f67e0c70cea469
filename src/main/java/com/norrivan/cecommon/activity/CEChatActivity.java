/*
 * Runs a chat screen between the signed-in user and one other user, whose id comes in the intent
 * extra, with text, emoji, photo and voice input. onCreate binds the views, asks the subclass for
 * the list adapter, registers the activity as MessageStorage's listener for that user, and picks
 * the reply bar from VIP level, gender and the stored ReplyMsgAlertInfo. Text goes out through
 * ServerUtil_MessageV2 and media through ObjectUploadUtil. On success a locally built RichMessage
 * is added to MessageStorage, whose change callback refreshes the list on the UI thread. Every
 * send, whether it succeeds or fails, spends one free message from the cached alert info and
 * recomputes the reply bar, and onDestroy undoes the listener and the fast polling set for VIPs.
 */
package com.norrivan.cecommon.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.adapter.CEChatListAdapter;
import com.norrivan.cecommon.adapter.EmojiPagerAdapter;
import com.norrivan.cecommon.customview.CircleIndicator;
import com.norrivan.cecommon.customview.EmojiEditText;
import com.norrivan.cecommon.customview.RecordingVoiceView;
import com.norrivan.cecommon.customview.ReplyInterceptPopupWindow;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.AppConfig;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Emoji;
import com.norrivan.cecommon.data.EmojiConfig;
import com.norrivan.cecommon.data.ReplyMsgAlertInfo;
import com.norrivan.cecommon.data.RichMessage;
import com.norrivan.cecommon.permission.MainActivityPermissionsDispatcher;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ObjectUploadUtil;
import com.norrivan.cecommon.server.ServerUtil_ClientConfig;
import com.norrivan.cecommon.server.ServerUtil_MessageV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.storage.MessageStorage;
import com.norrivan.cecommon.utils.EmojiHandler;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Lets the RECORD_AUDIO handler methods below be driven through the permission dispatcher; a
 * subclass must supply the four abstract hooks at the end.
 */
@RuntimePermissions
public abstract class CEChatActivity extends BaseActivity implements MessageStorage.IOnUserMessageChanged, TextWatcher, EmojiPagerAdapter.OnEmojiClickListener {
    private static final String TAG = CEChatActivity.class.getSimpleName();

    /**
     * Intent extra key for the other participant's id; a missing extra leaves userId at 0.
     */
    public static final String c_IntentParam_UserId = "UserId";
    /**
     * Request codes for startActivityForResult; onActivityResult handles only the photo selector
     * code, so the store's result is ignored.
     */
    private static final int c_RequestCodeForGooglePlay = 123;
    private static final int c_RequestSelectChatPhoto = 1000;

    private TitleBarView titleBar;
    private ListView chatMessageListView;
    private CEChatListAdapter chatListAdapter;
    /**
     * Other participant's id; 1 means the admin account, for which the input bar and the title
     * bar's right icon are hidden.
     */
    private long userId;

    private View rightButtonLayout;
    private ImageView sendButtonImage;
    private View messageInputAreaView;
    private EmojiEditText messageInputTextView;
    private Button pressRecordingView;
    private RecordingVoiceView recordingVoiceView;
    private View voiceButtonView;
    private View chatBottomLayout;
    private ImageView voiceIcon;
    private View emojiLayout;
    private ViewPager emojiPager;
    private EmojiPagerAdapter emojiPagerAdapter;
    private CircleIndicator emojiIndicator;
    private ImageView emojiButtonView;

    /**
     * Cached alert info, reloaded in refreshLayoutButton; for message VIPs setReplyLayout never
     * calls that, so the field stays null and refreshReplyButton does nothing.
     */
    private ReplyMsgAlertInfo replyMsgAlertInfo;

    private View vipReplyLayout;
    private View nonVipReplyLayout;

    private ReplyInterceptPopupWindow replyInterceptPopupWindow;

    private int appVersionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_chat);

        appVersionCode = getVersionCode();
        // The reply layouts, adapter and listener registration below all depend on this id, so it
        // is read before any of them.
        userId = getIntent().getLongExtra(c_IntentParam_UserId, 0L);

        vipReplyLayout = $(R.id.ce_activity_chat_vip_reply_layout);
        nonVipReplyLayout = $(R.id.ce_activity_chat_non_vip_reply_layout);
        recordingVoiceView = $(R.id.ce_activity_chat_recording_voice_view);
        voiceButtonView = $(R.id.ce_activity_chat_voice_button_layout);
        voiceIcon = $(R.id.ce_activity_chat_voice_button_icon);
        // The tag holds the drawable id currently shown, and the click handler reads it back to
        // tell voice mode from text mode, so it must be set before the first click.
        voiceButtonView.setTag(R.drawable.chat_send_media);
        chatMessageListView = $(R.id.ce_activity_chat_message_list);
        // The subclass supplies the adapter; a null one aborts creation because the message list
        // could not be shown.
        chatListAdapter = getChatListAdapter(this, userId);
        if (chatListAdapter == null) {
            throw new RuntimeException("CEChatListAdapter is null");
        }
        chatMessageListView.setAdapter(chatListAdapter);
        rightButtonLayout = $(R.id.ce_activity_right_button_layout);
        sendButtonImage = $ImageView(R.id.ce_activity_chat_send_right_image);
        messageInputAreaView = $(R.id.ce_activity_chat_text_input_area);
        messageInputTextView = $(R.id.ce_activity_chat_text_input);
        // The activity is its own TextWatcher, so afterTextChanged swaps the send icon between
        // photo and message as text appears or is cleared.
        messageInputTextView.addTextChangedListener(this);
        titleBar = $(R.id.ce_activity_chat_title_bar);
        setTitleBar(titleBar);

        pressRecordingView = $(R.id.ce_activity_chat_press_recording_button);

        chatBottomLayout = $(R.id.ce_activity_chat_bottom_layout);

        emojiLayout = $(R.id.ce_activity_chat_emoji_layout);
        emojiButtonView = $(R.id.ce_activity_chat_emoji_image);
        emojiButtonView.setTag(R.drawable.chat_emoji_icon);
        emojiPager = $(R.id.ce_activity_chat_emoji_pagers);

        emojiIndicator = $(R.id.ce_activity_chat_emoji_pager_indicator);
        emojiPagerAdapter = new EmojiPagerAdapter(this);

        // Registering here makes onUserMessageChanged refresh the list whenever this user's
        // messages change in storage.
        titleBar.setCenterTitleText(MessageStorage.inst().getUserInfo(userId).Name);
        MessageStorage.inst().setOnUserMessageChangedListener(userId, this);

        bindVoiceButtonAction();
        setReplyLayout();
        // VIPs get fast message polling while this screen is open; onDestroy always switches back
        // to slow polling.
        if (MyProfileUtil.isVip()) {
            DatingAppApplication.getInstance().setFastMessagePollInterval();
        }
        initEmojiLayout();
    }

    /**
     * Message VIP or higher always gets the full input bar; lower levels go through the alert and
     * free-count rules in refreshLayoutButton.
     */
    private void setReplyLayout() {
        if (MyProfileUtil.myVipLevel().val() >= CoreEnums.VipLevel.MessageVip.val()) {
            nonVipReplyLayout.setVisibility(View.INVISIBLE);
            vipReplyLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayoutButton();
        }
    }

    /**
     * Below VIP, only a male user can get the full input bar, and only when stored info exists,
     * Alert is false and FreeMessageCount is positive. For example, a count of 2 shows the input,
     * while a count of 0 or Alert true shows the intercept layout. The method is protected so
     * subclasses can run it again.
     */
    protected void refreshLayoutButton() {
        replyMsgAlertInfo = CEStorage.inst().getReplyMsgAlertInfo();
        if (MyProfileUtil.myGender() == CoreEnums.Gender.Male) {
            if (replyMsgAlertInfo != null) {
                if (replyMsgAlertInfo.Alert) {
                    setNotReplyLayoutWithAdmin();
                } else if (replyMsgAlertInfo.FreeMessageCount > 0) {
                    nonVipReplyLayout.setVisibility(View.INVISIBLE);
                    vipReplyLayout.setVisibility(View.VISIBLE);
                } else {
                    setNotReplyLayoutWithAdmin();
                }
            } else {
                setNotReplyLayoutWithAdmin();
            }
        } else {
            setNotReplyLayoutWithAdmin();
        }
    }

    /**
     * Hides the input bar. For any user other than the admin, it shows a clickable intercept
     * layout instead.
     */
    private void setNotReplyLayoutWithAdmin() {
        vipReplyLayout.setVisibility(View.INVISIBLE);
        // user 1 is the admin account, which cannot be replied to
        if (userId != 1L) {
            nonVipReplyLayout.setVisibility(View.VISIBLE);
            nonVipReplyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Alert is read fresh from storage at tap time. True opens the review popup;
                    // otherwise the user is sent to the VIP purchase screen.
                    ReplyMsgAlertInfo alertInfo = CEStorage.inst().getReplyMsgAlertInfo();
                    if (alertInfo != null && alertInfo.Alert) {
                        // popupWindowClick handles the popup's review and buy-VIP buttons.
                        replyInterceptPopupWindow = new ReplyInterceptPopupWindow(CEChatActivity.this, popupWindowClick);
                        replyInterceptPopupWindow.showAtLocation((View) findViewById(R.id.f_activity_chat), Gravity.BOTTOM, 0, 0);
                    } else {
                        goBuyVipActivity();
                    }
                }
            });
        } else {
            // In the admin chat, the whole bottom bar and its shadow are hidden, so there is no
            // way to reply at all.
            chatBottomLayout.setVisibility(View.INVISIBLE);
            $(R.id.ce_activity_chat_bottom_shadow).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs only once RECORD_AUDIO is granted. It swaps the text input for the hold-to-record
     * button and sets the toggle's icon and tag to text mode.
     */
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    public void showRecording() {
        hideKeyboardAndEmojiLayout();
        pressRecordingView.setVisibility(View.VISIBLE);
        messageInputAreaView.setVisibility(View.GONE);
        voiceIcon.setImageResource(R.drawable.chat_send_text);
        voiceButtonView.setTag(R.drawable.chat_send_text);
    }

    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    public void showRationaleRecording(PermissionRequest request) {
        // Proceeds with the request straight away, without showing any explanation.
        request.proceed();
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    public void onRecordingDenied() {
        // When the user declines, the checked call is issued again.
        MainActivityPermissionsDispatcher.showRecodingWithCheck(this);
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    public void onRecordingNeverAskAgain() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the dispatcher, which is what invokes the annotated recording
        // methods above.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Wires every click and touch listener of the input bar and list, and hides the title bar's
     * right icon in the admin chat.
     */
    private void bindVoiceButtonAction() {
        if (userId == 1L) {
            titleBar.setShowRightIcon(false);
        }
        rightButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageButtonClick();
            }
        });

        voiceButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A chat_send_media tag means text mode, so a tap asks for the permission and
                // enters voice mode. Any other tag returns to text input, with the keyboard and
                // media icon.
                int tag = (int) voiceButtonView.getTag();
                if (tag == R.drawable.chat_send_media) {
                    MainActivityPermissionsDispatcher.showRecodingWithCheck(CEChatActivity.this);
                } else {
                    hideEmojiLayout();
                    showKeyboard();
                    pressRecordingView.setVisibility(View.GONE);
                    messageInputAreaView.setVisibility(View.VISIBLE);
                    voiceIcon.setImageResource(R.drawable.chat_send_media);
                    voiceButtonView.setTag(R.drawable.chat_send_media);
                }
            }
        });

        // Hold-to-record button: press starts recording, and release stops it and sends it if the
        // recording is usable. Cancel or a touch outside only stops it. Returning true consumes
        // the gesture, so the button keeps getting the later events after ACTION_DOWN.
        pressRecordingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG, "voice button down");
                        recordingVoiceView.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "voice button up");
                        recordingVoiceView.stop(true);
                        if (recordingVoiceView.isRecordingAvailable()) {
                            recordingVoiceView.setVisibility(View.INVISIBLE);
                            // A recording can be reported usable without its file existing; that
                            // case is logged and shown as a send failure instead of uploading.
                            if (new File(recordingVoiceView.getRecordingPath()).exists()) {
                                sendVoice(recordingVoiceView.getRecordingPath());
                            } else {
                                Log.w(TAG, "recording fail, recording path not found: " + recordingVoiceView.getRecordingPath());
                                showToast(R.string.send_fail);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Log.d(TAG, "voice button ACTION_CANCEL");
                        recordingVoiceView.stop(true);
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        Log.d(TAG, "voice button outside");
                        recordingVoiceView.stop(true);
                        break;
                }
                return true;
            }
        });

        emojiButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same tag scheme as the voice toggle: the emoji icon tag means the panel is
                // closed, so a tap opens it and switches the button to the text icon.
                int tag = (int) v.getTag();
                if (tag == R.drawable.chat_emoji_icon) {
                    hideKeyboard();
                    emojiLayout.setVisibility(View.VISIBLE);
                    emojiButtonView.setImageResource(R.drawable.chat_send_text);
                    emojiButtonView.setTag(R.drawable.chat_send_text);
                } else {
                    showKeyboard();
                    hideEmojiLayout();
                }
            }
        });

        // Tapping the message list closes the keyboard and emoji panel; returning false leaves
        // scrolling and item taps to the list.
        chatMessageListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboardAndEmojiLayout();
                return false;
            }
        });

        // Only the emoji panel is closed here; returning false lets the EditText still take focus
        // and place the cursor.
        messageInputTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    hideEmojiLayout();
                }
                return false;
            }
        });

        // Emoji taps and deletes from the pager come back through onEmojiClick and onEmojiDelete.
        emojiPagerAdapter.setEmojiListener(this);
    }

    private void hideKeyboardAndEmojiLayout() {
        hideKeyboard();
        hideEmojiLayout();
    }

    /**
     * Resets both the icon and the tag, keeping them in step with the tag check in the emoji
     * button's click handler.
     */
    private void hideEmojiLayout() {
        emojiLayout.setVisibility(View.GONE);
        emojiButtonView.setImageResource(R.drawable.chat_emoji_icon);
        emojiButtonView.setTag(R.drawable.chat_emoji_icon);
    }

    /**
     * Needs a focused view's window token; with no focus the keyboard is left as it is.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * toggleSoftInput does the actual showing, and it flips the keyboard's current state; nothing
     * happens without a focused view.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.showSoftInputFromInputMethod(getCurrentFocus().getWindowToken(), 0);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Uses the cached emoji config when there is one. Otherwise it fetches the app config, stores
     * both that and its emoji config, and builds the pager on the UI thread. A failed fetch is
     * only logged, so the emoji panel stays empty.
     */
    private void initEmojiLayout() {
        EmojiConfig emojiConfig = CEStorage.inst().getEmojiConfig();
        if (emojiConfig == null) {
            ServerUtil_ClientConfig.AppConfig(new IServerRequestHandler<AppConfig>() {
                @Override
                public void success(AppConfig data) {
                    final EmojiConfig emojiConfig = data.EmojiConfig;
                    CEStorage.inst().setAppConfig(data);
                    CEStorage.inst().setEmojiConfig(emojiConfig);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setEmojiPager(emojiConfig);
                        }
                    });
                }

                @Override
                public void fail(Request request, @Nullable Response response, Exception exception) {
                    Log.w(TAG, "load app config fail:" + exception.getMessage());
                }
            }, null);
        } else {
            setEmojiPager(emojiConfig);
        }
    }

    /**
     * Wraps each name in brackets, for example "smile" becomes "[smile]", by changing the config's
     * own Emoji objects. The shared EmojiHandler map is filled only while it is empty, but the
     * adapter gets the list every time. The indicator is attached last, once the pager has its
     * adapter and data.
     */
    private void setEmojiPager(EmojiConfig emojiConfig) {
        emojiPager.setAdapter(emojiPagerAdapter);
        List<Emoji> emojis = emojiConfig.Emojis;
        List<Emoji> subEmojiList = new ArrayList<>();
        for (Emoji emoji : emojis) {
            emoji.Name = "[" + emoji.Name + "]";
            subEmojiList.add(emoji);
        }
        if (EmojiHandler.getInstance().EmojiMapIsEmpty())
            EmojiHandler.getInstance().setEmojiMapAndList(subEmojiList);

        emojiPagerAdapter.addEmoji(subEmojiList);

        emojiPagerAdapter.notifyDataSetChanged();
        emojiIndicator.setViewPager(emojiPager);
    }

    /**
     * The send button also works as the photo button: with empty text, which the photo icon shows,
     * it opens the picker. Otherwise it sends the text, stores a local copy under the server's
     * MessageId, and clears the input on the UI thread.
     */
    private void sendMessageButtonClick() {
        final String message = messageInputTextView.getText().toString();
        Log.d(TAG, "sendMessage: " + message);
        if (StringUtil.isNullOrEmpty(message)) {
            sendPhotoButtonClick();
        } else {
            ServerUtil_MessageV2.Send(userId, message, CoreEnums.MessageContentType.Txt, new IServerRequestHandler<ServerUtil_MessageV2.MessageV2_Send>() {
                @Override
                public void success(final ServerUtil_MessageV2.MessageV2_Send data) {
                    Log.d(TAG, "data.MessageId:" + data.MessageId);
                    RichMessage m = newRichMessage(data.MessageId, message, CoreEnums.MessageContentType.Txt);
                    MessageStorage.inst().addMessages(Arrays.asList(m));
                    CEChatActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageInputTextView.setText(StringUtil.empty());
                        }
                    });
                    // The free-message count is spent in both success and fail, so a failed send
                    // also uses one.
                    refreshReplyButton();
                }

                @Override
                public void fail(Request request, @Nullable Response response, Exception exception) {
                    showToast(R.string.send_fail);
                    refreshReplyButton();
                }
            }, CEChatActivity.this);
        }
    }

    private void sendPhotoButtonClick() {
        Intent intent = new Intent(CEChatActivity.this, ChatPhotoSelectorActivity.class);
        // The chosen path comes back in onActivityResult under c_RequestSelectChatPhoto.
        startActivityForResult(intent, c_RequestSelectChatPhoto);
    }

    private void sendVoice(final String voicePath) {
        // Uploads the file with the Recording content type; on success sendVoiceSuccess stores the
        // message under its local file path.
        ObjectUploadUtil.UploadChatObject(voicePath, CoreEnums.MessageContentType.Recording, userId, new IServerRequestHandler<ServerUtil_MessageV2.MessageV2_Send>() {
            @Override
            public void success(final ServerUtil_MessageV2.MessageV2_Send data) {
                sendVoiceSuccess(data, voicePath);
                refreshReplyButton();
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception exception) {
                showToast(R.string.send_fail);
                refreshReplyButton();
            }
        }, CEChatActivity.this);
    }

    private void sendPhoto(final String photoPath) {
        ObjectUploadUtil.UploadChatObject(photoPath, CoreEnums.MessageContentType.Photo, userId, new IServerRequestHandler<ServerUtil_MessageV2.MessageV2_Send>() {
            @Override
            public void success(final ServerUtil_MessageV2.MessageV2_Send data) {
                sendPhotoSuccess(data, photoPath);
                refreshReplyButton();
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception exception) {
                showToast(R.string.send_fail);
                refreshReplyButton();
            }
        }, CEChatActivity.this);
    }

    /**
     * Spends one free message: a count n of 0 or more becomes n−1, is saved, and the reply bar is
     * recomputed on the UI thread. For example, 1 becomes 0, which moves a male user to the
     * intercept layout, since refreshLayoutButton needs a count above 0. Negative counts are left
     * alone.
     */
    private void refreshReplyButton() {
        if (replyMsgAlertInfo != null) {
            int freeMessageCount = replyMsgAlertInfo.FreeMessageCount;
            if (freeMessageCount >= 0) {
                replyMsgAlertInfo.FreeMessageCount = freeMessageCount - 1;
                CEStorage.inst().setReplyMsgAlertInfo(replyMsgAlertInfo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayoutButton();
                    }
                });
            }
        }
    }

    private void sendPhotoSuccess(ServerUtil_MessageV2.MessageV2_Send data, String photoPath) {
        RichMessage m = newRichMessage(data.MessageId, "file://" + photoPath, CoreEnums.MessageContentType.Photo);
        MessageStorage.inst().addMessages(Arrays.asList(m));
    }

    private void sendVoiceSuccess(ServerUtil_MessageV2.MessageV2_Send data, String voicePath) {
        RichMessage m = newRichMessage(data.MessageId, "file://" + voicePath, CoreEnums.MessageContentType.Recording);
        MessageStorage.inst().addMessages(Arrays.asList(m));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes other than ok and fail, such as the user backing out of the selector, do
        // nothing.
        if (requestCode == c_RequestSelectChatPhoto) {
            if (resultCode == ChatPhotoSelectorActivity.c_ResultOk) {
                sendPhoto(data.getStringExtra(ChatPhotoSelectorActivity.c_ExtraSelectImagePath));
            } else if (resultCode == ChatPhotoSelectorActivity.c_ResultFail) {
                showToast(R.string.upload_fail);
            }
        }
    }

    /**
     * Tries the market: URI first. If no app handles it, startActivityForResult throws
     * ActivityNotFoundException and the web store URL is opened instead. The finally block clears
     * Alert and saves it in both cases, so the review prompt stops being offered.
     */
    public void gotoGooglePlay() {
        Uri uri;
        String appPackageName = getPackageName();
        try {
            uri = Uri.parse("market://details?id=" + appPackageName);
            startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), c_RequestCodeForGooglePlay);
        } catch (ActivityNotFoundException anfe) {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
            startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), c_RequestCodeForGooglePlay);
        } finally {
            replyMsgAlertInfo.Alert = false;
            CEStorage.inst().setReplyMsgAlertInfo(replyMsgAlertInfo);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d(TAG, "afterTextChanged s:" + s);
        // The icon tells the user what the send button will do: send text when there is any,
        // otherwise pick a photo.
        if (s.length() > 0) {
            sendButtonImage.setImageResource(R.drawable.chat_send_message);
        } else {
            sendButtonImage.setImageResource(R.drawable.chat_send_photo);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the message listener registered in onCreate and returns to slow polling.
        MessageStorage.inst().removeUserMessageChangedListener();
        DatingAppApplication.getInstance().setSlowMessagePollInterval();
    }

    /**
     * Builds the local copy of a message the user sent: the sender is the own id, the recipient is
     * this chat's user, it is marked read, and it carries the device's current time.
     */
    private RichMessage newRichMessage(long messageId, String content, CoreEnums.MessageContentType contentType) {
        RichMessage m = new RichMessage();
        m.BehaviorType = CoreEnums.MessageBehaviorType.Chat.val();
        m.UserId = MyProfileUtil.myId();
        m.MessageId = messageId;
        m.ContentType = contentType.val();
        m.Readed = CoreEnums.DBReaded.Readed;
        m.ToUserId = userId;
        m.Time = new Date();
        m.Content = content;
        return m;
    }

    @Override
    public void onUserMessageChanged() {
        // MessageStorage may call this off the main thread, so the adapter is notified through
        // runOnUiThread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "userMessageChanged");
                chatListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onEmojiDelete() {
        if (messageInputTextView != null) {
            // Makes a DEL key-down flagged as coming from the soft keyboard, so the EditText
            // deletes before the cursor as a backspace would.
            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            messageInputTextView.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onEmojiClick(Emoji emoji) {
        messageInputTextView.insertIcon(CEChatActivity.this, emoji);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open emoji panel first and leaves the screen only on a second press.
        if (emojiLayout.getVisibility() == View.VISIBLE) {
            hideEmojiLayout();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the popup's buttons. The review button acts only while Alert is true: it opens a
     * non-cancelable dialog with the texts from the alert info, and its go button opens the store.
     * The buy-VIP button dismisses the popup and opens the purchase screen.
     */
    private View.OnClickListener popupWindowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.f_popup_window_comment && replyMsgAlertInfo.Alert) {
                replyInterceptPopupWindow.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(CEChatActivity.this);
                View view = View.inflate(CEChatActivity.this, R.layout.ce_dialog_goto_google_play_alert, null);
                ((TextView) view.findViewById(R.id.ce_dialog_goto_comment_title)).setText(replyMsgAlertInfo.AlertTitle);
                ((TextView) view.findViewById(R.id.ce_dialog_goto_comment_content)).setText(replyMsgAlertInfo.AlertContent);
                TextView cancelButton = (TextView) view.findViewById(R.id.ce_dialog_goto_comment_cancel);
                cancelButton.setText(replyMsgAlertInfo.AlertCancelButtonText);
                TextView gotoButton = (TextView) view.findViewById(R.id.ce_dialog_goto_comment_go);
                gotoButton.setText(replyMsgAlertInfo.AlertGoButtonText);
                builder.setView(view);
                builder.setCancelable(false);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                gotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoGooglePlay();
                        alertDialog.dismiss();
                        // gotoGooglePlay has just cleared Alert, so this recompute can show the
                        // full input bar to a male user who still has free messages.
                        refreshLayoutButton();
                    }
                });
            } else if (v.getId() == R.id.f_popup_window_buy_vip) {
                replyInterceptPopupWindow.dismiss();
                goBuyVipActivity();
            }
        }
    };

    /**
     * Subclass hooks: the adapter must not be null, and goBuyVipActivity is the target of every
     * buy-VIP path on this screen.
     */
    protected abstract CEChatListAdapter getChatListAdapter(Activity activity, long userId);

    protected abstract int getVersionCode();

    protected abstract void setTitleBar(TitleBarView titleBar);

    protected abstract void goBuyVipActivity();
}
