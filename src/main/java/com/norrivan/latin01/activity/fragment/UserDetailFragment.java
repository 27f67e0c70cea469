/*
 * Shows one member's profile on a detail screen. It fills in a head image, a VIP badge, two
 * summary lines, profile rows, four contact fields, a voice recording and a photo album. The
 * member arrives through newInstance and is also kept as JSON in the arguments, so onCreate can
 * rebuild it. onActivityCreated binds the views and sets up the album adapter, then calls
 * setWithCurrentMemberData. That method fills everything in and starts two background requests,
 * whose results return to the UI thread through runOnUiThread. A Handler-driven runnable counts
 * down playback time. Photo-view results are passed to the host activity through
 * BaseFragmentCallBack using this class's event ids.
 */
package com.norrivan.latin01.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.BaseFragment;
import com.norrivan.cecommon.BaseFragmentCallBack;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.customview.AudioPlayerView;
import com.norrivan.cecommon.customview.ExpandableListView;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.PrivatePhoto;
import com.norrivan.cecommon.data.ProfileWithBodyShows;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.utils.DialogFactory;
import com.norrivan.cecommon.utils.FileUtil;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.ProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.cecommon.utils.ViewUtil;
import com.norrivan.latin01.R;
import com.norrivan.latin01.activity.BuyVipActivity;
import com.norrivan.latin01.adapter.PhotosAlbumAdapter;
import com.norrivan.latin01.utils.MiscUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

/**
 * Implements the album adapter's callback, so a click on the adapter's special first tile (the
 * invite-upload tile set in setPhotosAlbum) lands in onSpecailFirstPhotoClick.
 */
public class UserDetailFragment extends BaseFragment implements PhotosAlbumAdapter.IOnSpecailFirstPhotoClick {
    public static final String TAG = UserDetailFragment.class.getSimpleName();
    /**
     * onActivityResult compares against this request code; the two event ids below are what it
     * passes to callBack.onCallBack.
     */
    public static final int c_RequestCodeForViewPhotos = 1;
    public static final int c_EventIdForChangeSayHiLayoutBackground = 2;
    public static final int c_EventIdForBlacklisted = 3;

    private long userId;
    private Member displayMember;
    private List<Member> memberList;
    private int currentMemberIndex = 0;

    private ScrollView detailPageScrollView;

    private ImageView headImageView;
    private LinearLayout vipSymbolView;
    private ImageView vipSymbolIconView;
    private TextView vipSymbolTextView;
    private TextView imageIntroductionLine1;
    private TextView imageIntroductionLine2;
    private ExpandableListView photosAlbumListView;
    private PhotosAlbumAdapter photosAlbumAdapter;
    private AudioPlayerView audioIntroductionView;
    private View inviteRecordingButton;
    private View audioPlayerArea;

    private LinearLayout profileLinerLayout;
    private TextView profileIntroductionTextView;
    private View bodyTypeView;
    private View profileWorkView;
    private View profileEducationView;
    private View profileIncomeView;
    private View constellationView;

    private LinearLayout contactLinesLayout;
    private TextView contactView1;
    private TextView contactView2;
    private TextView contactView3;
    private TextView contactView4;

    /**
     * Filled by the first successful ViewProfileWithBodyShows response; once set, setPhotosAlbum
     * reuses it instead of sending another request.
     */
    private ProfileWithBodyShows profileWithBodyShows;

    private TextView recordingDurationView;
    /**
     * Length of the downloaded recording in milliseconds, as returned by
     * FileUtil.getRecordingDuration; audioStartTime is the wall-clock start of the current
     * playback.
     */
    private long recordingDuration;
    private long audioStartTime;

    private BaseFragmentCallBack callBack;

    /**
     * Created in onActivityCreated on the UI thread, so audioPlayTask runs there and may touch
     * views.
     */
    private Handler postHandler;

    private static final String c_ARG_UserId = "UserId";
    private static final String c_ARG_DisPlayMember = "DisPlayMember";

