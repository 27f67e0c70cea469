/*
 * Backs the photo grid on a user's detail screen, listing public body-show photos first and
 * private photos after them in one position range. Callers feed both lists through addBodyShows
 * and addPrivatePhotos, which append on the UI thread and refresh the grid. Each bind of a private
 * cell reads the stored profile's VIP level: at Diamond or above the photo shows, otherwise a lock
 * covers it. Taps go through onListItemClick, which either opens the photo viewer at the tapped
 * position or, for a locked private photo, passes the Diamond and Top levels to the subclass's
 * goBuyVip.
 */
package com.norrivan.cecommon.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.activity.ViewPhotosActivity;
import com.norrivan.cecommon.customview.ExpandableGridView;
import com.norrivan.cecommon.data.BodyShowSummary;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.utils.MyProfileUtil;

import java.util.ArrayList;
import java.util.List;

//用于用户详情里面的展示照片
public abstract class CEUserDetailPhotosAdapter extends BaseAdapter {

    /**
     * CEStorage.inst().getProfile() is read again on every bind, as onListItemClick reads the VIP
     * level on every tap, so a purchase shows at once.
     */
    private static final String TAG = CEUserDetailPhotosAdapter.class.getSimpleName();

    private ExpandableGridView gridView;
    private Context context;
    private Activity activity;
    private ArrayList<BodyShowSummary> bodyshows = new ArrayList<>();
    private ArrayList<String> privatePhotos = new ArrayList<>();
    private int gender;
    /**
     * Set at construction from the stored profile and overwritten on every private-photo bind in
     * getView; onListItemClick works from its own local value instead.
     */
    boolean canSeePrivatePhoto = CEStorage.inst().getProfile().VipLevel >= CoreEnums.VipLevel.DiamondVip.val();

    public AdapterView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it to the grid.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick(position);
        }
    };

    /**
     * Positions match getView: below bodyshows.size() a cell is a public photo, at or above it a
     * private one. For example, with 4 body shows and 2 private photos, a tap by a non-Diamond
     * user on 4 or 5 calls goBuyVip, while a tap on 2 opens the viewer at 2.
     */
    public void onListItemClick(int position) {
        boolean canSeePrivatePhoto = MyProfileUtil.myVipLevel().val() >= CoreEnums.VipLevel.DiamondVip.val();
        if (position >= bodyshows.size() && !canSeePrivatePhoto) {
            goBuyVip(new int[]{CoreEnums.VipLevel.DiamondVip.val(), CoreEnums.VipLevel.TopVip.val()});
        } else {
            //进入照片查看的界面
            ArrayList<String> privatePhotos = canSeePrivatePhoto ? this.privatePhotos : null;
            // Below Diamond the private list passed is null, so the viewer gets only the body
            // shows; the grid position is passed unchanged.
            Intent intent = ViewPhotosActivity.newViewPhotosIntent(context, bodyshows, null, privatePhotos, position);
            context.startActivity(intent);
        }
    }

    public CEUserDetailPhotosAdapter(Activity activity, ExpandableGridView gridView, int gender) {
        this.activity = activity;
        context = activity;
        this.gridView = gridView;
        // A null grid is allowed; the caller can then attach getItemClickListener() to its own
        // view.
        if (gridView != null) {
            this.gridView.setOnItemClickListener(itemClickListener);
        }
        this.gender = gender;
    }

    /**
     * Callable from any thread. The list is appended and refreshed on the UI thread, where the
     * grid reads it.
     */
    public void addBodyShows(final List<? extends BodyShowSummary> bodyshows) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CEUserDetailPhotosAdapter.this.bodyshows.addAll(bodyshows);
                Log.d(TAG, "bodyshows: " + CEUserDetailPhotosAdapter.this.bodyshows);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Private photos come after the body shows in position order, so their grid positions start at
     * bodyshows.size(); the append and refresh run on the UI thread as in addBodyShows.
     */
    public void addPrivatePhotos(final List<String> privatePhotos) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CEUserDetailPhotosAdapter.this.privatePhotos.addAll(privatePhotos);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        Log.d(TAG, String.format("bodyshows.size:%d, private.size:%d ", bodyshows.size(), privatePhotos.size()));
        // Total cells are body shows plus private photos, e.g. 4 + 2 gives 6.
        return bodyshows.size() + privatePhotos.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; getView and onListItemClick read the two lists directly by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * position < bodyshows.size 是 bodyshow
     * position >= bodyshows.size 是 private
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (position < bodyshows.size()) {
            // A new view is inflated on every call; convertView is not reused.
            view = View.inflate(context, R.layout.ce_inflater_image_view_item, null);
            ImageView bodyShowPhotoView = (ImageView) view.findViewById(R.id.f_inflater_my_body_show_photo);
            // Female gender picks the female display options and any other value the male ones;
            // private photos follow the same rule.
            ImageLoader.getInstance().displayImage(bodyshows.get(position).PhotoUrlIcon, bodyShowPhotoView, gender == CoreEnums.Gender.Female.val() ? CEOptionsConfig.c_GeneralDisplayImageOptionFemale : CEOptionsConfig.c_GeneralDisplayImageOptionMale);
        } else {
            view = View.inflate(context, R.layout.ce_inflater_private_photo_glass, null);
            ImageView privatePhoto = (ImageView) view.findViewById(R.id.ce_inflater_private_photo_glass);
            ImageView privatePhotoLock = (ImageView) view.findViewById(R.id.ce_inflater_private_photo_lock);
            // The private index is the grid position minus the body-show count, e.g. position 5
            // with 4 body shows reads privatePhotos index 1.
            ImageLoader.getInstance().displayImage(privatePhotos.get(position - bodyshows.size()), privatePhoto, gender == CoreEnums.Gender.Female.val() ? CEOptionsConfig.c_GeneralDisplayImageOptionFemale : CEOptionsConfig.c_GeneralDisplayImageOptionMale);
            // Hook for subclasses to set the lock image; the base version does nothing.
            setPrivateLackPhoto(privatePhotoLock);
            //钻石VIP及以上显示照片，否则显示锁
            canSeePrivatePhoto = CEStorage.inst().getProfile().VipLevel >= CoreEnums.VipLevel.DiamondVip.val();
            if (canSeePrivatePhoto) {
                privatePhotoLock.setVisibility(View.GONE);
                privatePhoto.setVisibility(View.VISIBLE);
            } else {
                privatePhotoLock.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the photo's space in the layout, and the image
                // above was still loaded into it.
                privatePhoto.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    public void setPrivateLackPhoto(ImageView privatePhotoLock) {
    }

    /**
     * Called with the two levels that unlock private photos: Diamond and Top.
     */
    public abstract void goBuyVip(int[] viplevels);
}
