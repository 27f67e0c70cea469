/*
 * Runs the chat screen for one conversation partner, whose id arrives as an intent extra, and
 * sends text, voice, photo and question messages to that partner. Messages are read from and added
 * to MessageStorageV2, and the activity registers itself as that storage's change listener so the
 * list refreshes and the bottom area is re-evaluated. Each successful send through
 * ServerUtil_MessageV2 or ObjectUploadUtil builds a local RichMessage from the returned message id
 * and adds it to storage. Controls are gated by the user's VIP level: locked items route taps to
 * checkNeedGotoGooglePlay, which shows either a store prompt or the subclass's VIP purchase
 * screen. When the newest message is a single question, the text input is replaced by a waiting
 * hint or a choice list. Subclasses supply the list adapter and the navigation to VIP purchase and
 * multi-question setup.
 */
package com.norrivan.cecommon.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.adapter.CEChatListAdapterV2;
import com.norrivan.cecommon.adapter.SingleQuestionChoiceListAdapter;
import com.norrivan.cecommon.adapter.SingleQuestionListAdapter;
import com.norrivan.cecommon.customview.ExpandableListView;
import com.norrivan.cecommon.customview.RecordingVoiceView;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.Question;
import com.norrivan.cecommon.data.QuestionAndAnswer;
import com.norrivan.cecommon.data.QuestionChoice;
import com.norrivan.cecommon.data.QuestionMessage;
import com.norrivan.cecommon.data.ReplyMsgAlertInfo;
import com.norrivan.cecommon.data.RichMessage;
import com.norrivan.cecommon.data.UserSessionStatus;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ObjectUploadUtil;
import com.norrivan.cecommon.server.ServerUtil_MessageV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.storage.QuestionStorage;
import com.norrivan.cecommon.utils.DialogFactory;
import com.norrivan.cecommon.utils.JsonUtil;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.SoftInputUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Abstract base for the chat screen. The activity is itself the DialogPlus click and dismiss
 * listener, the input's text watcher and focus listener, and the storage listener, so these
 * callbacks all share its fields.
 */
public abstract class CEChatV2Activity extends BaseActivity implements OnClickListener, OnDismissListener, TextWatcher, MessageStorageV2.IOnUserMessageChanged, View.OnFocusChangeListener {
    /**
     * Intent extra holding the partner's user id as a long; when it is missing, onCreate reads -1
     * and finishes.
     */
    public static final String c_ExtraChatUserId   = "ChatUserId";

    /**
     * Photo request codes reuse content-type values, so onActivityResult can tell from the request
     * code whether to send a Photo or a Private message.
     */
    public static final int c_RequestSelectChatPhoto  = CoreEnums.MessageContentType.Photo.val();
    public static final int c_RequestSelectChatPrivatePhoto = CoreEnums.MessageContentType.Private.val();
    public static final int c_RequestCodeMultiQuestion= CoreEnums.MessageContentType.MultiQuestionJson.val();
    /**
     * Multi-question content value plus one, so this code never equals c_RequestCodeMultiQuestion;
     * onActivityResult treats it as the return from multi-question setup.
     */
    public static final int c_RequestCodeSetMultiQuestion= CoreEnums.MessageContentType.MultiQuestionJson.val()+1;

    private TitleBarView titleBarView;

    /**
     * Menu items 1 to 4 are private photo, photo, single question and multi question; each lock
     * icon overlays its item, and the visibility of locks 1 and 2 is what the photo click handlers
     * check.
     */
    private View bottomMenuArea;
    private View bottomMenuItem1, bottomMenuItem2,bottomMenuItem3, bottomMenuItem4;
    private ImageView bottomMenuLock1, bottomMenuLock2, bottomMenuLock3, bottomMenuLock4;

    private RecyclerView recyclerView;

    private View bottomInputArea;
    private EditText inputEditTextView;
    private View inputAreaLock;
    private ImageView bottomLeftIconView;
    private TextView pressToTalkButton;
    private ImageView sendButtonImage;

    /**
     * The waiting hint and the choice area take the place of bottomInputArea while the newest
     * message is a single question.
     */
    private View waitForSingleQuestion;
    private TextView answerSingleQuestionHintView;
    private ExpandableListView questionChoiceListView;
    private View singleQuestionChoiceArea;

    private CEChatListAdapterV2 adapterV2;

    private RecordingVoiceView  recordingVoiceView;