    /**
     * The member is stored twice: in the field for immediate use, and as Gson JSON in the
     * arguments so a recreated fragment can rebuild it in onCreate. userId is stored separately
     * and read back in onCreateView.
     */
    public static UserDetailFragment newInstance(long userId, Member member){
        UserDetailFragment fragment = new UserDetailFragment();
        fragment.displayMember = member;
        Bundle args = new Bundle();
        args.putLong(c_ARG_UserId, userId);
        args.putString(c_ARG_DisPlayMember, new Gson().toJson(member));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement BaseFragmentCallBack, the cast failure is only logged and
        // callBack stays unset; onActivityResult uses callBack without a check.
        try {
            callBack = (BaseFragmentCallBack)context;
        }catch (ClassCastException e){
            Log.e(TAG, "attach activity must implement BaseFragmentCallBack");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a fragment the system recreates has only its arguments
        if(displayMember == null)
            displayMember = new Gson().fromJson(getArguments().getString(c_ARG_DisPlayMember), Member.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here so it is set before onActivityCreated passes it to the adapter and the invite
        // actions.
        userId = this.getArguments().getLong(c_ARG_UserId);
        return inflater.inflate(R.layout.c_fragment_user_detail_tabbed, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        headImageView = $ImageView(R.id.c_activity_user_detail_head_image);
        vipSymbolView = $(R.id.c_activity_user_detail_vip_symbol);
        vipSymbolIconView = $ImageView(R.id.c_activity_user_detail_vip_symbol_icon);
        vipSymbolTextView = $TextView(R.id.c_activity_user_detail_vip_symbol_text);
        imageIntroductionLine1 = $TextView(R.id.c_activity_user_detail_image_introduction_line_1);
        imageIntroductionLine2 = $TextView(R.id.c_activity_user_detail_image_introduction_line_2);
        profileLinerLayout = $(R.id.c_activity_user_detail_profile_linear_layout);
        contactLinesLayout = $(R.id.c_activity_user_detail_contact_lines_layout);
        profileIntroductionTextView = $TextView(R.id.c_activity_user_detail_profile_linear_layout_introduction);
        photosAlbumListView = $(R.id.c_activity_user_detail_photos_list);
        photosAlbumListView.setFocusable(false);
        detailPageScrollView = $(R.id.c_activity_user_detail_scroll_view);
        inviteRecordingButton = $(R.id.c_fragment_uer_detail_invite_recording_button);
        audioPlayerArea = $(R.id.c_activity_user_detail_audio_player_area);
        audioIntroductionView = $(R.id.c_activity_user_detail_audio_player);
        recordingDurationView = $(R.id.c_activity_user_detail_recording_duration_text);
        contactView1 = $(R.id.c_activity_user_detail_contact_1);
        contactView2 = $(R.id.c_activity_user_detail_contact_2);
        contactView3 = $(R.id.c_activity_user_detail_contact_3);
        contactView4 = $(R.id.c_activity_user_detail_contact_4);
        // The adapter is given the user id and this fragment before it is attached, and before
        // setWithCurrentMemberData adds photos to it through setPhotosAlbum.
        photosAlbumAdapter = new PhotosAlbumAdapter(getActivity());
        photosAlbumAdapter.setUserId(userId);
        photosAlbumAdapter.setResultFragment(this);
        photosAlbumListView.setAdapter(photosAlbumAdapter);

        postHandler = new Handler();
        setWithCurrentMemberData();

    }

    /**
     * Reads every field from displayMember and writes it into the already bound views. An empty
     * Recording goes straight to the invite button. Otherwise the file is downloaded and its
     * length measured: recordings over 1000 ms show the player, and a failed download falls back
     * to the invite button. A successful download of 1000 ms or less changes neither the player
     * nor the button. The text and photo steps below run at once, without waiting for the
     * download.
     */
    private void setWithCurrentMemberData(){
        final Member member = displayMember;
        if(StringUtil.isNullOrEmpty(member.Recording)){
            setInviteRecordingButton();
        }else{
            ServerUtil.downloadObject(member.Recording, new IServerRequestHandler<String>() {
                @Override
                public void success(final String data) {
                    // the fragment may have been detached while the download was running
                    Activity activity = getActivity();
                    if(activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long duration = FileUtil.getRecordingDuration(getActivity(), data);
                            recordingDuration = duration;
                            // Integer division gives whole seconds: a 4500 ms recording passes
                            // this check and shows as 4'. A 900 ms one is ignored.
                            if(duration > 1000){
                                recordingDurationView.setText(String.valueOf(duration / 1000 + "'"));
                                audioPlayerArea.setVisibility(View.VISIBLE);
                                audioIntroductionView.setAudioPath(member.Recording);
                                inviteRecordingButton.setVisibility(View.INVISIBLE);
                                audioIntroductionView.setAudioAnimBackgroundRes(R.drawable.c_user_detail_recording_anim);
                                audioIntroductionView.setPlayAnimation(true);
                                audioIntroductionView.setAudioStatusListener(audioStatusListener);
                            }
                        }
                    });
                }

                @Override
                public void fail(Request request, @Nullable Response response, Exception e) {
                    Activity activity = getActivity();
                    if(activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setInviteRecordingButton();
                        }
                    });
                }
            }, null);
        }

