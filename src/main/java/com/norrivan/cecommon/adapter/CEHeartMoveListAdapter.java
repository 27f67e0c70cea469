/*
 * Shows the users in the heart-move list that MessageStorageV2 keeps, as ListView rows with
 * profile details and a delete control. The constructor takes a one-time snapshot: it resolves
 * each stored session status to a Member by its other-side user id, and the adapter then serves
 * every row from that private list. Deleting a row updates storage and the snapshot together and
 * then redraws. Storage changes made elsewhere are not picked up until a new adapter is built.
 */
package com.norrivan.cecommon.adapter;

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
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.UserSessionStatus;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.thirdparty.roundedimageview.RoundedImageView;
import com.norrivan.cecommon.utils.ProfileUtil;
import com.norrivan.cecommon.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class CEHeartMoveListAdapter extends BaseAdapter {

	protected Context context;

	/**
	 * Members in the order of the stored heart-move sessions. Indexes in this list are the adapter
	 * positions.
	 */
	private List<Member> heartMoveUsers;

	public CEHeartMoveListAdapter(Context context) {
		this.context = context;

		List<UserSessionStatus> heartMoveSessionStatus = MessageStorageV2.inst().getHeartMoveList();
		heartMoveUsers = new ArrayList<Member>();
		for (UserSessionStatus sessionStatus : heartMoveSessionStatus) {
			Member m = MessageStorageV2.inst().getMember(sessionStatus.OtherSideUserId);
			// Sessions whose other-side user has no stored Member are skipped, so there can be
			// fewer rows than sessions.
			if (m != null)
				heartMoveUsers.add(m);
		}
	}

	@Override
	public int getCount() {
		return heartMoveUsers.size();
	}

	@Override
	public Member getItem(int position) {
		return heartMoveUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it shifts when a row above it is deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and has its child views looked up. A recycled row reuses the
		// holder kept in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.ce_inflater_activity_heart_move_item, null);
			holder.userHead = (RoundedImageView) convertView.findViewById(R.id.ce_inflater_activity_heart_move_user_head);
			holder.userName = (TextView) convertView.findViewById(R.id.ce_inflater_activity_heart_move_user_name);
			holder.userAge = (TextView) convertView.findViewById(R.id.ce_inflater_activity_heart_move_user_age);
			holder.userArea = (TextView) convertView.findViewById(R.id.ce_inflater_activity_heart_move_user_area);
			holder.userHeight = (TextView) convertView.findViewById(R.id.ce_inflater_activity_heart_move_user_height);
			holder.userWeight = (TextView) convertView.findViewById(R.id.ce_inflater_activity_heart_move_user_weight);
			holder.vipLevel = (ImageView) convertView.findViewById(R.id.ce_inflater_activity_heart_move_user_vip_level);
			holder.deleteButton = convertView.findViewById(R.id.ce_inflater_activity_heart_move_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Member userInfo = getItem(position);
		ImageLoader.getInstance().displayImage(userInfo.IconUrl, holder.userHead, CEOptionsConfig.c_GeneralDisplayImageOption);

		holder.userName.setText(userInfo.Name);
		holder.userAge.setText(String.format(context.getString(R.string.age_format), userInfo.Age));
		holder.userArea.setText(userInfo.Area);
		holder.userHeight.setText(ProfileUtil.getHeightDescription(userInfo));
		holder.userWeight.setText(ProfileUtil.getWeightDescription(userInfo));
		// A non-VIP member hides the icon with INVISIBLE rather than GONE, so the row keeps its
		// layout space.
		if (CoreEnums.VipLevel.None.val() == userInfo.VipLevel) {
			holder.vipLevel.setVisibility(View.INVISIBLE);
		} else {
			// a recycled row may have hidden the icon
			holder.vipLevel.setVisibility(View.VISIBLE);
			holder.vipLevel.setImageResource(getVipIconSquareResource(userInfo.VipLevel));
		}

		// Remove the user from list
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is the one captured when this row was last bound. A deletion calls
				// notifyDataSetChanged, and the ListView then rebinds visible rows, so their
				// listeners pick up the shifted positions.
				removeHeartUser(position);
			}
		});

		return convertView;
	}

	/**
	 * Builds a drawable name from a prefix for the running app version plus the VIP level, then
	 * looks it up by name. For example, Version_C with level 2 gives c_vip_icon_square_2.
	 * Version_F and any version not listed both use the f_ prefix.
	 */
	private int getVipIconSquareResource(int vipLeave) {
		String resourceName = "f_vip_icon_square_";
		switch (DatingAppApplication.getInstance().getAppVersion()) {
		case Version_B:
			resourceName = "b_vip_icon_square_";
			break;
		case Version_C:
			resourceName = "c_vip_icon_square_";
			break;
		case Version_D:
			resourceName = "d_vip_icon_square_";
			break;
		case Version_E:
			resourceName = "e_vip_icon_square_";
			break;
		case Version_F:
			resourceName = "f_vip_icon_square_";
			break;
		default:
			break;
		}
		return ViewUtil.$drawable(context, resourceName + vipLeave);
	}

	/**
	 * Storage is updated before the local remove because getItem(position) reads the member id
	 * from the list that the remove then shortens. notifyDataSetChanged makes the ListView redraw
	 * from the shorter list.
	 */
	private void removeHeartUser(int position) {
		MessageStorageV2.inst().removeHeartMoveUser(this.getItem(position).Id);
		heartMoveUsers.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Holds a row's child views so that getView looks them up only when the row is first inflated.
	 */
	protected class ViewHolder {
		/** 用户头像 */
		public RoundedImageView userHead;
		/** 用户名称 */
		public TextView userName;
		/** 用户年龄 */
		public TextView userAge;
		/** 用户地区 */
		public TextView userArea;
		/** 用户身高 */
		public TextView userHeight;
		/** 用户体重 */
		public TextView userWeight;
		/** 用户VIP级别 */
		public ImageView vipLevel;
		public View deleteButton;
	}
}
