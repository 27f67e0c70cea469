/*
 * Fills one inflated detail layout with a single body show: avatar, photo, name, text, time, like
 * state, an optional voice recording, profile stats, a VIP badge and a comment list. setBodyShow
 * must run before addComment or setBodyShowComment, because it creates the adapter those methods
 * write to. The like button follows local storage and shows LoveCount plus one when the show is
 * liked on this device. While the AudioPlayerView reports playing, a self-reposting Runnable on
 * postHandler counts down seconds from recordingDuration and audioStartTime, and it is removed
 * when playback pauses or ends.
 */
package com.norrivan.latin01.customview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.CEConfig;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.customview.AudioPlayerView;
import com.norrivan.cecommon.customview.ExpandableListView;
import com.norrivan.cecommon.data.BodyShow;
import com.norrivan.cecommon.data.BodyShowComment;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil;
import com.norrivan.cecommon.server.ServerUtil_BodyShow;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.thirdparty.like.LikeButton;
import com.norrivan.cecommon.thirdparty.like.OnLikeListener;
import com.norrivan.cecommon.thirdparty.roundedimageview.RoundedImageView;
import com.norrivan.cecommon.utils.FileUtil;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.ProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.cecommon.utils.TimeUtil;
import com.norrivan.cecommon.utils.ViewUtil;
import com.norrivan.latin01.R;
import com.norrivan.latin01.activity.BodyShowDetailActivity;
import com.norrivan.latin01.activity.CUserDetailTabbedActivity;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The view to wrap all the Body show related detail data
 */
public class BodyShowDetailItemView extends RelativeLayout {
    private ImageView headIcon;

    private ImageView bodyShowImage;

    private TextView userName;

    private TextView bodyShowText;

    private TextView publishTime;

    private LikeButton likeButton;

    private TextView loveCount;

    private ExpandableListView expandableListView;

    private BodyShowCommentAdapter commentAdapter;

    private View recordingAreaView;

    private AudioPlayerView bodyshowAudioView;

    private TextView durationTextView;

    private TextView areaView;

    private TextView ageView;

    private TextView heightView;

    private TextView weightView;

    private RoundedImageView vipView;

    private Context context;

    /**
     * Created in init on the constructing thread and used only to schedule audioPlayTask.
     */
    private Handler postHandler;

    // the recording duration of the body show
    private long recordingDuration;

    // note down the time when audio is start to play
    private long audioStartTime;

    /** The task to update audio playing status */
    private Runnable audioPlayTask =  new Runnable() {
        // Remaining time is the duration minus the time elapsed since playing(), and integer
        // division drops the fraction, so 8500 ms with 3200 ms elapsed gives 5300 and shows 5'.
        // The task posts itself again every 300 ms until removeCallbacks stops it.
        public void run() {
            // update current playing status
            long timeLeft = recordingDuration - (System.currentTimeMillis() - audioStartTime);
            durationTextView.setText(timeLeft / 1000 + "'");

            // delay driven by itself
            postHandler.postDelayed(this, 300);
        }
    };

    /**
     * Every constructor ends in init, so the view works whether it is built in code or from XML.
     */
    public BodyShowDetailItemView(Context context) {
        super(context);
        init(context);
    }

    public BodyShowDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BodyShowDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflating with this as the root attaches the layout's children directly to this
        // RelativeLayout, so the findViewById calls below search them.
        inflate(context, R.layout.c_bodyshow_detail_item, this);

