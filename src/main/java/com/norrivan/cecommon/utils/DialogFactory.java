/*
 * Builds the app's short success popups and its report and blacklist dialogs. The report flow is
 * chained. The report-and-blacklist sheet marks its Report button with a tag, and its dismiss
 * listener reads that tag to open the reason list. A click on a reason shows a success popup and
 * sends the chosen position to the server. Success popups close themselves after 1200 ms through a
 * Handler, so they must be shown from a thread with a Looper, normally the UI thread.
 */
package com.norrivan.cecommon.utils;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.MessageStorageV2;

import java.util.List;

/**
 * DialogPlus 由来封装直接的dialog.
 */

public class DialogFactory
{
    /**
     * 默认的 sweet alert.
     */
    public static void successDialog( final Context context )
    {
        // The popup shows only the success icon: an empty title, no content text and no confirm
        // button.
        final SweetAlertDialog sad = new SweetAlertDialog( context );
        sad.changeAlertType( SweetAlertDialog.SUCCESS_TYPE );
        sad.setTitleText( "" );
        sad.showContentText( false );
        sad.hideConfirmButton();
        sad.show();

        // new Handler() binds to the calling thread's Looper, and the dismiss runs 1200 ms after
        // show.
        new Handler().postDelayed( new Runnable(){ public void run() { sad.dismiss(); } }, 1200 );
    }
    /**
     * 可自定义颜色的 sweet alert.
     */
    public static void successDialog( final Context context, @ColorRes int colorResId, @DrawableRes int drawableResId )
    {
        final SweetAlertDialog sad = new SweetAlertDialog( context );
        sad.changeAlertType( SweetAlertDialog.SUCCESS_TYPE );
        sad.setTitleText( "" );
        sad.showContentText( false );
        sad.hideConfirmButton();
        // Takes a drawable resource id; the served library sets no stroke colour, so colorResId goes unused.
        sad.setCustomImage( drawableResId ).changeAlertType( SweetAlertDialog.CUSTOM_IMAGE_TYPE );
        sad.show();

        new Handler().postDelayed( new Runnable(){ public void run() { sad.dismiss(); } }, 1200 );
    }

    /**
     * 弹出dialog plus, 选择后 直接上服务器disclose过去
     */
    public static void showReportDialog( final Context context, final long userId )
    {
        // The list sits at the bottom over a transparent overlay, and the user can cancel it
        // without reporting.
        DialogPlus dialog = DialogPlus.newDialog( context )
                .setContentHolder( new ListHolder() )
                .setAdapter( new ReportReasonListAdapter( context ) )
                .setCancelable( true )
                .setGravity( Gravity.BOTTOM )
                .setOnItemClickListener( new OnItemClickListener()
                {
                    @Override
                    public void onItemClick( DialogPlus dialog, Object item, View view, int position )
                    {
                        // The sheet closes and the success popup appears before the server call,
                        // so the user sees success whatever happens to the request.
                        dialog.dismiss();
                        DialogFactory.successDialog( context );

                        // A userId of 0 skips the server call but still shows the popup. The list
                        // position is sent as-is, so reordering the reasons from
                        // ProfileUtil.getDiscloseReasonList changes which reason is reported.
                        if ( userId != 0 )
                            ServerUtil_UserV2.Disclose( userId, position, null, null );
                    }
                })
                .setOverlayBackgroundResource( android.R.color.transparent )
                .create();
        dialog.show();
    }
    /**
     * 弹出dialog plus, 选择后上服务器disclose, 成功提示可自定义颜色.
     */
    public static void showReportDialog( final Context context, final long userId, @ColorRes final int colorResId, @DrawableRes final int drawableResId )
    {
        DialogPlus dialog = DialogPlus.newDialog( context )
                .setContentHolder( new ListHolder() )
                .setAdapter( new ReportReasonListAdapter( context ) )
                .setCancelable( true )
                .setGravity( Gravity.BOTTOM )
                .setOnItemClickListener( new OnItemClickListener()
                {
                    @Override
                    public void onItemClick( DialogPlus dialog, Object item, View view, int position )
                    {
                        dialog.dismiss();
                        // Follows the same flow as the two-argument version but shows the
                        // custom-image success popup.
                        DialogFactory.successDialog( context, colorResId, drawableResId );

                        if ( userId != 0 )
                            ServerUtil_UserV2.Disclose( userId, position, null, null );
                    }
                })
                .setOverlayBackgroundResource( android.R.color.transparent )
                .create();
        dialog.show();
    }

