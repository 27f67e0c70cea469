/*
 * Lists the user's own body shows in a grid, marks the ones that carry a recording, opens a photo
 * viewer on tap and opens an upload screen from the title bar. The list is loaded from the server
 * when the screen is created and loaded again when either launched screen returns, whatever its
 * result code. The loaded list is kept in one field and handed to the adapter as the same object,
 * so the viewer opens at the position the user tapped in the grid.
 */
package com.norrivan.latin01.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.activity.ViewPhotosActivity2;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.BodyShow;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_BodyShow;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.latin01.R;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

public class MyBodyShowsActivity extends BaseActivity {

    private static final String TAG = MyBodyShowsActivity.class.getSimpleName();

    /**
     * Request codes that tell onActivityResult which launched screen returned; both lead to a
     * reload.
     */
    private static final int c_RequestUploadBodyShow = 1000;
    private static final int c_RequestCodeForViewPhotos = 1;


    /**
     * Null until the first successful load, and taps are ignored until then.
     */
    private List<BodyShow> bodyShows;
    private GridView photosGirdView;
    private MyBodyShowListAdapter photosAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_my_body_shows);
        photosGirdView = $(R.id.c_activity_my_body_shows_gird_view);
        ((TitleBarView) $(R.id.ce_title_bar_view)).getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraClick();
            }
        });

        photosAdapter = new MyBodyShowListAdapter(this);
        photosGirdView.setAdapter(photosAdapter);
        updateMyPhotos();

        photosGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPhotoClick(position);
            }
        });
    }

    /**
     * The grid position is passed as the viewer's start index, which matches because the grid and
     * the viewer get the same list.
     */
    private void onPhotoClick(int position) {
        if (bodyShows != null) {
            Intent intent = ViewPhotosActivity2.newViewPhotosIntent(this,
                    bodyShows, null, null, position, MyProfileUtil.myId());

            startActivityForResult(intent, c_RequestCodeForViewPhotos);
        }
    }


    private void updateMyPhotos() {
        // The request is made for the user's own id, so only their own body shows are listed.
        ServerUtil_BodyShow.BodyShowList(MyProfileUtil.myId(), 1, new IServerRequestHandler<List<BodyShow>>() {
            @Override
            public void success(final List<BodyShow> data) {
                // The list is replaced as a whole, so the viewer and the grid use the same data.
                // It changes on the UI thread, where the grid reads it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bodyShows = data;
                        photosAdapter.setPhotos(data);
                        photosAdapter.notifyDataSetChanged();
                    }
                });
            }

            // On failure the grid keeps whatever it showed before.
            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
            }
        }, this);
    }

    private void cameraClick() {
        Intent intent = new Intent(this, CUploadBodyShowActivity.class);
        startActivityForResult(intent, c_RequestUploadBodyShow);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        Log.d(TAG, String.format("RequestCode:%d ResultCode:%d", requestCode, resultCode));
        // Other request codes are ignored.
        switch (requestCode) {
            case c_RequestUploadBodyShow:
            case c_RequestCodeForViewPhotos:
                updateMyPhotos();
                break;
        }
    }

    /**
     * Shows one photo thumbnail per body show, with a recording marker when a recording URL is
     * present.
     */
    class MyBodyShowListAdapter extends BaseAdapter {

        private List<BodyShow> bodyShowList;
        private Activity activity;
        /**
         * The application context is used to inflate item views.
         */
        private Context context;

        public MyBodyShowListAdapter(Activity activity) {
            this.activity = activity;
            context = activity.getApplicationContext();
        }

        @Override
        public int getCount() {
            // Reports 0 items until setPhotos has been given a list, so the grid can be laid out
            // before the first load.
            return bodyShowList == null ? 0 : bodyShowList.size();
        }

        @Override
        public BodyShow getItem(int position) {
            return bodyShowList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so both the marker visibility and the image are set on
            // every call.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.c_inflater_my_body_show_item, null);
            }

            ImageView photoView = (ImageView) convertView.findViewById(R.id.c_inflater_my_body_show_item_photo);
            ImageView recordingView = (ImageView) convertView.findViewById(R.id.c_inflater_my_body_show_item_recording);

            BodyShow bodyShow = bodyShowList.get(position);

            // INVISIBLE keeps the marker's space in the layout, so every cell keeps the same
            // arrangement.
            if (StringUtil.isNullOrEmpty(bodyShow.RecordingUrl)){
                recordingView.setVisibility(View.INVISIBLE);
            }else {
                recordingView.setVisibility(View.VISIBLE);
            }
            ImageLoader.getInstance().displayImage(bodyShow.PhotoUrlIcon,photoView
                    , CEOptionsConfig.c_DisplayImageOption);
            return convertView;
        }

        /**
         * Keeps the given list as is; the caller must call notifyDataSetChanged for the grid to
         * redraw.
         */
        public void setPhotos(List<BodyShow> photos) {
            bodyShowList = photos;
        }

    }
}
