/*
 * Turns the stored chat with one other user into RecyclerView rows: the constructor loads the
 * messages and the other member once, getItemViewType picks a row kind from each message's sender
 * and content type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it
 * in. Unless userId is 1, every message position is shifted by one, because a profile card sits at
 * position 0 and a gray tip row sits at the end. Photo, recording, question and answer rows start
 * network loads, storage writes or other activities from their click and play handlers. Subclasses
 * supply the VIP purchase screen and the user detail screen.
 */
package com.norrivan.cecommon.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.activity.CEAnswerMultiQuestionActivity;
import com.norrivan.cecommon.activity.CEChatV2Activity;
import com.norrivan.cecommon.activity.CEMatchRateActivity;
import com.norrivan.cecommon.activity.CEViewAnswerActivity;
import com.norrivan.cecommon.activity.ImagesDetailActivity;
import com.norrivan.cecommon.customview.AudioPlayerView;
import com.norrivan.cecommon.data.AnswerMessage;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.Question;
import com.norrivan.cecommon.data.QuestionMessage;
import com.norrivan.cecommon.data.RichMessage;
import com.norrivan.cecommon.data.UserSessionStatus;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.storage.QuestionStorage;
import com.norrivan.cecommon.thirdparty.roundedimageview.RoundedImageView;
import com.norrivan.cecommon.utils.FileUtil;
import com.norrivan.cecommon.utils.JsonUtil;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.ProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.cecommon.utils.TimeUtil;
import com.norrivan.cecommon.utils.ViewUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Date;
import java.util.List;

/**
 * Abstract because the two navigation targets, buying VIP and opening a user's detail page, are
 * left to subclasses; all row logic lives here.
 */
public abstract class CEChatListAdapterV2 extends RecyclerView.Adapter {
    /**
     * Same object as activity, kept as a Context for inflating layouts, reading strings and
     * starting activities.
     */
    private Context    context;
    protected BaseActivity activity;
    private static final String TAG = CEChatListAdapterV2.class.getSimpleName();

    /**
     * Filled once in the constructor and returned by reference from getMessageList, so callers can
     * change it in place; every row count, row lookup and question or answer search reads this
     * list.
     */
    private List<RichMessage> messageList;
    /**
     * The other user in this chat; the value 1 switches off the profile card and gray tip rows.
     */
    protected long  userId;
    private long    myId;
    private String  myIconUrl;
    /**
     * Head icon URL of the other user, set to an empty string when the member lookup in the
     * constructor throws.
     */
    private String  otherUserIcon;
    /**
     * Supplies the gender, contacts, big icon and id used by the profile card, left private photos
     * and head icon clicks.
     */
    private Member chatMember;

    /**
     * Eleven distinct view types, 0 to 10. They are final fields with literal values, which makes
     * them compile-time constants, and only that lets them serve as case labels in the two
     * switches below.
     */
    private final int c_TypeProfileCard          = 0;
    private final int c_TypeLeftContentText      = 1;
    private final int c_TypeLeftContentPhoto     = 2;
    private final int c_TypeLeftContentRecording = 3;
    private final int c_TypeLeftQuestion         = 4;
    private final int c_TypeRightContentText     = 5;
    private final int c_TypeRightContentPhoto    = 6;
    private final int c_TypeRightContentRecording= 7;
    private final int c_TypeRightQuestion        = 8;
    private final int c_TypeAnswer               = 9;
    private final int c_TypeGrayTips             = 10;

