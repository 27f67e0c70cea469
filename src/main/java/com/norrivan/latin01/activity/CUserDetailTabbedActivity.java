/*
 * Shows one or more member profiles as swipeable pages, with a say-hi button, a report and
 * blacklist menu, and a result sent back to the caller. Members come from one of three sources.
 * When opened from chat with a member id, the member is read from local message storage. When
 * opened with an id from elsewhere, it comes from a server profile request. Otherwise it comes
 * from the static list handed over by newIntent. Title bar menu clicks set flags that onDismiss
 * reads once the dialog closes. Back, the left title area and both blacklist paths return through
 * setResultData.
 */
package com.norrivan.latin01.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.norrivan.cecommon.BaseFragmentCallBack;
import com.norrivan.cecommon.activity.CEUserDetailActivity;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.utils.DialogFactory;
import com.norrivan.latin01.R;
import com.norrivan.latin01.activity.fragment.UserDetailFragment;
import com.norrivan.latin01.adapter.UserDetailPagerAdapter;
import com.norrivan.latin01.customview.CBottomMessageBar;
import com.norrivan.latin01.customview.CTopMessageBar;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

public class CUserDetailTabbedActivity extends CEUserDetailActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener,
        OnClickListener, OnDismissListener, BaseFragmentCallBack {

    /**
     * Result extra keys read by the caller of this activity; the index is the pager page shown
     * when the screen closed.
     */
    public static final String c_ExtraResultIndex = "ExtraResultIndex";
    public static final String c_ExtraResultBlacklisted = "ExtraResultBlacklisted ";

    /**
     * Passed to setResult in place of a standard result code, so the caller must compare against
     * this value.
     */
    public static final int c_ExtraResultCode = 1;
    /**
     * Static handoff from newIntent, because the returned Intent carries only the class;
     * initMemberData copies the elements and clears both fields.
     */
    public static List<Member> intentMemberList;
    public static int intentStartPageIndex;

    /**
     * Must be called right before starting the activity, since a second call overwrites the
     * pending list and start index.
     */
    public static Intent newIntent(final Context context,
                                   final List<Member> memberList, int startPageIndex) {
        intentMemberList = memberList;
        intentStartPageIndex = startPageIndex;

        return new Intent(context, CUserDetailTabbedActivity.class);
    }

    private List<Member> memberList = new ArrayList<>();

    private TitleBarView titleBarView;
    private UserDetailPagerAdapter userDetailPagerAdapter;
    private ViewPager viewPager;
    private int startAtPageIndex;
    private View sayHiLayout;
    private ImageView animView;
    /**
     * -1 means no single member id was passed; setData then takes the list handed over by
     * newIntent.
     */
    private long userId = -1;
    private boolean isFromMessageOrChat;
    /**
     * Set by the menu click handler and read in onDismiss, because the report dialog may only open
     * after the menu dialog has closed.
     */
    private boolean showReportReasonList;
    /**
     * Once true, it is returned to the caller and makes onDismiss close the screen.
     */
    private boolean hasBlacklisted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_user_detail_tabbed);
        Intent intent = getIntent();
        userId = intent.getLongExtra("ExtraMemberId", -1);
        isFromMessageOrChat = intent.getBooleanExtra("ExtraFromChatActivity", false);

        titleBarView = (TitleBarView) findViewById(R.id.c_user_detail_activity_title_bar);
        userDetailPagerAdapter = new UserDetailPagerAdapter(getSupportFragmentManager());
        viewPager = $(R.id.c_user_activity_view_pager);
        viewPager.addOnPageChangeListener(this);
        sayHiLayout = $(R.id.c_user_detail_bottom_say_hi_button_layout);
        animView = $(R.id.c_user_activity_say_hi_anim_view);
        sayHiLayout.setOnClickListener(this);

        // Listeners are wired before setData, which may finish the activity or start a network
        // request.
        onTitleBarClick();
        setData();
    }

    /**
     * Resets the start index to 0 and clears the static list, so a later launch without newIntent
     * does not reuse stale members or a stale page.
     */
    public void initMemberData() {
        startAtPageIndex = intentStartPageIndex;
        intentStartPageIndex = 0;
        if (CUserDetailTabbedActivity.intentMemberList != null) {
            memberList.addAll(CUserDetailTabbedActivity.intentMemberList);
            CUserDetailTabbedActivity.intentMemberList = null;
        }
    }

    private void setData() {
        if (isFromMessageOrChat) {
            // Opened from chat without a member id, there is nothing to show, so the screen
            // closes.
            if (userId == -1) {
                finish();
            } else {
                Member m = MessageStorageV2.inst().getMember(userId);
                // If storage has no such member, the pager gets no adapter and stays empty.
                if (m != null) {
                    titleBarView.setCenterTitleText(m.Name);
                    memberList.add(m);
                    userDetailPagerAdapter.setData(memberList, true);
                    viewPager.setAdapter(userDetailPagerAdapter);
                }
            }
        } else {
            if (userId != -1) {
                // The say-hi state is set from the id now, before the profile arrives.
                setSayHiLayout(userId);
                ServerUtil_UserV2.ViewProfile(userId, new IServerRequestHandler<Member>() {
                    @Override
                    public void success(final Member data) {
                        // The view updates are posted to the UI thread so the server callback does
                        // not touch views directly.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleBarView.setCenterTitleText(data.Name);
                                memberList.add(data);
                                userDetailPagerAdapter.setData(memberList, true);
                                viewPager.setAdapter(userDetailPagerAdapter);
                            }
                        });
                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception e) {
                        // A failed profile request closes the screen instead of showing an empty
                        // pager.
                        finish();
                    }
                }, this);
            } else {
                initMemberData();
                userDetailPagerAdapter.setData(memberList, true);
                viewPager.setAdapter(userDetailPagerAdapter);
                // The adapter must be set first so the start page exists; for example, a start
                // index of 3 opens on the fourth member, whose title and say-hi state are then set
                // directly.
                viewPager.setCurrentItem(startAtPageIndex);
                setSayHiLayout(memberList.get(startAtPageIndex).Id);
                titleBarView.setCenterTitleText(memberList.get(startAtPageIndex).Name);
            }
        }
    }

    private void onTitleBarClick() {
        titleBarView.getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFactory.showReportAndBlacklistDialog(
                        CUserDetailTabbedActivity.this,
                        CUserDetailTabbedActivity.this,
                        CUserDetailTabbedActivity.this);
            }
        });

        titleBarView.getLeftAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultData();
            }
        });
    }

    /**
     * Only disables the button for an already greeted member; it never re-enables it, and the
     * button starts clickable from onCreate.
     */
    public void setSayHiLayout(long id) {
        if (MessageStorageV2.inst().isSayHiUser(id)) {
            sayHiLayout.setBackgroundColor(getResources().getColor(R.color.c_button_second_state));
            sayHiLayout.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CTopMessageBar.getInstance().show();
        CBottomMessageBar.getInstance().show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CTopMessageBar.getInstance().hide();
        CBottomMessageBar.getInstance().hide();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Both branches are needed because the button keeps the state of the previous page;
     * re-enabling also attaches the click listener again.
     */
    @Override
    public void onPageSelected(int position) {
        Member member = userDetailPagerAdapter.getData(position);
        titleBarView.setCenterTitleText(member.Name);
        if (MessageStorageV2.inst().isSayHiUser(member)) {
            sayHiLayout.setBackgroundColor(getResources().getColor(R.color.c_button_second_state));
            sayHiLayout.setClickable(false);
        } else {
            sayHiLayout.setBackgroundColor(getResources().getColor(R.color.c_theme_color));
            sayHiLayout.setOnClickListener(this);
            sayHiLayout.setClickable(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c_user_detail_bottom_say_hi_button_layout:
                // The current pager index is used as an index into memberList, which matches the
                // adapter's data because both were built from the same list.
                Member m = memberList.get(viewPager.getCurrentItem());
                long id = m.Id;

                // No response handler is passed, so the local session record and the disabled
                // button do not wait for the server.
                ServerUtil_UserV2.SayHi(id, null, null);
                MessageStorageV2.inst().addSayHiUserSession(m);

                Animation animation = AnimationUtils.loadAnimation(this, R.anim.like_anim);
                animView.startAnimation(animation);
                sayHiLayout.setBackgroundColor(getResources().getColor(R.color.c_button_second_state));
                sayHiLayout.setClickable(false);
                break;
        }
    }

    /**
     * Runs for every dismissal of the report and blacklist menu; the flag is reset so a later
     * dismissal does not reopen the report dialog.
     */
    @Override
    public void onDismiss(DialogPlus dialog) {
        if (showReportReasonList) {
            Member member = memberList.get(viewPager.getCurrentItem());
            DialogFactory.showReportDialog(this, member.Id, R.color.c_theme_color, R.drawable.c_success_circle);
            showReportReasonList = false;
        }

        if (hasBlacklisted) {
            setResultData();
        }
    }

    /**
     * Back is routed through setResultData so the caller always gets the page index and blacklist
     * flag.
     */
    @Override
    public void onBackPressed() {
        setResultData();
    }


    /**
     * Each case sets the flags before calling dismiss, because dismiss triggers onDismiss, which
     * reads them.
     */
    @Override
    public void onClick(DialogPlus dialog, View view) {
        switch (view.getId()) {
            case R.id.ce_dialog_report_and_blacklist_report:
                showReportReasonList = true;
                dialog.dismiss();
                break;
            case R.id.ce_dialog_report_and_blacklist_blacklist:
                int currentItem = viewPager.getCurrentItem();
                Member member = userDetailPagerAdapter.getData(currentItem);
                MessageStorageV2.inst().addBlockUserSession(member);
                hasBlacklisted = true;
                showReportReasonList = false;
                dialog.dismiss();
                break;
            case R.id.ce_dialog_report_and_blacklist_cancel:
                showReportReasonList = false;
                dialog.dismiss();
                break;
        }
    }

    /**
     * For example, closing on page 2 after blacklisting returns index 2 and true, so the caller
     * can locate that member in its own list.
     */
    public void setResultData() {
        Intent intent = new Intent();
        intent.putExtra(c_ExtraResultIndex, viewPager.getCurrentItem());
        intent.putExtra(c_ExtraResultBlacklisted, hasBlacklisted);
        setResult(c_ExtraResultCode, intent);
        this.finish();
    }

    @Override
    public void onCallBack(String tag, int eventId, Object data) {
        Log.d(TAG, "onCallBack eventId " + eventId);
        // event 2: the fragment said hi to the user
        if (tag.equals(UserDetailFragment.TAG) && eventId == UserDetailFragment.c_EventIdForChangeSayHiLayoutBackground) {
            sayHiLayout.setBackgroundColor(getResources().getColor(R.color.c_button_second_state));
            sayHiLayout.setClickable(false);
        }

        // event 3: the fragment blacklisted the user
        if (tag.equals(UserDetailFragment.TAG) && eventId == UserDetailFragment.c_EventIdForBlacklisted) {
            hasBlacklisted = true;
            setResultData();
        }
    }

}
