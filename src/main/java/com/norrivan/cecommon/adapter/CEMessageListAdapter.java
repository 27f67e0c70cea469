/*
 * Backs a ListView of chat, visitor or gift contacts for the one message behavior type chosen at
 * construction. Row data is never cached: getCount and getItem each fetch the current list from
 * MessageStorage and drop users that CEStorage reports as blacklisted. In Chat mode an extra
 * summary row at position 0 shows up to three recent visitors, and each later position maps to the
 * filtered list shifted by one. Subclasses supply the icons and the screens opened by row clicks,
 * and the shared click handler picks among them by mode, row position and the user's VIP level.
 */
package com.norrivan.cecommon.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.ChatUserInfo;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.storage.MessageStorage;
import com.norrivan.cecommon.thirdparty.roundedimageview.RoundedImageView;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.ProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.cecommon.utils.ViewUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class CEMessageListAdapter extends BaseAdapter implements View.OnClickListener {

	private static final String TAG = CEMessageListAdapter.class.getSimpleName();

	/**
	 * Chooses which stored list feeds the rows, which read flag drives the unread dot, and whether
	 * the visitor summary row exists.
	 */
	private CoreEnums.MessageBehaviorType behaviorType = CoreEnums.MessageBehaviorType.Chat;
	protected Activity activity;
	protected Context context;

	public CEMessageListAdapter(Activity activity, CoreEnums.MessageBehaviorType type) {
		this.activity = activity;
		context = activity;
		behaviorType = type;
	}

	@Override
	public int getViewTypeCount() {
		// Chat mode declares two view types so the ListView keeps visitor-line and message-line
		// views in separate recycle pools. Without this, one layout could be handed to the other's
		// binder.
		return (behaviorType == CoreEnums.MessageBehaviorType.Chat) ? 2 : 1;
	}
	
	@Override
	public int getItemViewType(int position){
		if(behaviorType == CoreEnums.MessageBehaviorType.Chat && position == 0)
			return 1;
		else
			return 0;
	}
	
	/**
	 * The number of rows placed before the first contact: 1 in Chat mode for the visitor summary,
	 * otherwise 0. Message rows subtract it to find their index in the filtered list.
	 */
	public int getExtraLineCount(){
		return (behaviorType == CoreEnums.MessageBehaviorType.Chat) ? 1 : 0;
	}

	@Override
	public int getCount() {
		// For example, in Chat mode with 4 stored users of whom 1 is blacklisted, the count is 3 +
		// 1 = 4.
		return filterBlacklistUser().size() + getExtraLineCount();
	}

	/**
	 * Takes an index into the filtered list, not an adapter position. In Chat mode, callers first
	 * subtract getExtraLineCount.
	 */
	@Override
	public ChatUserInfo getItem(int position) {
		return filterBlacklistUser().get(position);
	}

	private List<ChatUserInfo> filterBlacklistUser() {
		// The list is rebuilt on each call, so every getCount and getItem sees storage as it is at
		// that moment.
		List<ChatUserInfo> chatUserInfos = MessageStorage.inst().getBehaviorUserInfos(behaviorType).list;

		List<ChatUserInfo> filterChatUsers = Collections.synchronizedList(new LinkedList<ChatUserInfo>());
		for (ChatUserInfo civ : chatUserInfos) {
			if (!CEStorage.inst().isBlacklist(civ.UserId))
				filterChatUsers.add(civ);
		}

		return filterChatUsers;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean getItemReaded(ChatUserInfo u) {
		// Behavior types without a case here count as read, which keeps the unread dot hidden.
		boolean readed = true;
		int readedVal = CoreEnums.DBReaded.Readed.val();
		switch (behaviorType) {
		case Chat:
			readed = (u.MessageReaded == readedVal);
			break;
		case Visitor:
			readed = (u.VisitorReaded == readedVal);
			break;
		case Gift:
			readed = (u.GiftReaded == readedVal);
			break;
		}
		return readed;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// In Chat mode, position 0 is the only visitor-line row.
		if(getItemViewType(position) == 1)
			return getViewForVisitorLine(position, convertView, parent);
		else
			return getViewForMessageLine(position, convertView, parent);
	}
	
	private View getViewForVisitorLine(final int position, View convertView, ViewGroup parent) {
		VisitorViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.c_message_recent_visitor_line, null);
			holder = new VisitorViewHolder();

			holder.visitorLineIcon = (RoundedImageView) convertView.findViewById(R.id.ce_message_recent_visitor_line_icon);
			holder.notReadDot = (ImageView) convertView.findViewById(R.id.c_message_recent_visitor_line_notread_dot);

			// The three visitor head icon views are found by resource name with suffixes 1 to 3
			// and kept in that order.
			for (int i = 1; i <= 3; i++) {
				holder.visitorHeadIcons.add((ImageView) convertView.findViewById(ViewUtil.$id(context, "c_message_recent_visitor_line_head_icon_" + i)));
			}

			convertView.setTag(holder);
			// onClick casts the tag to ViewHolder, which works here because VisitorViewHolder
			// extends it.
			convertView.setOnClickListener(this);
		} else {
			holder = (VisitorViewHolder) convertView.getTag();
		}

		// Visitor previews come straight from the stored visitor list, whatever this adapter's
		// behavior type, and are not passed through the blacklist filter.
		MessageStorage.MapAndList visitors = MessageStorage.inst().getBehaviorUserInfos(CoreEnums.MessageBehaviorType.Visitor);
		int visitorCount = visitors.list.size();
		for (int i = 0; i < 3; ++i) {
			ImageView headIcon = holder.visitorHeadIcons.get(i);
			// With 2 visitors, icons 0 and 1 load pictures and icon 2 is made INVISIBLE, which
			// keeps the slot spacing.
			if (i < visitorCount) {
				headIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(visitors.list.get(i).IconUrl, headIcon, CEOptionsConfig.optionForGender(visitors.list.get(i).Gender));
			} else
				headIcon.setVisibility(View.INVISIBLE);
		}

		holder.visitorLineIcon.setImageResource(getVisitorLineIconRes());
		// The dot shows when the visitor list's unread counter is above zero.
		holder.notReadDot.setVisibility((visitors.unReadCount.get() > 0 ? View.VISIBLE : View.INVISIBLE));

		return convertView;
	}

	private View getViewForMessageLine(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.c_message_line, null);
			holder = new ViewHolder();

			holder.headIcon = (RoundedImageView) convertView.findViewById(R.id.c_message_line_head_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.c_message_line_username);
			holder.notReadDot = (ImageView) convertView.findViewById(R.id.c_message_line_unread_dot);
			holder.profileTexts = (TextView) convertView.findViewById(R.id.c_message_line_profile_line);
			holder.timeText = (TextView) convertView.findViewById(R.id.c_message_line_time);
			holder.vipSymbol = (ImageView) convertView.findViewById(R.id.c_message_line_vip_symbol);

			convertView.setTag(holder);
			convertView.setOnClickListener(this);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Stored so the click handler can tell this row apart from the visitor line, whose holder
		// never sets position and keeps the default 0.
		holder.position = position;

		// In Chat mode, adapter position 3 reads filtered entry 2.
		ChatUserInfo u = this.getItem(position - getExtraLineCount());

		ImageLoader.getInstance().displayImage(u.IconUrl, holder.headIcon, CEOptionsConfig.optionForGender(u.Gender));
		holder.notReadDot.setVisibility(getItemReaded(u) ? View.INVISIBLE : View.VISIBLE);
		holder.nameText.setText(u.Name);
		holder.profileTexts.setText(getMessageLineProfile(u));
		holder.timeText.setText(StringUtil.getDateDescription(u.LastActiveTime));
		holder.userId = u.UserId;
		if (CoreEnums.VipLevel.isVip(u.VipLevel)) {
			holder.vipSymbol.setVisibility(View.VISIBLE);
			holder.vipSymbol.setImageResource(getVipIconResId(u.VipLevel));
		} else {
			holder.vipSymbol.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private String getMessageLineProfile(ChatUserInfo u) {
		return String.format(DatingAppApplication.getAppContext().getString(R.string.age_format), u.Age) + " " + u.Area + " " + ProfileUtil.getHeightDescription(u)
				+ " " + ProfileUtil.getWeightDescription(u);
	}

	@Override
	public void notifyDataSetChanged() {
		// Refreshes go through runOnUiThread so that callers on other threads can request a
		// redraw. The super call avoids re-entering this override. With no activity, the call does
		// nothing.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					CEMessageListAdapter.super.notifyDataSetChanged();
				}
			});
		}
	}

	private void onClickForVisitorMode(ViewHolder holder) {
		// Opening a visitor's details needs Diamond VIP or a level with a higher value. Anyone
		// else is sent to buy VIP.
		if (MyProfileUtil.myVipLevel().val() >= CoreEnums.VipLevel.DiamondVip.val())
			goUserDetailActivity(holder.userId);
		else
			goBuyVipActivity();
	}

	private void onClickForChatMode(ViewHolder holder) {
		// Position 0 is the visitor line in Chat mode, so message rows there start at 1.
		if (holder.position == 0)
			goVisitorActivity(holder.notReadDot);
		else
			goChatActivity(holder.userId, holder.notReadDot);
	}

	@Override
	public void onClick(View v) {
		// Both holder classes share ViewHolder, so the cast holds for either row type. Gift mode
		// and any other type have no case, so their clicks do nothing.
		ViewHolder holder = (ViewHolder) v.getTag();
		switch (behaviorType) {
		case Chat:
			onClickForChatMode(holder);
			break;
		case Visitor:
			onClickForVisitorMode(holder);
			break;
		}

	}

	/**
	 * Subclasses provide the VIP icon per level, the visitor-line icon and the screens each click
	 * opens. The unread dot view is passed along with chat and visitor navigation.
	 */
	public abstract int getVipIconResId(int vipLevel);

	public abstract int getVisitorLineIconRes();

	public abstract void goChatActivity(long userId, ImageView notReadDotView);

	public abstract void goUserDetailActivity(long userId);

	public abstract void goVisitorActivity(ImageView notReadDotView);

	public abstract void goBuyVipActivity();

	private class VisitorViewHolder extends ViewHolder {
		/**
		 * Filled with exactly three views when the row is inflated, and the binder indexes them 0
		 * to 2.
		 */
		public List<ImageView> visitorHeadIcons = new LinkedList<ImageView>();
	}

	/**
	 * Caches a row's child views plus the position and user id it was last bound to, which onClick
	 * reads back from the clicked view's tag.
	 */
	class ViewHolder {
		int position;
		long userId;
		RoundedImageView headIcon;
		ImageView notReadDot;
		TextView nameText;
		TextView profileTexts;
		TextView timeText;
		ImageView vipSymbol;
		RoundedImageView visitorLineIcon;
	}
}
