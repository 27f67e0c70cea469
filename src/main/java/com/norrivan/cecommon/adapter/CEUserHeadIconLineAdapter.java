/*
 * Shows members three to a list row, each cell holding a head icon, a name and a marker for
 * members with a recording. addData appends members and refreshes; resetData empties the list.
 * Every cell's click listener is this adapter: onClick shares the member list through the static
 * membersForIntent and starts the subclass's detail activity with the tapped member's index. The
 * minimum cell height is a third of the screen width, measured by the first instance and kept in a
 * static field.
 */
package com.norrivan.cecommon.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.cecommon.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 一个 Item 有 3 个头像
 * */
public abstract class CEUserHeadIconLineAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = CEUserHeadIconLineAdapter.class.getSimpleName();
    /**
     * Shared by all instances; 0 means not yet measured. Set to one third of the display width,
     * e.g. 1080 px gives 360.
     */
    private static int iconSize = 0;
    private Activity activity;
    private List<Member> members = new ArrayList<>();
    /**
     * Set by onClick to the same list object as members, not a copy; the started activity receives
     * only an index into it.
     */
    public static List<Member> membersForIntent = null;
    private Context context;
    private LayoutInflater inflater;

    public CEUserHeadIconLineAdapter(Activity activity) {
        // Inflation and the display lookup use the application context; the activity is kept for
        // startActivity in onClick.
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        if (iconSize == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            iconSize = size.x / 3;
        }
    }

    @Override
    public int getCount() {
        // Rows round up: 7 members give ceil(7 / 3.0) = 3 rows, the last holding one member; no
        // members give 0.
        return (int) Math.ceil(members.size() / 3.0);
    }

    @Override
    public Object getItem(int position) {
        // A row's item is its up to three members.
        return members.subList(position * 3, Math.min(members.size(), position * 3 + 3));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ce_user_head_icon_line, null);
            holder = new ViewHolder();
            // Runs only when a view is inflated: finds the three cells named ce_user_head_icon_1
            // to _3 and stores their parts in the holder at i - position * 3, which is 0 to 2.
            for (int i = position * 3; i <= position * 3 + 2; i++) {
                String idName = "ce_user_head_icon_" + (i - position * 3 + 1);
                int id = ViewUtil.$id(context, idName);
                View contentView = convertView.findViewById(id);
                contentView.setMinimumHeight(iconSize);
                TextView nameText = (TextView) contentView.findViewById(R.id.ce_user_head_icon_text);
                ImageView imageView = (ImageView) contentView.findViewById(R.id.ce_user_head_icon_image);
                ImageView recordingView = (ImageView) contentView.findViewById(R.id.ce_user_head_icon_recoding);
                holder.iconViews[i - position * 3] = imageView;
                holder.recordingViews[i - position * 3] = recordingView;
                holder.textViews[i - position * 3] = nameText;
                holder.contentView[i - position * 3] = contentView;
                // Temporary tag; the binding loop below replaces it with the member index.
                contentView.setTag(position);
                contentView.setOnClickListener(this);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind, new or recycled view. For row 2, i goes from 6 to 8, and any index
        // past the end of members binds null and hides that cell.
        for (int i = position * 3; i <= position * 3 + 2; i++) {
            setHeadIconView(holder, i - position * 3, i < members.size() ? members.get(i) : null);
            // The cell's tag becomes the absolute member index, which onClick sends as the start
            // index.
            holder.contentView[i - position * 3].setTag(i);
        }
        return convertView;
    }

    /**
     * 绑定数据到控件上
     */
    private void setHeadIconView(ViewHolder holder, int i, Member user) {
        if (user == null) {
            // INVISIBLE rather than GONE keeps the empty cell's space in the row.
            holder.contentView[i].setVisibility(View.INVISIBLE);
            return;
        }
        holder.contentView[i].setVisibility(View.VISIBLE);
        holder.textViews[i].setText(user.Name);
        // Options are rebuilt on each bind, caching in memory and on disk and showing the profile
        // placeholder while loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(MyProfileUtil.placeHolderImageId()).build();
        ImageLoader.getInstance().displayImage(user.IconUrl, holder.iconViews[i], options);
        ImageView recordingView = holder.recordingViews[i];
        if (StringUtil.isNullOrEmpty(user.Recording)) {
            recordingView.setVisibility(View.INVISIBLE);
        } else {
            recordingView.setVisibility(View.VISIBLE);
            // A return of 0 keeps whatever image the layout already gives the recording marker.
            if (getRecordingIconRes() != 0) {
                recordingView.setImageResource(getRecordingIconRes());
            }
        }
    }

    public abstract int getRecordingIconRes();

    public void addData(List<Member> contents) {
        members.addAll(contents);
        this.notifyDataSetChanged();
    }

    public void resetData() {
        // No notify here; the next addData call refreshes the list.
        members.clear();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, getUserDetailActivityClass());
        intent.putExtra("ExtraFromNearbyFragment", true);
        // The tag holds the member index set in getView, so tapping the second cell of row 2 sends
        // 7.
        intent.putExtra("ExtraMemberListStartIndex", (Integer) v.getTag());
        membersForIntent = members;
        activity.startActivity(intent);
    }

    public abstract Class<?> getUserDetailActivityClass();

    private static class ViewHolder {
        public ImageView[] iconViews = new ImageView[3];
        public TextView[] textViews = new TextView[3];
        public ImageView[] recordingViews = new ImageView[3];
        public View[] contentView = new View[3];
    }
}