        headIcon = ((ImageView) findViewById(R.id.c_bodyshow_detail_item_head_icon));
        bodyShowImage = (ImageView) findViewById(R.id.c_bodyshow_detail_item_bodyshow_image);
        userName = (TextView) findViewById(R.id.c_bodyshow_detail_item_user_name);
        bodyShowText = (TextView) findViewById(R.id.c_bodyshow_detail_item_bodyshow_text);
        publishTime = (TextView) findViewById(R.id.c_bodyshow_detail_item_publish_time_text);
        loveCount = (TextView) findViewById(R.id.c_bodyshow_detail_item_love_count);
        likeButton = (LikeButton) findViewById(R.id.c_bodyshow_detail_item_bodyshow_love_button);
        recordingAreaView = findViewById(R.id.c_bodyshow_detail_item_bodyshow_recording_area);
        bodyshowAudioView = (AudioPlayerView) findViewById(R.id.c_bodyshow_detail_item_bodyshow_audio);
        durationTextView = (TextView) findViewById(R.id.c_bodyshow_detail_item_bodyshow_recording_duration);
        expandableListView = (ExpandableListView) findViewById(R.id.c_activity_body_show_detail_bodyshow_comments_list);
        areaView = (TextView) findViewById(R.id.c_bodyshow_detail_item_user_area);
        ageView = (TextView) findViewById(R.id.c_bodyshow_detail_item_user_age);
        heightView = (TextView) findViewById(R.id.c_bodyshow_detail_item_user_height);
        weightView = (TextView) findViewById(R.id.c_bodyshow_detail_item_user_weight);
        vipView = (RoundedImageView) findViewById(R.id.c_bodyshow_detail_item_vip_view);

