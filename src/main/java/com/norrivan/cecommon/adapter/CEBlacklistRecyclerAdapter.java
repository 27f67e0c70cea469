/*
 * A RecyclerView adapter that lists blocked chat users. Each row shows an avatar, a nickname, a
 * profile line and a delete button. setData fills the list owned by the adapter. Binding builds
 * the profile text, and a delete click removes the block through MessageStorageV2, drops the row
 * and redraws the whole list.
 */
package com.norrivan.cecommon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.ChatUserInfo;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.thirdparty.roundedimageview.RoundedImageView;
import com.norrivan.cecommon.utils.ProfileUtil;

import java.util.ArrayList;
import java.util.List;

public class CEBlacklistRecyclerAdapter extends RecyclerView.Adapter<CEBlacklistRecyclerAdapter.ViewHolder>{

    private Context context;
    /**
     * Owned by the adapter. setData copies entries into it, and delete clicks remove from it.
     */
    private List<ChatUserInfo> blackList;

    public CEBlacklistRecyclerAdapter(Context context) {
        this.context = context;
        blackList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root layout_ attributes of the item XML are not
        // applied.
        return new ViewHolder(View.inflate(context, R.layout.ce_inflater_blacklist_item, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is captured as final so that the click listener removes this user even if
        // positions shift after earlier deletions.
        final ChatUserInfo m = blackList.get(position);

        ImageLoader.getInstance().displayImage(m.IconUrl, holder.headView, CEOptionsConfig.c_GeneralDisplayImageOption);
        holder.nicknameView.setText(m.Name);
        StringBuilder profileBuilder = new StringBuilder();
        // The profile line is built as age, height, weight and area joined by single spaces, for
        // example "<age> <height> <weight> <area>".
        profileBuilder.append(context.getString(R.string.age_format, m.Age)).append(" ");
        profileBuilder.append(ProfileUtil.getHeightDescription(m)).append(" ");
        profileBuilder.append(ProfileUtil.getWeightDescription(m)).append(" ");
        profileBuilder.append(m.Area);

        holder.profileView.setText(profileBuilder.toString());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The block is removed from storage first. Then the row is dropped with
                // List.remove(Object), which removes the first element equal to m.
                MessageStorageV2.inst().removeBlockUserSession(m.UserId);
                blackList.remove(m);
                // The whole list is redrawn, so the remaining rows rebind with their new
                // positions.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return blackList.size();
    }


    /**
     * 提供数据给adapter
     *
     * @param data
     * @param bForce
     */
    public void setData(List<ChatUserInfo> data, boolean bForce) {
        // Null or empty input returns early. This means setData(emptyList, true) does not clear
        // the rows already shown.
        if (data == null || data.size() == 0)
            return;
        if (bForce)
            blackList.clear();
        // This does not notify the view; the caller must call notifyDataSetChanged after setData.
        blackList.addAll(data);
    }


    /**
     * Caches the four child views that are looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        RoundedImageView headView;
        TextView nicknameView;
        TextView profileView;
        ImageView deleteButton;
        public ViewHolder(View itemView) {
            super(itemView);
            headView = (RoundedImageView)itemView.findViewById(R.id.ce_inflater_blacklist_item_head_view);
            nicknameView = (TextView)itemView.findViewById(R.id.ce_inflater_blacklist_item_nickname);
            profileView = (TextView)itemView.findViewById(R.id.ce_inflater_blacklist_item_profile_view);
            deleteButton = (ImageView)itemView.findViewById(R.id.ce_inflater_blacklist_item_delete_button);

        }
    }
}
