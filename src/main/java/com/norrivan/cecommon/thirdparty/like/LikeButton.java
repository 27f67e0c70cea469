/*
 * Draws the heart from two mirrored cubic curves scaled to the view's width and height; setLiked
 * changes state and redraws without telling the listener, while a tap does both.
 */
package com.norrivan.cecommon.thirdparty.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A heart that toggles between liked (filled red) and not liked (grey outline) when tapped and
 * tells its OnLikeListener.
 */
public class LikeButton extends View implements View.OnClickListener {
    private boolean liked;
    private OnLikeListener onLikeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width matters only for the outline drawn when not liked.
        paint.setStrokeWidth(3);
        setOnClickListener(this);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        invalidate();
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    @Override
    public void onClick(View v) {
        // The state flips before the listener is told, so the callback chosen matches the new
        // state.
        setLiked(!liked);
        if (onLikeListener == null)
            return;
        if (liked)
            onLikeListener.liked(this);
        else
            onLikeListener.unLiked(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // Rebuilt each draw so it follows the current size: each half runs from the notch 30% down
        // the middle to the point 90% down, with control points past the edges giving the lobes
        // their width.
        heart.reset();
        heart.moveTo(w / 2, h * 0.3f);
        heart.cubicTo(w * 0.2f, 0, -w * 0.25f, h * 0.45f, w / 2, h * 0.9f);
        heart.moveTo(w / 2, h * 0.3f);
        heart.cubicTo(w * 0.8f, 0, w * 1.25f, h * 0.45f, w / 2, h * 0.9f);
        paint.setStyle(liked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(liked ? Color.RED : Color.GRAY);
        canvas.drawPath(heart, paint);
    }
}