    /**
     * One listener is shared by every head icon and the profile card; it reads chatMember.Id when
     * clicked, not when attached.
     */
    private View.OnClickListener goUserDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goUserDetail(chatMember.Id);
        }
    };

    /**
     * Called from toImageDetail when a private photo is opened without a high enough VIP level.
     */
    protected abstract void goBuyVipActivity();
    /**
     * Called with the chat member's id when a head icon or the profile card is clicked.
     */
    protected abstract void goUserDetail(long userId);

    /**
     * Reads my own id and icon first, then this chat's messages, then the member, so that every
     * field used during binding is set before the adapter is attached.
     */
    public CEChatListAdapterV2(BaseActivity activity, long userId) {
        this.activity = activity;
        context = activity;
        myId = MyProfileUtil.myId();
        myIconUrl = MyProfileUtil.myProfile().IconUrl;
        this.userId = userId;
        // The list comes from storage using the arguments 1 and 100, and this constructor does not
        // reload it afterwards.
        messageList = MessageStorageV2.inst().getChatMessages(userId, 1, 100);
        // If the member lookup or its IconUrl read throws, the other user's icon falls back to an
        // empty string.
        try {
            chatMember = MessageStorageV2.inst().getMember(userId);
            otherUserIcon = chatMember.IconUrl;
        } catch (Exception ex) {
            otherUserIcon = "";
        }

        // Runs after the fields are set; its return value is not stored, so chatMember and
        // otherUserIcon keep the values read just above.
        reloadChatMember();
    }

    /**
     * Asks storage for the member again with the flag set to true and discards the result.
     */
    private void reloadChatMember() {
        MessageStorageV2.inst().getMember(userId, true);
    }

    public List<RichMessage> getMessageList() {
        return messageList;
    }

    /**
     * Reads the last element, so it throws on an empty list; setGrayTips checks isEmpty before
     * calling it.
     */
    private RichMessage getLastMessage() {
        return messageList.get(messageList.size() - 1);
    }

    /**
     * Adds the profile card and gray tip rows unless userId is 1. With 5 messages and userId 7
     * this gives 7 rows: the card at 0, messages at 1 to 5 and the tip at 6; with userId 1 it
     * gives 5.
     */
    @Override
    public int getItemCount() {
        int messageSize = messageList.size();
        if (userId != 1) {
            return (messageSize + 2);
        }

        return messageSize;
    }

    /**
     * Answers are checked before the sender, so answer messages from either side share one layout.
     * Any content type not matched below keeps the default, left text, even for my own messages.
     */
    @Override
    public int getItemViewType(int position) {
        RichMessage message;
        int viewType = c_TypeLeftContentText;
        if (userId == 1) {
            message = messageList.get(position);
        } else {
            // The card and tip positions return before any list access, so position - 1 below
            // always falls between 0 and size - 1.
            if (position == 0) {
                return c_TypeProfileCard;
            }

            if (position == (getItemCount() - 1)) {
                return c_TypeGrayTips;
            }

            message = messageList.get(position - 1);
        }

        // For example, a Recording message whose UserId equals myId becomes
        // c_TypeRightContentRecording; the same message from the other user becomes
        // c_TypeLeftContentRecording.
        CoreEnums.MessageContentType contentType = CoreEnums.MessageContentType.valueOf(message.ContentType);

        if (contentType == CoreEnums.MessageContentType.MultiQuestionAnswerJson) {
            viewType = c_TypeAnswer;
            return viewType;
        }

        if (message.UserId == myId) {
            if (contentType == CoreEnums.MessageContentType.Txt) {
                viewType = c_TypeRightContentText;
            } else if (contentType == CoreEnums.MessageContentType.Photo || contentType == CoreEnums.MessageContentType.Private) {
                viewType = c_TypeRightContentPhoto;
            } else if (contentType == CoreEnums.MessageContentType.Recording) {
                viewType = c_TypeRightContentRecording;
            } else if (contentType == CoreEnums.MessageContentType.SingleQuestionJson ||
                    contentType == CoreEnums.MessageContentType.MultiQuestionJson) {
                viewType = c_TypeRightQuestion;
            }
        } else {
            if (contentType == CoreEnums.MessageContentType.Txt) {
                viewType = c_TypeLeftContentText;
            } else if (contentType == CoreEnums.MessageContentType.Photo || contentType == CoreEnums.MessageContentType.Private) {
                viewType = c_TypeLeftContentPhoto;
            } else if (contentType == CoreEnums.MessageContentType.Recording) {
                viewType = c_TypeLeftContentRecording;
            } else if (contentType == CoreEnums.MessageContentType.SingleQuestionJson ||
                    contentType == CoreEnums.MessageContentType.MultiQuestionJson) {
                viewType = c_TypeLeftQuestion;
            }
        }

        return viewType;
    }

    /**
     * Left and right rows share holder classes and differ only in layout. Views are inflated with
     * a null parent, so they are not given layout params from the RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only the constants returned by getItemViewType appear here; any other value would return
        // a null holder.
        switch (viewType) {
            case c_TypeLeftContentText: {
                viewHolder = new ContentTextHolder(View.inflate(context, R.layout.ce_inflater_chat_v2_left_content_text, null));
                break;
            }
            case c_TypeLeftContentPhoto: {
                viewHolder = new ContentPhotoHolder(View.inflate(context, R.layout.ce_inflater_chat_v2_left_content_photo, null));
                break;
            }
            case c_TypeLeftContentRecording: {
                viewHolder = new ContentRecordingHolder(View.inflate(context, R.layout.ce_inflater_chat_v2_left_content_recording, null));
                break;
            }
            case c_TypeLeftQuestion: {
                viewHolder = new QuestionHolder(View.inflate(context, R.layout.ce_inflater_chat_v2_left_question, null));
                break;
            }
            case c_TypeRightContentText: {
                viewHolder = new ContentTextHolder(View.inflate(context, R.layout.ce_inflater_chat_v2_right_content_text, null));
                break;
            }
            case c_TypeRightContentPhoto: {
                viewHolder = new ContentPhotoHolder(View.inflate(context, R.layout.ce_inflater_chat_v2_right_photo, null));
                break;
            }
            case c_TypeRightContentRecording: {
                viewHolder = new ContentRecordingHolder(View.inflate(context, R.layout.ce_inflater_chat_v2_right_content_recording, null));
                break;
            }
            case c_TypeRightQuestion: {
                viewHolder = new QuestionHolder(View.inflate(context, R.layout.ce_inflater_chat_v2_right_question, null));
                break;
            }
            case c_TypeAnswer: {
                viewHolder = new AnswerHolder(View.inflate(context, R.layout.ce_inflater_chat_v2_answer, null));
                break;
            }
            case c_TypeGrayTips: {
                viewHolder = new GrayTipsHolder(View.inflate(context, R.layout.ce_inflater_chat_v2_gray_tips, null));
                break;
            }
            case c_TypeProfileCard: {
                viewHolder = new ProfileCardHolder(View.inflate(context, R.layout.ce_inflater_chat_profile_card, null));
                break;
            }
        }

        return viewHolder;
    }

    /**
     * Resolves the message the same way getItemViewType does. The card and tip rows get an empty
     * RichMessage, which their branches never read, because setProfileCard and setGrayTips work
     * from fields instead.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RichMessage message;
        if (userId == 1) {
            message = messageList.get(position);
        } else {
            if (position == 0 || position == (getItemCount() - 1)) {
                message = new RichMessage();
            } else {
                message = messageList.get(position - 1);
            }
        }

        // The view type is computed again from the position rather than read from the holder, so
        // both must agree with getItemViewType.
        switch (getItemViewType(position)) {
            case c_TypeProfileCard: {
                setProfileCard(holder);
                break;
            }
            case c_TypeLeftContentText: {
                final ContentTextHolder lTextHolder = (ContentTextHolder) holder;
                setOtherHeadIconView(lTextHolder.headIconView);
                lTextHolder.contentTextView.setText(message.Content);
                // Text and photo rows format the time with TimeUtil.getMMTime directly; other rows
                // go through getComeTime, which calls the same method.
                lTextHolder.timeView.setText(TimeUtil.getMMTime(message.Time));
                ImageLoader.getInstance().displayImage(otherUserIcon, lTextHolder.headIconView, CEOptionsConfig.c_HeadDisplayOption);
                break;
            }
            case c_TypeLeftContentRecording: {
                final ContentRecordingHolder lRecordingHolder = (ContentRecordingHolder) holder;
                setOtherHeadIconView(lRecordingHolder.headIconView);
                lRecordingHolder.timeView.setText(getComeTime(message.Time));
                // The unread dot follows the stored Readed flag, and is hidden again when playback
                // starts.
                if (message.Readed == CoreEnums.DBReaded.NotRead) {
                    lRecordingHolder.readStatueView.setVisibility(View.VISIBLE);
                } else {
                    lRecordingHolder.readStatueView.setVisibility(View.INVISIBLE);
                }

                // The recording is fetched asynchronously, and success may run off the main
                // thread. That is why the views are only touched inside runOnUiThread. The tag
                // names the recording the holder shows, so a download that ends after the holder
                // was bound to another message leaves it alone.
                final String recordingUrl = message.Content;
                lRecordingHolder.contentRecordingView.setTag(recordingUrl);
                ServerUtil.downloadObject(recordingUrl, new IServerRequestHandler<String>() {
                    @Override
                    public void success(final String data) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!recordingUrl.equals(lRecordingHolder.contentRecordingView.getTag())) {
                                    return;
                                }
                                try {
                                    // Any exception while reading the duration only hides the
                                    // label; the audio path and animation are still set below.
                                    lRecordingHolder.recordingDurationView.setText(FileUtil.getRecordingDuration(context, data)/1000 + "'");
                                    lRecordingHolder.recordingDurationView.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    lRecordingHolder.recordingDurationView.setVisibility(View.INVISIBLE);
                                }
                                lRecordingHolder.contentRecordingView.setAudioPath(data, true);
                                lRecordingHolder.contentRecordingView.setAudioAnimBackgroundRes(R.drawable.ce_chat_v2_left_audio_player_anim);
                                lRecordingHolder.contentRecordingView.setPlayAnimation(true);
                            }
                        });
                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception e) {

                    }
                }, null);

                // Copied into a final local so the listener below can use it; the listener is
                // replaced on each bind.
                final RichMessage recordingMessage = message;
                // Playing is taken as reading: the dot is hidden and storage is told to mark the
                // message read. The RichMessage held in messageList keeps its old Readed value
                // until the list is reloaded.
                lRecordingHolder.contentRecordingView.setAudioStatusListener(new AudioPlayerView.AudioStatusListener() {
                    @Override
                    public void playing() {
                        lRecordingHolder.readStatueView.setVisibility(View.INVISIBLE);
                        MessageStorageV2.inst().markMessageRead(recordingMessage.UserId, recordingMessage.MessageId);
                    }

                    @Override
                    public void pause() {

                    }

                    @Override
                    public void playOver() {

                    }
                });
                break;
            }
            case c_TypeLeftContentPhoto: {
                final ContentPhotoHolder lPhotoHolder = (ContentPhotoHolder) holder;
                setOtherHeadIconView(lPhotoHolder.headIconView);
                lPhotoHolder.timeView.setText(TimeUtil.getMMTime(message.Time));
                final RichMessage photoMessage = message;
                // The click listener is set on every bind, so a recycled holder always opens the
                // message it currently shows.
                lPhotoHolder.contentPhotoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toImageDetail(lPhotoHolder.contentPhotoView, photoMessage);
                    }
                });
                // Private photos are not loaded from the network; a local blur drawable is picked
                // by MessageId % 5, and the other member's gender decides the name prefix. For
                // MessageId 12 this gives "chat_blur_male_2", or "chat_blur_2" for a female
                // member.
                if (message.ContentType == CoreEnums.MessageContentType.Private.val()) {
                    int blurRes = ViewUtil.$drawable(context, "chat_blur_male_" + message.MessageId % 5);
                    if (chatMember.Gender == CoreEnums.Gender.Female.val()) {
                        blurRes = ViewUtil.$drawable(context, "chat_blur_" + message.MessageId % 5);
                    }
                    lPhotoHolder.contentPhotoView.setImageResource(blurRes);
                } else if (message.ContentType == CoreEnums.MessageContentType.Photo.val()) {
                    // Plain photos load the URL held in Content.
                    ImageLoader.getInstance().displayImage(message.Content, lPhotoHolder.contentPhotoView, CEOptionsConfig.c_DisplayImageOption);
                }
                break;
            }
            case c_TypeLeftQuestion: {
                QuestionHolder lQuestionHolder = (QuestionHolder) holder;
                setOtherHeadIconView(lQuestionHolder.headIconView);

                lQuestionHolder.timeView.setText(getComeTime(message.Time));

                // A single question message holds JSON whose first question id is looked up in
                // QuestionStorage for the title, and the hint line is hidden. If the JSON does not
                // parse, the branch ends early and the text views keep what they had before.
                if (message.ContentType == CoreEnums.MessageContentType.SingleQuestionJson.val()) {
                    QuestionMessage qm = JsonUtil.fromJson(message.Content, new TypeToken<QuestionMessage>() {
                    });
                    if (qm == null) {
                        break;
                    }
                    Question question = QuestionStorage.getQuestion(qm.Questions.get(0).QuestionId);
                    lQuestionHolder.hintTextView.setVisibility(View.GONE);
                    lQuestionHolder.contentTextView.setText(question.QuestionTitle);
                } else if (message.ContentType == CoreEnums.MessageContentType.MultiQuestionJson.val()) {
                    // Multi question messages show their own text plus a clickable hint; the left
                    // hint text differs from the right one.
                    setMultiQuestionHolder(holder, message, R.string.multi_question_hint_left);
                }
                break;
            }
            case c_TypeRightContentText: {
                final ContentTextHolder rTextHolder = (ContentTextHolder) holder;
                setMyHeadIconView(rTextHolder.headIconView);
                rTextHolder.contentTextView.setText(message.Content);
                rTextHolder.timeView.setText(TimeUtil.getMMTime(message.Time));
                ImageLoader.getInstance().displayImage(myIconUrl, rTextHolder.headIconView, CEOptionsConfig.c_HeadDisplayOption);
                break;
            }
            case c_TypeRightContentPhoto: {
                final ContentPhotoHolder rPhotoHolder = (ContentPhotoHolder) holder;
                setMyHeadIconView(rPhotoHolder.headIconView);
                rPhotoHolder.timeView.setText(TimeUtil.getMMTime(message.Time));
                final RichMessage photoMessage = message;
                rPhotoHolder.contentPhotoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toImageDetail(rPhotoHolder.contentPhotoView, photoMessage);
                    }
                });
                // Same blur choice as the left photo row, but the gender is mine, not the other
                // member's.
                if (message.ContentType == CoreEnums.MessageContentType.Private.val()) {
                    int blurRes = ViewUtil.$drawable(context, "chat_blur_male_" + message.MessageId % 5);
                    if (MyProfileUtil.myGender() == CoreEnums.Gender.Female) {
                        blurRes = ViewUtil.$drawable(context, "chat_blur_" + message.MessageId % 5);
                    }
                    rPhotoHolder.contentPhotoView.setImageResource(blurRes);
                } else if (message.ContentType == CoreEnums.MessageContentType.Photo.val()) {
                    ImageLoader.getInstance().displayImage(message.Content, rPhotoHolder.contentPhotoView, CEOptionsConfig.c_DisplayImageOption);
                }
                break;
            }
            case c_TypeRightContentRecording: {
                final ContentRecordingHolder rRecordingHolder = (ContentRecordingHolder) holder;
                setMyHeadIconView(rRecordingHolder.headIconView);
                rRecordingHolder.timeView.setText(getComeTime(message.Time));
                // The unread dot is always hidden on my own recordings, and no play listener is
                // set here.
                rRecordingHolder.readStatueView.setVisibility(View.INVISIBLE);
                ServerUtil.downloadObject(message.Content, new IServerRequestHandler<String>() {
                    @Override
                    public void success(final String data) {
                        // Same main-thread hop and duration guard as the left recording. The read
                        // dot stays hidden for my own messages.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    rRecordingHolder.recordingDurationView.setText(FileUtil.getRecordingDuration(context, data)/1000 + "'");
                                    rRecordingHolder.recordingDurationView.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    rRecordingHolder.recordingDurationView.setVisibility(View.INVISIBLE);
                                }
                                rRecordingHolder.contentRecordingView.setAudioPath(data, true);
                                rRecordingHolder.contentRecordingView.setAudioAnimBackgroundRes(R.drawable.ce_chat_v2_right_audio_player_anim);
                                rRecordingHolder.contentRecordingView.setPlayAnimation(true);
                            }
                        });
                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception e) {

                    }
                }, null);
                break;
            }
            case c_TypeRightQuestion: {
                QuestionHolder rQuestionHolder = (QuestionHolder) holder;
                setMyHeadIconView(rQuestionHolder.headIconView);

                rQuestionHolder.timeView.setText(getComeTime(message.Time));

                if (message.ContentType == CoreEnums.MessageContentType.SingleQuestionJson.val()) {
                    QuestionMessage qm = JsonUtil.fromJson(message.Content, new TypeToken<QuestionMessage>() {
                    });
                    if (qm == null) {
                        break;
                    }
                    Question question = QuestionStorage.getQuestion(qm.Questions.get(0).QuestionId);
                    rQuestionHolder.hintTextView.setVisibility(View.GONE);
                    rQuestionHolder.contentTextView.setText(question.QuestionTitle);
                } else if (message.ContentType == CoreEnums.MessageContentType.MultiQuestionJson.val()) {
                    setMultiQuestionHolder(holder, message, R.string.multi_question_hint_right);
                }
                break;
            }
            // Answer rows use one layout for both senders and read the sender inside
            // setAnswerHolder.
            case c_TypeAnswer: {
                setAnswerHolder(holder, message);
                break;
            }
            case c_TypeGrayTips: {
                setGrayTips(holder);
                break;
            }
            default: break;
        }
    }

    /**
     * Fills the card from chatMember: small and big icons, a profile line, four contact lines, and
     * a click on the whole card that opens the user's detail page.
     */
    private void setProfileCard(RecyclerView.ViewHolder holder) {
        final ProfileCardHolder profileCardHolder = (ProfileCardHolder) holder;
        ImageLoader.getInstance().displayImage(otherUserIcon, profileCardHolder.headIconView, CEOptionsConfig.c_HeadDisplayOption);
        // The gender-based placeholder is shown while the big icon loads and when its URL is
        // empty.
        ImageLoader.getInstance().displayImage(chatMember.BigIconUrl, profileCardHolder.bigIconView,
                getGenderHeadDisplayOptions(CoreEnums.Gender.valueOf(chatMember.Gender)));
        profileCardHolder.profileTextView.setText(ProfileUtil.getProfileLineWithAgeHWConstellation(chatMember));

        // Each contact line is hidden or shown according to my VIP level inside setContact.
        setContact(profileCardHolder.contact1, chatMember.ContactA, R.string.contact_format_1);
        setContact(profileCardHolder.contact2, chatMember.ContactB, R.string.contact_format_2);
        setContact(profileCardHolder.contact3, chatMember.ContactC, R.string.contact_format_3);
        setContact(profileCardHolder.contact4, chatMember.ContactOther, R.string.contact_format_other);
        profileCardHolder.itemView.setOnClickListener(goUserDetailListener);
    }

    /**
     * Builds new options on each call, cached in memory and on disk with RGB_565 bitmaps. Gender
     * Male picks the male card drawable; any other gender picks the female one.
     */
    private DisplayImageOptions getGenderHeadDisplayOptions(CoreEnums.Gender gender){
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(gender==CoreEnums.Gender.Male ? R.drawable.chat_profile_card_male : R.drawable.chat_profile_card_female)
                .showImageOnLoading(gender==CoreEnums.Gender.Male ? R.drawable.chat_profile_card_male : R.drawable.chat_profile_card_female)
                .build();
    }

    /**
     * Picks one of three values for the contact slot: below DiamondVip the VIP prompt string; at
     * DiamondVip or above, the not-edited string when StringUtil.isNotEdit accepts the contact;
     * otherwise the contact itself.
     */
    private void setContact(TextView contactView, String contactString, @StringRes int contactName) {
        if (MyProfileUtil.myProfile().VipLevel >= CoreEnums.VipLevel.DiamondVip.val()) {
            if (StringUtil.isNotEdit(contactString)) {
                setContact(contactView, contactName, context.getString(R.string.not_edit));
            }
            else {
                setContact(contactView, contactName, contactString);
            }
        } else {
            setContact(contactView, contactName, context.getString(R.string.contact_vip));
        }
    }

    /**
     * contactName is a format string with one argument, and the chosen value is placed into it.
     */
    private void setContact(TextView contactView, @StringRes int contactName, String contactValue) {
        contactView.setText(context.getString(contactName, contactValue));
    }

    private void setAnswerHolder(RecyclerView.ViewHolder holder, final RichMessage richMessage) {
        AnswerHolder answerHolder = (AnswerHolder) holder;
        // The time line is always set, and the click listener is replaced on each bind.
        answerHolder.timeView.setText(getComeTime(richMessage.Time));
        if(richMessage.UserId == MyProfileUtil.myId()) {
            answerHolder.hintTextView.setText(R.string.check_the_compatibility);
        } else {
            answerHolder.hintTextView.setText(R.string.check_the_compatibility_with_his_answer);
        }

        answerHolder.hintTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer JSON is parsed at click time, not at bind time, and a click on one
                // that does not parse does nothing. The question it refers to is looked up among
                // the loaded messages only.
                AnswerMessage answerMessage = JsonUtil.fromJson(richMessage.Content, new TypeToken<AnswerMessage>() {
                });
                if (answerMessage == null) {
                    return;
                }
                // getQuestionMessageJson returns an empty string when the question message is not
                // among the loaded messages, and that empty string is passed on as is.
                Intent intent = CEMatchRateActivity.newIntent(context, otherUserIcon, getQuestionMessageJson(answerMessage.QuestionMessageId), richMessage.Content);
                context.startActivity(intent);
            }
        });
    }

    private void setGrayTips(RecyclerView.ViewHolder holder) {
        // This row is shown only when the list has the two extra rows, and it reads messageList at
        // size() - 1. With no message loaded the row stays hidden.
        GrayTipsHolder tipsHolder = (GrayTipsHolder) holder;
        TextView grayTips = tipsHolder.grayTipsView;
        if (messageList.isEmpty()) {
            grayTips.setVisibility(View.GONE);
            return;
        }
        RichMessage lastMessage = getLastMessage();
        // The session status is fetched from storage each time this row is bound.
        UserSessionStatus userSessionStatus = MessageStorageV2.inst().getUserSession(CoreEnums.MessageBehaviorType.Chat, userId);
        int messageContentType = lastMessage.ContentType;
        // The last message decides the tip. For my own messages, content types below 10 show the
        // waiting text unless the session says the other side has read it. A single question shows
        // a fixed text without checking the session, and a multi question or answer follows the
        // session status. Any other type of 10 or more leaves the row as it was.
        if (lastMessage.UserId == myId){
            if (messageContentType < 10){
                //wait for reply
                setGrayTipsWithSessionStatus(userSessionStatus, grayTips, context.getString(R.string.wait_for_reply));
            } else {
                if (messageContentType == CoreEnums.MessageContentType.SingleQuestionJson.val()){
                    //问题消息
                    grayTips.setText(R.string.wait_for_single_question_answer);
                    grayTips.setVisibility(View.VISIBLE);
                } else if (messageContentType == CoreEnums.MessageContentType.MultiQuestionJson.val()){
                    //留言消息
                    setGrayTipsWithSessionStatus(userSessionStatus, grayTips, context.getString(R.string.wait_for_single_question_answer));
                    grayTips.setVisibility(View.VISIBLE);
                }else if (messageContentType == CoreEnums.MessageContentType.MultiQuestionAnswerJson.val()){
                     setGrayTipsWithSessionStatus(userSessionStatus, grayTips, context.getString(R.string.wait_for_reply));
                }
            }
        } else{
            // For the other user's messages, only a single question shows a tip; types below 10,
            // multi questions and answers hide the row.
            if (messageContentType < 10){
                grayTips.setVisibility(View.GONE);
            } else {
                if (messageContentType == CoreEnums.MessageContentType.SingleQuestionJson.val()){
                    grayTips.setText(R.string.single_question_hint);
                    grayTips.setVisibility(View.VISIBLE);
                } else if (messageContentType == CoreEnums.MessageContentType.MultiQuestionJson.val()){
                    grayTips.setVisibility(View.GONE);
                } else if (messageContentType == CoreEnums.MessageContentType.MultiQuestionAnswerJson.val()){
                    grayTips.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the message's own text, or a fixed hint text when the JSON does not parse or its
     * Content is empty, and always shows the hint line with the given string.
     */
    private void setMultiQuestionHolder(RecyclerView.ViewHolder holder, final RichMessage message, @StringRes int hintStringRes) {
        QuestionHolder questionHolder = (QuestionHolder) holder;
        QuestionMessage qm = JsonUtil.fromJson(message.Content, new TypeToken<QuestionMessage>() {
        });
        if (qm != null && !StringUtil.isNullOrEmpty(qm.Content)) {
            questionHolder.contentTextView.setText(qm.Content);
        } else {
            questionHolder.contentTextView.setText(R.string.leave_words_of_hint);
        }
        questionHolder.hintTextView.setVisibility(View.VISIBLE);
        questionHolder.hintTextView.setText(hintStringRes);
        questionHolder.hintTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing unless the message was sent to me. A message already
                // marked read opens the answer viewer; an unread one opens the answer screen for a
                // result, with request code c_RequestCodeMultiQuestion, so the chat activity
                // handles what comes back.
                if (message.ToUserId == myId) {
                    if (message.Readed == CoreEnums.DBReaded.Readed) {
                        toViewAnswerActivity(message);
                    } else {
                        Intent intent = new Intent(activity, CEAnswerMultiQuestionActivity.class);
                        intent.putExtra("QuestionMessage", message.Content);
                        intent.putExtra("myAnswerView", otherUserIcon);
                        intent.putExtra("MessageId", message.MessageId);
                        intent.putExtra("UserId", userId);
                        activity.startActivityForResult(intent, CEChatV2Activity.c_RequestCodeMultiQuestion);
                    }
                }
            }
        });
    }

    /**
     * An OtherReaded session replaces the given text with the read text; in every case the tip
     * ends up visible.
     */
    private void setGrayTipsWithSessionStatus(UserSessionStatus sessionStatus, TextView tipsView, String textString) {
        if (sessionStatus.SessionStatus == CoreEnums.SessionStatus.OtherReaded.val()){
            tipsView.setText(R.string.other_readed);
        } else {
            tipsView.setText(textString);
        }
        tipsView.setVisibility(View.VISIBLE);
    }

    private void setMyHeadIconView(ImageView headIconView){
        ImageLoader.getInstance().displayImage(myIconUrl, headIconView, CEOptionsConfig.c_HeadDisplayOption);
    }

    /**
     * The head icon opens the user detail page only when the member's id is not 1; in that case no
     * listener is set here.
     */
    private void setOtherHeadIconView(ImageView headIconView){
        ImageLoader.getInstance().displayImage(otherUserIcon, headIconView, CEOptionsConfig.c_HeadDisplayOption);
        if (chatMember.Id != 1) {
            headIconView.setOnClickListener(goUserDetailListener);
        }
    }

    /**
     * Scans the loaded messages for answer messages, parsing each one, and returns the raw JSON of
     * the first whose QuestionMessageId matches. It returns an empty string when none match or
     * none parse.
     */
    private String getAnswerMessage(long QuestionMessageId){
        for (RichMessage message: messageList){
            if(message.ContentType != CoreEnums.MessageContentType.MultiQuestionAnswerJson.val()){
                continue;
            }

            AnswerMessage answerMessage = JsonUtil.fromJson(message.Content, new TypeToken<AnswerMessage>() {
            });
            if (answerMessage != null && answerMessage.QuestionMessageId == QuestionMessageId) {
                return message.Content;
            }
        }
        return "";
    }

    /**
     * Linear search by MessageId over the loaded messages; returns the first match's Content, or
     * an empty string when the message is not loaded.
     */
    private String getQuestionMessageJson(long messageId) {
        for (RichMessage message: messageList) {
            if (message.MessageId == messageId) {
                return message.Content;
            }
        }
        return "";
    }

    private String getComeTime(Date date) {
        return TimeUtil.getMMTime(date);
    }

    /**
     * Passes the question JSON and the matching answer JSON; the answer is looked up by this
     * question message's own id, and is an empty string when it is not loaded.
     */
    private void toViewAnswerActivity(RichMessage richMessage){
        Intent answerIntent = new Intent(context, CEViewAnswerActivity.class);
        answerIntent.putExtra("ChatUserHead", otherUserIcon);
        answerIntent.putExtra("QuestionMessage", richMessage.Content);
        answerIntent.putExtra("AnswerMessageJson", getAnswerMessage(richMessage.MessageId));
        context.startActivity(answerIntent);
    }

    /**
     * Without DiamondVip, any photo that is not a plain Photo, which means a Private one, sends
     * the user to the VIP purchase screen instead. Otherwise the photo URL and its bounds on
     * screen go to the detail activity.
     */
    private void toImageDetail(View view, RichMessage m) {
        if (MyProfileUtil.myProfile().VipLevel < CoreEnums.VipLevel.DiamondVip.val() &&
                m.ContentType != CoreEnums.MessageContentType.Photo.val()) {
            goBuyVipActivity();
            return;
        }

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int top = frame.top;
        int[] location = new int[2];
        // getLocationOnScreen fills screen coordinates, for example x 40 and y 600, which are
        // passed unchanged together with the view's width and height.
        view.getLocationOnScreen(location);
        int w = view.getWidth();
        int h = view.getHeight();

        Bundle bundle = new Bundle();
        bundle.putString("INTENT_IMAGE_URL_TAG", m.Content);
        bundle.putInt("INTENT_IMAGE_X_TAG", location[0]);

        bundle.putInt("INTENT_IMAGE_Y_TAG", location[1]);
        bundle.putInt("INTENT_IMAGE_W_TAG", w);
        bundle.putInt("INTENT_IMAGE_H_TAG", h);

        Intent imageDetailIntent = new Intent(activity, ImagesDetailActivity.class);
        imageDetailIntent.putExtras(bundle);
        activity.startActivity(imageDetailIntent);
        // Zero enter and exit animations mean no window transition is played when the detail
        // screen opens.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Holds its own itemView field, which hides the inherited ViewHolder.itemView but is set to
     * the same view.
     */
    private class ProfileCardHolder extends RecyclerView.ViewHolder {
        RoundedImageView headIconView;
        ImageView bigIconView;
        TextView profileTextView;
        TextView contact1;
        TextView contact2;
        TextView contact3;
        TextView contact4;
        View itemView;
        private ProfileCardHolder (View view) {
            super(view);
            headIconView = (RoundedImageView) view.findViewById(R.id.ce_inflater_chat_profile_card_head);
            bigIconView = (ImageView) view.findViewById(R.id.ce_inflater_chat_profile_card_big_head_icon);
            profileTextView = (TextView) view.findViewById(R.id.ce_inflater_chat_profile_card_profile_text_view);
            contact1 = (TextView) view.findViewById(R.id.ce_inflater_chat_profile_card_contact_way_1);
            contact2 = (TextView) view.findViewById(R.id.ce_inflater_chat_profile_card_contact_way_2);
            contact3 = (TextView) view.findViewById(R.id.ce_inflater_chat_profile_card_contact_way_3);
            contact4 = (TextView) view.findViewById(R.id.ce_inflater_chat_profile_card_contact_way_4);

            this.itemView = view;
        }
    }

    /**
     * Used for both left and right text layouts, so both must contain these three ids.
     */
    private class ContentTextHolder extends RecyclerView.ViewHolder {
        RoundedImageView headIconView;
        TextView timeView;
        TextView contentTextView;

        public ContentTextHolder(View itemView) {
            super(itemView);
            headIconView = (RoundedImageView) itemView.findViewById(R.id.ce_inflater_chat_v2_head_icon);
            timeView = (TextView) itemView.findViewById(R.id.ce_inflater_chat_v2_come_time);
            contentTextView = (TextView) itemView.findViewById(R.id.ce_inflater_chat_v2_message_content_text);
        }
    }

    /**
     * Its hint view carries the click that opens the match rate screen.
     */
    private class AnswerHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView hintTextView;

        public AnswerHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.ce_inflater_chat_v2_come_time);
            hintTextView = (TextView) itemView.findViewById(R.id.ce_inflater_chat_v2_hint_text_view);
        }
    }

    /**
     * photoParentView is looked up but no bind step in this adapter uses it.
     */
    private class ContentPhotoHolder extends RecyclerView.ViewHolder {
        RoundedImageView headIconView;
        TextView timeView;
        ImageView contentPhotoView;
        View photoParentView;

        private ContentPhotoHolder(View itemView) {
            super(itemView);
            headIconView = (RoundedImageView) itemView.findViewById(R.id.ce_inflater_chat_v2_head_icon);
            timeView = (TextView) itemView.findViewById(R.id.ce_inflater_chat_v2_come_time);
            contentPhotoView = (ImageView) itemView.findViewById(R.id.ce_inflater_chat_v2_message_content_photo);
            photoParentView = itemView.findViewById(R.id.ce_inflater_chat_v2_message_content_photo_area);
        }
    }

    /**
     * Used for both left and right recording layouts; the duration label and read dot are updated
     * after the download finishes.
     */
    private class ContentRecordingHolder extends RecyclerView.ViewHolder {
        RoundedImageView headIconView;
        TextView timeView;
        AudioPlayerView contentRecordingView;
        ImageView readStatueView;
        TextView recordingDurationView;

        private ContentRecordingHolder(View itemView) {
            super(itemView);
            headIconView = (RoundedImageView) itemView.findViewById(R.id.ce_inflater_chat_v2_head_icon);
            timeView = (TextView) itemView.findViewById(R.id.ce_inflater_chat_v2_come_time);
            contentRecordingView = (AudioPlayerView) itemView.findViewById(R.id.ce_inflater_chat_v2_message_content_audio_player);
            readStatueView = (ImageView) itemView.findViewById(R.id.ce_inflater_chat_v2_recording_read_statue);
            recordingDurationView = (TextView) itemView.findViewById(R.id.ce_inflater_chat_v2_recording_duration);

        }
    }

    /**
     * Used for single and multi question rows on both sides; hintTextView is hidden for single
     * questions and shown for multi questions.
     */
    private class QuestionHolder extends RecyclerView.ViewHolder {
        RoundedImageView headIconView;
        TextView timeView;
        TextView contentTextView;
        TextView hintTextView;

        private QuestionHolder(View itemView) {
            super(itemView);
            headIconView = (RoundedImageView) itemView.findViewById(R.id.ce_inflater_chat_v2_head_icon);
            timeView = (TextView) itemView.findViewById(R.id.ce_inflater_chat_v2_come_time);
            contentTextView = (TextView) itemView.findViewById(R.id.ce_inflater_chat_v2_message_content_text);
            hintTextView = (TextView) itemView.findViewById(R.id.ce_inflater_chat_v2_hint_text_view);
        }
    }

    /**
     * Uses the same hint view id as the answer and question layouts, within its own layout.
     */
    private class GrayTipsHolder extends RecyclerView.ViewHolder {
        TextView grayTipsView;

        private GrayTipsHolder(View itemView) {
            super(itemView);
            grayTipsView = (TextView) itemView.findViewById(R.id.ce_inflater_chat_v2_hint_text_view);
        }
    }
}
