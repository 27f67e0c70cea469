/*
 * Clips everything the view draws, background included, to the ellipse inscribed in its current
 * width and height, rebuilding one reused path on each draw.
 */
package com.norrivan.cecommon.thirdparty.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn (background included) inside the oval of its bounds.
 */
public class RoundedImageView extends ImageView {
    private final Path clip = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        clip.reset();
        clip.addOval(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // Saving before the clip and restoring after keeps the oval from clipping what the parent
        // draws next.
        canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restore();
    }
}
