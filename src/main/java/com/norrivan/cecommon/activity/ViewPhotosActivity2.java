/*
 * Shows a user's photos full screen in a swipeable pager: first the body-show posts, then the
 * private photos, then the extra private photo URLs. The caller hands the lists over through
 * static fields set by newViewPhotosIntent, and onCreate copies them into instance lists and
 * clears the statics before building the pager. Each page change runs pageSelected, which fills in
 * the title, caption, like and say-hi controls and, for posts with a recording, the audio area. On
 * one's own photos the right control becomes delete; on someone else's, the code wires up liking,
 * saying hi and a report or blacklist menu in the title bar.
 */
package com.norrivan.cecommon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.customview.AudioPlayerView;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.BodyShow;
import com.norrivan.cecommon.data.BodyShowSummary;
import com.norrivan.cecommon.data.PrivatePhoto;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil;
import com.norrivan.cecommon.server.ServerUtil_BodyShow;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.utils.DialogFactory;
import com.norrivan.cecommon.utils.FileUtil;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.cecommon.utils.TimeUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

//查看大图
public class ViewPhotosActivity2 extends BaseActivity implements ViewPager.OnPageChangeListener, OnClickListener, OnDismissListener {
  public static final String TAG = "ViewPhotosActivity2";
  public static final String c_ExtraUserId = "UserId";

  /**
   * Hand-off slots filled by newViewPhotosIntent and emptied by initAdapter in onCreate. They hold
   * data only between building the intent and the activity starting, so the intent must be built
   * by that method right before it is started.
   */
  public static List<BodyShow> gBodyShowSummaries;
  public static List<PrivatePhoto> gPrivatePhotos;
  public static List<String> gPrivatePhotoUrls;
  /**
   * Page to open on, read once by initAdapter and then reset to 0.
   */
  public static int gStartAtPageIndex = 0;

  /**
   * Only the user id travels in the intent; the lists and start page go through the static slots,
   * so a second call before this activity's onCreate replaces them. onCreate falls back to -1 when
   * the id extra is missing.
   */
  public static Intent newViewPhotosIntent( Context context, List<BodyShow> bodyshows, List<PrivatePhoto> privatePhotos, List<String> privatePhotoUrls, int startAtPageIndex, long id) {
    gBodyShowSummaries = bodyshows;
    gPrivatePhotos = privatePhotos;
    gPrivatePhotoUrls = privatePhotoUrls;
    gStartAtPageIndex = startAtPageIndex;

    Intent intent = new Intent(context, ViewPhotosActivity2.class);
    intent.putExtra(c_ExtraUserId, id);
    return intent;
  }

  private TitleBarView titleBarView;
  private ViewPager viewPager;

  private TextView photoContentTextView;
  private ImageView leftIconView;
  private TextView leftTextView;

  private ImageView rightIconView;
  private TextView rightTextView;

  private View recordingArea;
  private AudioPlayerView audioPlayerView;
  private TextView recordingDurationView;



  /**
   * Instance copies of the handed-over lists. photoUrls is the pager's page list, in order: every
   * post's PhotoUrl, then every private photo's PhotoUrl, then privatePhotoUrls. smallPhotoUrls
   * holds icons for the post pages only, so its indices line up with the first bodyShowList.size()
   * pages.
   */
  private List<BodyShow> bodyShowList = new ArrayList<>();
  private List<PrivatePhoto> privatePhotos = new ArrayList<>();
  private List<String> privatePhotoUrls = new ArrayList<>();
  private List<String> photoUrls = new ArrayList<>();
  private List<String> smallPhotoUrls = new ArrayList<>();


  /**
   * Created once in initViewPager and reattached after each delete.
   */
  private ViewPhotosViewPagerAdapter adapter;
  private int startAtPageIndex;
  private long userId = -1;
  /**
   * True when the intent's user id equals the signed-in user's id; it decides between the delete
   * control and the like and say-hi controls.
   */
  private boolean isMyPhotos;
  /**
   * Set when Report is tapped in the report/blacklist dialog, so that onDismiss knows to open the
   * report reason dialog.
   */
  private boolean showReportReasonList = false;

  /**
   * Loaded on first use by startHeartMoveAnim and reused for both sides.
   */
  private Animation heartAnimation;

  /**
   * Like icon: the first state is not liked, the second is liked.
   */
  private int leftIconRes1State = R.drawable.view_photo_like_off;
  private int leftIconRes2State = R.drawable.view_photo_like_on;