    /**
     * Stays -1 when the extra is absent; the value 1 also hides the report menu and the input
     * area.
     */
    private long                chatUserId;
    /**
     * Set when Report is tapped and consumed in onDismiss, so the report dialog opens only after
     * the action dialog has closed.
     */
    private boolean             showReportDialog = false;
    /**
     * Computed once in onCreate. It gates text, voice and photo sending, and it is separate from
     * MyProfileUtil.isVip(), which governs the single-question lock and the poll interval.
     */
    private boolean             hasMessagePermission = false;
    private Member chatMember;
    /**
     * Cached by checkNeedGotoGooglePlay, then read and modified by the store alert and
     * gotoGooglePlay.
     */
    private ReplyMsgAlertInfo   replyMsgAlertInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_chat_v2);

        // Only the MessageVip and TopVip levels grant message permission; any other level leaves
        // the locks on items 1 and 2 visible.
        hasMessagePermission = (MyProfileUtil.myVipLevel() == CoreEnums.VipLevel.MessageVip || MyProfileUtil.myVipLevel() == CoreEnums.VipLevel.TopVip);

        chatUserId = getIntent().getLongExtra(c_ExtraChatUserId, -1);
        // When the extra is missing, no view is looked up and no listener is registered; the else
        // branch keeps the rest of onCreate from running.
        if (chatUserId == -1) {
            finish();
        } else {
            chatMember = MessageStorageV2.inst().getMember(chatUserId);
            titleBarView = $(R.id.ce_activity_chat_v2_title_bar_view);
            bottomMenuArea = $(R.id.ce_activity_chat_v2_bottom_menu_area);
            bottomMenuItem1 = $(R.id.ce_activity_chat_v2_bottom_menu_area_item_1);
            bottomMenuItem2 = $(R.id.ce_activity_chat_v2_bottom_menu_area_item_2);
            bottomMenuItem3 = $(R.id.ce_activity_chat_v2_bottom_menu_area_item_3);
            bottomMenuItem4 = $(R.id.ce_activity_chat_v2_bottom_menu_area_item_4);
            recyclerView= $(R.id.ce_activity_chat_v2_message_list_recycle_view);
            inputEditTextView = $(R.id.ce_activity_chat_v2_bottom_input_edit_text_view);
            inputEditTextView.addTextChangedListener(this);
            inputEditTextView.setOnFocusChangeListener(this);
            inputAreaLock = $(R.id.ce_activity_chat_v2_bottom_input_lock_area);
            bottomLeftIconView = $(R.id.ce_activity_chat_v2_bottom_left_icon_view);
            pressToTalkButton = $(R.id.ce_activity_chat_v2_bottom_press_to_talk_button);
            recordingVoiceView = $(R.id.ce_activity_chat_v2_recording_voice_view);
            sendButtonImage = $(R.id.ce_activity_chat_v2_bottom_send_button_image);

            bottomMenuLock1 = $(R.id.ce_activity_chat_v2_bottom_menu_lock_1);
            bottomMenuLock2 = $(R.id.ce_activity_chat_v2_bottom_menu_lock_2);
            bottomMenuLock3 = $(R.id.ce_activity_chat_v2_bottom_menu_lock_3);
            bottomMenuLock4 = $(R.id.ce_activity_chat_v2_bottom_menu_lock_4);

            bottomInputArea = $(R.id.ce_activity_chat_v2_bottom_input_area);
            waitForSingleQuestion = $(R.id.ce_activity_chat_v2_wait_for_single_question_area);
            answerSingleQuestionHintView = $(R.id.ce_activity_chat_v2_wait_for_single_question_hint_view);
            questionChoiceListView = $( R.id.ce_activity_chat_v2_question_choice_list_view);
            singleQuestionChoiceArea = $(R.id.ce_activity_chat_v2_question_choice_area);


            // These steps must run after every view above is assigned. setChatListView reads the
            // lock views, bottomInputArea and the question areas while it sets the initial state.
            setTitleBar();
            initBottomMenuItemStatue();
            setChatListView();
            setPressToTalkButtonTouchListener();

            // Registered only after the adapter exists, because onUserMessageChanged uses
            // adapterV2; onDestroy removes it.
            MessageStorageV2.inst().setOnUserMessageChangedListener(chatUserId, this);
            // Only VIP users switch to fast message polling here; onDestroy sets the slow interval
            // unconditionally.
            if(MyProfileUtil.isVip()) {
                DatingAppApplication.getInstance().setFastMessagePollInterval();
            }
        }
    }

    private void setTitleBar() {
        setTitleName();
        titleBarView.setLeftIcon();
        // Chat user id 1 gets no right-icon menu, so report and blacklist are unavailable for that
        // chat.
        if(chatUserId==1)
            titleBarView.setShowRightIcon(false);
        else
            titleBarView.getRightAreaView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity's onClick handles this dialog's cancel, report and blacklist
                    // ids, and its onDismiss opens the report dialog after Report.
                    DialogFactory.showReportAndBlacklistDialog(CEChatV2Activity.this, CEChatV2Activity.this, CEChatV2Activity.this);
                }
            });
        titleBarView.setBarBackgroundColor();
    }

    private void setTitleName() {
        titleBarView.setCenterTitleText(chatMember.Name);
    }

    private void setChatListView() {
        adapterV2 = getChatListAdapter(this, chatUserId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom of the screen when the
        // list opens.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterV2);

        // The newest message sets the initial bottom area. The whole list decides the
        // single-question and multi-question locks, because each counts only questions the user
        // has sent.
        List<RichMessage> richMessages = adapterV2.getMessageList();
        if(!richMessages.isEmpty()) {
            checkLastMessageIsSingleQuestion(richMessages.get(richMessages.size() - 1));
        }
        checkAndDisableSingleQuestionButton(richMessages);
        initBottomMenuItem4Statue(hasSendMultiQuestion(richMessages));
    }

    private void initBottomMenuItemStatue() {
        // Without message permission, both photo locks are visible, and the click handlers below
        // treat a visible lock as locked.
        bottomMenuLock1.setVisibility(hasMessagePermission?View.GONE:View.VISIBLE);
        bottomMenuLock2.setVisibility(hasMessagePermission?View.GONE:View.VISIBLE);

        bottomMenuItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendPrivatePhotoClick();
            }
        });

        bottomMenuItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendPhotoClick();
            }
        });
    }

    /**
     * The listener captures has when it is installed, so a later change needs another call, as in
     * sendQuestion and onActivityResult. INVISIBLE keeps the lock's space in the layout when
     * unlocked.
     */
    private void initBottomMenuItem4Statue(final boolean has) {
        bottomMenuLock4.setVisibility(has?View.VISIBLE:View.INVISIBLE);
        bottomMenuItem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a multi question has been sent, a tap on item 4 does nothing.
                if(!has) {
                    onMultiQuestionClick();
                }
            }
        });
    }

    /**
     * Only the user's own MultiQuestionJson messages count; a multi question received from the
     * partner leaves this false.
     */
    private boolean hasSendMultiQuestion(List<RichMessage> richMessages) {
        for (RichMessage richMessage : richMessages) {
            if (richMessage.ContentType == CoreEnums.MessageContentType.MultiQuestionJson.val() &&
                    richMessage.UserId == MyProfileUtil.myId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as hasSendMultiQuestion, but for SingleQuestionJson sent by the user.
     */
    private boolean hasSendSingleQuestion(List<RichMessage> richMessages) {
        for (RichMessage richMessage : richMessages) {
            if (richMessage.ContentType == CoreEnums.MessageContentType.SingleQuestionJson.val() &&
                    richMessage.UserId == MyProfileUtil.myId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same button either toggles the menu or sends text, depending on whether the input is
     * empty. For example, with "hi" typed and message permission, the text is sent; without
     * permission, the store or VIP prompt opens and the text is cleared.
     */
    public void showChatMenuBottom(View view) {
        String message = inputEditTextView.getText().toString();
        if (StringUtil.isNullOrEmpty(message)) {
            if (bottomMenuArea.getVisibility() == View.GONE) {
                bottomMenuArea.setVisibility(View.VISIBLE);
                hideSoftInput();
                // Opening the menu switches voice mode back to text input, so the menu and the
                // talk button are never shown together.
                if(pressToTalkButton.getVisibility() == View.VISIBLE) {
                    setRecordingButtonGone();
                }
            } else {
                bottomMenuArea.setVisibility(View.GONE);
            }
        } else {
            if(hasMessagePermission) {
                sendMessageButtonClick(message);
            } else {
                checkNeedGotoGooglePlay();
                inputEditTextView.setText(StringUtil.empty());
            }
        }
    }

    public void onBottomLeftAreaClick(View view) {
        // The recording toggle appears only once RECORD_AUDIO is granted; otherwise the permission
        // request result comes back through onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestRecordPermission();
        } else {
            showRecordingButton();
        }
    }

    /**
     * Switches between the talk button and the text input. Returning to text mode also opens the
     * keyboard, and users without message permission get the prompt instead.
     */
    private void showRecordingButton() {
        if(hasMessagePermission) {
            if (pressToTalkButton.getVisibility() == View.GONE) {
                setInputEditTextGone();
                hideSoftInput();
                setBottomMenuAreaGone();
            } else {
                setRecordingButtonGone();
                showSoftInput();
            }
        } else {
            checkNeedGotoGooglePlay();
        }
    }

    private void setInputEditTextGone() {
        pressToTalkButton.setVisibility(View.VISIBLE);
        inputEditTextView.setVisibility(View.GONE);
        bottomLeftIconView.setImageResource(R.drawable.chat_send_text);
    }

    private void setRecordingButtonGone() {
        pressToTalkButton.setVisibility(View.GONE);
        inputEditTextView.setVisibility(View.VISIBLE);
        bottomLeftIconView.setImageResource(R.drawable.chat_send_media);
    }
    /**
     * Request code used to match the RECORD_AUDIO result in onRequestPermissionsResult.
     */
    private static final int REQUEST_RECORD = 0;

    private void requestRecordPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_RECORD);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_RECORD);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        if (requestCode == REQUEST_RECORD) {
            // The toggle appears only when exactly one result comes back and it is granted; on
            // denial nothing happens.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showRecordingButton();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void onSendPhotoClick() {
        // The gate reads the lock icon, whose visibility initBottomMenuItemStatue derived from
        // hasMessagePermission.
        if(bottomMenuLock2.getVisibility() == View.VISIBLE) {
            checkNeedGotoGooglePlay();
        } else {
            sendPhotoButtonClick(c_RequestSelectChatPhoto);
        }
    }

    private void onSendPrivatePhotoClick() {
        if(bottomMenuLock1.getVisibility() == View.VISIBLE) {
            checkNeedGotoGooglePlay();
        } else {
            sendPhotoButtonClick(c_RequestSelectChatPrivatePhoto);
        }
    }

    /**
     * Request code for the store activity started by gotoGooglePlay.
     */
    private static final int c_RequestCodeForGooglePlay = 1001;

    private void checkNeedGotoGooglePlay() {
        // Re-read on each call, so changes gotoGooglePlay saves through CEStorage take effect the
        // next time a locked action is tapped.
        replyMsgAlertInfo = CEStorage.inst().getReplyMsgAlertInfo();
       if(replyMsgAlertInfo.Alert) {
           hideSoftInput();
           // The dialog's buttons are handled by the activity's onClick by id: store, buy VIP or
           // cancel.
           DialogPlus commentDialog = DialogPlus.newDialog(this)
                   .setContentHolder(new ViewHolder(R.layout.ce_dialog_comment_intercept_layout))
                   .setOnClickListener(this)
                   .setGravity(Gravity.BOTTOM)
                   .create();
            commentDialog.show();
       } else {
           goBuyVipActivity();
       }
    }

    private void onSingleQuestionClick() {
        showSingleQuestionList();
        bottomMenuArea.setVisibility(View.GONE);
    }

    /**
     * Only the footer button is handled. If no question is selected, the dialog stays open. A
     * selected question is sent as a one-entry list with an empty content string and 0L as the
     * second QuestionAndAnswer argument.
     */
    public void showSingleQuestionList() {
        View contentView = View.inflate(this, R.layout.ce_inflater_single_question_dialog_layout, null);
        ListView singleListView = (ListView) contentView.findViewById(R.id.ce_inflater_single_question_dialog_list_vew);
        View bottomButton = contentView.findViewById(R.id.ce_inflater_single_question_dialog_foot_button);
        final SingleQuestionListAdapter adapter = new SingleQuestionListAdapter(this);
        adapter.setBottomButton(bottomButton);
        singleListView.setAdapter(adapter);

        DialogPlus dialogPlus = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(contentView))
                .setGravity(Gravity.BOTTOM)
                .setCancelable(true)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        if (view.getId() == R.id.ce_inflater_single_question_dialog_foot_button) {
                               if(adapter.getSelected()) {
                                   dialog.dismiss();
                                   Question question = adapter.getItem(adapter.getSelectedItemIndex());
                                   QuestionAndAnswer questionAndAnswer = new QuestionAndAnswer(question.QuestionId, 0L);
                                   QuestionMessage singleQuestion = new QuestionMessage("", Collections.singletonList(questionAndAnswer));
                                   sendQuestion(JsonUtil.toJson(singleQuestion), CoreEnums.MessageContentType.SingleQuestionJson);
                               }
                        }
                    }
                })
                .create();
        dialogPlus.show();
    }

    private void onMultiQuestionClick() {
        // With no stored profile questions, the subclass opens setup, and onActivityResult sends
        // the set after c_RequestCodeSetMultiQuestion returns RESULT_OK. Otherwise the stored set
        // is sent at once.
        if (StringUtil.isNullOrEmpty(MyProfileUtil.myProfile().Questions)) {
            goSettingMultiQuestionActivity();
        } else {
            sendMultiQuestion();
        }
    }

    private void setPressToTalkButtonTouchListener() {
        // Press starts recording and release stops it and sends it. Cancel and outside events stop
        // without sending, and other actions such as moves are ignored.
        pressToTalkButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Log.d(TAG, "voice button down");
                        recordingVoiceView.start();
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        Log.d(TAG, "voice button up");
                        recordingVoiceView.stop(true);
                        // Sending requires both the view reporting an available recording and the
                        // file existing at its path; a missing file only logs and shows a toast.
                        if (recordingVoiceView.isRecordingAvailable()) {
                            recordingVoiceView.setVisibility(View.INVISIBLE);
                            File recordingVoiceFile= new File(recordingVoiceView.getRecordingPath());
                            if(recordingVoiceFile.exists()) {
                                sendVoice(recordingVoiceView.getRecordingPath());
                            } else {
                                Log.w(TAG, "recording fail, recording path not found: "+recordingVoiceView.getRecordingPath());
                                showToast(R.string.send_fail);
                            }
                        }
                    }
                    break;

                    case MotionEvent.ACTION_CANCEL: {
                        Log.d(TAG, "voice button ACTION_CANCEL");
                        recordingVoiceView.stop(true);
                    }
                    break;
                    case MotionEvent.ACTION_OUTSIDE: {
                        Log.d(TAG, "voice button outside");
                        recordingVoiceView.stop(true);
                    }
                    break;
                }
                // Returning true consumes every event, so the button keeps receiving the gesture
                // through to its release.
                return true;
            }
        });
    }

    /**
     * Uploads the recorded file for this chat. Only on success is a local message added, and
     * failure shows a toast.
     */
    private void sendVoice(final String voicePath) {
        ObjectUploadUtil.UploadChatObject(voicePath, CoreEnums.MessageContentType.Recording, chatUserId, new IServerRequestHandler<ServerUtil_MessageV2.MessageV2_Send>() {
                    @Override
                    public void success(ServerUtil_MessageV2.MessageV2_Send data) {
                        sendVoiceSuccess(data, voicePath);
                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception exception) {
                        showToast(R.string.send_fail);
                    }
                },
                this);
    }

    private void sendVoiceSuccess(ServerUtil_MessageV2.MessageV2_Send data, String voicePath) {
        RichMessage m = newRichMessage(data.MessageId, "file://" + voicePath, CoreEnums.MessageContentType.Recording);
        MessageStorageV2.inst().addMessages(Collections.singletonList(m));
    }

    @Override
    public void onClick(DialogPlus dialogPlus, View v) {
        int id = v.getId();
        if (id == R.id.ce_dialog_report_and_blacklist_cancel) {
            dialogPlus.dismiss();
        } else if (id == R.id.ce_dialog_report_and_blacklist_report) {
            showReportDialog = true;
            dialogPlus.dismiss();
        } else if (id == R.id.ce_dialog_report_and_blacklist_blacklist) {
            // Blacklisting blocks the session in storage and closes the chat screen.
            MessageStorageV2.inst().addBlockUserSession(chatMember);
            dialogPlus.dismiss();
            finish();
        } else if (id == R.id.ce_dialog_comment_intercept_goto_google_play) {
            showGotoGooglePlayAlertDialog();
            dialogPlus.dismiss();
        } else if (id == R.id.ce_dialog_comment_intercept_goto_buy_vip) {
            goBuyVipActivity();
            dialogPlus.dismiss();
        } else if (id == R.id.ce_dialog_comment_intercept_goto_cancel) {
            dialogPlus.dismiss();
        }
    }

    /**
     * Fills the alert's title, text and button labels from replyMsgAlertInfo, reloading it if it
     * was never cached. The dialog cannot be cancelled, so only its two buttons close it.
     */
    private void showGotoGooglePlayAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.ce_dialog_goto_google_play_alert, null);
        if(replyMsgAlertInfo == null) {
            replyMsgAlertInfo = CEStorage.inst().getReplyMsgAlertInfo();
        }
        TextView title = (TextView) view.findViewById(R.id.ce_dialog_goto_comment_title);
        title.setText(replyMsgAlertInfo.AlertTitle);
        TextView contentView = (TextView) view.findViewById(R.id.ce_dialog_goto_comment_content);
        contentView.setText(replyMsgAlertInfo.AlertContent);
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
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        gotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                gotoGooglePlay();
            }
        });
    }

    /**
     * Opens the store page for this package, falling back to the web page when no app handles the
     * market URI. The finally block runs in both cases.
     */
    private void gotoGooglePlay() {
        String appPackageName = getPackageName();
        try {
            startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)), c_RequestCodeForGooglePlay);
        } catch (ActivityNotFoundException anfe) {
            // No store app installed, fall back to the web page
            startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)), c_RequestCodeForGooglePlay);
        } finally {
            // With Alert stored as false, checkNeedGotoGooglePlay later takes its goBuyVipActivity
            // branch. The click is reported to the server with null callbacks.
            replyMsgAlertInfo.Alert = false;
            ServerUtil_MessageV2.ReplyMsgGoClick(null, null);
            CEStorage.inst().setReplyMsgAlertInfo(replyMsgAlertInfo);
        }
    }

    /**
     * Subclass hook opened when a locked action is tapped and no store alert applies, or from the
     * prompt's VIP button.
     */
    protected abstract void goBuyVipActivity();

    /**
     * Subclass hook for multi-question setup; onActivityResult expects
     * c_RequestCodeSetMultiQuestion with RESULT_OK on completion.
     */
    protected abstract void goSettingMultiQuestionActivity();

    @Override
    public void onDismiss(DialogPlus dialogPlus) {
        // The flag is cleared after use, so dismissing the dialog through Cancel or Blacklist
        // opens no report.
        if (showReportDialog) {
            DialogFactory.showReportDialog(CEChatV2Activity.this, chatUserId);
            showReportDialog = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d(TAG, "afterTextChanged s:" + s);
        // Keeps the icon in step with showChatMenuBottom: non-empty text shows the send icon, and
        // empty text shows the more icon that toggles the menu.
        if (s.length() > 0) {
            sendButtonImage.setImageResource(R.drawable.chat_send_message);
        } else {
            sendButtonImage.setImageResource(R.drawable.ce_chat_more);
        }
    }
    private void hideSoftInput() {
        SoftInputUtil.hideSoftInput(this, inputEditTextView);
    }

    private void showSoftInput() {
        SoftInputUtil.showSoftInput(this, inputEditTextView);
    }

    /**
     * Sends plain text to the partner. On success it stores a local copy under the server's
     * message id and clears the input on the UI thread. On failure the text stays in the input and
     * a toast appears.
     */
    private void sendMessageButtonClick(final String message) {
        ServerUtil_MessageV2.Send(chatUserId, message, CoreEnums.MessageContentType.Txt, new IServerRequestHandler<ServerUtil_MessageV2.MessageV2_Send>() {
            @Override
            public void success(final ServerUtil_MessageV2.MessageV2_Send data) {
                Log.d(TAG, "data.MessageId:"+data.MessageId);
                RichMessage m = newRichMessage(data.MessageId, message, CoreEnums.MessageContentType.Txt);
                MessageStorageV2.inst().addMessages(Collections.singletonList(m));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputEditTextView.setText(StringUtil.empty());
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception exception) {
                showToast(R.string.send_fail);
            }
        }, this);
    }

    private void sendMultiQuestion() {
        // The profile's Questions JSON is parsed into a list and wrapped with the profile's
        // QuestionContent before being re-serialized.
        List<QuestionAndAnswer> questionAndAnswers = JsonUtil.fromJson(MyProfileUtil.myProfile().Questions, new TypeToken<List<QuestionAndAnswer>>() {});
        QuestionMessage questionMessage = new QuestionMessage(MyProfileUtil.myProfile().QuestionContent, questionAndAnswers);
        sendQuestion(JsonUtil.toJson(questionMessage), CoreEnums.MessageContentType.MultiQuestionJson);
    }

    /**
     * Posts a question message. On success it stores the local copy and relocks the matching
     * button: item 4 after a multi question, and item 3 after a single question for non-VIP users
     * only.
     */
    private void sendQuestion(final String message, final CoreEnums.MessageContentType contentType) {
        ServerUtil_MessageV2.SendPost(chatUserId, message, contentType, new IServerRequestHandler<ServerUtil_MessageV2.MessageV2_Send>() {
            @Override
            public void success(final ServerUtil_MessageV2.MessageV2_Send data) {
                RichMessage m = newRichMessage(data.MessageId, message, contentType);
                MessageStorageV2.inst().addMessages(Collections.singletonList(m));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(contentType == CoreEnums.MessageContentType.MultiQuestionJson) {
                            initBottomMenuItem4Statue(true);
                        } else if(contentType == CoreEnums.MessageContentType.SingleQuestionJson) {
                            if(!MyProfileUtil.isVip()) {
                               disableSingleQuestionButton(true);
                            }
                        }
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception exception) {
                showToast(R.string.send_fail);
            }
        }, this);
    }

    private void sendReadedNotify(){
        // Empty text with the ReadNotify type and null callbacks, so any failure is ignored.
        ServerUtil_MessageV2.Send(chatUserId, "", CoreEnums.MessageContentType.ReadNotify, null, null);
    }

    /**
     * The request code tells onActivityResult whether the chosen image goes out as a Photo or a
     * Private message.
     */
    private void sendPhotoButtonClick(int requestCode) {
        Intent intent = new Intent(CEChatV2Activity.this, ChatPhotoSelectorActivity.class);
        startActivityForResult(intent, requestCode);
    }

    private void sendPhoto(final String photoPath, final CoreEnums.MessageContentType contentType) {
        ObjectUploadUtil.UploadChatObject(photoPath,
                contentType,
                chatUserId,
                new IServerRequestHandler<ServerUtil_MessageV2.MessageV2_Send>() {
                    @Override
                    public void success(final ServerUtil_MessageV2.MessageV2_Send data) {
                        sendPhotoSuccess(data, photoPath, contentType);
                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception exception) {
                        showToast(R.string.send_fail);
                    }
                },
                this);
    }

    private void sendPhotoSuccess(ServerUtil_MessageV2.MessageV2_Send data, String photoPath, CoreEnums.MessageContentType contentType) {
        RichMessage m = newRichMessage(data.MessageId, "file://" + photoPath, contentType);
        MessageStorageV2.inst().addMessages(Collections.singletonList(m));
    }

    /**
     * Builds the local copy of a message the user sent. The sender is the user's own id, which
     * hasSend* and showSingleQuestionChoiceList use to spot own messages, and it is marked read
     * with the device's current time.
     */
    private RichMessage newRichMessage(long id, String content, CoreEnums.MessageContentType contentType) {
        RichMessage m = new RichMessage();
        m.BehaviorType = CoreEnums.MessageBehaviorType.Chat.val();
        m.UserId = MyProfileUtil.myId();
        m.MessageId = id;
        m.ContentType = contentType.val();
        m.Readed = CoreEnums.DBReaded.Readed;
        m.ToUserId = chatUserId;
        m.Time = new Date();
        m.Content = content;
        return m;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen. The read notify is sent only when the session is
        // NotRead and not already OtherReaded, and the local session is marked read either way.
        UserSessionStatus sessionStatus = MessageStorageV2.inst().getUserSession(CoreEnums.MessageBehaviorType.Chat, chatUserId);
        if(sessionStatus.Readed == CoreEnums.DBReaded.NotRead){
            Log.d(TAG, "sendReadedNotify");
            if(sessionStatus.SessionStatus != CoreEnums.SessionStatus.OtherReaded.val()) {
                sendReadedNotify();
            }
            MessageStorageV2.inst().markAsRead(CoreEnums.MessageBehaviorType.Chat, chatUserId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from multi-question setup sends the stored set immediately and locks item 4.
        if(requestCode == c_RequestCodeSetMultiQuestion && resultCode == Activity.RESULT_OK) {
            sendMultiQuestion();
            initBottomMenuItem4Statue(true);
        }
        // Result codes returned by ChatPhotoSelectorActivity
        if(resultCode == ChatPhotoSelectorActivity.c_ResultOk){
            String photoPath = data.getStringExtra(ChatPhotoSelectorActivity.c_ExtraSelectImagePath);
            if(requestCode == c_RequestSelectChatPhoto) {
                sendPhoto(photoPath, CoreEnums.MessageContentType.Photo);
            } else if (requestCode == c_RequestSelectChatPrivatePhoto) {
                sendPhoto(photoPath, CoreEnums.MessageContentType.Private);
            }
        } else if(resultCode == ChatPhotoSelectorActivity.c_ResultFail){
            showToast(R.string.upload_fail);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from storage and returns to slow polling, even for users who never switched
        // to fast polling.
        MessageStorageV2.inst().removeUserMessageChangedListener();
        DatingAppApplication.getInstance().setSlowMessagePollInterval();
    }

    /**
     * Subclass supplies the list adapter; its getMessageList is read for the newest message and
     * the question scans.
     */
    protected abstract CEChatListAdapterV2 getChatListAdapter(BaseActivity context, long chatUserId);

    @Override
    public void onUserMessageChanged() {
        // View updates are posted to the main thread. The whole list is refreshed, scrolled to the
        // end, and the newest message is checked again to set the bottom area.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "userMessageChanged");
                adapterV2.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(adapterV2.getItemCount());
                List<RichMessage> richMessages = adapterV2.getMessageList();
                if(!richMessages.isEmpty()) {
                    checkLastMessageIsSingleQuestion(richMessages.get(richMessages.size()-1));
                }
            }
        });
    }

    /**
     * A single question as the newest message switches to the question areas. Any other message
     * restores the input, which stays hidden for chat user id 1, and hides both question areas.
     */
    private void checkLastMessageIsSingleQuestion(RichMessage richMessage) {
        if(richMessage.ContentType == CoreEnums.MessageContentType.SingleQuestionJson.val()) {
            showSingleQuestionChoiceList(richMessage);
        } else {
            if(chatUserId == 1) {
                bottomInputArea.setVisibility(View.GONE);
            } else {
                bottomInputArea.setVisibility(View.VISIBLE);
            }
            waitForSingleQuestion.setVisibility(View.GONE);
            singleQuestionChoiceArea.setVisibility(View.GONE);
        }
    }

    private void checkAndDisableSingleQuestionButton(List<RichMessage> richMessages) {
        // VIP users always keep item 3 unlocked; non-VIP users are locked once they have sent any
        // single question.
        if(!MyProfileUtil.isVip()) {
            disableSingleQuestionButton(hasSendSingleQuestion(richMessages));
        } else {
            bottomMenuLock3.setVisibility(View.GONE);
            setSingleQuestionButtonClickListener();
        }
    }

    /**
     * Disabling shows the lock icon and removes the click listener, so a locked button does
     * nothing. Enabling hides the lock and installs the listener.
     */
    private void disableSingleQuestionButton(boolean disable) {
        if(disable) {
            bottomMenuLock3.setVisibility(View.VISIBLE);
            bottomMenuItem3.setOnClickListener(null);
        } else {
            bottomMenuLock3.setVisibility(View.GONE);
            setSingleQuestionButtonClickListener();
        }
    }

    private void setSingleQuestionButtonClickListener() {
        bottomMenuItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSingleQuestionClick();
            }
        });
    }

    private void showSingleQuestionChoiceList(RichMessage richMessage) {
        // The user's own pending question shows the waiting hint. The partner's question shows its
        // choices in place of the input, so the reply is made by tapping a choice. Either way, the
        // menu is closed.
        if(richMessage.UserId == MyProfileUtil.myId()){
            answerSingleQuestionHintView.setText(R.string.wait_for_single_question_answer);
            waitForSingleQuestion.setVisibility(View.VISIBLE);
            bottomInputArea.setVisibility(View.GONE);
            singleQuestionChoiceArea.setVisibility(View.GONE);
        } else {
            showSingleQuestionChoiceDialog(richMessage);
            waitForSingleQuestion.setVisibility(View.GONE);
            bottomInputArea.setVisibility(View.GONE);
            singleQuestionChoiceArea.setVisibility(View.VISIBLE);
        }
        setBottomMenuAreaGone();
    }

    private void showSingleQuestionChoiceDialog(RichMessage richMessage) {
        // Unparseable content leaves the list unchanged. Only the first entry's question id is
        // looked up, and a tapped choice's FullChoiceContent is sent as an ordinary text message.
        QuestionMessage questionMessage = JsonUtil.fromJson(richMessage.Content, new TypeToken<QuestionMessage>() {});
        if(questionMessage != null) {
            final SingleQuestionChoiceListAdapter adapter = new SingleQuestionChoiceListAdapter(this, QuestionStorage.getQuestion(questionMessage.Questions.get(0).QuestionId));
            questionChoiceListView.setAdapter(adapter);
            questionChoiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    QuestionChoice choice = adapter.getItem(position);
                    sendMessageButtonClick(choice.FullChoiceContent);
                }
            });
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the input closes the menu so the keyboard and the menu do not overlap.
        if(hasFocus) {
            setBottomMenuAreaGone();
        }
    }
    /**
     * Hides the menu only when it is visible; a GONE menu is left as is.
     */
    private void setBottomMenuAreaGone() {
        if(bottomMenuArea.getVisibility() == View.VISIBLE){
            bottomMenuArea.setVisibility(View.GONE);
        }
    }
}
