/*
 * A ListView adapter for one chat conversation, with differences left to subclasses. The
 * constructor loads the conversation's messages and the other user's avatar once. getView picks a
 * right or left layout by sender and clears the content areas. It then shows text with emoji
 * images, a photo that opens a detail screen, or an audio player. Clicking a head icon calls the
 * subclass's goUserDetail, except for the conditions given in onClick.
 */
package com.norrivan.cecommon.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.activity.ImagesDetailActivity;
import com.norrivan.cecommon.customview.AudioPlayerView;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Emoji;
import com.norrivan.cecommon.data.RichMessage;
import com.norrivan.cecommon.storage.MessageStorage;
import com.norrivan.cecommon.utils.EmojiHandler;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 与聊天页面的listView相适配,通用的在此
 * 具体的差异在不同的子类中实现.
 */
public abstract class CEChatListAdapter extends BaseAdapter implements View.OnClickListener{

    private static final String TAG = CEChatListAdapter.class.getSimpleName();
    /**
     * The id of the conversation partner. It is protected so that subclasses can use it in
     * goUserDetail.
     */
    protected long userId;
    private long myId;
    private String otherUserIcon;

    private AnimationDrawable playingAnimation;

    /**
     * Assigned only in the constructor, so the adapter shows the messages that existed when it was
     * created.
     */
    private List<RichMessage> messages;

    protected Activity activity;
    protected Context context;

    public CEChatListAdapter(Activity activity, long userId) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.userId = userId;

