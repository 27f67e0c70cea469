package com.norrivan.latin01.activity;

import android.content.Intent;

import com.norrivan.latin01.R;

/**
 * Picks and crops a photo, then opens CEditBodyShowActivity on it and hands its result back.
 */
public class CUploadBodyShowActivity extends CPhotoSelectorActivity {

    @Override
    protected void onPhotoCroped(String path) {
        Intent intent = new Intent(this, CEditBodyShowActivity.class);
        intent.putExtra(CEditBodyShowActivity.c_ExtraImagePath, path);
        startActivityForResult(intent, c_RequestCodePublishShow);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A published show ends the picker; backing out of the editor returns to the photos.
        if (requestCode == c_RequestCodePublishShow && resultCode == CEditBodyShowActivity.c_ResultPublishSuccess) {
            setResult(resultCode, result);
            finish();
        }
    }

    @Override
    protected String getCenterTitle() {
        return getString(R.string.c_upload_body_show_title);
    }
}
