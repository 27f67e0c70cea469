/*
 * Title bar with a centered title, left and right text and icons, and a background whose opacity
 * is set separately from its color. Construction inflates the layout, reads the styled attributes
 * into fields, then initViewComponents pushes them onto the child views. Fields use sentinels for
 * "not set": Integer.MAX_VALUE for a text color, 0 for a text size and -1 for an icon padding,
 * while null or empty text hides its view. The public setters change a field and reapply only that
 * part. When the left icon is shown at construction, tapping the left area finishes the hosting
 * Activity.
 */
package com.norrivan.cecommon.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.utils.StringUtil;

public class TitleBarView extends RelativeLayout {
    private static final String TAG = TitleBarView.class.getSimpleName();
    private String centerTitleText = "";
    private String leftTitleText = "";
    private String rightTitleText = "";
    private boolean showLeftIcon = false;
    private boolean showRightIcon = false;
    private Drawable leftIcon = null;
    private Drawable rightIcon = null;
    /**
     * -1 keeps the layout's own padding; any value of 0 or more, in pixels, replaces the left
     * padding (the right padding for the right icon).
     */
    private float leftIconPadding = -1;
    private float rightIconPadding = -1;

    /**
     * Opacity from 0 to 1, merged into barBackgroundColor by updateBarBackgroundColor.
     */
    private float barBackgroundAlpha;
    /**
     * ARGB color of the bar; its own alpha byte is replaced when it is painted through
     * updateBarBackgroundColor.
     */
    private int barBackgroundColor;

    /**
     * Integer.MAX_VALUE means keep the layout's text color, so a color with exactly that value is
     * treated as not set.
     */
    private int titleColor = Integer.MAX_VALUE;
    private int leftTitleColor = Integer.MAX_VALUE;
    private int rightTitleColor = Integer.MAX_VALUE;

    /**
     * 0 keeps the layout's text size; any other value is in pixels.
     */
    private float centerTitleSize;
    private float leftTitleSize;
    private float rightTitleSize;

    private View barLayout;

    private ImageView leftIconView;
    private ImageView rightIconView;

    private TextView leftTextView;
    private TextView nextTextView;
    private TextView titleTextView;

    private View leftAreaView;
    private View rightAreaView;

    public TitleBarView(Context context) {
        super(context);
        // With null attrs, every attribute read in initView returns its default.
        initView(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.ce_title_bar, this);
        titleTextView = (TextView)findViewById(R.id.ce_title_bar_center_text);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TitleBarView, 0, 0);
        try {
            // getString returns null for a missing attribute, and setTextOrHide hides the text for
            // null.
            centerTitleText = typedArray.getString(R.styleable.TitleBarView_center_title);
            leftTitleText = typedArray.getString(R.styleable.TitleBarView_left_title);
            rightTitleText = typedArray.getString(R.styleable.TitleBarView_right_title);
            showLeftIcon = typedArray.getBoolean(R.styleable.TitleBarView_show_left_icon, false);
            showRightIcon = typedArray.getBoolean(R.styleable.TitleBarView_show_right_icon, false);

            // Falls back to the theme color resource when the attribute is absent.
            barBackgroundColor = typedArray.getColor(R.styleable.TitleBarView_bar_background,
                    context.getResources().getColor(R.color.ce_theme_color));
            leftIcon = typedArray.getDrawable(R.styleable.TitleBarView_left_icon);
            rightIcon = typedArray.getDrawable(R.styleable.TitleBarView_right_icon);

            // getDimension converts the attribute to pixels.
            leftIconPadding = typedArray.getDimension(R.styleable.TitleBarView_left_icon_padding, -1);
            rightIconPadding = typedArray.getDimension(R.styleable.TitleBarView_right_icon_padding, -1);

            titleColor = typedArray.getColor(R.styleable.TitleBarView_title_color, Integer.MAX_VALUE);
            leftTitleColor = typedArray.getColor(R.styleable.TitleBarView_left_title_color, Integer.MAX_VALUE);
            rightTitleColor = typedArray.getColor(R.styleable.TitleBarView_right_title_color, Integer.MAX_VALUE);

            centerTitleSize = typedArray.getDimension(R.styleable.TitleBarView_center_title_text_size, 0);
            leftTitleSize = typedArray.getDimension(R.styleable.TitleBarView_left_title_text_size, 0);
            rightTitleSize = typedArray.getDimension(R.styleable.TitleBarView_right_title_text_size, 0);

            // The default of 1 paints the bar fully opaque.
            barBackgroundAlpha = typedArray.getFloat(R.styleable.TitleBarView_bar_background_alpha, 1);

        } finally {
            // Recycled in finally so the array is released even if a read throws.
            typedArray.recycle();
        }

