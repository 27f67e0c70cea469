/*
 * Shows the current user's own body-show posts in a list backed by BaseAdapter2's dataList.
 * getView reuses row views through a tagged ViewHolder and fills text, audio, photo, date and like
 * count from each BodyShow. The delete button opens a confirmation dialog, then calls
 * ServerUtil_BodyShow.Delete. On success it switches to the UI thread to flag a profile refresh,
 * remove the post and notify the list. Images use display options chosen by the user's gender,
 * which is read once when the adapter is constructed.
 */
package com.norrivan.cecommon.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.activity.CEMyBodyShowActivity;
import com.norrivan.cecommon.activity.ViewPhotosActivity;
import com.norrivan.cecommon.customview.AudioPlayerView;
import com.norrivan.cecommon.data.BodyShow;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil;
import com.norrivan.cecommon.server.ServerUtil_BodyShow;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.cecommon.utils.TimeUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class CEMyBodyShowAdapter extends BaseAdapter2<BodyShow> {
    private static final String TAG = CEMyBodyShowAdapter.class.getSimpleName();

    /**
     * Captured once in the constructor, so a gender change later does not affect image options
     * until a new adapter is created.
     */
    private CoreEnums.Gender myGender;

    private Context context;
    protected CEMyBodyShowActivity activity;

    public CEMyBodyShowAdapter(Context context) {
        super(context);

        myGender = MyProfileUtil.myGender();
        this.context = context;
        // The context has to be a CEMyBodyShowActivity; this cast throws a ClassCastException for
        // any other context, and the activity is later used for runOnUiThread.
        this.activity = (CEMyBodyShowActivity) context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row inflates the layout and caches its subviews in the tag; a recycled row reuses
        // them from the tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(this.context, R.layout.ce_inflater_my_body_show_item, null);
            holder.userHeadView = (ImageView) convertView.findViewById(R.id.ce_inflater_my_body_show_user_head);
            holder.userNameView = (TextView) convertView.findViewById(R.id.ce_inflater_my_body_show_user_name);
            holder.recordingArea = convertView.findViewById(R.id.ce_inflater_my_body_show_recording_player_area);
            holder.audioPlayerView = (AudioPlayerView) convertView.findViewById(R.id.ce_inflater_my_body_show_recording_player);
            holder.bodyShowContentView = (TextView) convertView.findViewById(R.id.ce_inflater_my_body_show_content);
            holder.bodyShowPhotoView = (ImageView) convertView.findViewById(R.id.ce_inflater_my_body_show_photo);
            holder.bodyShowDateView = (TextView) convertView.findViewById(R.id.ce_inflater_my_body_show_date);
            holder.bodyShowDeleteButton = (TextView) convertView.findViewById(R.id.ce_inflater_my_body_show_delete_button);
            holder.bodyShowPraiseCountView = (TextView) convertView.findViewById(R.id.ce_inflater_my_body_show_praise_count);
            holder.loveBodyShowButton = (ImageView) convertView.findViewById(R.id.ce_inflater_my_body_show_praise_button);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BodyShow bodyShow = getItem(position);

        ImageLoader.getInstance().displayImage(bodyShow.HeadIcon, holder.userHeadView, CEOptionsConfig.optionForGender(myGender));
        holder.userNameView.setText(bodyShow.UserName);

        // The audio area is removed from the layout entirely (GONE) when there is no recording
        // URL, so it takes no space.
        if (StringUtil.isNullOrEmpty(bodyShow.RecordingUrl)) {
            holder.recordingArea.setVisibility(View.GONE);
        } else {
            holder.recordingArea.setVisibility(View.VISIBLE);
            holder.audioPlayerView.setAudioPath(bodyShow.RecordingUrl);
        }

        // Text is hidden when it is null or empty or when StringUtil.isNotEdit reports it, and
        // shown otherwise.
        if (StringUtil.isNullOrEmpty(bodyShow.Content) || StringUtil.isNotEdit(bodyShow.Content)) {
            holder.bodyShowContentView.setVisibility(View.GONE);
        } else {
            holder.bodyShowContentView.setVisibility(View.VISIBLE);
            holder.bodyShowContentView.setText(bodyShow.Content);
        }

        if (StringUtil.isNotEdit(bodyShow.PhotoUrl)) {
            holder.bodyShowPhotoView.setVisibility(View.GONE);
        } else {
            holder.bodyShowPhotoView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(bodyShow.PhotoUrl, holder.bodyShowPhotoView, CEOptionsConfig.optionForGender(myGender));

            holder.bodyShowPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the photo viewer over the whole dataList with this row's position as
                    // the starting item, passing the current user's id under the "userId" extra.
                    Intent intent = ViewPhotosActivity.newViewPhotosIntent(context, dataList,
                            null, null, position);
                    intent.putExtra("userId", MyProfileUtil.myId());
                    context.startActivity(intent);
                }
            });

        }
        // The post id is stored on the button so the listener reads it from the clicked view; the
        // (long) cast unboxes the tag back to a primitive.
        holder.bodyShowDeleteButton.setTag(bodyShow.BodyShowId);
        holder.bodyShowDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final long bodyShowId = (long) v.getTag();
                Log.d(TAG, "delete body show");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(StringUtil.getString(R.string.are_you_delete));
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The server call runs only after the user confirms with the delete
                        // button; cancel just closes the dialog.
                        ServerUtil_BodyShow.Delete(bodyShowId, new IServerRequestHandler<ServerUtil.EmptyResult>() {
                            @Override
                            public void success(ServerUtil.EmptyResult data) {
                                // The success callback hops to the UI thread before touching
                                // adapter data and views.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The profile is marked for refresh, the post is removed
                                        // from dataList, and the list is redrawn, in that order.
                                        DatingAppApplication.getInstance().setNeedRefreshProfile(true);
                                        deleteBodyShowFromAdapter(bodyShow);
                                        CEMyBodyShowAdapter.this.notifyDataSetChanged();
                                    }
                                });
                            }

                            // A failed delete leaves dataList and the list unchanged.
                            @Override
                            public void fail(Request request, @Nullable Response response, Exception e) {

                            }
                        }, context);
                    }
                });
                builder.show();
            }
        });

        holder.bodyShowDateView.setText(TimeUtil.getDashedDate(bodyShow.PublishTime));
        holder.bodyShowPraiseCountView.setText(String.valueOf(bodyShow.LoveCount));

        holder.loveBodyShowButton.setTag(bodyShow.BodyShowId);
        // A zero id keeps the layout's like icon; if setting the subclass's resource throws, the
        // default praise icon is used instead.
        if (getLoveIconRes() != 0) {
            try {
                holder.loveBodyShowButton.setImageResource(getLoveIconRes());
            } catch (Exception e) {
                holder.loveBodyShowButton.setImageResource(R.drawable.ce_body_show_praise_icon);
            }
        }
        return convertView;
    }

    /**
     * Removes the post by equals() and does nothing if it is absent; callers have to call
     * notifyDataSetChanged themselves.
     */
    public void deleteBodyShowFromAdapter(BodyShow b) {
        if (this.dataList.contains(b)) {
            this.dataList.remove(b);
        }
    }

    /**
     * Default of 0 means no override of the like icon; subclasses return a drawable id to replace
     * it.
     */
    public int getLoveIconRes() {
        return 0;
    }

    private class ViewHolder {
        ImageView userHeadView;
        TextView userNameView;
        AudioPlayerView audioPlayerView;
        View recordingArea;
        TextView bodyShowContentView;
        ImageView bodyShowPhotoView;
        TextView bodyShowDateView;
        TextView bodyShowDeleteButton;
        TextView bodyShowPraiseCountView;
        ImageView loveBodyShowButton;
    }
}