  /**
   * Say-hi icon: the first state is before saying hi, the second is after.
   */
  private int rightIconRes1State = R.drawable.say_hi_icon;
  private int rightIconRes2State = R.drawable.say_hi_icon_second_state;


  /**
   * Side codes passed to startHeartMoveAnim to pick which icon animates.
   */
  private static final int c_Left = 1;
  private static final int c_Right = 2;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.ce_activity_view_photos2);

    // A missing extra gives -1; the blacklist handler in onClick skips blocking for that value.
    userId = getIntent().getLongExtra(c_ExtraUserId, -1);
    Log.d(TAG, "id = " + userId);

    isMyPhotos = userId == MyProfileUtil.myId();

    titleBarView = $(R.id.ce_activity_view_photos_title_bar);

    viewPager = $(R.id.ce_activity_view_photos_view_pager);
    photoContentTextView = $(R.id.ce_activity_view_photos_content_text_view);

    leftIconView = $(R.id.ce_activity_view_photos_bottom_left_icon_view);
    leftTextView = $(R.id.ce_activity_view_photos_bottom_left_text_view);

    rightIconView = $(R.id.ce_activity_view_photos_bottom_right_icon_view);
    rightTextView = $(R.id.ce_activity_view_photos_bottom_right_text_view);

    recordingArea = $(R.id.ce_activity_view_photos_recording_area);
    audioPlayerView = $(R.id.ce_activity_view_photos_audio_player_view);
    recordingDurationView = $(R.id.ce_activity_view_photos_item_recording_duration_view);



    // Order matters: initAdapter must fill photoUrls and startAtPageIndex before initViewPager
    // sets the adapter and start page, and isMyPhotos is already known before the title bar and
    // click handlers are set.
    setTitleBarView();
    initAdapter();
    initViewPager();
    bindViewClick();
  }


  private void setTitleBarView() {
        if (isMyPhotos) {
            titleBarView.setShowRightIcon(false);
        } else {
            titleBarView.getRightAreaView()
                        .setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                // This activity serves as both the click listener and the dismiss
                                // listener of the dialog; see onClick and onDismiss below.
                                DialogFactory.showReportAndBlacklistDialog(ViewPhotosActivity2.this, ViewPhotosActivity2.this, ViewPhotosActivity2.this);
                            }
                        });
        }
  }
  /**
   * Moves any handed-over lists from the static slots into the instance lists and nulls the slots,
   * so a call after a delete only rebuilds photoUrls and smallPhotoUrls from what is left. It also
   * resets gStartAtPageIndex, so a later call sets startAtPageIndex to 0. Example: 2 posts, 1
   * private photo and 1 extra URL give 4 pages, with pages 0 and 1 the posts, page 2 the private
   * photo and page 3 the extra URL.
   */
  private void initAdapter() {
    photoUrls.clear();
    smallPhotoUrls.clear();
    if (gBodyShowSummaries != null) {
      bodyShowList.addAll(gBodyShowSummaries);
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
    for (BodyShowSummary b : bodyShowList) {
      photoUrls.add(b.PhotoUrl);
      smallPhotoUrls.add(b.PhotoUrlIcon);
    }

    for (PrivatePhoto p : privatePhotos) {
      photoUrls.add(p.PhotoUrl);
    }

    photoUrls.addAll(privatePhotoUrls);
  }

  private void initViewPager() {
    // Registered before the start page is set, so a move to any page other than 0 reaches
    // pageSelected.
    viewPager.addOnPageChangeListener(this);
    adapter = new ViewPhotosViewPagerAdapter(this);
    viewPager.setAdapter(adapter);
    // setCurrentItem reports no selection when the pager is already on that page, and a fresh
    // pager starts on page 0, so page 0 is set up by hand here.
    if (startAtPageIndex == 0) {
      pageSelected(0);
    }
    viewPager.setCurrentItem(startAtPageIndex);
  }

  private void bindViewClick() {
    // Own photos: liking is off, and the right icon deletes the photo on the current page after
    // confirmation.
    if (isMyPhotos) {
      leftIconView.setClickable(false);

      rightIconView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          final SweetAlertDialog dialog = new SweetAlertDialog(ViewPhotosActivity2.this);
          dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
          dialog.showCancelButton(true)
                .setConfirmText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel))
                .setTitleText(getString(R.string.are_you_delete))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                  @Override public void onClick(SweetAlertDialog sweetAlertDialog) {
                    int currentItem = viewPager.getCurrentItem();
                    try {
                    // Pages below bodyShowList.size() are posts and the rest are private photos.
                    // Any exception while starting the delete is logged, and the dialog still
                    // closes.
                    if (currentItem < bodyShowList.size()) {
                        deleteBodyShow(currentItem);
                    } else {
                        deletePrivatePhoto(currentItem);
                    }
                    } catch (Exception e) {
                        Log.e(TAG, "delete photo has an exception");
                    }
                    dialog.dismiss();
                  }
                }).show();
        }
      });
    } else {
      leftIconView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The tag is the BodyShow that pageSelected set for the last selected post page; it is
          // null until a post page has been selected.
          BodyShow bodyShow = (BodyShow) leftIconView.getTag();
          if (bodyShow != null) {
            // Unliking is only recorded locally; liking also sends a request. The shown count
            // treats LoveCount as excluding this user's like: with LoveCount 5, liking shows 6 and
            // unliking shows 5 again, which matches what pageSelected shows.
            if (CEStorage.inst().isBodyShowLoved(bodyShow.BodyShowId)) {
              leftIconView.setImageResource(leftIconRes1State);
              leftTextView.setText(String.valueOf(bodyShow.LoveCount));

              CEStorage.inst().removeLoveBodyShow(bodyShow.BodyShowId);
            } else {
              ServerUtil_BodyShow.Love(bodyShow.BodyShowId, null, null);

              leftIconView.setImageResource(leftIconRes2State);
              leftTextView.setText(String.valueOf(bodyShow.LoveCount + 1));
              CEStorage.inst().addLovedBodyShow(bodyShow.BodyShowId);

              startHeartMoveAnim(c_Left);
            }
          }
        }
      });

      // Saying hi happens once: after the user is recorded as greeted, the icon stays inert for
      // the rest of this screen.
      if (MessageStorageV2.inst().isSayHiUser(userId)) {
        rightIconView.setClickable(false);
      } else {
        rightIconView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            // The request is sent with no handlers, and the greeting is recorded locally right
            // away, whatever the request's outcome.
            ServerUtil_UserV2.SayHi(userId, null, null);
              MessageStorageV2.inst().addSayHiUserSession(userId);
              startHeartMoveAnim(c_Right);
            rightIconView.setClickable(false);
            rightIconView.setImageResource(rightIconRes2State);
          }
        });
      }
    }
  }

  /**
   * The listener is replaced on every call, so the side passed last decides which icon gets its
   * second-state image when the animation ends.
   */
  private void startHeartMoveAnim (final int side) {
    if (heartAnimation == null) {
      heartAnimation = AnimationUtils.loadAnimation(this, R.anim.heart_move_anim);
    }
    heartAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {

      }
      @Override public void onAnimationEnd(Animation animation) {
        switch (side) {
          case c_Left:
            leftIconView.setImageResource(R.drawable.view_photo_like_on);
            break;
          case c_Right:
            rightIconView.setImageResource(R.drawable.say_hi_icon_second_state);
            break;
          default:
            break;
        }
      }
      @Override public void onAnimationRepeat(Animation animation) {

      }
    });
    switch (side) {
      case c_Left:
        leftIconView.startAnimation(heartAnimation);
        break;
      case c_Right:
        rightIconView.startAnimation(heartAnimation);
        break;
      default:
        break;
    }
  }


  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    pageSelected(position);
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }
  /**
   * Syncs the title and bottom controls with the page at position. Pages at or past
   * bodyShowList.size() are private photos: the caption, like and say-hi controls are hidden, and
   * only the owner gets the delete icon back. Post pages show their date as title, the caption,
   * the like state and, when the post has a recording, start a download to read its duration.
   */
  private void pageSelected(final int position){
    if (position >= bodyShowList.size()) {
      setBottomViewInvisible();
      titleBarView.setCenterTitleText(getString(R.string.private_photo));

      if (isMyPhotos) {
        rightIconView.setImageResource(R.drawable.delete);
        rightTextView.setText("");

        rightIconView.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.VISIBLE);
      }
      setRecordingAreaInvisible();
    } else {
      setBottomViewVisible();

      BodyShow bs = bodyShowList.get(position);
      photoContentTextView.setVisibility(View.VISIBLE);
      titleBarView.setCenterTitleText(TimeUtil.getDashedDateMMdd(bs.PublishTime));
      photoContentTextView.setText(bs.Content);


      // The left icon's tag carries this post for the like click handler.
      leftIconView.setTag(bs);
      if (isMyPhotos) {
        // The owner always sees the liked icon and the raw count; the left icon is not clickable
        // for them.
        leftIconView.setImageResource(leftIconRes2State);
        leftTextView.setText(String.valueOf(bs.LoveCount));

        rightIconView.setImageResource(R.drawable.delete);
        rightTextView.setText("");
      } else {
        if (CEStorage.inst().isBodyShowLoved(bs.BodyShowId)) {
          leftIconView.setImageResource(leftIconRes2State);
          // Already liked: the stored count is taken to exclude this user's like, so one is added.
          leftTextView.setText(String.valueOf(bs.LoveCount + 1));
        } else {
          leftIconView.setImageResource(leftIconRes1State);
          leftTextView.setText(String.valueOf(bs.LoveCount));
        }

        if (MessageStorageV2.inst().isSayHiUser(userId)) {
          rightIconView.setImageResource(rightIconRes2State);
        } else {
          rightIconView.setImageResource(rightIconRes1State);
        }
      }

      // The player gets the recording path at once, while the duration label waits for the
      // download result.
      String recordingPath = bodyShowList.get(position).RecordingUrl;
      if (!StringUtil.isNullOrEmpty(recordingPath)) {
        // Both callbacks switch to the UI thread before touching views, and compare the captured
        // position with the current page so that stale results are dropped.
        ServerUtil.downloadObject(recordingPath, new IServerRequestHandler<String>() {
          @Override
          public void success(final String data) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // A page swiped away before its recording arrived leaves the page now shown alone.
                if (viewPager.getCurrentItem() != position) {
                  return;
                }
                long duration = FileUtil.getRecordingDuration(ViewPhotosActivity2.this, data);
                // A duration of 1000 or less hides the area; above that, the label shows whole
                // thousands with a trailing quote, so 4500 becomes 4'.
                if (duration > 1000) {
                  recordingDurationView.setText(String.valueOf(duration / 1000 + "'"));
                  recordingArea.setVisibility(View.VISIBLE);
                } else {
                  setRecordingAreaInvisible();
                }
              }
            });
          }

          @Override
          public void fail(Request request, @Nullable Response response, Exception e) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // A failed download hides the area only if its page is still shown.
                if (viewPager.getCurrentItem() == position) {
                  setRecordingAreaInvisible();
                }
              }
            });
          }
        }, null);

        audioPlayerView.setAudioPath(recordingPath);
        audioPlayerView.setPlayAnimation(true);
        audioPlayerView.setAudioAnimBackgroundRes(R.drawable.view_photo_audio_play_anim);
      } else {
        setRecordingAreaInvisible();
      }

    }
  }

  /**
   * INVISIBLE keeps the area's space in the layout, as the bottom-view helpers below also do.
   */
  private void setRecordingAreaInvisible() {
    recordingArea.setVisibility(View.INVISIBLE);
  }

  private void setBottomViewInvisible() {
    photoContentTextView.setVisibility(View.INVISIBLE);
    leftTextView.setVisibility(View.INVISIBLE);
    leftIconView.setVisibility(View.INVISIBLE);
    rightIconView.setVisibility(View.INVISIBLE);
    rightTextView.setVisibility(View.INVISIBLE);
  }

  private void setBottomViewVisible() {
    photoContentTextView.setVisibility(View.VISIBLE);
    leftTextView.setVisibility(View.VISIBLE);
    leftIconView.setVisibility(View.VISIBLE);
    rightIconView.setVisibility(View.VISIBLE);
    rightTextView.setVisibility(View.VISIBLE);
  }

  /**
   * Runs after the report/blacklist dialog closes, so the report reason dialog opens only once the
   * first one is gone; the flag is cleared so a later plain dismiss does not open it again.
   */
  @Override public void onDismiss(DialogPlus dialog) {
    if (showReportReasonList) {
      DialogFactory.showReportDialog(ViewPhotosActivity2.this, userId);
        showReportReasonList = false;
    }
  }

  /**
   * Report sets the flag before dismissing, so that onDismiss opens the reason list. Blacklist
   * records a block for a known user and closes the viewer. Cancel only closes the dialog.
   */
  @Override public void onClick(DialogPlus dialog, View view) {
    if (view.getId() == R.id.ce_dialog_report_and_blacklist_report) {
      showReportReasonList = true;
      dialog.dismiss();

    } else if (view.getId() == R.id.ce_dialog_report_and_blacklist_blacklist) {
        if (userId != -1) {
            MessageStorageV2.inst().addBlockUserSession(userId);
        }
      finish();
      showReportReasonList = false;
    } else if (view.getId() == R.id.ce_dialog_report_and_blacklist_cancel) {
      showReportReasonList = false;
      dialog.dismiss();
    }
  }

  /**
   * Pages are keyed by their photo URL: instantiateItem tags the inflated view with the URL and
   * returns that URL as the key, isViewFromObject compares tag and key, and destroyItem finds the
   * view to remove by that tag.
   */
  private class ViewPhotosViewPagerAdapter extends PagerAdapter {
    private Context context;

    public ViewPhotosViewPagerAdapter(Context context) {
      this.context = context;
    }

    @Override
    public int getCount() {
      return photoUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view.getTag().equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View view = View.inflate(context, R.layout.ce_inflater_activity_view_photos_item, null);
      ImageView imageView = (ImageView) view.findViewById(R.id.ce_activity_view_photos_item_image_view);

      ImageLoader.getInstance().displayImage(photoUrls.get(position), imageView,
                                             CEOptionsConfig.c_GeneralDisplayImageOption);

      view.setTag(photoUrls.get(position));
      // Only post pages have an icon URL, which serves as the placeholder while the full photo
      // loads; other pages use the general options.
      if (position < smallPhotoUrls.size()) {
        ImageLoader.getInstance().displayImage(photoUrls.get(position), imageView,
                                               CEOptionsConfig.getPlaceHolderForSmallIcon(smallPhotoUrls.get(position)));
      } else {
        ImageLoader.getInstance().displayImage(photoUrls.get(position), imageView,
                                               CEOptionsConfig.c_GeneralDisplayImageOption);
      }
      container.addView(view);
      return photoUrls.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView(container.findViewWithTag(object));
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }
  }

  /**
   * Example: with 3 posts and 2 private photos, page 4 deletes privatePhotos index 1. A failed
   * request changes nothing.
   */
  private void deletePrivatePhoto(final int currentItem) {
    // pager pages list the body shows first, then the private photos
    final PrivatePhoto privatePhoto = privatePhotos.get(currentItem - bodyShowList.size());
    ServerUtil_UserV2.DeletePrivatePhoto(privatePhoto.PhotoId,
            new IServerRequestHandler<ServerUtil.EmptyResult>() {
              @Override
              public void success(ServerUtil.EmptyResult data) {
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        // After removal the adapter is rebuilt and reattached. When no pages are
                        // left the viewer closes. Otherwise ViewPager clamps currentItem to the
                        // new last page if the deleted photo was last. It reports no page change
                        // when the index stays, so the page shown is set up by hand.
                        privatePhotos.remove(privatePhoto);
                        initAdapter();
                        viewPager.setAdapter(adapter);
                        if (photoUrls.isEmpty()) {
                          finish();
                        } else {
                          viewPager.setCurrentItem(currentItem);
                          pageSelected(viewPager.getCurrentItem());
                        }
                      }
                    });
                  }
                });
              }

              @Override
              public void fail(Request request, @Nullable Response response, Exception e) {
              }
            }, this);
  }

  /**
   * Same flow as deletePrivatePhoto, but for a post page. On success the post is removed, the
   * pages are rebuilt, and the viewer closes if none are left; a failed request leaves everything
   * as it was.
   */
  private void deleteBodyShow(final int currentItem) {
    final BodyShow deletedBodyShow = bodyShowList.get(currentItem);
      ServerUtil_BodyShow.Delete(deletedBodyShow.BodyShowId,
      new IServerRequestHandler<ServerUtil.EmptyResult>() {
        @Override
        public void success(ServerUtil.EmptyResult data) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              bodyShowList.remove(deletedBodyShow);
              initAdapter();
              // Reattaching the adapter makes the pager recreate its pages from the rebuilt
              // photoUrls.
              viewPager.setAdapter(adapter);
              if (photoUrls.isEmpty()) {
                finish();
              } else {
                // Staying on the same index shows the page that followed the deleted one: with
                // posts A, B and C and B deleted on page 1, page 1 now shows C.
                viewPager.setCurrentItem(currentItem);
                pageSelected(viewPager.getCurrentItem());
              }
            }
          });
        }

        @Override
        public void fail(Request request, @Nullable Response response, Exception e) {
        }
      }, this);
  }

  private void setRightAreaVisible(boolean isVisibility) {
    if (isVisibility) {
      rightIconView.setVisibility(View.VISIBLE);
      rightTextView.setVisibility(View.VISIBLE);
    } else {
      rightIconView.setVisibility(View.INVISIBLE);
      rightTextView.setVisibility(View.INVISIBLE);
    }
  }

}
