/*
 * Picks a square-cropped photo for chat and scales it down to at most 600 pixels wide, keeping the
 * aspect ratio. It then writes the result as a quality-80 JPEG in the cache directory and returns
 * the file's absolute path. If writing fails, it returns the fail result code with no path.
 */
package com.norrivan.cecommon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.norrivan.cecommon.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class ChatPhotoSelectorActivity extends PhotoSelectorActivity {

    public static final String c_ExtraSelectImagePath = "ImagePath";
    /**
     * Result codes for the caller. With c_ResultOk, the file path is in the c_ExtraSelectImagePath
     * extra.
     */
    public static final int c_ResultOk = 100;
    public static final int c_ResultFail = -100;
    private static final String TAG = ChatPhotoSelectorActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean getIsSquare() {
        return true;
    }

    @Override
    protected void onPhotoCroped(String path) {
        Bitmap origin = BitmapFactory.decodeFile(path);
        int w = origin.getWidth() > 600 ? 600 : origin.getWidth();
        // Height keeps the aspect ratio. For example, a 1000×1000 crop gives w = 600 and h =
        // 1000*600/1000 = 600, while crops 600 wide or narrower keep their size.
        int h = origin.getHeight() * w / origin.getWidth();

        // No scaling is done when the width is already within the limit, so origin and bmp can be
        // the same bitmap.
        Bitmap bmp = w == origin.getWidth() ? origin : Bitmap.createScaledBitmap(origin, w, h, false);

        // A random long in the file name keeps successive chat photos from overwriting one
        // another.
        File file = new File(getCacheDir(), "chat_" + new Random().nextLong() + ".jpg");
        try {
            FileOutputStream os = new FileOutputStream(file);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, os);
                os.flush();
            } finally {
                os.close();
            }

            // origin is recycled on its own only when scaling produced a new bitmap, so one bitmap
            // is never recycled twice.
            if (origin != bmp) {
                origin.recycle();
            }
            bmp.recycle();
        } catch (Exception e) {
            Log.e(TAG, StringUtil.getStackTraceString(e));
            setResult(c_ResultFail);
            finish();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(c_ExtraSelectImagePath, file.getAbsolutePath());
        setResult(c_ResultOk, intent);
        finish();
    }
}
