/*
 * Static helpers for Android views and dialogs: rounded solid backgrounds, dp/px conversion with
 * the system display density, loading and alert dialogs, toasts, soft-keyboard hiding, resource
 * lookup by name and screen metrics. The dialog and toast helpers post to the main looper's
 * Handler when the calling thread cannot touch UI directly. The rounded-background methods share
 * one private builder that swaps the view's background for a GradientDrawable, and the dp
 * overloads feed it a pixel radius through dpToPx.
 */
package com.norrivan.cecommon.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;

public class ViewUtil {
    private static final String TAG = ViewUtil.class.getSimpleName();

    /**
     * 设置圆角,颜色跟随原有背景色(原背景不是纯色时为白色)  圆角pixel 圆角没有动画
     * @param view 设置圆角的view
     * @param radiusDp 弧度 单位为dp
     */
    public static void setBackgroundCornerRounded(View view, float radiusDp){
        // Color.WHITE is passed on purpose: the private builder reads it as "follow the existing
        // ColorDrawable color", so a plain-colored view keeps its color and any other background
        // turns white.
        int radiusPixel = dpToPx(radiusDp);
        setBackgroundCornerRoundedPixel(view,radiusPixel, Color.WHITE);
    }

    /**
     * 设置圆角,颜色为color  圆角pixel 圆角没有动画
     * @param view 设置圆角的view
     * @param radiusDp 弧度 单位为dp
     * @param color 设置view的颜色
     */
    public static void setBackgroundCornerRounded(View view,float radiusDp,int color){
        int radiusPixel = dpToPx(radiusDp);
        setBackgroundCornerRoundedPixel(view,radiusPixel,color);
    }

    /**
     * 根据当前元素的高度设置圆角,圆角没有动画
     */
    public static void setBackgroundCornerFullRounded(final View view){
        // The height is zero until the view is laid out, so the radius is computed in the first
        // global layout callback; with a height of 97px the radius is 97/2 = 48px, which turns the
        // short sides into semicircles.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setBackgroundCornerRoundedPixel(view,view.getHeight()/2,Color.WHITE);
                // Removing the listener makes this run once; without it, every later layout pass
                // would rebuild the background.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private static void setBackgroundCornerRoundedPixel(View view,int radiusPixel,int color) {
        Drawable background = view.getBackground();
        int finalColor = color;
        // Color.WHITE, which the follow-the-background callers pass, is replaced by an existing
        // ColorDrawable background's color. Other colors, or any non-ColorDrawable background, use
        // the given color as is.
        if (color == Color.WHITE && background instanceof ColorDrawable) {
        /* 跟随原有颜色 */
            finalColor = ((ColorDrawable) background).getColor();
        }

        // The old background is replaced entirely, so only its color survives, and only when it
        // was a ColorDrawable.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(finalColor);
        gd.setCornerRadius(radiusPixel);
        view.setBackground(gd);
    }