    /**
     * 弹出的 “举报与拉黑” 选择
     */
    public static void showReportAndBlacklistDialog( Context context, OnClickListener onClickListener, OnDismissListener onDismissListener )
    {
        // The caller's listeners decide what each button does; this overload only inflates and
        // shows the layout.
        View contentHolder = View.inflate( context, R.layout.ce_dialog_report_and_blacklist, null );

        DialogPlus dialog = DialogPlus.newDialog( context )
                .setContentHolder( new ViewHolder( contentHolder ) )
                .setOnDismissListener( onDismissListener )
                .setOnClickListener( onClickListener )
                .create();
        dialog.show();
    }

    /**
     * 弹出的 “举报与拉黑” 选择
     */
    public static void showReportAndBlacklistDialog( BaseActivity context, Member member )
    {
        // Delegates with member.Id, so member must not be null.
        showReportAndBlacklistDialog( context, member.Id );
    }
    public static void showReportAndBlacklistDialog( final BaseActivity context, final long requestedUserId )
    {
        DialogPlus dialog = DialogPlus.newDialog( context )
                .setContentHolder( new ViewHolder( R.layout.ce_dialog_report_and_blacklist ) )
                .setOnClickListener( new OnClickListener()
                {
                    @Override
                    public void onClick( DialogPlus dialog, View view )
                    {
                        // Each button dismisses the sheet, and only blacklisting also finishes the
                        // activity, closing the blocked user's screen.
                        int viewId = view.getId();
                        if ( viewId == R.id.ce_dialog_report_and_blacklist_cancel )
                        {
                            dialog.dismiss();
                        }
                        else if ( viewId == R.id.ce_dialog_report_and_blacklist_report )
                        {
                            // The tag stays on the view until onDismiss runs, which is how the
                            // dismiss listener learns that Report was chosen. Cancelling leaves
                            // the tag unset.
                            view.setTag( "Report" );
                            dialog.dismiss();
                        }
                        else if ( viewId == R.id.ce_dialog_report_and_blacklist_blacklist )
                        {
                            // Blocks the session locally before closing, with no server call made
                            // here.
                            MessageStorageV2.inst().addBlockUserSession( requestedUserId );
                            dialog.dismiss();
                            context.finish();
                        }
                    }
                })
                .setOnDismissListener( new OnDismissListener()
                {
                    @Override
                    public void onDismiss( DialogPlus dialog )
                    {
                        try
                        {
                            // 通过举报按钮上的 tag 判断是否选择了举报
                            String tag = (String) dialog.findViewById( R.id.ce_dialog_report_and_blacklist_report ).getTag();
                            // The reason list opens only after the sheet is dismissed, so the two
                            // sheets are never on screen together. An unset tag fails the check
                            // and nothing opens.
                            if (!StringUtil.isNullOrEmpty(tag) && "Report".equals(tag) )
                                showReportDialog( context, requestedUserId );
                        } catch ( Exception e )
                        {
                            // A failure to find the button or to cast its tag is logged and
                            // swallowed, so the dismiss still completes.
                            Log.e("DialogFactory", e.getMessage());
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * 举报原因列表
     */
    public static class ReportReasonListAdapter extends BaseAdapter
    {
        /**
         * The field initializers load the reasons when the adapter is built. Only the keys are
         * shown, and their list order matches the position later sent to the server.
         */
        List<KeyValuePair<String, String>> reasonKeyValueList = ProfileUtil.getDiscloseReasonList();
        List<String> reasonList = KeyValuePair.keyList( reasonKeyValueList );

        Context context;
        public ReportReasonListAdapter( Context context )
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return reasonList.size();
        }

        @Override
        public String getItem( int i )
        {
            return reasonList.get( i );
        }

        @Override
        public long getItemId( int i )
        {
            // The id is the position itself.
            return i;
        }

        @Override
        public View getView( int i, View convertView, ViewGroup viewGroup )
        {
            if ( convertView == null )
            {
                // Inflated only when no recycled view is offered, and a reused view is rebound
                // below.
                convertView = View.inflate( context, R.layout.ce_dialog_plus_list_hold_text_item, null );
            }

            TextView tv = (TextView) convertView.findViewById( R.id.ce_dialog_plus_list_text );
            // The background and text are set on every bind, so a recycled row shows the current
            // reason.
            tv.setBackgroundResource( R.drawable.shape_ce_list_dialog_selector_bg );
            tv.setText( getItem( i ) );

            return convertView;
        }
    }
}
