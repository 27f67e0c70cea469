/*
 * Shows the terms of use: a title bar with its left icon and bar background colour set, and a
 * WebView that loads the page at CEConfig.c_TermUrl.
 */
package com.norrivan.cecommon.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEConfig;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.customview.TitleBarView;

/**
 * 用户条款
 *
 **/
public class TermActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_term);

        TitleBarView titleBarView = $(R.id.ce_activity_term_title_bar);
        titleBarView.setLeftIcon();
        titleBarView.setBarBackgroundColor();

        WebView content = $(R.id.ce_activity_term_content);
        content.loadUrl(CEConfig.c_TermUrl);
    }


}