        StringBuilder imageProfileLine1 = new StringBuilder();
        imageProfileLine1.append(String.valueOf(member.Area + " "));
        // Both bounds are exclusive, so the age appears only for 19 to 59. For example, 25 is
        // shown, while 18 and 60 are left out.
        if(member.Age > 18 && member.Age < 60)
            imageProfileLine1.append(String.valueOf(String.format(getString(R.string.age_format),member.Age) + " "));
        // ProfileUtil.isUseBodyType also decides, further down, whether the first profile row
        // shows body type or weight.
        if(!ProfileUtil.isUseBodyType()){
            imageProfileLine1.append(ProfileUtil.getHeightDescription(member));
        }else{
            appendInfoIfNotEmpty(imageProfileLine1, member.BodyType);
        }
        imageIntroductionLine1.setText(imageProfileLine1);

        StringBuilder imageProfileLine2 = new StringBuilder();
        appendInfoIfNotEmpty(imageProfileLine2, member.Constellation);
        appendInfoIfNotEmpty(imageProfileLine2, member.Education);
        imageIntroductionLine2.setText(imageProfileLine2);

        profileIntroductionTextView.setText(member.Description);

        // The body type or weight row and the constellation row are always added, even with empty
        // content. Work, education and income rows are added only when StringUtil.isNotEdit is
        // false. Rows appear in call order.
        if(ProfileUtil.isUseBodyType()){
            bodyTypeView = setProfileViewLine(R.string.body_type, member.BodyType, bodyTypeView);
        }else{
            bodyTypeView = setProfileViewLine(R.string.weight, ProfileUtil.getWeightDescription(member), bodyTypeView);
        }

        if(!StringUtil.isNotEdit(member.Work))
            profileWorkView = setProfileViewLine(R.string.work, member.Work, profileWorkView);
        if(!StringUtil.isNotEdit(member.Education))
            profileEducationView = setProfileViewLine(R.string.education, member.Education, profileEducationView);
        if(!StringUtil.isNotEdit(member.Income))
            profileIncomeView = setProfileViewLine(R.string.income, member.Income, profileIncomeView);
        constellationView = setProfileViewLine(R.string.constellation, member.Constellation, constellationView);

        if(member.isVip()){
            vipSymbolView.setVisibility(View.VISIBLE);
            // VipLevel is used as an index into three MiscUtil arrays, so it has to stay within
            // their bounds for every VIP member.
            vipSymbolView.setBackgroundResource(MiscUtil.vipSmallIconsBackgroundColorRes[member.VipLevel]);
            vipSymbolIconView.setImageResource(MiscUtil.vipSmallIcons[member.VipLevel]);
            vipSymbolTextView.setText(getString(MiscUtil.vipNames[member.VipLevel]));
            ViewUtil.setBackgroundCornerRounded(vipSymbolView, 7.5f);
        }else{
            vipSymbolView.setVisibility(View.INVISIBLE);
        }

