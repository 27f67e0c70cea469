/*
 * Lays out a user's album as a list whose rows each hold three photo cells. Every cell maps to one
 * flat index: first an optional special placeholder, then the public photos, then the private
 * photos. getView binds three flat indices per row and tags each image with its index. onClick
 * reads that tag back to open the photo viewer, or the VIP purchase screen when a non-VIP taps a
 * private photo. The photo lists only grow, through the add methods, and the caller must refresh
 * the list afterwards.
 */
package com.norrivan.latin01.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.activity.ViewPhotosActivity2;
import com.norrivan.cecommon.data.BodyShow;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.cecommon.utils.ViewUtil;
import com.norrivan.latin01.R;
import com.norrivan.latin01.activity.BuyVipActivity;
import com.norrivan.latin01.activity.fragment.UserDetailFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PhotosAlbumAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = PhotosAlbumAdapter.class.getSimpleName();

    /**
     * When this is set, the photo viewer is started for a result through this fragment instead of
     * plainly through the activity.
     */
    private UserDetailFragment resultFragment;
    private Activity activity;
    private Context context;
    private long userId; // 目标用户的 id
    private CoreEnums.Gender gender; // 目标用户的 性别
    private ArrayList<BodyShow> bodyshows = new ArrayList<BodyShow>(); // 公开的照片资源
    private ArrayList<String> privatePhotos = new ArrayList<String>(); // 私有的照片资源
    /**
     * This value and the flag below are only set together, by setSpecialFirstPhoto; the flag is
     * never cleared.
     */
    private int specialFirstPhotoDrawableId; // 第一张图片的资源
    private boolean hasSpecialFirstPhoto = false; // 是有有 首张图
    private String specialFirstPhotoText = null;  // 第一张替代图的文字说明
    /**
     * Called when the special first cell is tapped; if it is null, the tap does nothing.
     */
    private IOnSpecailFirstPhotoClick specailFirstPhotoClick = null;

    public PhotosAlbumAdapter(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    public void setResultFragment(UserDetailFragment fragment) { resultFragment = fragment; }
    public void setUserId(long userId) {
        this.userId = userId;
    }
    public void setGender(CoreEnums.Gender g) { this.gender = g; }
    /**
     * 设置首张图片资源
     * @param drawableResId
     */
    public void setSpecialFirstPhoto(int drawableResId) {
        this.hasSpecialFirstPhoto = true;
        this.specialFirstPhotoDrawableId = drawableResId;
    }

    public void setHasSpecialFirstPhotoText(String text) { this.specialFirstPhotoText = text; }
    public void setSpecailFirstPhotoClick(IOnSpecailFirstPhotoClick handler) { this.specailFirstPhotoClick = handler; }

    /**特殊项的位移*/
    final private int extraItemOffset() {
        // This offset moves every public and private photo one slot to the right when a
        // placeholder takes flat index 0.
        return hasSpecialFirstPhoto ? 1 : 0;
    }

    /**
     * 求list的总数量
     */
    @Override
    public int getCount() {
        // For example, a placeholder with 4 public and 2 private photos gives 7 cells, and ceil(7
        // / 3.0) = 3 rows, with a single cell in the last row.
        int nCount = bodyshows.size() + privatePhotos.size() + extraItemOffset();
        // 向上取整，每行三张
        return  (int) Math.ceil(nCount/3.0);
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * index的回顾
     *  0     1            bodyshows.size           bodyshows.size+1   bodyshows.size+privatePhotos.size
     * special  [公共相册]                             [私有相册]
     *
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Diamond or any higher level counts as VIP here. The level is read from the stored
        // profile on each bind.
        boolean isVIp = CEStorage.inst().getProfile().VipLevel >= CoreEnums.VipLevel.DiamondVip.val();
        // This is the flat index of the first private photo. With a placeholder and 4 public
        // photos it is 5.
        final int firstPrivatePhotoMinIndex = bodyshows.size() + extraItemOffset();
        if (view == null) {
            view = View.inflate(context, R.layout.c_album_image_line, null);
            holder = new ViewHolder();
            holder.imageViews = new ImageView[3];
            holder.privatePhotoTexts = new TextView[3];
            holder.maskViews = new ImageView[3];
            holder.audioIcons = new ImageView[3];
            holder.privateLockIcons = new ImageView[3];
            for (int i = 0; i < 3; i++) {
                holder.imageViews[i] = (ImageView) view.findViewById(ViewUtil.$id(context, "ce_album_image_line_image_" + (i + 1)));
                holder.privatePhotoTexts[i] = (TextView) view.findViewById(ViewUtil.$id(context, "ce_album_image_line_private_text_" + (i + 1)));
                holder.maskViews[i] = (ImageView) view.findViewById(ViewUtil.$id(context, "ce_album_image_line_image_mask_" + (i + 1)));
                holder.audioIcons[i] = (ImageView) view.findViewById(ViewUtil.$id(context, "ce_album_image_line_audio_icon_" + (i + 1)));
                holder.privateLockIcons[i] = (ImageView) view.findViewById(ViewUtil.$id(context, "ce_album_image_line_private_lock_" + (i + 1)));
                holder.imageViews[i].setOnClickListener(this);
                // This tag is only a first value; the loop below sets the tag again on every bind,
                // so recycled rows carry their current indices.
                holder.imageViews[i].setTag(position*3+i);
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final int showPhotoCount = bodyshows.size() + privatePhotos.size() +  extraItemOffset();
        // Row `position` covers flat indices position*3 to position*3+2, and realIndex is the
        // column, from 0 to 2.
        for (int i = position * 3; i < position * 3 + 3; i++) {
            int realIndex = i - position * 3;
            // 可见处理
            if (i < showPhotoCount) {
                holder.imageViews[realIndex].setVisibility(View.VISIBLE);
                // 首张特殊处理
                if (i == 0 && hasSpecialFirstPhoto) {// 第一张
                    holder.imageViews[realIndex].setImageResource(specialFirstPhotoDrawableId);
                    holder.privatePhotoTexts[realIndex].setText(specialFirstPhotoText);
                    holder.privatePhotoTexts[realIndex].setVisibility(View.VISIBLE);
                    holder.privatePhotoTexts[realIndex].setTextColor(0xff878787);
                    holder.maskViews[realIndex].setVisibility(View.INVISIBLE); // 不需要加mask
                    holder.audioIcons[realIndex].setVisibility(View.INVISIBLE);
                    holder.privateLockIcons[realIndex].setVisibility(View.INVISIBLE);
                } else { // 非第一张图片
                    ImageLoader.getInstance().displayImage(getPhotoUrl(i), holder.imageViews[realIndex], CEOptionsConfig.c_GeneralDisplayImageOption);
                    /**
                     * 对于公开相册(部全)
                     */
                    if (i < firstPrivatePhotoMinIndex) {
                        // 1.privatePhotoText (0)
                        holder.privatePhotoTexts[realIndex].setVisibility(View.INVISIBLE);
                        //2.privateLock (0)
                        holder.privateLockIcons[realIndex].setVisibility(View.INVISIBLE);
                        // 3.mask (0)
                        holder.maskViews[realIndex].setVisibility(View.INVISIBLE);
                    } else { // 是私有照片
                        if (isVIp) { // Diamond, 显示文本
                            holder.privatePhotoTexts[realIndex].setVisibility(View.VISIBLE);
                            holder.privateLockIcons[realIndex].setVisibility(View.VISIBLE);
                            holder.maskViews[realIndex].setVisibility(View.VISIBLE);
                        } else {
                            holder.privatePhotoTexts[realIndex].setVisibility(View.INVISIBLE);
                            // Non-VIP private cells get the "private photo" label and white
                            // colour, but the text stays hidden. What shows is the lock and the
                            // blur mask.
                            holder.privatePhotoTexts[realIndex].setText(context.getString(R.string.private_photo));
                            holder.privatePhotoTexts[realIndex].setTextColor(0xffffffff);
                            holder.privateLockIcons[realIndex].setVisibility(View.VISIBLE);

                            // 显示马赛克的图片(男性一种，普通用户一种，随机选取图片)
                            if (gender == CoreEnums.Gender.Male) {
                                holder.maskViews[realIndex].setImageResource(ViewUtil.$drawable(context, "chat_blur_male_" + (new Random().nextInt(4)+1) ));
                            } else {
                                holder.maskViews[realIndex].setImageResource(ViewUtil.$drawable(context, "chat_blur_" + (new Random().nextInt(4)+1) ));
                            }
                            holder.maskViews[realIndex].setVisibility(View.VISIBLE);
                        }
                    }

                    // The audio icon only appears for public photos that have a recording URL.
                    // Private photos fall outside bodyshows.size() and always hide it.
                    int realListIndex = i - extraItemOffset();// 去掉首张图的位移
                    if (realListIndex < bodyshows.size() && !StringUtil.isNullOrEmpty(bodyshows.get(realListIndex).RecordingUrl)) {
                        holder.audioIcons[realIndex].setVisibility(View.VISIBLE);
                    } else {
                        holder.audioIcons[realIndex].setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // These are cells past the end of the album. With 7 cells, row 2 hides columns 1
                // and 2, which are flat indices 7 and 8.
                holder.imageViews[realIndex].setVisibility(View.INVISIBLE);
                holder.audioIcons[realIndex].setVisibility(View.INVISIBLE);
                holder.privatePhotoTexts[realIndex].setVisibility(View.INVISIBLE);
                holder.privateLockIcons[realIndex].setVisibility(View.INVISIBLE);
                holder.maskViews[realIndex].setVisibility(View.INVISIBLE);
            }
            // Each image carries its flat index so that onClick can tell which photo was tapped.
            holder.imageViews[realIndex].setTag(i);
        }

        return view;
    }

    /**
     * 处理了 首张图
     * position 列表的index
     * photoIndex 照片的index（少一张图）
     */
    private String getPhotoUrl(int position) {
        String url;
        if (position == 0 && hasSpecialFirstPhoto) {
            url = "";
        } else {
            // Example: with a placeholder and 4 public photos, flat index 6 gives photoIndex 5.
            // That is not below 4, so it becomes 5 - 4 = 1, which is privatePhotos[1].
            int photoIndex = hasSpecialFirstPhoto ? (position-1) : position;
            if (photoIndex < bodyshows.size()) {
                url = bodyshows.get(photoIndex).PhotoUrlIcon;
            } else {
                photoIndex -= bodyshows.size();
                url = privatePhotos.get(photoIndex);
            }
        }
        return url;
    }

    private boolean isIndexPrivatePhoto(int index) {
        // An index is private once it reaches the first slot after the placeholder and the public
        // photos.
        int firstPrivateIndex = bodyshows.size() + extraItemOffset();
        return index >= firstPrivateIndex;
    }

    /**
     * 添加公开的图片资源
     * @param bodyshows
     */
    public void addBodyShows(List<BodyShow> bodyshows) {
        // Photos are appended to the list; the adapter is not notified here.
        this.bodyshows.addAll(bodyshows);
    }

    /**
     * 添加私有的图片资源
     * @param privatePhotos
     */
    public void addPrivatePhotos(List<String> privatePhotos) {
        this.privatePhotos.addAll(privatePhotos);

    }

    public static interface IOnSpecailFirstPhotoClick {
        public void onSpecailFirstPhotoClick(View v);
    }

    /**
     * 查看照片大图，非VIP点私有照片则去购买VIP
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The tag holds the flat index that getView stored during binding.
        int index = (Integer) v.getTag();

        if (index == 0 && hasSpecialFirstPhoto) {
            if (specailFirstPhotoClick != null) {
                specailFirstPhotoClick.onSpecailFirstPhotoClick(v);
            }
            return;
        }

        // Removing the placeholder offset gives the index into public photos followed by private
        // photos, the same layout getPhotoUrl uses.
        int realIndex = (hasSpecialFirstPhoto ? (index-1) : index);

        // VIP status here comes from MyProfileUtil rather than from the stored profile read in
        // getView.
        boolean isVIp = MyProfileUtil.myVipLevel().val() >= CoreEnums.VipLevel.DiamondVip.val();

        if (realIndex >= bodyshows.size() && !isVIp) {  // 非公共相册 和 非VIP：去购买VIP
            Intent intent = new Intent(activity, BuyVipActivity.class);
            intent.putExtra("Levels", new int[]{CoreEnums.VipLevel.DiamondVip.val(), CoreEnums.VipLevel.TopVip.val()});
            activity.startActivity(intent);
        } else {
            // Non-VIP users reach this branch only for public photos. The viewer then gets no
            // private list, and realIndex is below bodyshows.size().
            List<String> privatePhotosForViewAlbum = (isVIp  ? privatePhotos : null);
            if (bodyshows.size() > 0) {
                long firstUserId = bodyshows.get(0).UserId;
            }
            Intent intent = ViewPhotosActivity2.newViewPhotosIntent(context, bodyshows, null, privatePhotosForViewAlbum, realIndex, userId);
            // When a fragment is set, the viewer's result goes back to UserDetailFragment under
            // its own request code.
            if (resultFragment == null) {
                activity.startActivity(intent);
            } else {
                resultFragment.startActivityForResult(intent, UserDetailFragment.c_RequestCodeForViewPhotos);
            }
        }
    }

    private class ViewHolder {
        /**
         * Each array holds 3 entries, one per column, and all of them are indexed by the column
         * number realIndex.
         */
        ImageView[] imageViews;
        TextView[] privatePhotoTexts; // 替代private 私有的图片
        ImageView[] maskViews;
        ImageView[] audioIcons;
        ImageView[] privateLockIcons;
    }
}
