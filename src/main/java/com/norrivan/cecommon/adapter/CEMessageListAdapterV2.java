/*
 * Builds the message list that backs a RecyclerView. The list opens with two fixed summary rows,
 * visitors at position 0 and mutual likes at position 1, followed by one row per chat session.
 * Sessions, visitors and mutual likes are all read from MessageStorageV2 and passed through
 * UserFilterUtil.filterBlockUsers. The chat list is cached in chatUserSessionList and refreshed
 * only by resetData, while the two summary lists are fetched again on every bind. Subclasses
 * supply navigation, the VIP and visitor icons through the abstract hooks.
 */
package com.norrivan.cecommon.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.UserSessionStatus;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.thirdparty.roundedimageview.RoundedImageView;
import com.norrivan.cecommon.utils.ProfileUtil;
import com.norrivan.cecommon.utils.TimeUtil;
import com.norrivan.cecommon.utils.UserFilterUtil;
import com.norrivan.cecommon.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class CEMessageListAdapterV2 extends RecyclerView.Adapter {
    private static final String TAG = CEMessageListAdapterV2.class.getSimpleName();


    /**
     * View type constants returned by getItemViewType and switched on in onCreateViewHolder; the
     * visitor and heart-move types inflate the same layout and differ only in how they are bound.
     */
    private static final int c_TypeChat = 0;
    private static final int c_TypeVisitor = 1;
    private static final int c_typeHeartMove = 2;

    protected Context context;
    /**
     * Cached chat sessions shown from position 2 onward, so list index = adapter position - 2.
     */
    private List<UserSessionStatus> chatUserSessionList;

    public CEMessageListAdapterV2(Context context) {
        this.context = context;
        this.chatUserSessionList = new ArrayList<>();
        resetData();
    }

    /**
     * Replaces the cached session list with a fresh filtered copy from storage; it does not notify
     * the RecyclerView, so a caller has to call notifyDataSetChanged afterwards for the rows to
     * change.
     */
    public void resetData() {
        this.chatUserSessionList = UserFilterUtil.filterBlockUsers(MessageStorageV2.inst().getMessageChatUserList());
    }

    @Override
    public int getItemViewType(int position) {
        // The type is chosen by position alone: 0 is the visitor row, 1 the heart-move row, and
        // every position from 2 up is a chat row.
        int viewType = c_TypeChat;
        switch (position) {
            case 0:
                viewType = c_TypeVisitor;
                break;
            case 1:
                viewType = c_typeHeartMove;
                break;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View convertView = null;
        switch (viewType) {
            case c_TypeVisitor:
                convertView = View.inflate(context, R.layout.ce_fragment_message_visitors_or_heat_move_line, null);
                holder = new VisitorAndHeartMoveViewHolder(convertView);
                break;
            case c_typeHeartMove:
                convertView = View.inflate(context, R.layout.ce_fragment_message_visitors_or_heat_move_line, null);
                holder = new VisitorAndHeartMoveViewHolder(convertView);
                break;
            default:
                convertView = View.inflate(context, R.layout.ce_fragment_message_chat_line, null);
                holder = new ChatLineViewHolder(convertView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding branches on position in the same way getItemViewType does, so each cast below
        // matches the holder class onCreateViewHolder built for that position.
        if (position == 0) {
            final VisitorAndHeartMoveViewHolder visitorHolder = (VisitorAndHeartMoveViewHolder) holder;
            // A zero resource id from the subclass keeps whatever icon the shared layout declares.
            if (getVisitorLineIconRes() != 0) {
                visitorHolder.lineIconView.setImageResource(getVisitorLineIconRes());
            }

            List<UserSessionStatus> visitorList = getVisitorList();
            // The red badge shows the stored visitor unread count, not the size of the filtered
            // visitor list, so the two can differ.
            int visitorUnread = MessageStorageV2.inst().getVisitorUnreadCount();
            if (visitorUnread == 0) {
                visitorHolder.redCountView.setVisibility(View.INVISIBLE);
            } else {
                visitorHolder.redCountView.setVisibility(View.VISIBLE);
                visitorHolder.redCountView.setText(String.valueOf(visitorUnread));

                // set visitor head view
                int visitorsSummaryCount = 0;
                // At most three heads are loaded because lineHeadView holds exactly three image
                // views; with 5 visitors heads 0-2 are filled, and with 2 visitors only heads 0
                // and 1 are set while the third is left untouched.
                if (visitorList.size() >= 3) {
                    // display 3 visitor head view size
                    visitorsSummaryCount = 3;
                } else {
                    // visitor list smaller then 3
                    visitorsSummaryCount = visitorList.size();
                }
                // display visitor head views
                for (int i = 0; i < visitorsSummaryCount; i++) {
                    // Each head looks up the Member by the session's other-side user id and loads
                    // its icon with the shared head display options.
                    ImageLoader.getInstance().displayImage(
                            MessageStorageV2.inst().getMember(visitorList.get(i).OtherSideUserId).IconUrl,
                            visitorHolder.lineHeadView[i], CEOptionsConfig.c_HeadDisplayOption);
                }
            }
            // The row only has a click handler while the filtered list has entries.
            if (visitorList.size() > 0) {
                visitorHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goVisitorOrHMList(CoreEnums.MessageBehaviorType.Visitor);
                    }
                });
            } else {
                visitorHolder.itemView.setOnClickListener(null);
            }
        } else if (position == 1) {
            final VisitorAndHeartMoveViewHolder heartMoveHolder = (VisitorAndHeartMoveViewHolder) holder;
            // Icon, title and subtitle are set explicitly here because this row reuses the visitor
            // layout; the visitor row keeps the layout's own title and subtitle text.
            heartMoveHolder.lineIconView.setImageResource(R.drawable.ce_message_heart_move_line_icon);
            heartMoveHolder.lineTitleView.setText(R.string.mutual_like);
            heartMoveHolder.lineLogoView.setText(R.string.view_my_like_user);

            List<UserSessionStatus> mutualHeartMoveList = getHeartMoveList();
            // Unlike the visitor row, the badge here is the size of the filtered mutual-like list,
            // e.g. 4 entries show "4" and load 3 heads.
            if (mutualHeartMoveList.size() == 0) {
                heartMoveHolder.redCountView.setVisibility(View.INVISIBLE);
            } else {
                heartMoveHolder.redCountView.setVisibility(View.VISIBLE);
                heartMoveHolder.redCountView.setText(String.valueOf(mutualHeartMoveList.size()));

                int heartMoveSummaryCount = 0;
                if (mutualHeartMoveList.size() >= 3) {
                    heartMoveSummaryCount = 3;
                } else {
                    heartMoveSummaryCount = mutualHeartMoveList.size();
                }
                for (int i = 0; i < heartMoveSummaryCount; i++) {
                    ImageLoader.getInstance().displayImage(
                            MessageStorageV2.inst().getMember(mutualHeartMoveList.get(i).OtherSideUserId).IconUrl,
                            heartMoveHolder.lineHeadView[i], CEOptionsConfig.c_HeadDisplayOption);
                }

            }

            if (mutualHeartMoveList.size() > 0) {
                heartMoveHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goVisitorOrHMList(CoreEnums.MessageBehaviorType.HeartMove);
                    }
                });
            } else {
                heartMoveHolder.itemView.setOnClickListener(null);
            }
        } else {
            ChatLineViewHolder chatLineHolder = (ChatLineViewHolder) holder;
            // Skips the two summary rows: position 2 maps to session 0, position 3 to session 1,
            // and so on.
            final UserSessionStatus sessionStatus = chatUserSessionList.get(position - 2);
            Member member = MessageStorageV2.inst().getMember(sessionStatus.OtherSideUserId);
            ImageLoader.getInstance().displayImage(member.IconUrl,
                    chatLineHolder.userHeadView, CEOptionsConfig.c_HeadDisplayOption);
            chatLineHolder.userNameView.setText(member.Name);
            chatLineHolder.userProfileView.setText(getMessageLineProfile(member));
            chatLineHolder.timeView.setText(TimeUtil.getMMTime(sessionStatus.Time));

            // Unread sessions show the dot and, for the NewReply and OtherReaded statuses only, a
            // bracketed label such as "[" + new_reply text + "]"; any other status hides the
            // label, and read sessions hide both the dot and the label.
            if (sessionStatus.Readed == CoreEnums.DBReaded.NotRead) {
                chatLineHolder.unreadDotView.setVisibility(View.VISIBLE);

                // check message DB status
                String sessionStatue = "[%s]";
                chatLineHolder.messageSessionStatus.setVisibility(View.VISIBLE);
                if (sessionStatus.SessionStatus == CoreEnums.SessionStatus.NewReply.val()) {
                    chatLineHolder.messageSessionStatus.setText(String.format(sessionStatue, context.getString(R.string.new_reply)));
                } else if (sessionStatus.SessionStatus == CoreEnums.SessionStatus.OtherReaded.val()) {
                    chatLineHolder.messageSessionStatus.setText(String.format(sessionStatue, context.getString(R.string.other_readed)));
                } else {
                    chatLineHolder.messageSessionStatus.setVisibility(View.INVISIBLE);
                }
            } else {
                chatLineHolder.unreadDotView.setVisibility(View.INVISIBLE);
                chatLineHolder.messageSessionStatus.setVisibility(View.INVISIBLE);
            }

            // The VIP badge appears only when the member's level is at least MessageVip, and the
            // drawable for that level comes from the subclass.
            if (member.VipLevel < CoreEnums.VipLevel.MessageVip.val()) {
                chatLineHolder.vipIconView.setVisibility(View.INVISIBLE);
            } else {
                chatLineHolder.vipIconView.setVisibility(View.VISIBLE);
                chatLineHolder.vipIconView.setImageResource(getVipIconRes(member.VipLevel));
            }

            // go to chat activity
            chatLineHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goChatActivity(sessionStatus);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the visitor and heart-move summaries, so an empty session list still
        // yields 2 items.
        return chatUserSessionList.size() + 2;
    }

    /**
     * Queries storage again on every call rather than using a cache, so each bind of row 0 sees
     * the current filtered visitor list.
     */
    private List<UserSessionStatus> getVisitorList() {
        return UserFilterUtil.filterBlockUsers(MessageStorageV2.inst().getVisitorUserList());
    }

    private List<UserSessionStatus> getHeartMoveList() {
        return UserFilterUtil.filterBlockUsers(MessageStorageV2.inst().getMutualHeartMove());
    }

    /**
     * Joins age (via the age_format string), area, height and weight with single spaces; an empty
     * part still leaves its separating space.
     */
    private String getMessageLineProfile(Member u) {
        String age = context.getString(R.string.age_format, u.Age);
        String area = u.Area;
        String height = ProfileUtil.getHeightDescription(u);
        String weight = ProfileUtil.getWeightDescription(u);
        return age + " " + area + " " + height + " " + weight;
    }

    protected abstract void goVisitorOrHMList(CoreEnums.MessageBehaviorType behaviorType);

    protected abstract void goChatActivity(UserSessionStatus sessionStatus);

    protected abstract int getVipIconRes(int memberVipLevel);

    /**
     * Icon for the visitor row; returning 0 leaves the layout's default icon in place.
     */
    @DrawableRes
    public abstract int getVisitorLineIconRes();

    /**
     * Holds the chat-line subviews found once per inflated row so binding avoids repeated
     * findViewById calls.
     */
    public class ChatLineViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public RoundedImageView userHeadView;
        public TextView userNameView;
        public TextView userProfileView;
        public TextView messageSessionStatus;
        public TextView timeView;
        public ImageView unreadDotView;
        public ImageView vipIconView;

        public ChatLineViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            userHeadView = (RoundedImageView) itemView.findViewById(R.id.ce_message_chat_line_head_icon);
            userNameView = (TextView) itemView.findViewById(R.id.ce_message_chat_line_username);
            userProfileView = (TextView) itemView.findViewById(R.id.ce_message_chat_line_profile_line);
            messageSessionStatus = (TextView) itemView.findViewById(R.id.ce_message_chat_line_session_status);
            timeView = (TextView) itemView.findViewById(R.id.ce_message_chat_line_time);
            unreadDotView = (ImageView) itemView.findViewById(R.id.ce_message_chat_line_unread_dot);
            vipIconView = (ImageView) itemView.findViewById(R.id.ce_message_chat_line_vip_icon);
        }
    }

    /**
     * Shared holder for both summary rows. It is an inner, non-static class so the constructor can
     * use the adapter's context for id lookup.
     */
    public class VisitorAndHeartMoveViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public RoundedImageView lineIconView;
        public TextView redCountView;
        public TextView lineTitleView;
        public TextView lineLogoView;

        //default head icon count
        public RoundedImageView[] lineHeadView = new RoundedImageView[3];

        public VisitorAndHeartMoveViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            lineIconView = (RoundedImageView) itemView.findViewById(R.id.ce_message_visitor_or_heart_move_line_icon);
            redCountView = (TextView) itemView.findViewById(R.id.ce_message_visitor_or_heart_move_line_count_dot);
            lineTitleView = (TextView) itemView.findViewById(R.id.ce_message_visitor_or_heart_move_line_title);
            lineLogoView = (TextView) itemView.findViewById(R.id.ce_message_visitor_or_heart_move_line_logo);

            // The three head views are resolved by resource name with suffixes 1 to 3 through
            // ViewUtil.$id, which matches the three-element lineHeadView array the bind code
            // indexes.
            for (int i = 0; i < 3; i++) {
                lineHeadView[i] = (RoundedImageView) itemView.findViewById(
                        ViewUtil.$id(context, "ce_message_visitor_or_heart_move_line_head_icon_" + (i + 1)));
            }
        }

    }
}