        // contacts are only shown to VIP users; others are sent to the purchase screen
        if(MyProfileUtil.myVipLevel().val() > 0){
            // Each contact falls back to the not_edit string when StringUtil.isNotEdit reports the
            // value.
            if(StringUtil.isNotEdit(member.ContactA))
                contactView1.setText(R.string.not_edit);
            else
                contactView1.setText(member.ContactA);
            if(StringUtil.isNotEdit(member.ContactB))
                contactView2.setText(R.string.not_edit);
            else
                contactView2.setText(member.ContactB);
            if(StringUtil.isNotEdit(member.ContactC))
                contactView3.setText(R.string.not_edit);
            else
                contactView3.setText(member.ContactC);
            if(StringUtil.isNotEdit(member.ContactOther))
                contactView4.setText(R.string.not_edit);
            else
                contactView4.setText(member.ContactOther);
        }else{
            contactView1.setText(R.string.contact_vip);
            contactView2.setText(R.string.contact_vip);
            contactView3.setText(R.string.contact_vip);
            contactView4.setText(R.string.contact_vip);
            contactView1.setOnClickListener(goBuyVipClickListener);
            contactView2.setOnClickListener(goBuyVipClickListener);
            contactView3.setOnClickListener(goBuyVipClickListener);
            contactView4.setOnClickListener(goBuyVipClickListener);
        }

        // Loads the large icon, using a placeholder built from the small IconUrl until it arrives.
        ImageLoader.getInstance().displayImage(member.BigIconUrl, headImageView, CEOptionsConfig.getPlaceHolderForSmallIcon(member.IconUrl));

