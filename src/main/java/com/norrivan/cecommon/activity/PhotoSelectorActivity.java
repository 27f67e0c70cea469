/*
 * Hosts an image-grid fragment where the user picks a photo or takes one with the camera, sends
 * the chosen file through the android-crop library, and hands the cropped file's path to the
 * overridable onPhotoCroped hook. Picks arrive through the fragment callbacks: onSingleSelected
 * opens ViewPhotoSelectedActivity, onSelectImage arms the title bar's right area as a confirm
 * button, and camera shots or single-image picks go straight to cropping. The grid loads its data
 * only in showMultiImageSelectorFragment, which PhotoSelectorActivityPermissionsDispatcher calls
 * once both storage permissions are held. Subclasses shape the grid and title through protected
 * getters that onCreate reads once.
 */
package com.norrivan.cecommon.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.permission.MainActivityPermissionsDispatcher;
import com.norrivan.cecommon.utils.StringUtil;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorFragment;
import me.nereo.multi_image_selector.bean.Image;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class PhotoSelectorActivity extends BaseActivity implements MultiImageSelectorFragment.Callback, MultiImageSelectorFragment.Callback2 {

    private static final String TAG = PhotoSelectorActivity.class.getSimpleName();

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    private boolean singleSelect = false;

    protected static final int c_RequestCodePublishShow = 2;
    /**
     * Subclasses return the custom result code 10 instead of RESULT_OK on success. Request code 3
     * lets onActivityResult tell the preview activity's reply apart from the crop reply.
     */
    public static final int c_ResultPublishShowSuccess = 10;
    public static final int c_RequestCodeViewwBigPhotos = 3;
    public static final String c_ExtraIsSquare = "IsSquare";
    private MultiImageSelectorFragment multiImageSelectorFragment;
    private TitleBarView titleBar;
    /**
     * Acts as the confirm button. onSelectImage stores the chosen path in its tag and enables it,
     * and onSelectedImageEmpty and onActivityResult disable it again.
     */
    private View titleBarRightArea;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_selector);

        titleBar = $(R.id.ce_title_bar_view);
        titleBarRightArea = titleBar.getRightAreaView();
        titleBarRightArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the path of the currently selected image is stored as the tag
                String imagePath = (String) v.getTag();
                if (!StringUtil.isNullOrEmpty(imagePath)) {
                    startCorpImage(new File(imagePath));
                }
            }
        });
        // setTitleBar is an empty hook that lets subclasses adjust the bar. A null getCenterTitle
        // leaves the layout's title as it is.
        setTitleBar(titleBar);
        if (getCenterTitle() != null) {
            titleBar.setCenterTitleText(getCenterTitle());
        }
        // Fragment arguments built from the subclass hooks. With the defaults, the grid allows 1
        // image in MODE_SINGLE, shows the camera tile and gets 0 as the camera background
        // resource.
        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", getAllowSelectCount());
        bundle.putInt("select_count_mode", getSelectMode());
        bundle.putBoolean("show_camera", true);
        bundle.putBoolean("single_select", getSingleSelect());
        bundle.putInt("CAMERA_BACKGROUND", getCameraBackgroundRes());
        // Fragment.instantiate attaches the bundle as the fragment's arguments. The instance is
        // kept so that showMultiImageSelectorFragment can ask it to load images later.
        multiImageSelectorFragment = (MultiImageSelectorFragment) Fragment.instantiate(this, MultiImageSelectorFragment.class.getName(), bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.image_grid, multiImageSelectorFragment)
                .commit();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the storage check repeats each time the screen returns to the
        // foreground, for example after the crop screen closes.
        MainActivityPermissionsDispatcher.showStorageWithCheck(this);
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void showMultiImageSelectorFragment() {
        multiImageSelectorFragment.loadData();
    }

    /**
     * Shows no explanation; proceed immediately re-issues the system permission request.
     */
    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void showRationaleStorage(PermissionRequest request) {
        request.proceed();
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void onStorageDenied() {

        MainActivityPermissionsDispatcher.showStorageWithCheck(this);
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void onStorageNeverAskAgain() {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Hooks read once in onCreate to fill the fragment arguments. Subclasses override them to
     * change the limit, the mode, the single-select flag or the camera tile background.
     */
    protected int getAllowSelectCount() {
        return 1;
    }

    protected int getSelectMode() {
        return MODE_SINGLE;
    }

    /**
     * Defaults to true, so crops are square unless the launching intent sets IsSquare to false.
     */
    protected boolean getIsSquare() {
        Intent intent = getIntent();
        return intent.getBooleanExtra(c_ExtraIsSquare, true);
    }

    protected boolean getSingleSelect() {
        return false;
    }

    @DrawableRes
    protected int getCameraBackgroundRes() {
        return 0;
    }

    @Override
    public void onSingleImageSelected(String path) {
        startCorpImage(new File(path));
    }

    @Override
    public void onImageSelected(String path) {
    }

    @Override
    public void onImageUnselected(String path) {
    }

    @Override
    public void onCameraShot(File imageFile) {
        startCorpImage(imageFile);
    }

    /**
     * The output always targets the same cache file named cropped, so each crop aims at the
     * previous one's file. The result comes back to onActivityResult under Crop.REQUEST_CROP.
     */
    private void startCorpImage(File file) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Uri imageUri = Uri.fromFile(file);
        Crop crop = Crop.of(imageUri, destination);

        if (getIsSquare()) {
            crop = crop.asSquare();
        }

        crop.start(PhotoSelectorActivity.this);
    }

    protected void setTitleBar(TitleBarView titleBar) {

    }

    protected String getCenterTitle() {
        return null;
    }

    /**
     * Receives the cropped file path from both the crop reply and the preview reply. The base
     * version ignores it, so a subclass has to override it to use the photo.
     */
    protected void onPhotoCroped(String imagePath) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        Log.d(TAG, String.format("RequestCode:%d ResultCode:%d", requestCode, resultCode));
        // A successful crop yields the output Uri, and its file path goes to onPhotoCroped. A crop
        // error shows the library's message, and a cancel falls through to the reset below.
        if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                Uri cropedImageUri = Crop.getOutput(result);
                Log.d(TAG, "Croped Image Uri:" + cropedImageUri.getPath());

                onPhotoCroped(cropedImageUri.getPath());
            } else if (resultCode == Crop.RESULT_ERROR) {
                Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
        // Reply from ViewPhotoSelectedActivity, started in onSingleSelected. The cropped path
        // arrives in "crop_image_path".
        if (requestCode == c_RequestCodeViewwBigPhotos) {
            if (resultCode == RESULT_OK) {
                onPhotoCroped(result.getStringExtra("crop_image_path"));
            } else if (resultCode == Crop.RESULT_ERROR) {
                Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // Runs for every result, whatever the request code. The confirm button returns to its idle
        // icon and stops responding until the next onSelectImage.
        titleBar.setRightIcon(R.drawable.title_right_icon_yes);
        titleBarRightArea.setClickable(false);
    }

    @Override
    public void onSingleSelected(int position, String img, List<Image> allImgs) {
        // Collects the path of every image in allImgs and sends it with the tapped position, so
        // the preview can open at that index.
        ArrayList<String> imgList = new ArrayList<>();
        for (Image image : allImgs) {
            imgList.add(image.path);
        }

        Intent intent = new Intent(this, ViewPhotoSelectedActivity.class);
        intent.putExtra("image_index", position);
        intent.putStringArrayListExtra("image_paths", imgList);
        startActivityForResult(intent, c_RequestCodeViewwBigPhotos);
    }

    @Override
    public void onSelectedImageEmpty() {
        titleBar.setRightIcon(R.drawable.title_right_icon_yes);
        titleBarRightArea.setClickable(false);
    }

    @Override
    public void onSelectImage(Image image) {
        Log.d(TAG, "onSelectImage image.path: " + image.path);
        // The two-state icon marks confirm as available. Selecting another image overwrites the
        // tag, so a click crops only the latest pick.
        titleBar.setRightIcon(R.drawable.title_right_icon_yes_2_state);
        titleBarRightArea.setTag(image.path);
        titleBarRightArea.setClickable(true);
    }

}