    /**
     * Density comes from the system resources, not the app context, and the cast truncates toward
     * zero: 1.5dp at density 2.75 is 4.125, giving 4px.
     */
    public static int dpToPx(float dp){
        DatingAppApplication.getAppContext().getResources();
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Inverse of dpToPx without rounding: 66px at density 2.75 gives 24.0dp.
     */
    public static float pxToDp(float px){
        DatingAppApplication.getAppContext().getResources();
        float density = Resources.getSystem().getDisplayMetrics().density;
        return px/density;
    }

    /**
     * Same conversion as the single-argument overload; the result depends only on the system
     * density, not on the context passed in.
     */
    public static int dpToPx(Context context,float dp){
        context.getResources();
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public static float pxToDp(Context context,float px){
        context.getResources();
        float density = Resources.getSystem().getDisplayMetrics().density;
        return px/density;
    }

    /**
     * A Dialog needs a Looper on the constructing thread, so one is prepared here for a background
     * thread that has none; the dialog is returned unshown and cannot be cancelled with the back
     * key.
     */
    public static ProgressDialog newLoadingDialog(Context context) {
        if(Looper.myLooper() == null){
            Looper.prepare();
        }

        ProgressDialog pd = new ProgressDialog(context, R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(null);

        return pd;
    }

    /**
     * Posting to the main looper lets any thread call this; the dismiss runs later, not before
     * this method returns, and a null dialog is ignored.
     */
    public static void safelyDismissDialog(final Dialog dialog) {
        if (dialog != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Like safelyDismissDialog, the show is queued on the main thread and happens asynchronously.
     */
    public static void safelyShowDialog(final Dialog dialog) {
        if (dialog != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {

                    dialog.show();
                }
            });
        }
    }

    /**
     * getIdentifier resolves a resource name in this app's package at runtime and returns 0 when
     * no id of that name exists.
     */
    public static int $id(Context context, String id) {
        return context.getResources().getIdentifier(id, "id", context.getPackageName());
    }

    public static int $drawable(Context context, String id) {
        return context.getResources().getIdentifier(id, "drawable", context.getPackageName());
    }

    /**
     * The view only supplies the window token that identifies which window's keyboard to hide.
     */
    public static void hideKeyboard(Context context,View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showToast(Context context,int stringResId){
        showToast(context,context.getString(stringResId));
    }

    /**
     * A thread without a Looper cannot create a Toast, so that case is posted to the main thread;
     * a thread that has a Looper, main or not, shows it directly.
     */
    public static void showToast(final Context context,final String string) {
        if(Looper.myLooper() == null){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,string,Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(context,string,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The OK listener receives the button view, whose tag holds the dialog, so it can fetch the
     * dialog with getTag() and dismiss it; Cancel dismisses by itself, OK does not.
     */
    public static void showNormalAlertDialog(Context context, String title, String content,View.OnClickListener okListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogLayout = View.inflate(context, R.layout.ce_normal_alert_dialog_layout,null);
        builder.setView(dialogLayout);

        TextView tvNormalAlertDialogLayoutTitle = (TextView) dialogLayout.findViewById(R.id.ce_normal_alert_dialog_layout_title);
        TextView tvNormalAlertDialogLayoutContent = (TextView) dialogLayout.findViewById(R.id.ce_normal_alert_dialog_layout_content);
        TextView tvNormalAlertDialogLayoutCancel = (TextView) dialogLayout.findViewById(R.id.ce_normal_alert_dialog_layout_cancel);
        TextView tvNormalAlertDialogLayoutOk = (TextView) dialogLayout.findViewById(R.id.ce_normal_alert_dialog_layout_ok);

        tvNormalAlertDialogLayoutTitle.setText(title);
        tvNormalAlertDialogLayoutContent.setText(content);

        tvNormalAlertDialogLayoutOk.setOnClickListener(okListener);

        // create() is needed here, before show(), so the dialog object exists to be stored in the
        // OK tag and captured by the Cancel listener.
        final AlertDialog dialog = builder.create();
        tvNormalAlertDialogLayoutOk.setTag(dialog);

        tvNormalAlertDialogLayoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static void showNormalAlertDialog(Context context, int title, int content,View.OnClickListener okListener){
        showNormalAlertDialog(context,context.getString(title),context.getString(content),okListener);
    }

    public static void alert(Context context,
                             String title,
                             String content,
                             String ok,
                             String cancel,
                             View.OnClickListener okClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context,R.layout.ce_dialog_common_alert,null);

        TextView tvOriginalTitle = (TextView) view.findViewById(R.id.ce_dialog_common_title);
        TextView tvOriginalContent = (TextView) view.findViewById(R.id.ce_dialog_common_content);
        TextView tvOk = (TextView) view.findViewById(R.id.ce_dialog_common_ok);
        TextView tvCancel = (TextView) view.findViewById(R.id.ce_dialog_common_cancel);

        tvOriginalTitle.setText(title);
        tvOriginalContent.setText(content);
        tvOk.setText(ok);
        tvCancel.setText(cancel);

        builder.setView(view);
        // builder.show() both creates and displays the dialog; the listeners below are attached
        // right after, on the UI thread, before any click can be handled.
        final AlertDialog dialog = builder.show();

        tvOk.setOnClickListener(okClickListener);
        tvOk.setTag(dialog);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Resolves the four string resource ids and delegates to the String overload.
     */
    public static void alert(Context context,
                             int title,
                             int content,
                             int ok,
                             int cancel,
                             View.OnClickListener okClickListener){
        alert(context,context.getString(title), context.getString(content), context.getString(ok), context.getString(cancel), okClickListener);
    }

    /**
     * 获取手机屏幕尺寸
     * @param context 上下文环境
     * @return 屏幕的尺寸 DisplayMetrics
     */
    public static DisplayMetrics getPhoneDisplayMetrics(Context context){
        // The metrics describe the default display through the WindowManager, filled into a fresh
        // DisplayMetrics on each call.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
