/*
 * Shows a swipeable pager of body shows that a caller hands over through static fields set by
 * newIntent. onCreate moves those into its own list via initBodyShowList, binds the adapter and
 * opens at the requested page. The title bar's right area opens a report/blacklist dialog, and
 * that dialog's clicks and dismissal come back to onClick and onDismiss here. Blacklisting drops
 * the current show from the pager and closes the screen once none are left. Every exit path goes
 * through setPositionResultAndFinish, which returns the current page and whether anyone was
 * blacklisted.
 */
package com.norrivan.latin01.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.BodyShow;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.utils.DialogFactory;
import com.norrivan.cecommon.utils.UserFilterUtil;
import com.norrivan.latin01.R;
import com.norrivan.latin01.adapter.BodyShowDetailPagersAdapter;
import com.norrivan.latin01.customview.CBottomMessageBar;
import com.norrivan.latin01.customview.CTopMessageBar;

import java.util.ArrayList;
import java.util.List;

public class BodyShowDetailActivity extends BaseActivity implements BodyShowDetailPagersAdapter.SayHiAnimCallback,
        OnDismissListener, OnClickListener {

    public final static String TAG = BodyShowDetailActivity.class.getSimpleName();

    private ImageView animView;

    /**
     * Hand-off slots filled by newIntent and emptied by initBodyShowList, so each list is taken by
     * exactly one onCreate; they must be set before the activity is started.
     */
    public static List<BodyShow> gBodyShowSummaries;
    public static int gStartAtPageIndex = 0;

    private List<BodyShow> bodyShowList = new ArrayList<>();


    private ViewPager viewPager;
    private BodyShowDetailPagersAdapter bodyShowDetailPagersAdapter;

    private int startAtPageIndex;

    /**
     * Set when the user picks report; onDismiss reads it so the reason dialog only opens after the
     * first dialog has fully closed.
     */
    private boolean showReportReasonList = false;

    /**
     * Returned to the caller under c_ExtraResultBlacklist so it knows whether to refresh its own
     * list.
     */
    private boolean hasBlacklisted = false;

    public final static int c_RequestCodeForUserDetail = 2;

    public static final String c_ExtraResultPosition = "ResultPosition";
    public static final String c_ExtraResultBlacklist = "blacklist";
    public static final int c_ResultCode = 1;

    /**
     * The list is kept by reference in a static field rather than put in the Intent, so call this
     * right before startActivity.
     */
    public static Intent newIntent(Context context, List<BodyShow> bodyShows, int startPageIndex) {
        gBodyShowSummaries = bodyShows;
        gStartAtPageIndex = startPageIndex;
        return new Intent(context, BodyShowDetailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_body_show_detail);
        initBodyShowList();

        viewPager = $(R.id.c_activity_body_show_detail_view_pager);
        bodyShowDetailPagersAdapter = new BodyShowDetailPagersAdapter(this, viewPager);

        ((TitleBarView) $(R.id.c_activity_body_show_detail_title_bar)).getRightAreaView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFactory.showReportAndBlacklistDialog(BodyShowDetailActivity.this,
                                BodyShowDetailActivity.this, BodyShowDetailActivity.this);
                    }
                });

        ((TitleBarView) $(R.id.c_activity_body_show_detail_title_bar)).getLeftAreaView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPositionResultAndFinish();
                    }
                });

        animView = $(R.id.c_activity_body_show_detail_anim_icon);

        bodyShowDetailPagersAdapter.setAnimCallback(this);
        bodyShowDetailPagersAdapter.setData(bodyShowList, false);

        viewPager.setAdapter(bodyShowDetailPagersAdapter);

        // Must follow setAdapter, because the pager can only move to a page its adapter provides.
        viewPager.setCurrentItem(startAtPageIndex);
    }

    /**
     * <p>初始化BodyShow List.</p>
     */
    public void initBodyShowList() {
        // Reset to 0 after reading, so a later launch that skips newIntent opens at the first
        // page.
        startAtPageIndex = gStartAtPageIndex;
        gStartAtPageIndex = 0;
        // When no list was handed over, bodyShowList stays empty and the pager has no pages.
        if (gBodyShowSummaries != null) {
            bodyShowList.addAll(gBodyShowSummaries);
            gBodyShowSummaries = null;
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == c_RequestCodeForUserDetail) {
            if (data != null) {
                // When a result Intent is present but lacks this extra, the default makes
                // hasBlacklisted true.
                hasBlacklisted = data.getBooleanExtra("ExtraResultBlacklisted ", true);
            }
            // After returning from a user's detail screen, blacklisted and blocked users' shows
            // are filtered out before rebinding the pager.
            bodyShowDetailPagersAdapter.setData(UserFilterUtil.filterBlockBodyShow(UserFilterUtil.filterBlacklistBodyShow(bodyShowList)), true);
            bodyShowDetailPagersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiAnimCallback() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.like_anim);
        animation.setFillAfter(false);
        animView.startAnimation(animation);
    }

    @Override
    public void onDismiss(DialogPlus dialog) {
        // If click report but hasn't select reason, still need to show reason list for select.
        if (showReportReasonList) {
            // The pager's current index is also the adapter index, so this is the show on screen.
            BodyShow bodyShow = bodyShowDetailPagersAdapter.getData(viewPager.getCurrentItem());
            DialogFactory.showReportDialog(this, bodyShow.UserId, R.color.c_theme_color, R.drawable.c_success_circle);
            // Cleared so later dismissals do not reopen the reason dialog.
            showReportReasonList = false;
        }
    }

    @Override
    public void onClick(DialogPlus dialog, View view) {
        switch (view.getId()) {
            case R.id.ce_dialog_report_and_blacklist_report:
                // Only the flag is set here; dismissing triggers onDismiss, which then opens the
                // report reason dialog.
                showReportReasonList = true;
                dialog.dismiss();
                break;
            case R.id.ce_dialog_report_and_blacklist_blacklist:
                int currentItem = viewPager.getCurrentItem();
                BodyShow bodyShow = bodyShowDetailPagersAdapter.getData(currentItem);
                MessageStorageV2.inst().addBlockUserSession(bodyShow.UserId);

                // For list invoke refresh.
                hasBlacklisted = true;
                // Remove blacklisted user from list.
                if (bodyShowList.contains(bodyShow)) {
                    bodyShowList.remove(bodyShow);
                }
                bodyShowDetailPagersAdapter.setData(bodyShowList, true);
                bodyShowDetailPagersAdapter.notifyDataSetChanged();

                // Removing the last show leaves nothing to page through, so the screen returns its
                // result and closes.
                if (bodyShowList.isEmpty()) {
                    setPositionResultAndFinish();
                }

                // Cleared so the coming onDismiss does not open the report dialog.
                showReportReasonList = false;
                dialog.dismiss();
                break;
            case R.id.ce_dialog_report_and_blacklist_cancel:
                showReportReasonList = false;
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so it is in place when the activity
        // finishes.
        setPositionResultAndFinish();
        super.onBackPressed();
    }

    /**
     * Set current selected position back to result.
     */
    public void setPositionResultAndFinish() {
        Log.d(TAG, "setPositionResultAndFinish");
        int position = viewPager.getCurrentItem();
        Intent intent = new Intent();
        intent.putExtra(c_ExtraResultPosition, position);
        intent.putExtra(c_ExtraResultBlacklist, hasBlacklisted);
        setResult(c_ResultCode, intent);
        finish();
    }
}
