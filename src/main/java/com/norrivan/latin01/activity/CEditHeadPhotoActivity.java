/*
 * When cropping finishes, returns the cropped photo's path under c_ExtraHeadPhotoPath with
 * RESULT_OK and closes the screen.
 */
package com.norrivan.latin01.activity;

import android.content.Intent;

public class CEditHeadPhotoActivity extends CPhotoSelectorActivity {

    public static final String c_ExtraHeadPhotoPath = "HeadPhotoPath";

    @Override
    protected void onPhotoCroped(String photoPath) {
        Intent intent = new Intent();
        intent.putExtra(c_ExtraHeadPhotoPath, photoPath);
        setResult(RESULT_OK, intent);
        finish();
    }
}
