/*
 * Selector variant that returns the cropped photo's path to its caller in the imagePath extra,
 * with result code c_ResultPublishShowSuccess (10) instead of RESULT_OK, and then finishes.
 */
package com.norrivan.cecommon.activity;

import android.content.Intent;
import android.util.Log;

import com.norrivan.cecommon.customview.TitleBarView;

public class SelectBodyShowActivity extends PhotoSelectorActivity {

    private static final String TAG = SelectBodyShowActivity.class.getSimpleName();

    public static final String c_ExtraImagePath = "imagePath";

    @Override
    protected void onPhotoCroped(String imagePath) {
        Log.d(TAG, "onPhotoCropped path: " + imagePath);
        Intent intent = new Intent();
        intent.putExtra(c_ExtraImagePath, imagePath);
        setResult(c_ResultPublishShowSuccess, intent);
        finish();
    }

    @Override
    protected void setTitleBar(TitleBarView titleBar) {
    }

}
