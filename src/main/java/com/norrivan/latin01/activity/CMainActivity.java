/*
 * Runs the main screen as a five-tab bottom bar whose tabs 0, 1, 3 and 4 each own a fragment in
 * one shared container, while tab 2 opens the body-show upload screen instead of switching.
 * initTabConfigs builds the tab table, binds each tab view's click to setCurrentSelectIndex and
 * adds every fragment hidden up front. setCurrentSelectIndex passes one transaction to the old
 * tab's unSelect and the new tab's select, then updates the top-tip flag and tells both message
 * bar singletons. The pause and resume hooks hide and re-show those bars, and a NearByFragment
 * callback with event 1 refreshes the body-show fragment.
 */
package com.norrivan.latin01.activity;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivan.cecommon.BaseFragmentCallBack;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.activity.CEMainActivity;
import com.norrivan.latin01.R;
import com.norrivan.latin01.activity.fragment.BodyShowFragment;
import com.norrivan.latin01.activity.fragment.MessageFragment;
import com.norrivan.latin01.activity.fragment.MyProfileFragment;
import com.norrivan.latin01.activity.fragment.NearByFragment;
import com.norrivan.latin01.customview.CBottomMessageBar;
import com.norrivan.latin01.customview.CTopMessageBar;

public class CMainActivity extends CEMainActivity implements BaseFragmentCallBack {
    private static final String TAG = CMainActivity.class.getSimpleName();
    private static final int c_RequestCodePhotoSelector = 10;

    /**
     * Both animations are loaded once, when the class loads, through the application context, so
     * the application must already be initialised by then.
     */
    private static final Animation c_InAnimation = AnimationUtils.loadAnimation(DatingAppApplication.getAppContext(), R.anim.bottom_sheet_bar_in);
    private static final Animation c_OutAnimation = AnimationUtils.loadAnimation(DatingAppApplication.getAppContext(), R.anim.bottom_sheet_bar_out);

    private NearByFragment nearByFragment;
    private BodyShowFragment bodyShowFragment;
    private View bottomSheetBar;
    /**
     * Filled by initTabConfigs; index i matches the resource suffix i + 1.
     */
    private TabConfig[] tabConfigs = null;
    /**
     * Starts at 0 by default, so the first switch treats tab 0 as the tab being left.
     */
    private int currentSelectIndex;

    /**
     * Cleared in onPause, so the message bars are re-shown on resume only once the activity has
     * paused at least once.
     */
    private boolean firstResume = true;
    @Override
    protected int getContentView() {
        return R.layout.c_activity_main;
    }

    @Override
    protected void initView() {
        bottomSheetBar = findViewById(R.id.c_main_bottom_bar);
    }

    @Override
    protected TextView getMessageCountView() {
        return $(R.id.c_bottom_select_bar_layout_message_count);
    }

    @Override
    protected void initTabConfigs() {
        // Resource names are built from suffixes 1 to 5; for i = 0 they are "c_select_1",
        // "c_un_select_1", "c_bottom_select_image_1" and so on.
        tabConfigs = new TabConfig[5];
        for (int i = 0; i <= 4; i++) {
            // j is final so the click listener can capture it; j - 1 gives back i, so a click on
            // "c_bottom_select_2" selects index 1.
            final int j = i + 1;
            if (j != 3) {
                tabConfigs[i] = new TabConfig($drawable("c_select_" + j), $drawable("c_un_select_" + j));
            } else {
                tabConfigs[i] = new TabConfig($drawable("c_select_" + j), $drawable("c_select_" + j));
            }
            tabConfigs[i].tabIconImageView = $("c_bottom_select_image_" + j);
            tabConfigs[i].tabTitleTextView = $("c_bottom_select_text_" + j);
            tabConfigs[i].layout = $("c_bottom_select_" + j);
            tabConfigs[i].layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentSelectIndex(j - 1);
                }
            });
        }

        nearByFragment = new NearByFragment();
        bodyShowFragment = new BodyShowFragment();

        tabConfigs[0].fragment = nearByFragment;
        tabConfigs[1].fragment = bodyShowFragment;
        // Index 2 has no fragment; choosing it launches an activity instead.
        tabConfigs[2].fragment = null;
        tabConfigs[3].fragment = new MessageFragment();
        tabConfigs[4].fragment = new MyProfileFragment();

        // Each fragment is added and then hidden in two committed transactions, so all start
        // hidden and later tab switches only need to change visibility; the null entry at index 2
        // is skipped.
        for (TabConfig config : tabConfigs) {
            if (config.fragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.c_main_content_fragment_layout, config.fragment).commit();
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(config.fragment).commit();
            }
        }
    }

    @Override
    protected void setCurrentSelectIndex(int index) {
        // onDoubleClick runs whenever the tab being left is 0 or 1, including when the same tab is
        // tapped again.
        if (currentSelectIndex == 0 || currentSelectIndex == 1) {
            onDoubleClick();
        }
        // Choosing index 2 leaves currentSelectIndex unchanged and starts CUploadBodyShowActivity
        // with request code 10.
        if (index != 2) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            tabConfigs[currentSelectIndex].unSelect(transaction);
            tabConfigs[index].select(transaction);
            currentSelectIndex = index;
            transaction.commit();
        } else {
            Intent intent = new Intent(this, CUploadBodyShowActivity.class);
            startActivityForResult(intent, c_RequestCodePhotoSelector);
        }
        // The top tip is on only for tabs 0 and 1; index 2 also turns it off.
        if (index != 0 && index != 1) {
            DatingAppApplication.getInstance().setShowTopTip(false);
        } else {
            DatingAppApplication.getInstance().setShowTopTip(true);
        }
        // Both bars are told after every selection, including the upload tab.
        CTopMessageBar.getInstance().onBottomBarSelect();
        CBottomMessageBar.getInstance().onBottomBarSelect();
    }

    /**
     * Index 3 holds the MessageFragment.
     */
    public void selectMessageFragment() {
        setCurrentSelectIndex(3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!firstResume) {
           CTopMessageBar.getInstance().show();
           CBottomMessageBar.getInstance().show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        firstResume = false;
        CTopMessageBar.getInstance().hide();
        CBottomMessageBar.getInstance().hide();
    }

    @Override
    protected void onDoubleClickImpl() {
        Log.d(TAG, "onDoubleClickImpl, currentSelectIndex: " + currentSelectIndex);
        // Only the nearby and body-show tabs can scroll to top and refresh; any other index is
        // ignored.
        switch (currentSelectIndex) {
            case 0:
                nearByFragment.scrollToTopAndRefresh();
                break;
            case 1:
                bodyShowFragment.scrollToTopAndRefresh();
                break;
            default:
                break;
        }
    }

    public void outFromBottom() {

    }

    public void inFromBottom() {

    }

    @Override
    protected int getBottomTextColor(boolean selectedColor) {
        // Returns color resource ids, not resolved color values.
        return selectedColor ? R.color.c_theme_color : R.color.c_bottom_tab_un_select;
    }

    @Override
    public void onCallBack(String tag, int eventId, Object data) {
        Log.d(TAG, String.format("onCallBack, tag: %s, eventId: %s", tag, eventId));
        // tag must be non-null because equals is called on it; only NearByFragment events are
        // handled, and every event id except 1 is ignored.
        if (tag.equals(NearByFragment.class.getSimpleName())) {
            switch (eventId) {
                case 1:
                    bodyShowFragment.onRefresh();
                    break;
            }
        }
    }
}
