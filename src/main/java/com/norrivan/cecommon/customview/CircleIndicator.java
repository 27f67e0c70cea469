/*
 * Draws one dot per ViewPager page, spaced evenly and centred across the width. The current page's
 * dot is dark and the rest light. It redraws on page selection.
 */
package com.norrivan.cecommon.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, the current page's dot filled.
 */
public class CircleIndicator extends View {
    private ViewPager viewPager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Only page selection triggers a redraw; a change in the adapter's count shows at the next
        // draw.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null)
            return;
        int count = viewPager.getAdapter().getCount();
        // Dot size follows the view height: radius is a quarter of it and centres are four radii
        // apart.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        // Example: height 40 and width 300 with 3 pages give radius 10, step 40 and a start x of
        // (300 − 80) / 2 = 110, so the dots are at 110, 150 and 190.
        float x = (getWidth() - step * (count - 1)) / 2f;
        // With zero pages the loop draws nothing.
        for (int i = 0; i < count; i++, x += step) {
            paint.setColor(i == viewPager.getCurrentItem() ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
        }
    }
}
