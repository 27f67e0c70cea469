/*
 * Feeds the body-show grid from the library BaseAdapter, which holds the data behind getItemData
 * and getData. Each bound item shows the post photo, the poster's avatar, a VIP badge, the name,
 * the text and a voice icon when a recording exists. A tap opens BodyShowDetailActivity with the
 * full current list and the tapped position, started from the attached fragment when one is set so
 * that it receives the result.
 */
package com.norrivan.latin01.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.diycoder.library.adapter.BaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.data.BodyShow;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.thirdparty.roundedimageview.RoundedImageView;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.cecommon.utils.ViewUtil;
import com.norrivan.latin01.R;
import com.norrivan.latin01.activity.BodyShowDetailActivity;
import com.norrivan.latin01.activity.fragment.BodyShowFragment;

import java.util.List;

public class CBodyShowRecyclerAdapter extends BaseAdapter<BodyShow,CBodyShowRecyclerAdapter.ItemViewHolder>
{
    private Context context;
    /**
     * Optional; when set, detail screens are started through this fragment with
     * c_RequestCodeForBodyShowDetail so the fragment gets the result back.
     */
    private BodyShowFragment resultFragment;

    public CBodyShowRecyclerAdapter(Context context)
    {
        super(context);
        this.context = context;
    }

    public void setResultFragment(BodyShowFragment resultFragment){this.resultFragment = resultFragment;}
    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent,int viewType){
        return new ItemViewHolder(View.inflate(context, R.layout.c_body_show_item, null));
    }

    @Override
    public void onBindItemViewHolder(CBodyShowRecyclerAdapter.ItemViewHolder holder,final int position){

        BodyShow bodyShow= getItemData(position);

        ImageLoader.getInstance().displayImage(bodyShow.PhotoUrl, holder.photoView, CEOptionsConfig.c_GeneralDisplayImageOption);
        ImageLoader.getInstance().displayImage(bodyShow.HeadIcon, holder.headView, CEOptionsConfig.c_GeneralDisplayImageOption);

        // Levels at or above MessageVip show a square badge whose drawable is looked up by name
        // with the level appended; lower levels hide it with INVISIBLE.
        if(bodyShow.VipLevel >= CoreEnums.VipLevel.MessageVip.val()){
            holder.vipView.setVisibility(View.VISIBLE);
            holder.vipView.setImageResource(ViewUtil.$drawable(context, "c_vip_icon_square_" + bodyShow.VipLevel));
        }else{
            holder.vipView.setVisibility(View.INVISIBLE);
        }

        holder.nicknameView.setText(bodyShow.UserName);
        holder.contentView.setText(bodyShow.Content);
        // The voice icon appears only when RecordingUrl is non-empty.
        if(StringUtil.isNullOrEmpty(bodyShow.RecordingUrl)){
            holder.recordingIconView.setVisibility(View.INVISIBLE);
        }else{
            holder.recordingIconView.setVisibility(View.VISIBLE);
        }

        // The position is captured when the item is bound, and the whole list goes with it so the
        // detail pager can page through every post, starting at that index.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<BodyShow> bodyShows = getData();
                Intent intent = BodyShowDetailActivity.newIntent(context, bodyShows, position);
                if (resultFragment != null)
                    resultFragment.startActivityForResult(intent, BodyShowFragment.c_RequestCodeForBodyShowDetail);
                else
                    context.startActivity(intent);
            }
        });
    }

    /**
     * Keeps the root item view so the click listener is set on the whole item, not on a single
     * child view.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder{
        private View view;
        public RoundedImageView photoView;
        public RoundedImageView headView;
        public RoundedImageView vipView;
        public TextView nicknameView;
        public TextView contentView;
        public ImageView recordingIconView;

        public ItemViewHolder(View itemView){
            super(itemView);
            view = itemView;

            photoView = (RoundedImageView) itemView.findViewById(R.id.c_bodyshow_item_bodyshow_image);
            headView = (RoundedImageView) itemView.findViewById(R.id.c_bodyshow_item_head_image);
            vipView = (RoundedImageView) itemView.findViewById(R.id.c_bodyshow_item_vip_icon_view);
            nicknameView = (TextView) itemView.findViewById(R.id.c_bodyshow_item_name_text);
            contentView = (TextView) itemView.findViewById(R.id.c_bodyshow_item_bodyshow_text);
            recordingIconView = (ImageView) itemView.findViewById(R.id.c_bodyshow_item_voice_icon);
        }
    }
}
