/*
 * Serves one ViewPager page per BodyShow and listens to that pager's page changes. Callers load
 * posts with setData, and the notifyDataSetChanged/getItemPosition pair then forces every page to
 * be rebuilt. When a page is built, the viewer's VIP level decides between two bottom areas:
 * Diamond VIP or higher sees the comment list and a post box, everyone else sees a say-hi button.
 * Server replies arrive through IServerRequestHandler callbacks and are moved onto the UI thread
 * before they touch views. A successful say-hi notifies the optional SayHiAnimCallback.
 */
package com.norrivan.latin01.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norrivan.cecommon.data.BodyShow;
import com.norrivan.cecommon.data.BodyShowComment;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil;
import com.norrivan.cecommon.server.ServerUtil_BodyShow;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.latin01.R;
import com.norrivan.latin01.activity.BodyShowDetailActivity;
import com.norrivan.latin01.customview.BodyShowDetailItemView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Bodyshow Detail view pager adapter
 * 1. bodyshow view detail
 * 2. bodyshow post comment
 * 3. bodyshow say hi
 */
public class BodyShowDetailPagersAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{

    private static final String TAG =BodyShowDetailPagersAdapter.class.getSimpleName();
    private Context context;
    private ViewPager viewPager;
    private List<BodyShow> bodyShowList;
    private BodyShowDetailActivity activity;
    private SayHiAnimCallback animCallback;
    private int mChildCount = 0;

    /**
     * The context must be a BodyShowDetailActivity, because it is cast to one here and later used
     * for runOnUiThread and system services; any other context throws ClassCastException.
     */
    public BodyShowDetailPagersAdapter(Context context, ViewPager viewPager){
        this.context = context;
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
        this.activity = (BodyShowDetailActivity)context;
        bodyShowList = new ArrayList<>();
    }

    public void setAnimCallback(SayHiAnimCallback animCallback){
        this.animCallback = animCallback;
    }
    public void setData(List<BodyShow> bodyShowList, boolean isReset) {
        // Null or empty input returns before the reset, so an empty list with isReset true keeps
        // the old pages; nothing is notified here.
        if(bodyShowList == null || bodyShowList.size()==0){
            return;
        }
        if(isReset){
            this.bodyShowList.clear();
        }
        this.bodyShowList.addAll(bodyShowList);
    }

    public BodyShow getData(int position) {
        return bodyShowList.get(position);
    }

