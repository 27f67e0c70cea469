/*
 * Pages through the images whose local file paths arrive in the c_ExtraImagePaths extra, starting
 * at the page given by c_ExtraImageIndex, defaulting to 0. Tapping the right area of the title bar
 * hands the current page's file to the Crop library for a square crop written to a fixed file in
 * the cache directory. The crop result comes back through onActivityResult; on success
 * onPhotoCroped returns the cropped file path to the caller under c_ExtraCropImagePath with
 * RESULT_OK and finishes. Subclasses can override onPhotoCroped to use the cropped file
 * differently.
 */
package com.norrivan.cecommon.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.customview.TitleBarView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看图片
 *
 **/
public class ViewPhotoSelectedActivity extends BaseActivity
{
    /**
     * Intent keys: a list of local file paths in, the start page index in, and the cropped file
     * path out.
     */
    public static final String c_ExtraImagePaths = "image_paths";
    public static final String c_ExtraCropImagePath = "crop_image_path";
    public static final String c_ExtraImageIndex = "image_index";
    private ViewPager viewPager;
    private TitleBarView titleBarView;
    private ImageAdapter imageAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_photo_selected);

        Intent intent = getIntent();
        ArrayList<String> imagePaths = intent.getStringArrayListExtra(c_ExtraImagePaths);
        int index = intent.getIntExtra(c_ExtraImageIndex, 0);

        titleBarView = $(R.id.ce_activity_view_photo_selected_title_bar);
        viewPager = $(R.id.ce_activity_view_photo_selected_view_pager);
        imageAdapter = new ImageAdapter(this, imagePaths);

        viewPager.setAdapter(imageAdapter);
        viewPager.setCurrentItem(index);
        imageAdapter.notifyDataSetChanged();

        bindViewClick();
    }

    private void bindViewClick()
    {
        titleBarView.getRightAreaView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The crop source is whichever page the pager currently shows.
                startCorpImage(new File(imageAdapter.getImagePath(viewPager.getCurrentItem())));
            }
        });
    }

    private void startCorpImage(File imageFile)
    {
        // Every crop writes to the same cache file name, "cropped".
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Uri input = Uri.fromFile(imageFile);
        Crop crop = Crop.of(input, destination);
        crop.asSquare().start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);
        Log.d(TAG, String.format("RequestCode:%d ResultCode:%d", requestCode, resultCode));

        // Only results from the crop screen are handled; a cancel from it does nothing and leaves
        // the viewer open.
        if (requestCode == Crop.REQUEST_CROP)
        {
            if (resultCode == RESULT_OK)
            {
                Uri cropedImageUri = Crop.getOutput(result);
                Log.d(TAG, "Croped Image Uri:" + cropedImageUri.getPath());

                onPhotoCroped(cropedImageUri.getPath());
            } else if (resultCode == Crop.RESULT_ERROR)
            {
                // A crop error is shown as a short toast with the exception message, and the
                // viewer stays open.
                Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Default handling of a finished crop: return the path to the caller and close.
     */
    protected void onPhotoCroped(String path)
    {
        Intent intent = new Intent();
        intent.putExtra(c_ExtraCropImagePath, path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Pager adapter that inflates one image view per page and loads the image from a local file
     * path.
     */
    public static class ImageAdapter extends PagerAdapter
    {
        private List<String> photoUrls = new ArrayList<>();
        private Context context;

        public ImageAdapter(Context context, List<String> photoUrls)
        {
            this.context = context;
            this.photoUrls = photoUrls;
        }

        public String getImagePath(int position)
        {
            return photoUrls.get(position);
        }

        @Override
        public int getCount()
        {
            // A missing paths extra gives zero pages instead of failing.
            return photoUrls == null ? 0 : photoUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View item = View.inflate(context, R.layout.ce_inflater_image_view, null);
            ImageView imageViewItem = (ImageView) item.findViewById(R.id.ce_inflater_image_view_item);

            String imagePath = photoUrls.get(position);
            ImageLoader.getInstance().displayImage("file://" + imagePath, imageViewItem, CEOptionsConfig.c_DisplayImageOption);
            container.addView(item);

            // The inflated view itself is the page key, which is why isViewFromObject compares by
            // identity.
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }
}
