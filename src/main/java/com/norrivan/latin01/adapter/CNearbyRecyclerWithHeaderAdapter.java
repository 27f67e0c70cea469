/*
 * Shows nearby members in a RecyclerView whose header is an ad banner. Members are shown as head
 * icon, nickname and recording badge. The header is created from the ad list given at
 * construction; if that list is null, an empty layout is inflated instead. The adapter acts as the
 * banner's adapter, loading images, and as its delegate, handling taps. Tapping a member opens the
 * tabbed detail screen over the whole list. Closing the banner clears the ad state and rebinds.
 */
package com.norrivan.latin01.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.diycoder.library.adapter.HeaderAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.BaseFragment;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.data.AdInfo;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.latin01.R;
import com.norrivan.latin01.activity.BuyVipActivity;
import com.norrivan.latin01.activity.CUserDetailTabbedActivity;

import java.util.ArrayList;
import java.util.List;

public class CNearbyRecyclerWithHeaderAdapter extends HeaderAdapter<Member, CNearbyRecyclerWithHeaderAdapter.HeaderViewHolder, CNearbyRecyclerWithHeaderAdapter.ViewHolder>
        implements BGABanner.Adapter, BGABanner.Delegate {

    private static final String TAG = CNearbyRecyclerWithHeaderAdapter.class.getSimpleName();
    /**
     * This request code is used when a member tap is started through the result fragment, so that
     * fragment's onActivityResult can recognise it.
     */
    public static final int c_RequestCodeForUserDetail = 1;

    private Context context;
    private BaseActivity activity;
    private LayoutInflater inflate;
    private RecyclerView recyclerView;
    private List<AdInfo> adInfoList;
    /**
     * This flag only becomes true when the header view is created with a non-null ad list. It
     * decides whether binding fills the banner.
     */
    private boolean hasHeader = false;
    /**
     * When this is set, the detail screen is started for a result through this fragment; when it
     * is null, a plain start goes through the activity.
     */
    private BaseFragment resultFragment;

    public CNearbyRecyclerWithHeaderAdapter(Context context, RecyclerView recyclerView, List<AdInfo> adInfoList) {
        super(context);
        this.context = context;
        this.inflate = LayoutInflater.from(context);
        // The context must be a BaseActivity, otherwise the cast throws when the adapter is built.
        this.activity = (BaseActivity) context;
        this.recyclerView = recyclerView;
        this.adInfoList = adInfoList;
    }


    public void setResultFragment(BaseFragment fragment) {
        this.resultFragment = fragment;
    }


    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(View.inflate(context, R.layout.ce_user_head_icon, null));
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, final int position) {
        Member member = getItemData(position);
        ImageLoader.getInstance().displayImage(member.IconUrl, holder.headView, CEOptionsConfig.c_GeneralDisplayImageOption);
        holder.nickname.setText(member.Name);

        // 录音的功能
        if (StringUtil.isNullOrEmpty(member.Recording)) {
            holder.recordingView.setVisibility(View.INVISIBLE);
        } else {
            holder.recordingView.setVisibility(View.VISIBLE);
            holder.recordingView.setImageResource(R.drawable.c_recording_icon);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets the full member list and an index one less than the
                // adapter position, and it starts paging from that member.
                Intent intent = CUserDetailTabbedActivity.newIntent(context, getData(), position - 1);
                if (resultFragment != null) {
                    resultFragment.startActivityForResult(intent, c_RequestCodeForUserDetail);
                } else {
                    activity.startActivity(intent);
                }
            }
        });
    }



    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view;
        // A non-null but empty ad list still inflates the ad layout and sets hasHeader.
        if (adInfoList != null) {
            hasHeader = true;
            view =  inflate.inflate(R.layout.ce_content_ad_layout, parent, false);
        } else {
            // 没有广告时创建一个空的 view
            view = inflate.inflate(R.layout.ce_content_ad_empty_layout, parent, false);
        }
        return new HeaderViewHolder(view);
    }

    /**
     * adInfo 代表广告内容：文本和 URL
     *
     */
    @Override
    public void onBindHeaderViewHolder(final HeaderViewHolder holder, int position) {

        // If the header was created without ads, binding does nothing and the empty layout stays.
        if (hasHeader) {
            holder.adBanner.setAdapter(this);

            // images and titles are filled in the same order as adInfoList. Because of that, a
            // banner position is also an index into adInfoList, and onBannerItemClick depends on
            // this.
            List<String> images = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            for (AdInfo adInfo : adInfoList) {
                images.add(adInfo.PhotoUrlIcon);
                titles.add(adInfo.Content);
            }
            holder.adBanner.setData(images, titles);

            holder.adBanner.setDelegate(this);

            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag and the list are cleared before notifying, so the rebind skips the
                    // banner. The header row stays, emptied to no height.
                    hasHeader = false;
                    adInfoList = null;
                    holder.adLayout.setVisibility(View.GONE);
                    holder.closeButton.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            });
        }
    }



    @Override
    public void fillBannerItem(BGABanner banner, View itemView, Object model, int position) {
        // Each model is one of the photo URL strings handed to setData during header binding.
        ImageLoader.getInstance().displayImage((String) model, (ImageView)itemView, CEOptionsConfig.c_DisplayImageOption);
    }


    /**
     * 点击 Banner 广告，执行广告跳转
     */
    @Override
    public void onBannerItemClick(BGABanner banner, View view, Object model, int position) {
        // The banner position is used directly as the index into adInfoList, using the same
        // ordering set up during binding.
        AdInfo adInfo = adInfoList.get(position);
        Intent intent = new Intent(context, BuyVipActivity.class);
        // Only the VIP level named by the tapped ad is offered on the purchase screen.
        intent.putExtra("Levels", new int[] {adInfo.VipAd});
        activity.startActivity(intent);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The root item view is kept so the whole cell can take the click listener.
         */
        private final View view;
        private final TextView nickname;
        private final ImageView headView, recordingView;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            nickname = (TextView) itemView.findViewById(R.id.ce_user_head_icon_text);
            headView = (ImageView) itemView.findViewById(R.id.ce_user_head_icon_image);
            recordingView =  (ImageView) itemView.findViewById(R.id.ce_user_head_icon_recoding);

        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * All three views come from the ad layout; the empty layout is not expected to contain
         * them.
         */
        BGABanner adBanner;
        ImageView closeButton;
        View adLayout;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            adBanner = (BGABanner) itemView.findViewById(R.id.ce_content_ad_layout_banner);
            closeButton = (ImageView) itemView.findViewById(R.id.ce_content_ad_layout_close_button);
            adLayout = itemView.findViewById(R.id.ce_content_ad_layout);
        }
    }

}
