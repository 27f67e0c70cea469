/*
 * Binds nearby members into RecyclerView cells showing the avatar, the name and an optional
 * recording marker. Tapping a cell opens the subclass's detail activity with the member id. The
 * activity is started through a registered fragment for a result when one is set, or directly from
 * the hosting activity otherwise.
 */
package com.norrivan.cecommon.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.diycoder.library.adapter.BaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.BaseFragment;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.utils.StringUtil;

public abstract class CENearbyRecyclerAdapter extends BaseAdapter<Member,CENearbyRecyclerAdapter.ViewHolder>{

    /**
     * Request code used only when the detail screen is started through resultFragment, so that
     * fragment's onActivityResult can match the reply.
     */
    public static final int c_RequestCodeForUserDetail = 1;

    private Context context;
    private BaseActivity activity;
    private BaseFragment resultFragment;

    public CENearbyRecyclerAdapter (Context context){
        super(context);
        this.context = context;
        // The context has to be a BaseActivity, since it is cast here and used to build and start
        // intents.
        this.activity = (BaseActivity)context;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = View.inflate(this.context, R.layout.ce_user_head_icon,null);
        return new ViewHolder(convertView);
    }


    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final Member member = getItemData(position);

        ImageLoader.getInstance().displayImage(member.IconUrl,holder.headView,CEOptionsConfig.c_GeneralDisplayImageOption);
        holder.nickname.setText(member.Name);
        // The recording marker is INVISIBLE rather than GONE, so the cell keeps its layout size; a
        // zero icon id from the subclass keeps the layout's own drawable.
        if (StringUtil.isNullOrEmpty(member.Recording)){
            holder.recordingView.setVisibility(View.INVISIBLE);
        }else {
            holder.recordingView.setVisibility(View.VISIBLE);
            if (getRecordingIconRes() != 0) {
                holder.recordingView.setImageResource(getRecordingIconRes());
            }
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,getUserDetailActivityClass());
                intent.putExtra("ExtraMemberId", member.Id);
                // With a result fragment registered the detail result goes back to that fragment;
                // without one the activity starts it and no result is requested.
                if(resultFragment != null){
                    resultFragment.startActivityForResult(intent,c_RequestCodeForUserDetail);
                } else {
                    activity.startActivity(intent);
                }
            }
        });

    }

    /**
     * Passing null switches clicks back to a plain startActivity with no result.
     */
    public void setResultFragment(BaseFragment resultFragment) {
        this.resultFragment = resultFragment;
    }

    public abstract Class<?> getUserDetailActivityClass();

    protected abstract int getRecordingIconRes();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final ImageView headView;
        private final ImageView recordingView;
        private final TextView nickname;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            nickname = (TextView)itemView.findViewById(R.id.ce_user_head_icon_text);
            headView = (ImageView) itemView.findViewById(R.id.ce_user_head_icon_image);
            recordingView = (ImageView) itemView.findViewById(R.id.ce_user_head_icon_recoding);
        }
    }
}