        // Must be found before initViewComponents, which paints it through
        // updateBarBackgroundColor.
        barLayout = findViewById(R.id.ce_title_bar_layout);

        initViewComponents();

    }

    /**
     * Reapplies all fields to the child views; the left click action is added only when
     * showLeftIcon is true at this point.
     */
    public void initViewComponents() {
        setTextOrHide(R.id.ce_title_bar_center_text, centerTitleText, titleColor, centerTitleSize);
        setTextOrHide(R.id.ce_title_bar_left_text, leftTitleText, leftTitleColor, leftTitleSize);
        setTextOrHide(R.id.ce_title_bar_right_text, rightTitleText, rightTitleColor, rightTitleSize);

        // INVISIBLE keeps the icon's space in the layout, so the other parts do not shift when
        // icons are toggled.
        this.findViewById(R.id.ce_title_bar_right_icon).setVisibility(showRightIcon ? VISIBLE : INVISIBLE);
        leftIconView = (ImageView) this.findViewById(R.id.ce_title_bar_left_icon);
        leftIconView.setVisibility(showLeftIcon ? VISIBLE : INVISIBLE);

        if (leftIcon != null) leftIconView.setImageDrawable(leftIcon);
        if (leftIconPadding >= 0)
            leftIconView.setPadding((int) leftIconPadding, 0, 0, 0);

        rightIconView = (ImageView) this.findViewById(R.id.ce_title_bar_right_icon);
        if (rightIcon != null) rightIconView.setImageDrawable(rightIcon);
        if (rightIconPadding >= 0)
            rightIconView.setPadding(0, 0, (int) rightIconPadding, 0);

        titleTextView = ((TextView) this.findViewById(R.id.ce_title_bar_center_text));

        if (showLeftIcon) setDefaultLeftPartAction();

        updateBarBackgroundColor();
    }

    /**
     * Clamps to 0..1, so 1.4 becomes 1, and repaints only when the value changes.
     */
    public void setBarBackgroundAlpha(float alpha){
        if(alpha < 0) alpha = 0;
        if(alpha > 1) alpha = 1;

        if(alpha != barBackgroundAlpha){
            barBackgroundAlpha = alpha;
            updateBarBackgroundColor();
        }
    }

    public void setCenterTitleText(String centerTitleText) {
        this.centerTitleText = centerTitleText;
        setTextOrHide(R.id.ce_title_bar_center_text, centerTitleText, titleColor, centerTitleSize);
    }

    /**
     * Stores the resolved color, so later setCenterTitleText calls keep it.
     */
    public void setCenterTextColorRes(@ColorRes int colorRes) {
        titleColor = getResources().getColor(colorRes);
        setTextOrHide(R.id.ce_title_bar_center_text, centerTitleText, titleColor, centerTitleSize);
    }

    public void setLeftTitleText(String leftTitleText) {
        this.leftTitleText = leftTitleText;
        setTextOrHide(R.id.ce_title_bar_left_text, leftTitleText, leftTitleColor, leftTitleSize);
    }

    public void setRightTitleText(String rightTitleText) {
        this.rightTitleText = rightTitleText;
        setTextOrHide(R.id.ce_title_bar_right_text, rightTitleText, rightTitleColor, rightTitleSize);
    }

    /**
     * Needs leftIconView, which initViewComponents sets during construction.
     */
    public void setLeftIcon(int leftIconRes) {
        leftIcon = getResources().getDrawable(leftIconRes);
        if (leftIcon != null) leftIconView.setImageDrawable(leftIcon);
    }

    /**
     * Uses the back icon chosen by CEOptionsConfig rather than a resource from the caller.
     */
    public void setLeftIcon() {
        leftIconView.setImageResource(CEOptionsConfig.getTitleBarLeftBackIcon());
    }

    public void setRightIcon(int rightIconRes) {
        rightIcon = getResources().getDrawable(rightIconRes);
        if (rightIcon != null) rightIconView.setImageDrawable(rightIcon);

    }

    /**
     * Also updates the field, so a later initViewComponents call keeps this choice.
     */
    public void setShowRightIcon(boolean showRightIcon) {
        this.showRightIcon = showRightIcon;
        rightIconView.setVisibility(showRightIcon ? VISIBLE : INVISIBLE);
    }

    public void setShowLeftIcon(boolean showLeftIcon) {
        this.showLeftIcon = showLeftIcon;
        leftIconView.setVisibility(showLeftIcon ? VISIBLE : INVISIBLE);
    }

    private void updateBarBackgroundColor() {
        // Replace the alpha channel of the bar color with barBackgroundAlpha
        int backgroundColorARGB = ((int)(barBackgroundAlpha * 255)) << 24 | (barBackgroundColor & 0x00FFFFFF);
        // For alpha 0.5, (int)(0.5 * 255) = 127 = 0x7F, so 0xFF336699 is painted as 0x7F336699.
        barLayout.setBackgroundColor(backgroundColorARGB);
    }

    /**
     * Paints directly without storing the color, so the next alpha change repaints from
     * barBackgroundColor and drops this color.
     */
    public void setBarBackgroundColor(int barBackgroundColor) {
        barLayout.setBackgroundColor(barBackgroundColor);
    }
    /**
     * Like setBarBackgroundColor(int), the color is not stored for later alpha changes.
     */
    public void setBarBackgroundColorRes(int barBackgroundColorRes) {
        barLayout.setBackgroundColor(getResources().getColor(barBackgroundColorRes));
    }

    /**
     * Picks the version's colour resource and stores its ARGB value, so a later alpha change
     * repaints with it.
     */
    public void setBarBackgroundColor(){
        // Each case puts a color resource id in barBackgroundColor; getColor below turns it into
        // ARGB in the same field.
        switch (DatingAppApplication.getInstance().getAppVersion()){
            case Version_B:
                barBackgroundColor = R.color.b_title_bar_background;
                break;
            case Version_C:
                barBackgroundColor = R.color.c_title_bar_background;
                break;
            case Version_D:
                barBackgroundColor = R.color.d_title_bar_background;
                break;
            case Version_E:
                barBackgroundColor = R.color.e_title_bar_background;
                break;

            case Version_F:
                barBackgroundColor = R.color.f_title_bar_background;
                break;
        }

        barBackgroundColor = getResources().getColor(barBackgroundColor);
        // Painted directly, so barBackgroundAlpha is not applied until setBarBackgroundAlpha
        // changes it.
        barLayout.setBackgroundColor(barBackgroundColor);
    }

    /**
     * Stored so later setRightTitleText calls keep the color.
     */
    public void setRightTextColorRes(int colorRes) {
        rightTitleColor = getResources().getColor(colorRes);
        setTextOrHide(R.id.ce_title_bar_right_text, rightTitleText, rightTitleColor, rightTitleSize);
    }

    public void setLeftTextColorRes(int colorRes) {
        leftTitleColor = getResources().getColor(colorRes);
        setTextOrHide(R.id.ce_title_bar_left_text, leftTitleText, leftTitleColor, leftTitleSize);

    }

    private void setTextOrHide(int textViewId, String text, int textColor, float textSize) {
        // Null or empty text hides the view with INVISIBLE, and the earlier text stays on it; text
        // shows it again.
        if (StringUtil.isNullOrEmpty(text)) {
            this.findViewById(textViewId).setVisibility(INVISIBLE);
        } else {
            this.findViewById(textViewId).setVisibility(VISIBLE);
            // The MAX_VALUE sentinel leaves the layout's color in place.
            if (textColor != Integer.MAX_VALUE)
                ((TextView) this.findViewById(textViewId)).setTextColor(textColor);

            // textSize is in pixels from getDimension, so COMPLEX_UNIT_PX applies it without
            // rescaling.
            if(textSize != 0)
                ((TextView) this.findViewById(textViewId)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            ((TextView) this.findViewById(textViewId)).setText(text);
        }
    }

    /**
     * The context must be an Activity, or the cast throws when the area is tapped.
     */
    private void setDefaultLeftPartAction() {
        this.findViewById(R.id.ce_title_bar_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

    /**
     * Looked up once and cached for later calls.
     */
    public View getRightAreaView(){
        if(rightAreaView == null){
            rightAreaView = findViewById(R.id.ce_title_bar_right);
        }
        return rightAreaView;
    }

    public View getLeftAreaView(){
        if(leftAreaView == null){
            leftAreaView = findViewById(R.id.ce_title_bar_left);
        }
        return leftAreaView;
    }

    /**
     * May be null when the attribute was absent and no setter has run.
     */
    public String getLeftTitleText() {
        return leftTitleText;
    }
}