        // The view fields are null until this method has run, so setBodyShow relies on init having
        // been called first.
        postHandler = new Handler();
    }

    /**
     * Sets the body show to show on UI.
     *
     * @param bodyShow the body show to display
     */
    public void setBodyShow(final BodyShow bodyShow) {
        // setup comment list
        commentAdapter = new BodyShowCommentAdapter(context);
        // A new adapter replaces any earlier one, so comments added before this call are dropped
        // and comments must be added afterwards.
        expandableListView.setAdapter(commentAdapter);

        // show all the data
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(bodyShow.HeadIcon, headIcon, CEOptionsConfig.c_GeneralDisplayImageOption);
        imageLoader.displayImage(bodyShow.PhotoUrl, bodyShowImage, CEOptionsConfig.c_GeneralDisplayImageOption);
        userName.setText(bodyShow.UserName);
        bodyShowText.setText(bodyShow.Content);
        publishTime.setText(TimeUtil.getMMTime(bodyShow.PublishTime));
        // The displayed count is the server LoveCount plus one for a local like: LoveCount 12
        // shows 13 when liked and 12 when unliked. Only liking sends a server request, and its
        // callbacks are null, so the result is ignored. Unliking only updates local storage.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                loveCount.setText(String.valueOf(bodyShow.LoveCount + 1));
                CEStorage.inst().addLovedBodyShow(bodyShow.BodyShowId);
                ServerUtil_BodyShow.Love(bodyShow.BodyShowId, null, null);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                loveCount.setText(String.valueOf(bodyShow.LoveCount));
                CEStorage.inst().removeLoveBodyShow(bodyShow.BodyShowId);
            }
        });

        // The initial button state and count come from the locally stored set of loved body shows.
        if (CEStorage.inst().isBodyShowLoved(bodyShow.BodyShowId)) {
            likeButton.setLiked(true);
            loveCount.setText(String.valueOf(bodyShow.LoveCount + 1));
        } else {
            likeButton.setLiked(false);
            loveCount.setText(String.valueOf(bodyShow.LoveCount));
        }

        // hide love button if the user view his own body show
        if (bodyShow.UserId == MyProfileUtil.myId()) {
            likeButton.setVisibility(INVISIBLE);
        } else {
            likeButton.setVisibility(VISIBLE);

            // bind open user detail profile event to avatar and image
            headIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateToUserDetail(bodyShow);
                }
            });
            bodyShowImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateToUserDetail(bodyShow);
                }
            });
        }

        // The recording is downloaded first so its duration can be measured. The result is handled
        // on the main looper because it touches views.
        if (!StringUtil.isNullOrEmpty(bodyShow.RecordingUrl)) {
            ServerUtil.downloadObject(bodyShow.RecordingUrl, new IServerRequestHandler<String>() {
                @Override
                public void success(final String data) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            recordingDuration = FileUtil.getRecordingDuration(context, data);
                            // Only recordings longer than one second are offered: 800 ms keeps the
                            // area invisible, while 2500 ms shows 2' and wires up the player. The
                            // player gets the remote URL, not the downloaded result.
                            if (recordingDuration > 1000) {
                                durationTextView.setText(recordingDuration / 1000 + "'");

                                recordingAreaView.setVisibility(VISIBLE);
                                bodyshowAudioView.setAudioPath(bodyShow.RecordingUrl);
                                bodyshowAudioView.setAudioAnimBackgroundRes(R.drawable.c_body_show_recording_anim);
                                bodyshowAudioView.setPlayAnimation(true);
                                bodyshowAudioView.setAudioStatusListener(audioStatusListener);
                            } else {
                                // invisible to reserve the window area
                                recordingAreaView.setVisibility(INVISIBLE);
                            }

                        }
                    });
                }

                // A failed download leaves the recording area at the visibility it already had.
                @Override
                public void fail(Request request, @Nullable Response response, Exception ex) {

                }
            }, null);
        } else {
            recordingAreaView.setVisibility(INVISIBLE);
        }

        // area information
        if (!StringUtil.isNullOrEmpty(bodyShow.Area)) {
            areaView.setVisibility(VISIBLE);
            areaView.setText(bodyShow.Area);
        }

        // An age of 0 is treated as unset and the view is removed from layout.
        if (bodyShow.Age == 0) {
            ageView.setVisibility(GONE);
        } else {
            ageView.setText(String.format(context.getString(R.string.age_format), bodyShow.Age));
            ageView.setVisibility(VISIBLE);
        }

        // International builds show the HeightFt text and the BodyType text in the weight slot,
        // and hide each when it is empty. Other builds show the numeric Height and Weight and hide
        // each when it is 0. Every shown value gets a unit suffix from ProfileUtil.
        if (CEConfig.c_IsInternational) {
            if (StringUtil.isNullOrEmpty(bodyShow.HeightFt)) {
                heightView.setVisibility(GONE);
            } else {
                heightView.setText(String.valueOf(bodyShow.HeightFt + ProfileUtil.getHeightMetrics()));
                heightView.setVisibility(VISIBLE);
            }

            if (StringUtil.isNullOrEmpty(bodyShow.BodyType)) {
                weightView.setVisibility(GONE);
            } else {
                weightView.setText(String.valueOf(bodyShow.BodyType));
                weightView.setVisibility(VISIBLE);
            }
        } else {
            if (bodyShow.Height == 0) {
                heightView.setVisibility(GONE);
            } else {
                heightView.setText(String.valueOf(bodyShow.Height + ProfileUtil.getHeightMetrics()));
                heightView.setVisibility(VISIBLE);
            }

            if (bodyShow.Weight == 0) {
                weightView.setVisibility(GONE);
            } else {
                weightView.setText(String.valueOf(bodyShow.Weight + ProfileUtil.getWeightMetrics()));
                weightView.setVisibility(VISIBLE);
            }
        }

        // The badge drawable is looked up by name with the level appended, so level 3 resolves
        // c_vip_icon_square_3. Levels below MessageVip hide the badge but keep its space.
        if (bodyShow.VipLevel >= CoreEnums.VipLevel.MessageVip.val()) {
            vipView.setVisibility(VISIBLE);
            vipView.setImageResource(ViewUtil.$drawable(context, "c_vip_icon_square_" + bodyShow.VipLevel));
        } else {
            vipView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Adds a comment into comment list.
     *
     * @param comment the comment to add
     */
    public void addComment(BodyShowComment comment) {
        // Throws NullPointerException if setBodyShow has not yet created the adapter. The notify
        // call redraws the list.
        commentAdapter.addComment(comment);
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Appends the given list to the comments already shown rather than replacing them.
     */
    public void setBodyShowComment(List<BodyShowComment> comments) {
        commentAdapter.addComment(comments);
        commentAdapter.notifyDataSetChanged();
    }

    // open user detail profile from current body show
    private void navigateToUserDetail(BodyShow bodyShow) {
        Intent intent = new Intent(context, CUserDetailTabbedActivity.class);
        intent.putExtra("ExtraMemberId", bodyShow.UserId);

        // Inside BodyShowDetailActivity the profile opens for a result under that activity's
        // request code, so the activity can respond when it returns. Any other context starts it
        // plainly.
        if (context instanceof BodyShowDetailActivity) {
            ((BodyShowDetailActivity)context).startActivityForResult(intent, BodyShowDetailActivity.c_RequestCodeForUserDetail);
        } else {
            // getContext() returns the same context that init stored in the field.
            getContext().startActivity(intent);
        }
    }

    /** The listener to interactive with AudioPlayer View to get audio related status */
    private AudioPlayerView.AudioStatusListener audioStatusListener = new AudioPlayerView.AudioStatusListener() {
        // Records the start time that audioPlayTask counts down from, and schedules its first tick
        // 300 ms later.
        @Override
        public void playing() {
            // update start time
            audioStartTime = System.currentTimeMillis();

            // update current playing status
            postHandler.postDelayed(audioPlayTask, 300);
        }

        @Override
        public void pause() {
            // Calls resetPlayer, puts the full duration back on the label and cancels the pending
            // countdown tick.
            bodyshowAudioView.resetPlayer();
            durationTextView.setText(recordingDuration / 1000 + "'");

            // stop current playing status
            postHandler.removeCallbacks(audioPlayTask);
        }

        @Override
        public void playOver() {
            // Puts the full duration back on the label so that the next play starts its countdown
            // from the full length.
            durationTextView.setText(recordingDuration / 1000 + "'");

            // stop current playing status
            postHandler.removeCallbacks(audioPlayTask);
        }
    };

    /**
     * The adapter to show comment list
     */
    public static class BodyShowCommentAdapter extends BaseAdapter {
        /**
         * Keeps comments in memory in insertion order. Each item's id is its position, and rows
         * are built from one row layout.
         */
        private static final String TAG = BodyShowCommentAdapter.class.getSimpleName();

        private Context context;
        private List<BodyShowComment> showComments = new ArrayList<BodyShowComment>();

        public BodyShowCommentAdapter(Context context) {
            this.context = context;
        }

        public void addComment(List<BodyShowComment> comments) {
            showComments.addAll(comments);
        }

        public void addComment(BodyShowComment comment) {
            showComments.add(comment);
        }

        @Override
        public int getCount() {
            // The null check is a guard only, because showComments is assigned at construction.
            return showComments == null ? 0 : showComments.size();
        }

        @Override
        public BodyShowComment getItem(int i) {
            return showComments.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as is, and a new row is inflated without a parent only when
            // none is supplied.
            if (view == null) {
                view = View.inflate(context, R.layout.c_bodyshow_comment_line, null);
            }

            BodyShowComment comment = getItem(i);
            // Logs the content of every comment row as it is bound.
            Log.d(TAG, "adapter set comment = " + comment.Content);
            ((TextView) view.findViewById(R.id.ce_bodyshow_comment_line_comment)).setText(comment.Content);
            ((TextView)view.findViewById(R.id.ce_bodyshow_comment_line_user_name)).setText(comment.UserName);
            ((TextView)view.findViewById(R.id.ce_bodyshow_comment_line_comment_time)).setText(comment.DispayCommmentTime);
            // The avatar loads asynchronously through the shared ImageLoader with the general
            // display options.
            ImageLoader.getInstance().displayImage(comment.HeadIcon, (ImageView) view.findViewById(R.id.ce_bodyshow_comment_line_head_icon), CEOptionsConfig.c_GeneralDisplayImageOption);

            return view;
        }
    }
}
