/*
 * Abstract base for user detail screens that holds only the intent extra keys shared by callers
 * and subclasses.
 */
package com.norrivan.cecommon.activity;

import com.norrivan.cecommon.BaseActivity;

public abstract class CEUserDetailActivity extends BaseActivity {

    public static final String c_ExtraMemberListStartIndex = "ExtraMemberListStartIndex";
    public static final String c_ExtraMemberId = "ExtraMemberId";
    public static final String c_ExtraFromMessageOrChat = "ExtraFromChatActivity";
    public static final String c_ExtraDataFromCEUserHeadIconLineAdapter = "ExtraFromNearbyFragment";
}
