/*
 * Activity that only forwards onCreate to BaseActivity and adds no behaviour of its own.
 */
package com.norrivan.cecommon.activity;

import android.os.Bundle;

import com.norrivan.cecommon.BaseActivity;

public class BaseWXPayActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
