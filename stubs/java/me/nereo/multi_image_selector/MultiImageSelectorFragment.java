// Stand-in for multi_image_selector's picker fragment: a grid of the device's pictures with a camera tile.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.nereo.multi_image_selector.bean.Image;

public class MultiImageSelectorFragment extends Fragment {

    public interface Callback {
        void onSingleImageSelected(String path);

        void onImageSelected(String path);

        void onImageUnselected(String path);

        void onCameraShot(File imageFile);
    }

    public interface Callback2 {
        /** The picture at position was tapped; all lists every picture shown. */
        void onSingleSelected(int position, String path, List<Image> all);

        void onSelectImage(Image image);

        void onSelectedImageEmpty();
    }

    private static final int c_RequestCamera = 100;
    private static final int c_ModeMulti = 1;

    private final List<Image> images = new ArrayList<>();
    private final List<String> selected = new ArrayList<>();
    private ImageGridAdapter adapter;
    private Uri cameraUri;

    private Bundle args() {
        return getArguments() != null ? getArguments() : new Bundle();
    }

    private boolean showCamera() {
        return args().getBoolean("show_camera", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(getActivity());
        int gap = (int) (2 * getResources().getDisplayMetrics().density);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(gap);
        grid.setVerticalSpacing(gap);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new ImageGridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTileClick(position);
            }
        });
        return grid;
    }

    /** Lists the pictures: MediaStore first, else the Pictures and DCIM folders, newest first. */
    public void loadData() {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        images.clear();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    images.add(new Image(path));
                }
            }
        } catch (RuntimeException e) {
            images.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (images.isEmpty()) {
            List<File> files = new ArrayList<>();
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                images.add(new Image(file.getAbsolutePath()));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase();
            if (child.isDirectory()) {
                collect(child, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp") || name.endsWith(".gif")) {
                out.add(child);
            }
        }
    }

    private void onTileClick(int position) {
        if (showCamera() && position == 0) {
            openCamera();
            return;
        }
        int index = position - (showCamera() ? 1 : 0);
        Image image = images.get(index);
        if (args().getBoolean("single_select") && getActivity() instanceof Callback2) {
            ((Callback2) getActivity()).onSingleSelected(index, image.path, images);
        } else if (args().getInt("select_count_mode") == c_ModeMulti) {
            toggle(image);
        } else if (getActivity() instanceof Callback) {
            ((Callback) getActivity()).onSingleImageSelected(image.path);
        }
    }

    /** Marks or unmarks a picture; single_select keeps at most one mark. */
    private void toggle(Image image) {
        boolean single = args().getBoolean("single_select");
        Activity host = getActivity();
        if (selected.remove(image.path)) {
            if (host instanceof Callback) {
                ((Callback) host).onImageUnselected(image.path);
            }
            if (selected.isEmpty() && host instanceof Callback2) {
                ((Callback2) host).onSelectedImageEmpty();
            }
        } else if (single || selected.size() < args().getInt("max_select_count", 9)) {
            if (single) {
                selected.clear();
            }
            selected.add(image.path);
            if (host instanceof Callback) {
                ((Callback) host).onImageSelected(image.path);
            }
            if (host instanceof Callback2) {
                ((Callback2) host).onSelectImage(image);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void openCamera() {
        Context context = getActivity();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (context == null || intent.resolveActivity(context.getPackageManager()) == null) {
            return;
        }
        // the camera writes into a new MediaStore entry, so the shot also lands among the pictures
        try {
            cameraUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } catch (RuntimeException e) {
            cameraUri = null;
        }
        if (cameraUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, c_RequestCamera);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != c_RequestCamera || cameraUri == null || getActivity() == null) {
            return;
        }
        Context context = getActivity();
        if (resultCode == Activity.RESULT_OK) {
            File file = new File(context.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try {
                InputStream in = context.getContentResolver().openInputStream(cameraUri);
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                if (in != null) {
                    in.close();
                }
                if (context instanceof Callback) {
                    ((Callback) context).onCameraShot(file);
                }
            } catch (IOException e) {
                file.delete();
            }
            loadData();
        } else {
            context.getContentResolver().delete(cameraUri, null, null);
        }
        cameraUri = null;
    }

    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + (showCamera() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            FrameLayout tile = (FrameLayout) convertView;
            if (tile == null) {
                tile = new FrameLayout(context);
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                tile.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                CheckBox check = new CheckBox(context);
                check.setFocusable(false);
                tile.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            }
            int side = ((GridView) parent).getColumnWidth();
            tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side > 0 ? side : ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView imageView = (ImageView) tile.getChildAt(0);
            CheckBox check = (CheckBox) tile.getChildAt(1);
            if (showCamera() && position == 0) {
                int res = args().getInt("CAMERA_BACKGROUND");
                ImageLoader.getInstance().cancelDisplayTask(imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(res != 0 ? res : android.R.drawable.ic_menu_camera);
                check.setVisibility(View.GONE);
                return tile;
            }
            final Image image = images.get(position - (showCamera() ? 1 : 0));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage("file://" + image.path, imageView);
            // the check box marks a picture; a tap elsewhere on the tile opens it
            boolean markable = args().getBoolean("single_select") || args().getInt("select_count_mode") == c_ModeMulti;
            check.setVisibility(markable ? View.VISIBLE : View.GONE);
            check.setChecked(selected.contains(image.path));
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(image);
                }
            });
            return tile;
        }
    }
}