    public void removeData(BodyShow bodyShow){
        if(bodyShowList.contains(bodyShow)){
            bodyShowList.remove(bodyShow);
        }
    }
    @Override
    public int getCount() {
        return bodyShowList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public void notifyDataSetChanged() {
        // Records how many pages exist at refresh time so getItemPosition can report each of them
        // as changed exactly once.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // For each refresh, the first mChildCount lookups return POSITION_NONE so the ViewPager
        // drops and reinstantiates those pages; e.g. with 3 posts, the next 3 calls return
        // POSITION_NONE and later calls fall back to the PagerAdapter default.
        if ( mChildCount > 0) {
            mChildCount --;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }
    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // The page view itself is the key object returned to the ViewPager, which is why
        // isViewFromObject compares with ==.
        final BodyShow bodyShow = bodyShowList.get(position);

        View view=View.inflate(context, R.layout.c_inflater_body_show_detail_item,null);
        final BodyShowDetailItemView bodyShowDetailItemView = (BodyShowDetailItemView)view.findViewById(R.id.c_activity_body_show_detail_bodyshow_item_view);
        bodyShowDetailItemView.setBodyShow(bodyShow);

        final View commentViewArea=view.findViewById(R.id.c_activity_body_show_detail_bodyshow_post_comment_area);
        final View sayHiArea=view.findViewById(R.id.c_activity_body_show_detail_bodyshow_sa_area);
        final View bottomArea = view.findViewById(R.id.c_activity_body_show_detail_bodyshow_bottom_area);
        final EditText postText = (EditText)view.findViewById(R.id.c_activity_body_show_detail_bodyshow_post_text);

        // Comparison uses the enum's numeric val(), so any level whose value is at least
        // DiamondVip's gets the comment UI.
        if(MyProfileUtil.myVipLevel().val() >= CoreEnums.VipLevel.DiamondVip.val()) {

            commentViewArea.setVisibility(View.VISIBLE);
            sayHiArea.setVisibility(View.GONE);
            // The comment list arrives asynchronously; the handler re-posts through runOnUiThread
            // because setBodyShowComment changes views.
            ServerUtil_BodyShow.GetComment(bodyShow.BodyShowId, 1, new IServerRequestHandler<List<BodyShowComment>>() {
                @Override
                public void success(final List<BodyShowComment> data) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bodyShowDetailItemView.setBodyShowComment(data);
                        }
                    });
                }
                @Override
                public void fail(Request request, @Nullable Response response, Exception e) {

                }
            },null);

            // The post button is wired only in this VIP branch, which is what limits posting
            // comments to Diamond-level members.
            view.findViewById(R.id.c_activity_body_show_detail_bodyshow_post_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCommentClick(bodyShow, postText, bodyShowDetailItemView);
                }
            });
        }else{
            commentViewArea.setVisibility(View.GONE);
            sayHiArea.setVisibility(View.VISIBLE);

            /**
             * Check say hi button enable
             */
            if(MessageStorageV2.inst().isSayHiUser(bodyShow.UserId)){
                bottomArea.setBackgroundColor(context.getResources().getColor(R.color.c_button_second_state));
                bottomArea.setClickable(false);
            }else{
                bottomArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomArea.setBackgroundColor(context.getResources().getColor(R.color.c_button_second_state));
                        // The local record is written before the server call, so a later page
                        // rebuild sees isSayHiUser as true whatever the network outcome.
                        MessageStorageV2.inst().addSayHiUserSession(bodyShow.UserId);
                        /**
                         * Send say hi to server
                         */
                        ServerUtil_UserV2.SayHi(bodyShow.UserId,null,null);
                        // setOnClickListener makes the view clickable, so disabling it must come
                        // after the listener is set and runs inside the first click.
                        bottomArea.setClickable(false);
                        if(animCallback!=null){
                            animCallback.onHiAnimCallback();
                        }
                    }
                });
            }
        }

        container.addView(view);

        return view;
    }

    private void postCommentClick(final BodyShow bodyShow, final EditText postText, final BodyShowDetailItemView bodyShowDetailItemView) {
        //Post comment allow vip member only
        final String content = postText.getText().toString().trim();
        Log.d(TAG, "Post comment content:"+content );
        if(!StringUtil.isNullOrEmpty(content)) {
            ServerUtil_BodyShow.PostComment(bodyShow.BodyShowId, content, new IServerRequestHandler<ServerUtil.EmptyResult>() {
                @Override
                public void success(ServerUtil.EmptyResult data) {
                    Log.d(TAG, "Post success comment content"+content );
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // On success the comment is built locally from the stored profile and
                            // labeled with the just_now string, then appended, instead of
                            // reloading comments from the server.
                            BodyShowComment comment= new BodyShowComment();
                            comment.Content = content;
                            comment.CommmentTime=new Date();
                            comment.DispayCommmentTime=activity.getString(R.string.just_now);
                            comment.HeadIcon= CEStorage.inst().getProfile().IconUrl;
                            comment.UserId=MyProfileUtil.myId();
                            comment.UserName=CEStorage.inst().getProfile().Name;
                            bodyShowDetailItemView.addComment(comment);

                            // After posting, the box is emptied, loses focus and the soft keyboard
                            // is hidden using the box's window token.
                            postText.setText("");
                            postText.clearFocus();
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(postText.getWindowToken(), 0);
                        }
                    });
                }
                @Override
                public void fail(Request request, @Nullable Response response, Exception e) {

                }
            }, context);
        }

    }

    public void addComment(BodyShowComment comment, BodyShowDetailItemView bodyShowCommentView){
        bodyShowCommentView.addComment(comment);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public interface SayHiAnimCallback{
        public void onHiAnimCallback();
    }
}
