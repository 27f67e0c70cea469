/*
 * Popup that offers two actions and a cancel. Clicks on the two action buttons go to the caller's
 * listener, which tells them apart by view id; the popup does not dismiss itself for them. Cancel,
 * a touch outside, or a release above the content block dismisses it. It fills the width, wraps
 * its height, takes focus and sits on a translucent dark background.
 */
package com.norrivan.cecommon.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrivan.cecommon.R;

public class ReplyInterceptPopupWindow extends PopupWindow {

    private View view;
    private TextView commentButton;
    private TextView buyVipButton;
    private TextView cancelButton;

    public ReplyInterceptPopupWindow(Context mContext, View.OnClickListener itemsOnClick) {
        super();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.f_popup_windows_reply_alert, null);
        commentButton = (TextView) view.findViewById(R.id.f_popup_window_comment);
        buyVipButton = (TextView) view.findViewById(R.id.f_popup_window_buy_vip);
        cancelButton = (TextView) view.findViewById(R.id.f_popup_window_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Both buttons share one listener, so the caller must dismiss the popup itself if it
        // should close.
        commentButton.setOnClickListener(itemsOnClick);
        buyVipButton.setOnClickListener(itemsOnClick);

        setOutsideTouchable(true);

        // Dismiss when the touch is released above the popup content
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The listener is on the root view, so event.getY() and this top are both measured
                // from the root's top edge and compare directly.
                int contentTop = view.findViewById(R.id.f_popup_window).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < contentTop) {
                        dismiss();
                    }
                }
                // Returns true for every action so the root keeps receiving the gesture through
                // ACTION_UP.
                return true;
            }
        });
        this.setContentView(view);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);

        this.setAnimationStyle(R.style.popup_window_anim_style);

    }
}
