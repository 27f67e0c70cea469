/*
 * Feeds a RecyclerView with either recent visitors or mutual likes, chosen by the behavior type
 * given to the constructor, plus one VIP hint row. Position 1 is the hint; position 0 is the first
 * session and position n from 2 on is session n-1. Each user row shows the other side's icon,
 * name, profile line, time and an unread dot, with member data looked up by user id in
 * MessageStorageV2. Taps depend on VIP level: Diamond members open any user, others open only the
 * first and reach goBuyVip from the rest, and opening a user marks that session read.
 */
package com.norrivan.cecommon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.UserSessionStatus;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.thirdparty.roundedimageview.RoundedImageView;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.ProfileUtil;
import com.norrivan.cecommon.utils.TimeUtil;

import java.util.List;

/**
 * 最近来访 和 互动 的列表适配器
 */
public abstract class CEVisitorAndHMListAdapter extends RecyclerView.Adapter {

    /**
     * View types; c_TypeVipHintLine's value 1 also equals the hint row's position, which
     * onBindViewHolder compares against.
     */
    private static final int c_TypeUserLine = 0;
    private static final int c_TypeVipHintLine = 1;

    protected Context context;
    protected BaseActivity activity;
    protected CoreEnums.MessageBehaviorType behaviorType;
    private List<UserSessionStatus> userSessionStatuses;

    public CEVisitorAndHMListAdapter(BaseActivity activity, CoreEnums.MessageBehaviorType behaviorType) {
        this.context = activity;
        this.activity = activity;
        this.behaviorType = behaviorType;

        // Visitor selects the visitor list; every other behavior type selects the mutual-like
        // list.
        if (behaviorType == CoreEnums.MessageBehaviorType.Visitor) {
            userSessionStatuses = MessageStorageV2.inst().getVisitorUserList();
        } else {
            userSessionStatuses = MessageStorageV2.inst().getMutualHeartMove();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 1 is the hint; with 3 sessions the rows are session 0, hint, session 1,
        // session 2.
        return position == 1 ? c_TypeVipHintLine : c_TypeUserLine;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == c_TypeVipHintLine) {
            return new VipHintHolder(View.inflate(context, R.layout.ce_inflater_visitor_and_hm_vip_hint_line, null));
        } else {  // default user
            return new UserLineHolder(View.inflate(context, R.layout.ce_fragment_message_chat_line, null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Compares the position, not the view type, with 1; both pick the same row because the
        // hint sits at position 1.
        if (position == c_TypeVipHintLine) {
            VipHintHolder vipHintHolder = (VipHintHolder) holder;
            String privilegesContent;
            if (behaviorType == CoreEnums.MessageBehaviorType.Visitor) {  // 最近来访
                privilegesContent = context.getString(R.string.membership_privileges_for_visitor_or_hm_format, context.getString(R.string.recent_visit));
            } else {
                privilegesContent = context.getString(R.string.membership_privileges_for_visitor_or_hm_format, context.getString(R.string.mutual_like));
            }
            vipHintHolder.privilegesTextView.setText(privilegesContent);

        } else {
            UserLineHolder userLineHolder = (UserLineHolder) holder;

            // Maps rows to sessions around the hint: row 0 reads index 0 and row n from 2 on reads
            // n-1, so row 3 reads index 2.
            final UserSessionStatus sessionStatus = userSessionStatuses.get(position == 0 ? 0 : position - 1);
            long otherSideUserId = sessionStatus.OtherSideUserId;

            // Name, icon and profile come from the stored member found by the other side's id, not
            // from the session.
            Member m = MessageStorageV2.inst().getMember(otherSideUserId);

            ImageLoader.getInstance().displayImage(m.IconUrl, userLineHolder.userHeadView, CEOptionsConfig.c_HeadDisplayOption);

            // Any status other than Readed shows the red dot.
            if (sessionStatus.Readed == CoreEnums.DBReaded.Readed) {
                userLineHolder.redDotView.setVisibility(View.INVISIBLE);
            } else {
                userLineHolder.redDotView.setVisibility(View.VISIBLE);
            }

            userLineHolder.userNameView.setText(m.Name);
            userLineHolder.userProfileView.setText(getMessageLineProfile(m));
            userLineHolder.timeView.setText(TimeUtil.getMMTime(sessionStatus.Time));

            // The adapter position is stored as the tag and read back by the click handler below.
            userLineHolder.itemView.setTag(position);
            userLineHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    // Diamond level or above opens any user. Below it, row 0 opens the user and
                    // rows from 2 on lead to goBuyVip; row 1 holds the hint and gets no such
                    // listener.
                    if (MyProfileUtil.myVipLevel().val() >= CoreEnums.VipLevel.DiamondVip.val()) {  // 钻石 VIP
                        goUserDetailAndMarkRead(sessionStatus.OtherSideUserId);
                    } else { // 普通用户
                        if (position == 0) {
                            goUserDetailAndMarkRead(sessionStatus.OtherSideUserId);
                        } else if (position > 1) {
                            goBuyVip();
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the VIP hint. For example, 3 sessions make 4 rows, and none make none.
        return userSessionStatuses.isEmpty() ? 0 : userSessionStatuses.size() + 1;
    }

    private String getMessageLineProfile(Member u) {
        // Builds the line as age, area, height and weight joined by single spaces, the age
        // formatted through the age_format string.
        String ageDesc = context.getString(R.string.age_format, u.Age);
        String heightDesc = ProfileUtil.getHeightDescription(u);
        String weightDesc = ProfileUtil.getWeightDescription(u);

        return ageDesc + " " + u.Area + " " + heightDesc + " " + weightDesc;
    }

    private void goUserDetailAndMarkRead(long otherSideUserId) {
        // The session is marked read before the subclass navigates.
        MessageStorageV2.inst().markAsRead(behaviorType, otherSideUserId);
        goUserDetail(otherSideUserId);
    }

    protected abstract void goUserDetail(long otherSideUserId);

    protected abstract void goBuyVip();

    public class VipHintHolder extends RecyclerView.ViewHolder {
        ImageView privilegesIconView;
        TextView privilegesTextView;

        public VipHintHolder(View itemView) {
            super(itemView);
            privilegesIconView = (ImageView) itemView.findViewById(R.id.ce_inflater_visitor_and_hm_membership_privileges_icon);
            privilegesTextView = (TextView) itemView.findViewById(R.id.ce_inflater_visitor_and_hm_membership_privileges_text);
        }
    }

    public class UserLineHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public RoundedImageView userHeadView;
        public TextView userNameView;
        public TextView userProfileView;
        public TextView messageSessionStatus;
        public ImageView redDotView;
        public TextView timeView;

        public UserLineHolder(View itemView) {
            super(itemView);

            // This field hides RecyclerView.ViewHolder's itemView and is set to the same view.
            this.itemView = itemView;
            userHeadView = (RoundedImageView) itemView.findViewById(R.id.ce_message_chat_line_head_icon);
            userNameView = (TextView) itemView.findViewById(R.id.ce_message_chat_line_username);
            userProfileView = (TextView) itemView.findViewById(R.id.ce_message_chat_line_profile_line);
            messageSessionStatus = (TextView) itemView.findViewById(R.id.ce_message_chat_line_session_status);
            redDotView = (ImageView) itemView.findViewById(R.id.ce_message_chat_line_unread_dot);
            timeView = (TextView) itemView.findViewById(R.id.ce_message_chat_line_time);
        }
    }
}
