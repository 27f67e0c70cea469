/*
 * Lists the user's own private photos in a grid, opens a viewer on tap and opens an upload screen
 * from the title bar. The full photo objects are kept for the viewer, while the grid adapter
 * receives only their URLs. The list is loaded on creation and again after any launched screen
 * returns.
 */
package com.norrivan.latin01.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.activity.ViewPhotosActivity2;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.PrivatePhoto;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.latin01.R;
import com.norrivan.latin01.adapter.PhotoGirdAdapter;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

public class MyPrivatePhotosActivity extends BaseActivity {

    private static final String TAG = MyPrivatePhotosActivity.class.getSimpleName();

    /**
     * Request codes for the two launched screens; onActivityResult reloads without checking them.
     */
    private static final int c_RequestUploadPrivatePhoto = 1000;
    private static final int c_RequestForViewPhotos = 1001;

    /**
     * Null until the first load, so taps are ignored until then.
     */
    private List<PrivatePhoto> privatePhotos;

    private GridView photosGirdView;
    private PhotoGirdAdapter photosAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_my_photos);
        photosGirdView = $(R.id.c_activity_my_photos_photos_gird_view);
        photosAdapter = new PhotoGirdAdapter(this);
        photosGirdView.setAdapter(photosAdapter);

        ((TitleBarView) $(R.id.ce_title_bar_view)).getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraClick();
            }
        });

        photosGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPhotoClick(position);
            }
        });
        updateMyPhotos();
    }

    private void onPhotoClick(int position) {
        if (privatePhotos != null) {
            // The null first argument and the private list in the second select the private photo
            // set for the viewer.
            Intent intent = ViewPhotosActivity2.newViewPhotosIntent(this,
                    null, privatePhotos, null, position, MyProfileUtil.myId());

            startActivityForResult(intent, c_RequestForViewPhotos);
        }
    }


    private void updateMyPhotos() {
        ServerUtil_UserV2.PrivatePhotosList(MyProfileUtil.myId(), 1, new IServerRequestHandler<List<PrivatePhoto>>() {
            @Override
            public void success(List<PrivatePhoto> data) {
                // The list and URLs are stored inside the callback, and only the grid redraw is
                // posted to the UI thread.
                privatePhotos = data;
                photosAdapter.setPhotos(PrivatePhoto.getUrlsList(data));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photosAdapter.notifyDataSetChanged();
                    }
                });
            }

            // On failure the grid keeps its previous content.
            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
            }
        }, this);
    }

    private void cameraClick() {
        Intent intent = new Intent(this, CUploadPrivatePhotoActivity.class);
        startActivityForResult(intent, c_RequestUploadPrivatePhoto);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        Log.d(TAG, String.format("RequestCode:%d ResultCode:%d", requestCode, resultCode));
        // Any returning screen triggers a reload, including a cancelled upload.
        updateMyPhotos();
    }
}
