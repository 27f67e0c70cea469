/*
 * Shows one image URL full screen. After the first layout it scales and moves the view onto the
 * thumbnail's screen rectangle, read from the extras. It then animates back to full size over 250
 * ms. A tap finishes with no exit transition.
 */
package com.norrivan.cecommon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A chat photo full screen, growing out of the thumbnail's place on the screen; a tap closes it.
 */
public class ImagesDetailActivity extends BaseActivity {
    /**
     * The extras keys callers set: the URL and the thumbnail's screen x, y, width and height in
     * pixels.
     */
    public static final String c_ExtraImageUrl = "INTENT_IMAGE_URL_TAG";
    public static final String c_ExtraImageX = "INTENT_IMAGE_X_TAG";
    public static final String c_ExtraImageY = "INTENT_IMAGE_Y_TAG";
    public static final String c_ExtraImageW = "INTENT_IMAGE_W_TAG";
    public static final String c_ExtraImageH = "INTENT_IMAGE_H_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_images_detail);
        final ImageView imageView = $(R.id.ce_activity_images_detail_image);
        // Missing extras give an empty bundle: the URL is then null and the sizes 0, so the image
        // loads without the grow animation.
        final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        ImageLoader.getInstance().displayImage(extras.getString(c_ExtraImageUrl), imageView, CEOptionsConfig.c_DisplayImageOption);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish to turn off the exit animation.
                overridePendingTransition(0, 0);
            }
        });
        // Posted so it runs after layout, when the view's size and screen position are known.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                int w = extras.getInt(c_ExtraImageW), h = extras.getInt(c_ExtraImageH);
                // Without a thumbnail size, or before the view has a size, the image just appears
                // at full size.
                if (w <= 0 || h <= 0 || imageView.getWidth() == 0 || imageView.getHeight() == 0)
                    return;
                int[] origin = new int[2];
                imageView.getLocationOnScreen(origin);
                // A top-left pivot lines up the scaled view's corner with the translation target.
                imageView.setPivotX(0);
                imageView.setPivotY(0);
                // Example: a 200 px wide thumbnail in a 1000 px wide view starts at scale 0.2.
                imageView.setScaleX((float) w / imageView.getWidth());
                imageView.setScaleY((float) h / imageView.getHeight());
                // The offset moves the view's corner onto the thumbnail's; for a thumbnail at x
                // 300 and a view at x 0, it starts 300 px to the right.
                imageView.setTranslationX(extras.getInt(c_ExtraImageX) - origin[0]);
                imageView.setTranslationY(extras.getInt(c_ExtraImageY) - origin[1]);
                imageView.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(250).start();
            }
        });
    }
}