        setPhotosAlbum(member);

    }

    /**
     * When playback starts, the start time is recorded and the first countdown tick is scheduled
     * 300 ms later. Pause and play-over both restore the full duration text and cancel pending
     * ticks; pause also resets the player.
     */
    private AudioPlayerView.AudioStatusListener audioStatusListener = new AudioPlayerView.AudioStatusListener() {
        @Override
        public void playing() {
            audioStartTime = System.currentTimeMillis();
            postHandler.postDelayed(audioPlayTask, 300);
        }

        @Override
        public void pause() {
            audioIntroductionView.resetPlayer();
            recordingDurationView.setText(String.valueOf(recordingDuration / 1000 + "'"));
            postHandler.removeCallbacks(audioPlayTask);
        }

        @Override
        public void playOver() {
            recordingDurationView.setText(String.valueOf(recordingDuration / 1000 + "'"));
            postHandler.removeCallbacks(audioPlayTask);
        }
    };

    // refreshes the remaining playback time every 300 ms while the recording plays
    private Runnable audioPlayTask = new Runnable() {
        @Override
        public void run() {
            // Remaining time is the duration minus the elapsed time. For example, 10000 ms with
            // 3200 ms elapsed leaves 6800 ms, shown as 6'. The task reposts itself until one of
            // the listener callbacks or onDestroyView removes it.
            long leftTime = recordingDuration - (System.currentTimeMillis() - audioStartTime);
            recordingDurationView.setText(String.valueOf(leftTime / 1000 + "'"));
            postHandler.postDelayed(audioPlayTask, 300);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending countdown ticks so the runnable does not keep updating
        // recordingDurationView after the view hierarchy is gone.
        postHandler.removeCallbacks(audioPlayTask);
    }

    /**
     * The invite state is kept per user in CEStorage. An already-invited user gets the
     * second-state background and a non-clickable button. Otherwise, a tap shows a success dialog,
     * records the invitation, sends it with no result handler, and disables the button. In both
     * cases the player area is hidden and the button shown.
     */
    private void setInviteRecordingButton(){
        if(CEStorage.inst().hasInvitedRecording(userId)){
            inviteRecordingButton.setBackgroundResource(R.drawable.c_invite_recording_scond_state);
            inviteRecordingButton.setClickable(false);
        }else{
            inviteRecordingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFactory.successDialog(getActivity());
                    // Recorded locally before the request is sent, and without waiting for any
                    // server result, so the button stays disabled on later visits even if the
                    // request fails.
                    CEStorage.inst().addInvitedRecordingUser(userId);
                    ServerUtil_UserV2.InviteRecording(userId, null, null);
                    inviteRecordingButton.setBackgroundResource(R.drawable.c_invite_recording_scond_state);
                    inviteRecordingButton.setClickable(false);
                }
            });
        }
        audioPlayerArea.setVisibility(View.INVISIBLE);
        inviteRecordingButton.setVisibility(View.VISIBLE);
    }

    private void setPhotosAlbum(Member member){
        photosAlbumAdapter.setGender(CoreEnums.Gender.valueOf(member.Gender));
        // A member with no body shows and no private photos gets a single invite-upload tile,
        // whose clicks go to onSpecailFirstPhotoClick. Otherwise the photo lists are fetched, or
        // taken from the cache.
        if(member.BodyShowCount == 0 &&
           member.PrivatePhotosCount == 0){
            photosAlbumAdapter.setSpecialFirstPhoto(R.drawable.c_invite_upload);
            photosAlbumAdapter.setHasSpecialFirstPhotoText(getString(R.string.invite_upload));
            photosAlbumAdapter.setSpecailFirstPhotoClick(this);
        }else{
            if(profileWithBodyShows == null){

                ServerUtil_UserV2.ViewProfileWithBodyShows(userId, new IServerRequestHandler<ProfileWithBodyShows>() {
                    @Override
                    public void success(final ProfileWithBodyShows data) {
                        // Cached before the activity check, so the data is kept even if the
                        // fragment has been detached when the response arrives.
                        profileWithBodyShows = data;
                        // the fragment may have been detached while the request was running
                        Activity activity = getActivity();
                        if(activity == null)
                            return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                photosAlbumAdapter.addBodyShows(data.BodyShows);
                                photosAlbumAdapter.addPrivatePhotos(PrivatePhoto.getUrlsList(data.PrivatePhotos));
                                photosAlbumAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    // A failed request is ignored, and the album keeps only what the adapter
                    // already had.
                    @Override
                    public void fail(Request request, @Nullable Response response, Exception e) {

                    }
                }, null);

            }else{
                // Cached path: the same three adapter calls as the network path, but run at once
                // on the calling thread.
                photosAlbumAdapter.addBodyShows(profileWithBodyShows.BodyShows);
                photosAlbumAdapter.addPrivatePhotos(PrivatePhoto.getUrlsList(profileWithBodyShows.PrivatePhotos));
                photosAlbumAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Adds the value followed by a space unless StringUtil.isNotEdit reports it. For example,
     * "Leo" then "Bachelor" gives "Leo Bachelor ".
     */
    private void appendInfoIfNotEmpty(StringBuilder sb, String info){
        if(!StringUtil.isNotEdit(info)){
            sb.append(info);
            sb.append(" ");
        }
    }

    /**
     * Inflates the row on first use, or reuses the one stored in a field, and returns it so the
     * caller can store it. Any existing parent is removed first because addView requires a
     * parentless view. A repeated call therefore moves the row to the end of profileLinerLayout
     * instead of adding a second one.
     */
    private View setProfileViewLine(int title, String content, View viewLine){
        if(viewLine == null){
            viewLine = View.inflate(getActivity(), R.layout.c_activity_user_detail_profile_line, null);
        }
        if(viewLine.getParent() != null){
            ViewGroup viewGroup = (ViewGroup) viewLine.getParent();
            viewGroup.removeView(viewLine);
        }
        profileLinerLayout.addView(viewLine);

        ((TextView)viewLine.findViewById(R.id.c_activity_user_detail_profile_line_title)).setText(getString(title));
        ((TextView)viewLine.findViewById(R.id.c_activity_user_detail_profile_line_content)).setText(content);
        return viewLine;
    }

    /**
     * Only the first tap for a user sends the body-show invitation and shows the dialog. After
     * CEStorage records it, later taps do nothing.
     */
    @Override
    public void onSpecailFirstPhotoClick(View view) {
        if(!CEStorage.inst().hasInvitedBodyShow(userId)){
            CEStorage.inst().addInvitedBodyShowUser(userId);
            ServerUtil_UserV2.InviteBodyShow(userId, null, null);
            DialogFactory.successDialog(getActivity());
        }
    }

    private View.OnClickListener goBuyVipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), BuyVipActivity.class);
            startActivity(intent);
        }
    };

    /**
     * After the photo viewer returns, the message storage state for this user is checked and the
     * host is notified. Both events can fire for one result, and resultCode is not looked at.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == c_RequestCodeForViewPhotos){
            if(MessageStorageV2.inst().isSayHiUser(userId)){
                callBack.onCallBack(TAG, c_EventIdForChangeSayHiLayoutBackground, userId);
            }
            if(MessageStorageV2.inst().isBlockedUser(userId)){
                callBack.onCallBack(TAG, c_EventIdForBlacklisted, userId);
            }
        }
    }
}
