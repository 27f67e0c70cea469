/*
 * Configures the shared photo selector for this app by returning MODE_MULTI as the select mode and
 * true for single select, and by styling the title bar. The title bar gets a back icon, a right
 * confirm icon, a light grey background and the center title color. It also supplies the camera
 * tile image.
 */
package com.norrivan.latin01.activity;

import android.graphics.Color;

import com.norrivan.cecommon.activity.PhotoSelectorActivity;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.latin01.R;

public class CPhotoSelectorActivity extends PhotoSelectorActivity {

    @Override
    protected int getSelectMode() {
        return MODE_MULTI;
    }

    @Override
    protected boolean getSingleSelect() {
        return true;
    }

    @Override
    protected void setTitleBar(TitleBarView titleBar) {
        titleBar.setShowRightIcon(true);
        titleBar.setLeftIcon(R.drawable.c_back_2);
        titleBar.setRightIcon(R.drawable.title_right_icon_yes);
        // The hex color is parsed on every call instead of coming from a color resource.
        titleBar.setBarBackgroundColor(Color.parseColor("#eeeeee"));
        titleBar.setCenterTextColorRes(R.color.c_center_title_color);
    }

    @Override
    protected int getCameraBackgroundRes() {
        return R.drawable.camera_icon;
    }
}
