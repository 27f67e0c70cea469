/*
 * Shows a user's photos in a swipeable pager, built from one flat URL list: body-show posts first,
 * then private photos, then extra private photo URLs. Callers hand the lists over through
 * newViewPhotosIntent, which parks them in static fields. onCreate's initAdapter copies those
 * fields into instance lists and clears them, so the factory must be called just before each
 * launch. Each page selection updates the title and bottom bar: like and report for someone else's
 * body show, delete for the owner's private photos. Leaving returns the current page index, plus a
 * blacklist flag when the poster was blocked.
 */
package com.norrivan.cecommon.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.customview.AudioPlayerView;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.BodyShow;
import com.norrivan.cecommon.data.BodyShowSummary;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.PrivatePhoto;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil;
import com.norrivan.cecommon.server.ServerUtil_BodyShow;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.utils.DialogFactory;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.cecommon.utils.TimeUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

public class ViewPhotosActivity extends BaseActivity implements ViewPager.OnPageChangeListener, OnClickListener,
        OnDismissListener {
    private static final String TAG = ViewPhotosActivity.class.getSimpleName();
    /**
     * Result extra holding the pager index that was showing when the screen closed.
     */
    public static final String c_ExtraIndexKey = "resultIndex";
    /**
     * Result extra set to true only when the viewer blacklisted the poster from the report dialog.
     */
    public static final String c_ExtraBlacklist = "blacklist";
    public static final String c_ExtraUserId = "userId";
    /**
     * Passed to setResult as the result code, not as a request code.
     */
    public static final int c_ExtraResultCode = 18;

    /**
     * Static hand-off slots filled by newViewPhotosIntent and emptied by initAdapter; they hold
     * data only between those two calls.
     */
    public static List<? extends BodyShowSummary> gBodyShowSummaries;
    public static List<PrivatePhoto> gPrivatePhotos;
    public static List<String> gPrivatePhotoUrls;
    /**
     * Reset to 0 after it is read, so a later launch without the factory starts on the first page.
     */
    public static int gStartAtPageIndex = 0;

    /**
     * Side markers for startHeartMoveAnim that choose which icon animates and which pressed image
     * it shows at the end.
     */
    private static final int c_Left = 1;
    private static final int c_Right = 2;

    private ViewPager photosViewPager;
    private ImageView leftIconView;
    private ImageView rightIconView;
    private TextView leftTextView;
    private TextView rightTextView;
    private TextView photoContentText;
    private TitleBarView titleBarView;
    private int startAtPageIndex;

    /**
     * Instance copies of the static hand-off lists. Pager index i is a body show when i <
     * bodyShowSummaries.size(), else a private photo or extra URL.
     */
    private List<BodyShowSummary> bodyShowSummaries = new ArrayList<BodyShowSummary>();
    private List<PrivatePhoto> privatePhotos = new ArrayList<PrivatePhoto>();
    private List<String> privatePhotoUrls = new ArrayList<String>();
    /**
     * The adapter's data: body-show URLs, then private-photo URLs, then privatePhotoUrls, rebuilt
     * by initAdapter.
     */
    private List<String> photoUrls = new ArrayList<String>();
    private ViewPhotosViewPagerAdapter photosViewPagerAdapter;
    private Animation heartAnimation;
    private long userId = 0;
    private boolean isMyPhoto;
    /**
     * Default like and say-hi drawables for the normal and pressed states; initButtonRes may swap
     * the like pair per app version.
     */
    private int likeButtonRes = R.drawable.ce_view_photo_praise_icon;
    private int likeButtonResSecondState = R.drawable.ce_view_photo_praised_icon;
    private int sayHiButtonRes = R.drawable.say_hi_icon;
    private int sayHiButtonResSecondState = R.drawable.say_hi_icon_second_state;
    /**
     * Set when "report" is tapped in the report/blacklist dialog, so onDismiss opens the reason
     * list once the first dialog has closed.
     */
    private boolean showReportReasonList = false;

    /**
     * Stores the lists and start index in the static fields rather than the Intent. The caller
     * adds c_ExtraUserId itself, or onCreate reads -1 and treats the viewer as not the owner
     * unless myId() is also -1.
     */
    public static Intent newViewPhotosIntent(Context context, List<? extends BodyShowSummary> bodyshows,
            List<PrivatePhoto> privatePhotos, List<String> privatePhotoUrls, int startPageIndex) {
        gBodyShowSummaries = bodyshows;
        gPrivatePhotos = privatePhotos;
        gPrivatePhotoUrls = privatePhotoUrls;
        gStartAtPageIndex = startPageIndex;
        return new Intent(context, ViewPhotosActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_view_photos);
        // With no user id extra this is -1, which drives isMyPhoto and the report dialog's user
        // id.
        userId = getIntent().getLongExtra(c_ExtraUserId, -1L);
        isMyPhoto = userId == MyProfileUtil.myId();
        titleBarView = $(R.id.f_activity_view_photo_title_bar_view);
        photoContentText = $(R.id.f_activity_view_photos_bodyshow_text);
        photosViewPager = $(R.id.f_activity_view_photos_view_pager);
        leftTextView = $(R.id.f_activity_view_photos_love_count);
        leftIconView = $(R.id.f_activity_view_photos_bodyshow_love_icon);
        rightIconView = $(R.id.f_activity_view_photos_say_hi_icon);
        rightTextView = $(R.id.f_activity_view_say_hi_text);

        // The adapter reads the activity's photoUrls directly, so it can exist before initAdapter
        // fills that list.
        photosViewPagerAdapter = new ViewPhotosViewPagerAdapter(ViewPhotosActivity.this, CoreEnums.Gender.Female);
        photosViewPager.addOnPageChangeListener(this);

        // Must run before the check below, because it sets startAtPageIndex from the static slot.
        initAdapter();

        photosViewPager.setAdapter(photosViewPagerAdapter);
        if (startAtPageIndex == 0) {
            pageSelected(0); // 因为默认pager为第一页时不会触发pageSelected所以手动调用一次
        }
        // For any start index other than 0, this call triggers onPageSelected and so pageSelected
        // for that page.
        photosViewPager.setCurrentItem(startAtPageIndex);
        // Runs after the start page is set, so the check against bodyShowSummaries in initUser
        // sees the real starting position.
        initUser();
    }

    /**
     * Wires the owner/visitor differences: owners get no report menu and a non-clickable like
     * icon, visitors get report/blacklist and like toggling.
     */
    private void initUser() {
        if (isMyPhoto) {
            // 我的照片
            titleBarView.setRightTitleText("");
            titleBarView.setShowRightIcon(false);
            leftIconView.setClickable(false);
        } else {
            // 其他人照片
            if (photosViewPager.getCurrentItem() >= bodyShowSummaries.size()) {
                titleBarView.setShowRightIcon(false);
            } else {
                titleBarView.setShowRightIcon(true);
            }

            titleBarView.getRightAreaView().setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFactory.showReportAndBlacklistDialog(ViewPhotosActivity.this,
                            ViewPhotosActivity.this, ViewPhotosActivity.this);
                }
            });

            leftIconView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loveIconClick();
                }
            });
        }

        initViewClickListener();
        initButtonRes();
    }

    private void initViewClickListener() {
        // Back in the title bar sets the same index result as the system back button before
        // finishing.
        titleBarView.getLeftAreaView().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultData();
                finish();
            }
        });

        // One button with two roles, chosen by isMyPhoto: owners get a confirm-then-delete dialog,
        // visitors get a one-shot say-hi animation.
        rightIconView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMyPhoto) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ViewPhotosActivity.this);
                    builder.setMessage(R.string.are_you_delete);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onDeletePrivatePhoto();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                } else {
                    rightIconView.setImageResource(sayHiButtonResSecondState);
                    startHeartMoveAnim(c_Right);
                    // Stays unclickable for the rest of this screen; nothing in this class makes
                    // it clickable again.
                    rightIconView.setClickable(false);
                }
            }
        });
    }

    /**
     * Version_C swaps in its own like drawables; other versions keep the defaults. The new
     * drawables show from the next icon update, since the first page's icon was already set.
     */
    protected void initButtonRes() {
        switch (DatingAppApplication.getInstance().getAppVersion()) {
            case Version_C:
                setLikeButtonRes(R.drawable.view_photo_like_off, R.drawable.view_photo_like_on);
                break;
            default:
                break;
        }
    }

    public void setLikeButtonRes(@DrawableRes int likeButtonRes, @DrawableRes int likeButtonResSecondState) {
        this.likeButtonRes = likeButtonRes;
        this.likeButtonResSecondState = likeButtonResSecondState;
    }

    /**
     * Moves the static hand-off lists into the instance lists, then appends their URLs to
     * photoUrls in pager order. On a later call the statics are already null, so it only rebuilds
     * photoUrls from the instance lists, which is why callers clear photoUrls first.
     */
    private void initAdapter() {
        if (gBodyShowSummaries != null) {
            bodyShowSummaries.addAll(gBodyShowSummaries);
            gBodyShowSummaries = null;
        }

        if (gPrivatePhotos != null) {
            privatePhotos.addAll(gPrivatePhotos);
            gPrivatePhotos = null;
        }

        if (gPrivatePhotoUrls != null) {
            privatePhotoUrls.addAll(gPrivatePhotoUrls);
            gPrivatePhotoUrls = null;
        }

        startAtPageIndex = gStartAtPageIndex;
        gStartAtPageIndex = 0;

        for (BodyShowSummary b : bodyShowSummaries) {
            photoUrls.add(b.PhotoUrl);
        }

        for (PrivatePhoto p : privatePhotos) {
            photoUrls.add(p.PhotoUrl);
        }

        photoUrls.addAll(privatePhotoUrls);
    }

    /**
     * Toggles the like on the current page, but only for a BodyShow page. The loved/not-loved
     * state comes from CEStorage, not from the post object.
     */
    private void loveIconClick() {
        final int currentItem = photosViewPager.getCurrentItem();
        if (currentItem < bodyShowSummaries.size()) {
            BodyShowSummary bodyShowSummary = bodyShowSummaries.get(currentItem);
            if (bodyShowSummary instanceof BodyShow) {
                final BodyShow bodyShow = (BodyShow) bodyShowSummary;
                if (!CEStorage.inst().isBodyShowLoved(bodyShowSummary.BodyShowId)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            leftIconView.setImageResource(likeButtonResSecondState);
                            // Increments the local count for display, e.g. 5 becomes 6 and the
                            // label shows "6".
                            bodyShow.LoveCount++;
                            leftTextView.setText(String.valueOf(bodyShow.LoveCount));
                        }
                    });

                    // Records the like locally before the server call; Love is sent with null
                    // handlers, so its result is not checked here.
                    CEStorage.inst().addLovedBodyShow(bodyShow.BodyShowId);
                    ServerUtil_BodyShow.Love(bodyShow.BodyShowId, null, null);
                    // When the animation ends, the liked drawable is set again.
                    startHeartMoveAnim(c_Left);
                } else {
                    // 取消喜欢
                    CEStorage.inst().removeLoveBodyShow(bodyShow.BodyShowId);
                    bodyShow.LoveCount--;
                    leftTextView.setText(String.valueOf(bodyShow.LoveCount));
                    leftIconView.setImageResource(likeButtonRes);
                }
            }
        }
    }

    /**
     * Deletes the current private photo on the server, then rebuilds the pager from the remaining
     * items.
     */
    private void onDeletePrivatePhoto() {
        final int currentItem = photosViewPager.getCurrentItem();
        if (currentItem >= bodyShowSummaries.size()) {
            // private photos follow the body shows in the pager
            int privatePhotoIndex = currentItem - bodyShowSummaries.size();
            // Indexes past privatePhotos belong to the extra privatePhotoUrls, which have no
            // PhotoId, so nothing is deleted for them.
            if (privatePhotoIndex >= privatePhotos.size()) {
                return;
            }
            // currentItem and privatePhoto are captured before the request, so the callback
            // removes the item that was tapped even if the user has swiped since.
            final PrivatePhoto privatePhoto = privatePhotos.get(privatePhotoIndex);
            ServerUtil_UserV2.DeletePrivatePhoto(privatePhoto.PhotoId,
                    new IServerRequestHandler<ServerUtil.EmptyResult>() {
                        @Override
                        public void success(ServerUtil.EmptyResult data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Tells the app that cached profile data is out of date after
                                    // the deletion.
                                    DatingAppApplication.getInstance().setNeedRefreshProfile(true);
                                    privatePhotos.remove(privatePhoto);
                                    // initAdapter appends to photoUrls, so clearing first stops
                                    // the URLs from being duplicated.
                                    photoUrls.clear();
                                    initAdapter();
                                    // Setting the adapter again makes the pager drop its pages and
                                    // create them from the new list.
                                    photosViewPager.setAdapter(photosViewPagerAdapter);

                                    if (photoUrls.isEmpty()) {
                                        // With nothing left to show, the delete button and its
                                        // label are hidden.
                                        setRightBottomVisible(false);
                                    } else {
                                        // ViewPager limits this index to the new last page, e.g.
                                        // deleting the last of 5 pages at index 4 lands on index
                                        // 3.
                                        photosViewPager.setCurrentItem(currentItem);
                                    }
                                }
                            });
                        }

                        @Override
                        public void fail(Request request, @Nullable Response response, Exception e) {
                        }
                    }, ViewPhotosActivity.this);
        }
    }

    /**
     * Sets the index result before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        setResultData();
        super.onBackPressed();
    }

    /**
     * Uses INVISIBLE rather than GONE, so the bottom bar keeps its layout space.
     */
    private void setRightBottomVisible(boolean isVisibility) {
        if (isVisibility) {
            rightIconView.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.VISIBLE);
        } else {
            rightIconView.setVisibility(View.INVISIBLE);
            rightTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows or hides the caption text and the like icon and count together.
     */
    private void refreshViewVisibility(boolean isBodyShow) {
        if (isBodyShow) {
            photoContentText.setVisibility(View.VISIBLE);
            leftIconView.setVisibility(View.VISIBLE);
            leftTextView.setVisibility(View.VISIBLE);
        } else {
            photoContentText.setVisibility(View.INVISIBLE);
            leftIconView.setVisibility(View.INVISIBLE);
            leftTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        pageSelected(index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Handles the three buttons of the report/blacklist dialog from DialogFactory. Report waits
     * for onDismiss so the reason list opens only after this dialog has closed.
     */
    @Override
    public void onClick(DialogPlus dialog, View view) {
        if (view.getId() == R.id.ce_dialog_report_and_blacklist_report) {
            showReportReasonList = true;
            dialog.dismiss();
        } else if (view.getId() == R.id.ce_dialog_report_and_blacklist_blacklist) {
            // Blocks the poster, then returns the index with the blacklist flag so the caller can
            // react, and closes the screen.
            addToBlackList();
            Intent resultData = new Intent();
            resultData.putExtra(c_ExtraIndexKey, photosViewPager.getCurrentItem());
            resultData.putExtra(c_ExtraBlacklist, true);
            setResult(c_ExtraResultCode, resultData);
            finish();
            showReportReasonList = false;
        } else if (view.getId() == R.id.ce_dialog_report_and_blacklist_cancel) {
            showReportReasonList = false;
            dialog.dismiss();
        }
    }

    /**
     * Blocks only when the current page is a BodyShow, since only BodyShow holds the poster's
     * UserId. On any other page nothing is stored.
     */
    private void addToBlackList() {
        final int currentItem = photosViewPager.getCurrentItem();
        if (currentItem < bodyShowSummaries.size()) {
            BodyShowSummary bss = bodyShowSummaries.get(currentItem);
            if (bss instanceof BodyShow) {
                BodyShow bs = (BodyShow) bss;
                MessageStorageV2.inst().addBlockUserSession(bs.UserId);
            }
        }
    }

    /**
     * Main UI switch on page change. It picks private-photo or body-show mode from the position,
     * then sets title, caption, like state and the right-hand button.
     */
    private void pageSelected(int position) {
        if (position >= bodyShowSummaries.size()) {
            // private photo
            refreshViewVisibility(false);

            if (isMyPhoto) {
                rightIconView.setImageResource(R.drawable.delete);
                rightTextView.setText(R.string.delete);
                // The tag records which drawable the right button is showing.
                rightIconView.setTag(R.drawable.delete);
                setRightBottomVisible(true);
            } else {
                // Visitors cannot say hi on private photos, but the say-hi drawable and text are
                // reset for later use.
                setRightBottomVisible(false);
                rightIconView.setImageResource(sayHiButtonRes);
                rightTextView.setText(R.string.say_hi);
                rightIconView.setTag(sayHiButtonRes);
            }

            titleBarView.setCenterTitleText(getString(R.string.private_photo));
            titleBarView.setShowRightIcon(false);
        } else {
            // position is known to be within bodyShowSummaries here, so get cannot throw.
            BodyShowSummary b = bodyShowSummaries.get(position);
            photoContentText.setVisibility(View.VISIBLE);
            if (b instanceof BodyShow) {
                BodyShow bs = (BodyShow) b;
                refreshViewVisibility(true);
                if (isMyPhoto) {
                    setRightBottomVisible(false);
                } else {
                    titleBarView.setShowRightIcon(true);
                    setRightBottomVisible(true);
                }

                titleBarView.setCenterTitleText(TimeUtil.getDashedDateMMdd(bs.PublishTime));
                leftTextView.setText(String.valueOf(bs.LoveCount));
                photoContentText.setText(bs.Content);
            } else {
                leftTextView.setVisibility(View.INVISIBLE);
                photoContentText.setVisibility(View.INVISIBLE);
            }

            // Every body-show page shows its like state from local storage, including plain
            // summaries.
            if (CEStorage.inst().isBodyShowLoved(b.BodyShowId)) {
                leftIconView.setImageResource(likeButtonResSecondState);
            } else {
                leftIconView.setImageResource(likeButtonRes);
            }
        }
    }

    /**
     * Called for every dismissal of the report/blacklist dialog. The flag makes sure only the
     * report path opens the reason dialog, and only once.
     */
    @Override
    public void onDismiss(DialogPlus dialog) {
        if (showReportReasonList) {
            DialogFactory.showReportDialog(ViewPhotosActivity.this, userId);
            showReportReasonList = false;
        }
    }

    /**
     * One Animation object is loaded lazily and shared by both icons. Each call replaces its
     * listener, so only the latest side's end action runs.
     */
    private void startHeartMoveAnim(final int side) {
        if (heartAnimation == null) {
            heartAnimation = AnimationUtils.loadAnimation(this, R.anim.heart_move_anim);
        }

        heartAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On end, the pressed drawable is set again for the chosen side, so the icon shows
                // its pressed state after the animation.
                switch (side) {
                    case c_Left:
                        leftIconView.setImageResource(likeButtonResSecondState);
                        break;
                    case c_Right:
                        rightIconView.setImageResource(sayHiButtonResSecondState);
                }
            }
        });

        switch (side) {
            case c_Left:
                leftIconView.startAnimation(heartAnimation);
                break;
            case c_Right:
                rightIconView.startAnimation(heartAnimation);
        }
    }

    /**
     * Reports the visible index so the caller can scroll to the photo last viewed.
     */
    private void setResultData() {
        Intent resultData = new Intent();
        resultData.putExtra(c_ExtraIndexKey, photosViewPager.getCurrentItem());
        setResult(c_ExtraResultCode, resultData);
    }

    /**
     * Pages are keyed by their URL string: instantiateItem returns the URL as the page key and
     * tags the view with it. isViewFromObject and destroyItem match views to pages through that
     * tag.
     */
    private class ViewPhotosViewPagerAdapter extends PagerAdapter {
        private Context context;
        private CoreEnums.Gender gender;

        public ViewPhotosViewPagerAdapter(Context context, CoreEnums.Gender gender) {
            this.context = context;
            this.gender = gender;
        }

        @Override
        public int getCount() {
            // Reads the activity's live list, so rebuilding photoUrls and setting the adapter
            // again changes the page count.
            return photoUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // getTag() is the URL set in instantiateItem, so it is never null for pages this
            // adapter created.
            return view.getTag().equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(context, R.layout.ce_inflater_activity_view_photos_image, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.f_activity_view_photos_image_imageview);
            View recordingView = view.findViewById(R.id.f_activity_view_photos_recording_area);
            TextView recordingTextView = (TextView) view
                    .findViewById(R.id.f_activity_view_photos_image_recording_text_view);
            AudioPlayerView audioPlayerView = (AudioPlayerView) view
                    .findViewById(R.id.f_activity_view_photos_image_audio_player);

            ImageLoader.getInstance().displayImage(photoUrls.get(position), imageView,
                    CEOptionsConfig.c_GeneralDisplayImageOption);
            view.setTag(photoUrls.get(position));

            // The recording area is shown only for body shows with a non-empty RecordingUrl. It is
            // hidden for all private photos and extra URLs.
            if (position < bodyShowSummaries.size()) {
                if (StringUtil.isNullOrEmpty(bodyShowSummaries.get(position).RecordingUrl)) {
                    recordingView.setVisibility(View.INVISIBLE);
                }
            } else {
                recordingView.setVisibility(View.INVISIBLE);
            }

            container.addView(view);
            return photoUrls.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // findViewWithTag returns the first child whose tag equals the URL key.
            container.removeView(container.findViewWithTag(object));
        }

        /**
         * Overridden with an empty body, so this adapter does nothing extra when the pager
         * finishes an update.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
        }
    }
}
