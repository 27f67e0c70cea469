/*
 * Keeps a selected index and a drag offset in pixels. onDraw places each item one row apart around
 * the vertical center, shifted by the offset. onTouchEvent adds finger movement to the offset and
 * moves the selection one row each time the offset passes half a row. The height is split into
 * five rows, so the framed middle row always shows the selected item, and any event other than
 * down or move snaps the offset back to zero.
 */
package com.norrivan.cecommon.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norrivan.cecommon.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts: drag to move the selection, which stays on the middle row; the
 * subtitle (a unit) is drawn beside the selected text.
 */
public class WheelView extends View {
    /**
     * Row height is the view height divided by this, e.g. 500 px gives 100 px rows.
     */
    private static final int c_VisibleCount = 5;

    private List<String> items = new ArrayList<>();
    private String subTitle = "";
    private int selectedIndex;
    private float dragOffset;
    private float lastY;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(ViewUtil.dpToPx(context, 18));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.GRAY);
    }

    public void setItems(List<String> items) {
        // Copies the list so later changes by the caller do not reach the wheel, then re-clamps
        // the old index to the new size.
        this.items = new ArrayList<>(items);
        setSelectedIndex(selectedIndex);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle == null ? "" : subTitle;
        invalidate();
    }

    public void setSelectedIndex(int index) {
        // An empty list gives min(index, -1) = -1, raised to 0, so the index is 0 even with no
        // item.
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private float itemHeight() {
        // This is 0 before layout, when the height is still 0.
        return getHeight() / (float) c_VisibleCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - rowHeight / 2, getWidth(), centerY - rowHeight / 2, linePaint);
        canvas.drawLine(0, centerY + rowHeight / 2, getWidth(), centerY + rowHeight / 2, linePaint);
        // Moving the baseline down by a third of the text size makes the text look centered on y
        // rather than sitting above it.
        float textShift = textPaint.getTextSize() / 3;
        for (int i = 0; i < items.size(); i++) {
            float y = centerY + (i - selectedIndex) * rowHeight + dragOffset;
            // Skips items more than a row outside the view; the extra row keeps items that are
            // sliding in still drawn.
            if (y < -rowHeight || y > getHeight() + rowHeight)
                continue;
            textPaint.setColor(i == selectedIndex ? Color.BLACK : Color.GRAY);
            canvas.drawText(items.get(i), centerX, y + textShift, textPaint);
        }
        textPaint.setColor(Color.BLACK);
        // The subtitle sits two text sizes right of center on the middle row, whatever item is
        // selected.
        canvas.drawText(subTitle, centerX + textPaint.getTextSize() * 2, centerY + textShift, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rowHeight = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a parent such as a ScrollView from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // With rowHeight 100, dragging down 130 px makes the offset 130 > 50, so the index
                // drops by one and the offset becomes 30; dragging down moves to earlier items.
                while (dragOffset > rowHeight / 2 && selectedIndex > 0) {
                    selectedIndex--;
                    dragOffset -= rowHeight;
                }
                while (dragOffset < -rowHeight / 2 && selectedIndex < items.size() - 1) {
                    selectedIndex++;
                    dragOffset += rowHeight;
                }
                // At either end the loops stop, so this caps the offset at half a row, e.g. at
                // index 0 a long downward drag holds it at 50.
                dragOffset = Math.max(-rowHeight / 2, Math.min(dragOffset, rowHeight / 2));
                break;
            default:
                // Up, cancel and any other action clear the offset, so the selected item snaps to
                // the center.
                dragOffset = 0;
                break;
        }
        invalidate();
        // Every event is consumed so that the move events keep arriving.
        return true;
    }
}
