package com.norrivan.cecommon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.adapter.CEMyBodyShowAdapter;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.BodyShow;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_BodyShow;
import com.norrivan.cecommon.storage.CEStorage;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

/**
 * use to load my body show list from the server and display it in the activity <br/>
 * this class is subclass to BaseActivity
 * to customize the ui in the class, the subclass should override :
 * 1. implement the method setTitleBar()
 * 2. implement the method goEditBodyShow()
 * 3. implement the method getBodyShowAdapter()
 */
public abstract class CEMyBodyShowActivity extends BaseActivity {
    private static final String TAG = CEMyBodyShowActivity.class.getSimpleName();
    public static final int c_RequestCodeForEditBodyShow = 1;//request code for edit body show

    private CEMyBodyShowAdapter bodyShowAdapter;

    private ListView bodyShowList;

    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        setContentView(R.layout.ce_activity_my_body_show);

        TitleBarView titleBar = $(R.id.ce_activity_my_body_show_title_bar);
        setTitleBar(titleBar);

        titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goEditBodyShow();//implemented by the subclass
            }
        });

        bodyShowList = $(R.id.ce_activity_my_body_show_list);
        bodyShowAdapter = getBodyShowAdapter(this);
        refreshBodyShow(false);
    }

    /**
     * lets the subclass customize the title bar of this activity
     * @param titleBar, the titlebar in this activity.
     */
    protected abstract void setTitleBar(TitleBarView titleBar);

    private void refreshBodyShow(final boolean isReset) {
        ServerUtil_BodyShow.BodyShowList(CEStorage.inst().getUserId(), 1, new IServerRequestHandler<List<BodyShow>>() {
            @Override
            public void success(final List<BodyShow> bodyShows) {
                // update the list on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bodyShowAdapter.addDataToAdapter(bodyShows, isReset);
                        bodyShowList.setAdapter(bodyShowAdapter);
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
            }
        }, this);
    }

    /**
     * after returning from another activity, this method will refresh the body show list
     * @param requestCode, request code of the current activity
     * @param resultCode, result code of the current activity
     * @param data,result intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshBodyShow(true);
    }

    /**
     * the subclass provides the adapter used by the body show list
     * @param activity, get from the subclass,is equal to this class
     * @return the body show adapter for the list
     */
    protected abstract CEMyBodyShowAdapter getBodyShowAdapter(Context activity);

    /**
     * subclass override the method to set the action that edit body show after click the edit icon
     */
    protected abstract void goEditBodyShow();
}