        messages = MessageStorage.inst().getChatMessages(userId, 1, 100);
        myId = MyProfileUtil.myId();
        // Any exception during the icon lookup leaves otherUserIcon empty, so the adapter can
        // still be created.
        try {
            //根据userId取出对应user的资料 包含头像的url
            otherUserIcon = MessageStorage.inst().getUserInfo(userId).IconUrl;
        }catch (Exception e) {
            otherUserIcon = "";
        }

    }




    //#### 通用的方法在此实现.

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public int getViewTypeCount() {
        // There are two types: 1 for my messages (right layout) and 0 for the other user's (left
        // layout). This lets the ListView pass back only convertViews of the matching side.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).UserId == myId ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A new view is inflated only when nothing is recycled. A recycled view already has the
        // correct side because of the view types.
        if (convertView == null) {
            if(getItemViewType(position) == 1)
                convertView = View.inflate(context, R.layout.ce_chat_message_right, null);
            else
                convertView = View.inflate(context, R.layout.ce_chat_message_left, null);

            holder = new ViewHolder();
            holder.headIcon = (ImageView) convertView.findViewById(R.id.ce_chat_message_icon);
            holder.image = (ImageView) convertView.findViewById(R.id.ce_chat_message_image);
            holder.imageLayout = convertView.findViewById(R.id.ce_chat_message_image_layout);
            holder.recordingLayout = convertView.findViewById(R.id.ce_chat_message_recording_layout);
            holder.text = (TextView) convertView.findViewById(R.id.ce_chat_message_text);
            holder.audioPlayer = (AudioPlayerView) convertView.findViewById(R.id.ce_chat_message_audio_player);
            holder.chatTime = (TextView)convertView.findViewById(R.id.come_chat_time);

            // The adapter itself is the listener, and onClick uses the conversation's userId
            // rather than the clicked row.
            holder.headIcon.setOnClickListener(this);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every area is reset on each bind because a recycled view keeps the previous message's
        // visibility. Text is made INVISIBLE, which keeps its space, while the other two areas are
        // GONE.
        holder.text.setVisibility(View.INVISIBLE);
        holder.imageLayout.setVisibility(View.GONE);
        holder.recordingLayout.setVisibility(View.GONE);

        final RichMessage m = messages.get(position);

        holder.chatTime.setText(StringUtil.getDateDescription(m.Time));
        // My own messages use my profile icon with the same-gender display option. Others use the
        // icon fetched in the constructor.
        if (m.UserId == myId)
            ImageLoader.getInstance().displayImage(MyProfileUtil.myProfile().IconUrl, holder.headIcon, CEOptionsConfig.c_GeneralDisplayImageOptionSameGender);
        else
            ImageLoader.getInstance().displayImage(otherUserIcon, holder.headIcon, CEOptionsConfig.c_GeneralDisplayImageOption);

        // A content type with no case here leaves all three content areas hidden.
        switch (CoreEnums.MessageContentType.valueOf(m.ContentType)) {
            case Txt:
                holder.text.setVisibility(View.VISIBLE);
                // 显示表情解析后的文字
                Log.d(TAG, "m.Txt:" + m.Content);
                // An IOException from emoji handling is printed, and the row is still returned.
                try {
                    handlerEmojiText(holder.text,m.Content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case Photo:
                holder.imageLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(m.Content, holder.image, CEOptionsConfig.c_GeneralDisplayImageOption);
                // A new listener is set on each bind, capturing this row's message, so a recycled
                // view opens the right image.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "on Image click");
                        toImageDetail(v, m);
                    }
                });
                break;
            case Recording:

                holder.recordingLayout.setVisibility(View.VISIBLE);
                Log.d(TAG, "m.Recording:" + m.Content);
                // The player is reset before the new path is set, so a recycled view does not
                // carry over the previous recording's state.
                holder.audioPlayer.resetPlayer();
                holder.audioPlayer.setAudioPath(m.Content);

                // The animation background is chosen to match the side the bubble is on.
                if (getItemViewType(position) == 1){
                    holder.audioPlayer.setAudioAnimBackgroundRes(R.drawable.chat_audio_player_anim_right);
                }else{
                    holder.audioPlayer.setAudioAnimBackgroundRes(R.drawable.chat_audio_player_anim_left);
                }
                holder.audioPlayer.setPlayAnimation(true);
                break;
        }

        return convertView;
    }

    /**
     * Passes the thumbnail's on-screen position and size along with its URL so the detail screen
     * can lay out the image from there. overridePendingTransition(0, 0) disables the default
     * activity transition.
     */
    private void toImageDetail(View view, RichMessage m) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight= frame.top;

        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        final int width = view.getWidth();
        final int height = view.getHeight();
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_IMAGE_URL_TAG", m.Content);
        bundle.putInt("INTENT_IMAGE_X_TAG", location[0]);
        bundle.putInt("INTENT_IMAGE_Y_TAG", location[1]);
        bundle.putInt("INTENT_IMAGE_W_TAG", width);
        bundle.putInt("INTENT_IMAGE_H_TAG", height);

        Intent intent = new Intent(activity, ImagesDetailActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {

        // 进入用户的资料查看页, 具体页面由子类决定

        // 排除 userId 为 1 的和我自己的情况

        if (userId != myId && userId != 1) {
            goUserDetail();
        }
    }

    /**
     * Subclasses open the profile page for userId; this is called only after onClick's checks
     * pass.
     */
    protected abstract void goUserDetail();

    /**
     * Stored as the row view's tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView headIcon, image;
        TextView text;
        View imageLayout;
        TextView chatTime;

        View recordingLayout;
        AudioPlayerView audioPlayer;


    }

    /**
     * 解析表情符号编码，并插入相应图片
     * @param comment
     * @param content
     */
    private void handlerEmojiText(TextView comment, String content) throws IOException
    {
        // The builder starts with the raw text, and images are laid over the matched tokens as
        // spans, so the underlying characters stay in the text.
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // This matches a bracketed token with no whitespace. The match is non-greedy, so "[a][b]"
        // yields "[a]" and "[b]" rather than one match. The match includes the brackets, so emoji
        // names must include them to compare equal.
        String regex = "\\[(\\S+?)\\]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        EmojiHandler.EmojiMapAndList emojiMapAndList = EmojiHandler.getInstance().getEmojiMapAndList();
        //表情数据
        List<Emoji> emojiList = emojiMapAndList.emojiList;
        //表情图片
        Map<String, Bitmap> emojiMap = emojiMapAndList.emojiHashMap;

        while(m.find()){
            Log.d(TAG, "m:" + m);
            String tempText = m.group();
            Log.d(TAG, "tempText" + tempText);
            // Each token is compared by a linear scan of the emoji list, and the first matching
            // name wins.
            for(Emoji emoji: emojiList){
                Log.d(TAG, "emoji.Name: " + emoji.Name);
                if (tempText.equals(emoji.Name)) {
                    Drawable emojiDrawable = new BitmapDrawable(null, emojiMap.get(emoji.Name));

                    //这里设置图片的大小
                    emojiDrawable.setBounds(5, 5, 70, 70);

                    // The bounds set just above give a 65 by 65 pixel image inset by 5 from the
                    // origin.
                    ImageSpan imageSpan = new ImageSpan(emojiDrawable, ImageSpan.ALIGN_BASELINE);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
                    // image span.
                    builder.setSpan(imageSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }

        // Tokens with no matching emoji stay as plain bracketed text.
        comment.setText(builder);
    }



}
