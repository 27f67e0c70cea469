/*
 * Abstract activity base that adds nothing to BaseActivity's behaviour.
 */
package com.norrivan.cecommon.activity;

import com.norrivan.cecommon.BaseActivity;

public abstract class BaseRecodingActivity extends BaseActivity {
}
