/*
 * Shows the users the current user has blocked as a RecyclerView list: one row per blocked user,
 * with avatar, name, a one-line profile summary and a delete button. Callers fill the list with
 * setData and then refresh the view themselves. Pressing delete on a row ends the block in
 * MessageStorageV2, drops the row from the adapter's own list and redraws the whole list, so the
 * storage and the list change together.
 */
package com.norrivan.latin01.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.data.ChatUserInfo;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.thirdparty.roundedimageview.RoundedImageView;
import com.norrivan.cecommon.utils.ProfileUtil;
import com.norrivan.latin01.R;

import java.util.ArrayList;
import java.util.List;

public class BlacklistRecyclerAdapter extends RecyclerView.Adapter<BlacklistRecyclerAdapter.ViewHolder>{

    /**
     * Rows live in the adapter's own list: setData copies entries into it and delete removes from
     * it, so the caller's list reference is never kept.
     */
    private List<ChatUserInfo> blackList;
    private Context context;

    public BlacklistRecyclerAdapter(Context context){
        this.context = context;
        this.blackList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(View.inflate(context, R.layout.c_inflater_blacklist_item, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ChatUserInfo user = blackList.get(position);

        ImageLoader.getInstance().displayImage(user.IconUrl, holder.headView, CEOptionsConfig.c_GeneralDisplayImageOption);
        holder.nicknameView.setText(user.Name);
        StringBuilder profileBuilder=new StringBuilder();
        // Profile summary is age (via the age_format string), height, weight and area, each joined
        // by a single space.
        profileBuilder.append(context.getString(R.string.age_format,user.Age)).append(" ");
        profileBuilder.append(ProfileUtil.getHeightDescription(user)).append(" ");
        profileBuilder.append(ProfileUtil.getWeightDescription(user)).append(" ");
        profileBuilder.append(user.Area);
        holder.profileView.setText(profileBuilder.toString());
        // The listener captures the bound user object rather than the position, so it removes that
        // exact entry even if rows have shifted since binding.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage is updated before the list so the block is lifted even though the list
                // is refreshed with notifyDataSetChanged instead of an item-level remove.
                MessageStorageV2.inst().removeBlockUserSession(user.UserId);
                blackList.remove(user);
                BlacklistRecyclerAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return blackList.size();
    }

    public void setData(List<ChatUserInfo> blackList, boolean isReset){
        // Null or empty input returns before the reset, so passing an empty list with isReset true
        // leaves the old rows in place.
        if(blackList == null || blackList.size() == 0){
            return;
        }
        if(isReset){
            this.blackList.clear();
        }
        // No notify happens here; the caller must call notifyDataSetChanged after setData for the
        // rows to appear.
        this.blackList.addAll(blackList);
    }

    ///////////////////////////////////////////////////////
    //--------------------ViewHolder-------------------//
    //////////////////////////////////////////////////////

    public class ViewHolder extends RecyclerView.ViewHolder{

        RoundedImageView headView;
        TextView nicknameView;
        TextView profileView;
        ImageView deleteButton;

        public ViewHolder(View itemView){
            super(itemView);
            headView = (RoundedImageView) itemView.findViewById(R.id.c_inflater_blacklist_item_head_view);
            nicknameView = (TextView) itemView.findViewById(R.id.c_inflater_blacklist_item_nickname);
            profileView = (TextView) itemView.findViewById(R.id.c_inflater_blacklist_item_profile_view);
            deleteButton = (ImageView) itemView.findViewById(R.id.c_inflater_blacklist_item_delete_button);
        }
    }
}
