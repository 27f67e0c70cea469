/*
 * Shows the user's profile summary (name, id, VIP badge, head icon, and the counts of body shows
 * and private photos) and opens a related screen from each row. Name, id and badge come from the
 * locally stored profile, while the two counts are fetched from the server each time the view is
 * filled. A refresh flag held by DatingAppApplication decides whether onResume or onSelect
 * downloads the profile again first; otherwise the view is just redrawn from storage. Screens
 * started for a result report back through onActivityResult, which refreshes only the part that
 * screen can change.
 */
package com.norrivan.latin01.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.BaseFragment;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.data.BodyShow;
import com.norrivan.cecommon.data.BodyShowSummary;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.PrivatePhoto;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_BodyShow;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.latin01.R;
import com.norrivan.latin01.activity.BuyVipActivity;
import com.norrivan.latin01.activity.CEditProfileActivity;
import com.norrivan.latin01.activity.CSettingActivity;
import com.norrivan.latin01.activity.CSettingMultiQuestionActivity;
import com.norrivan.latin01.activity.CUploadHeadPhotoActivity;
import com.norrivan.latin01.activity.MyBodyShowsActivity;
import com.norrivan.latin01.activity.MyPrivatePhotosActivity;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

public class MyProfileFragment extends BaseFragment {
    static final String TAG = MyProfileFragment.class.getSimpleName();

    /**
     * Request codes routed by onActivityResult for head icon upload, the user's body shows and
     * private photos; any other code falls through to the profile refresh check.
     */
    public static final int c_RequestCodeUploadHeadIcon = 1000;
    public static final int c_RequestCodeForMyBodySow = 1001;
    public static final int c_RequestCodeForPrivatePhoto = 1002;

    private View bodyshowsLine;
    private View privatePhotosLine;
    private View editProfileLine;
    private View vipLines;
    private View settingLine;

    private ImageView headIcon;
    private TextView bodyShowCountView;
    private TextView privatePhotoCountView;
    /**
     * Cached profile read in setViewWithMyProfile or refreshHead; headIconClick reads its icon
     * URLs, so it must be set before the head icon is tapped.
     */
    private Member myProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c_fragment_my_profile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Used only by the debug log at the end, which reports how long view setup took.
        long startTime = System.currentTimeMillis();

        bodyshowsLine = $(R.id.c_fragment_my_profile_bodyshows_line);
        privatePhotosLine = $(R.id.c_fragment_my_profile_private_photos_line);
        editProfileLine = $(R.id.c_fragment_my_profile_profile_line);
        vipLines = $(R.id.c_fragment_my_profile_buy_vip_line);
        settingLine = $(R.id.c_fragment_my_profile_setting_line);
        headIcon = $ImageView(R.id.c_fragment_my_profile_head_icon);
        bodyShowCountView = $(R.id.c_fragment_my_profile_bodyshows_count_text);
        privatePhotoCountView = $(R.id.c_fragment_my_profile_private_photos_count_text);

        headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headIconClick();
            }
        });

        bodyshowsLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bodyshowLineClick();
            }
        });

        privatePhotosLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privatePhotosLineClick();
            }
        });

        editProfileLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editProfileLineClick();
            }
        });

        vipLines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipLineClick();
            }
        });

        // This row is looked up inline rather than kept in a field; it opens the multi-question
        // settings screen.
        $(R.id.c_fragment_my_profile_single_question_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMultiQuestionLineClick();
            }
        });

        settingLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingLineClick();
            }
        });

        // Runs after every listener is set; it fills the views from storage and starts both count
        // requests.
        setViewWithMyProfile();

        Log.d(TAG, "use " + (System.currentTimeMillis() - startTime) + " to start");
    }

    /**
     * Reads from CEStorage, so it shows whatever profile was stored last, even while a server
     * refresh is still pending.
     */
    private void setViewWithMyProfile() {
        myProfile = CEStorage.inst().getProfile();
        $TextView(R.id.c_fragment_my_profile_user_name).setText(myProfile.Name);
        $TextView(R.id.c_fragment_my_profile_id_text).setText(String.format(getString(R.string.id_format), String.valueOf(myProfile.Id)));
        // The badge drawable name is built from the VIP level cast to int, e.g. VipLevel 2 gives
        // c_vip_icon_square_2; the non-VIP branch uses INVISIBLE, which keeps the badge's space in
        // the layout.
        if (myProfile.isVip()) {
            $ImageView(R.id.c_fragment_my_profile_vip_icon).setImageResource($drawable("c_vip_icon_square_" + (int) myProfile.VipLevel));
            $ImageView(R.id.c_fragment_my_profile_vip_icon).setVisibility(View.VISIBLE);
        } else {
            $ImageView(R.id.c_fragment_my_profile_vip_icon).setVisibility(View.INVISIBLE);
        }
        // Every fill sends two network requests, so each redraw also refetches both counts.
        updateMyPhotos();
        updatePrivatePhotos();
        ImageLoader.getInstance().displayImage(myProfile.IconUrl, headIcon, CEOptionsConfig.c_GeneralDisplayImageOptionSameGender);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isDisplaying comes from BaseFragment; when it is false the profile is not checked here,
        // and onSelect is the other path into updateProfileIfNeed.
        if (isDisplaying()) {
            Log.d(TAG, "onResume[isDisplaying=true]");
            updateProfileIfNeed();
        } else {
            Log.d(TAG, "onResume[isDisplaying=false]");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isDisplaying()) {
            Log.d(TAG, "onStart[isDisplaying=true]");
        } else {
            Log.d(TAG, "onStart[isDisplaying=false]");
        }
    }

    private void updateProfileIfNeed() {
        if (DatingAppApplication.getInstance().isNeedRefreshProfile()) {
            // The flag is cleared before the request goes out, so another onResume or onSelect
            // during the request does not start a duplicate; fail sets it back to true so the next
            // call tries again.
            DatingAppApplication.getInstance().setNeedRefreshProfile(false);
            ServerUtil_UserV2.Profiles(new IServerRequestHandler<Member>() {
                @Override
                public void success(Member data) {
                    // The new profile is stored even if the fragment has detached by now, so the
                    // next setViewWithMyProfile picks it up.
                    CEStorage.inst().setProfile(data);
                    // the fragment may have been detached while the request was running
                    Activity activity = getActivity();
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isAdded is checked again inside the posted runnable because the
                            // fragment can detach between posting and running.
                            if (isAdded())
                                setViewWithMyProfile();
                        }
                    });
                }

                @Override
                public void fail(Request request, @Nullable Response response, Exception e) {
                    Log.e(TAG, StringUtil.getStackTraceString(e));
                    DatingAppApplication.getInstance().setNeedRefreshProfile(true);
                }
            }, null);
        } else {
            // With no refresh pending, the view is just redrawn from storage, which still
            // refetches the two counts.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setViewWithMyProfile();
                }
            });
        }
    }

    @Override
    public void onSelect() {
        updateProfileIfNeed();
    }

    /**
     * Maps each summary to its PhotoUrlIcon in list order; an empty list gives an empty result.
     */
    private List<String> getBodyshowUrls(List<BodyShowSummary> summaryList) {
        ArrayList<String> urls = new ArrayList<>();
        for (BodyShowSummary s : summaryList) { urls.add(s.PhotoUrlIcon);
        }
        return urls;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        Log.d(TAG, String.format("RequestCode:%d ResultCode:%d", requestCode, resultCode));
        switch (requestCode) {
            case c_RequestCodeUploadHeadIcon:
                // The head icon reloads only when the upload screen returns RESULT_OK, while the
                // body show and private photo counts are refetched whatever the result code is.
                if (resultCode == Activity.RESULT_OK) {
                    refreshHead();
                }
                break;
            case c_RequestCodeForMyBodySow:
                refreshBodyShow();
                break;
            case c_RequestCodeForPrivatePhoto:
                refreshPrivatePhoto();
                break;
            // Any other request code falls back to the refresh-flag check.
            default:
                updateProfileIfNeed();
                break;
        }
    }

    private void refreshNickName() {
    }

    private void refreshHead() {
        // Reads the profile through MyProfileUtil instead of CEStorage and uses
        // c_DisplayImageOption, not the same-gender option that setViewWithMyProfile uses.
        myProfile = MyProfileUtil.myProfile();
        ImageLoader.getInstance().displayImage(myProfile.IconUrl, headIcon, CEOptionsConfig.c_DisplayImageOption);
    }

    private void refreshBodyShow() {
        updateMyPhotos();
    }

    private void refreshPrivatePhoto() {
        updatePrivatePhotos();
    }

    private void refreshVipIcon() {
    }

    ///////////////////////////////////////////////////////////////////////////////
    //对应的事件处理函数
    private void headIconClick() {
        Intent intent = new Intent(getActivity(), CUploadHeadPhotoActivity.class);
        // Passes both the large and the normal icon URL of the cached profile to the upload
        // screen.
        intent.putExtra("HeadBigIconUrl", myProfile.BigIconUrl);
        intent.putExtra("HeadIconUrl", myProfile.IconUrl);
        startActivityForResult(intent, c_RequestCodeUploadHeadIcon);
    }

    private void bodyshowLineClick() {
        Intent intent = new Intent(getActivity(), MyBodyShowsActivity.class);
        startActivityForResult(intent, c_RequestCodeForMyBodySow);
    }

    private void privatePhotosLineClick() {
            Intent intent = new Intent(getActivity(), MyPrivatePhotosActivity.class);
            startActivityForResult(intent, c_RequestCodeForPrivatePhoto);
    }

    /**
     * Edit profile, VIP, multi-question and settings are started without a request code, so
     * returning from them calls only onResume, not onActivityResult.
     */
    private void editProfileLineClick() {
        Intent intent = new Intent(getActivity(), CEditProfileActivity.class);
        startActivity(intent);
    }

    private void vipLineClick() {
        Intent intent = new Intent(getActivity(), BuyVipActivity.class);
        startActivity(intent);
    }

    private void onMultiQuestionLineClick() {
        Intent intent = new Intent(getActivity(), CSettingMultiQuestionActivity.class);
        startActivity(intent);
    }

    private void settingLineClick() {
        Intent intent = new Intent(getActivity(), CSettingActivity.class);
        startActivity(intent);
    }


    private void updateMyPhotos() {
        // Asks only for page 1 of the user's body shows, so the count shown is the size of that
        // first page, which need not be the total.
        ServerUtil_BodyShow.BodyShowList(MyProfileUtil.myId(), 1, new IServerRequestHandler<List<BodyShow>>() {
            @Override
            public void success(final List<BodyShow> data) {
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Formats the list size into the count string through the activity
                        // captured before posting.
                        bodyShowCountView.setText(activity.getString(R.string.bodyshows_count_format, data.size()));
                    }
                });
            }

            // A failed request leaves the previous count text as it was.
            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                //没显示爆炸神马的
            }
        }, null);
    }

    private void updatePrivatePhotos() {
        // Same pattern as updateMyPhotos: page 1 of the private photos, counted by list size, and
        // a failure keeps the old text.
        ServerUtil_UserV2.PrivatePhotosList(MyProfileUtil.myId(), 1, new IServerRequestHandler<List<PrivatePhoto>>() {
            @Override
            public void success(final List<PrivatePhoto> data) {
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        privatePhotoCountView.setText(activity.getString(R.string.privatephotos_count_format, data.size()));
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                //没显示爆炸神马的
            }
        }, null);
    }
}
