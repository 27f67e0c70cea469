/*
 * Feeds a GridView with centre-cropped photo tiles whose URLs are held in a private list.
 * setPhotos replaces that list, getCount and getItem read it, and getView reuses a recycled
 * ImageView, sizes it to the grid's column width and starts an Universal Image Loader load into
 * it.
 */
package com.norrivan.latin01.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.CEOptionsConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Square tiles of photos given by URL, for a GridView.
 */
public class PhotoGirdAdapter extends BaseAdapter {

    private final Context context;
    private List<String> photos = new ArrayList<>();

    public PhotoGirdAdapter(Context context) {
        this.context = context;
    }

    /** Callers run notifyDataSetChanged on the UI thread afterwards. */
    public void setPhotos(List<String> photos) {
        // The list is copied, so later changes by the caller do not change what getCount reports
        // before notifyDataSetChanged; null becomes an empty list, giving a count of 0.
        this.photos = photos == null ? new ArrayList<String>() : new ArrayList<>(photos);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public String getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Column width is 0 before the grid's first layout, so the tile then wraps its content;
        // once laid out, 240 px columns give 240 px tall, full-width and so square tiles.
        int side = ((GridView) parent).getColumnWidth();
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side > 0 ? side : ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageLoader.getInstance().displayImage(getItem(position), imageView, CEOptionsConfig.c_GeneralDisplayImageOption);
        return imageView;
    }
}
