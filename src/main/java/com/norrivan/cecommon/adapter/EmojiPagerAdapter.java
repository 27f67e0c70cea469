/*
 * Pages the chat emoji panel: each page is a 7-column grid of 20 emoji slots followed by a delete
 * key. addEmoji appends to the full list, and instantiateItem builds each page's grid from its
 * 20-item slice, padding a short last page with null slots. Clicks go to the OnEmojiClickListener
 * set through setEmojiListener, as onEmojiDelete for the delete key and onEmojiClick for every
 * other cell. addEmoji does not call notifyDataSetChanged itself.
 */
package com.norrivan.cecommon.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.Emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天中 emoji 的 view pager 适配器
 */
public class EmojiPagerAdapter extends PagerAdapter {
    private static final String TAG = EmojiPagerAdapter.class.getSimpleName();
    private OnEmojiClickListener listener;
    private List<Emoji> emojiList = new ArrayList<>();
    private List<View> viewList = new ArrayList<>();

    /**
     * Seven columns over 21 cells, 20 emoji plus the delete key, give three full rows.
     */
    private final int c_Columns = 7;
    private final int c_Rows = 3;
    private Context context;

    public EmojiPagerAdapter(Context context) {
        this.context = context;
    }

    public void addEmoji(List<Emoji> emojiList) {
        this.emojiList.addAll(emojiList);
    }

    /**
     * 根据表情数量计算Pager数量，每页20个表情
     */
    private int getPagersCount(List<Emoji> emojiList) {
        int count = emojiList.size();
        // Rounds up to whole pages: 45 emoji give 2 + 1 = 3 pages, 40 give 2, and none give 0.
        return count % 20 == 0 ? count / 20 : count / 20 + 1;
    }

    @Override
    public int getCount() {
        return getPagersCount(emojiList);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getViewPagerItem(position, emojiList);
        container.addView(view);
        return view;
    }

    /**
     * @param page      要展示的第*页
     * @param emojiList 数据全集
     */
    private View getViewPagerItem(int page, List<Emoji> emojiList) {
        int size = 20;
        View layout = View.inflate(context, R.layout.ce_layout_face_grid, null);
        GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
        List<Emoji> subList = new ArrayList<>();
        // Copies the page's slice, stopping at the list end on the last page; with 45 emoji, page
        // 2 copies indexes 40 to 44.
        subList.addAll(emojiList.subList(page * size, (page + 1) * size > emojiList.size() ? emojiList.size() : (page + 1) * size));

        if (subList.size() < size) {
            // Pads with nulls up to 20 so the delete key lands at index 20, e.g. 5 emoji get 15
            // nulls.
            for (int i = subList.size(); i < size; i++) {
                subList.add(null);
            }
        }

        Emoji deleteEmoji = new Emoji();
        deleteEmoji.ResId = R.drawable.emoji_delete;
        // Added as the 21st cell, at index 20, and shown by its drawable resource.
        subList.add(deleteEmoji);

        gridview.setAdapter(new EmojiItemAdapter(subList, context));
        gridview.setNumColumns(c_Columns);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Index 20 is the delete key; a tap on a padding cell passes null to onEmojiClick.
                if (position == 20) {
                    if (listener != null)
                        listener.onEmojiDelete();
                } else {
                    if (listener != null)
                        listener.onEmojiClick(subList.get(position));
                }
            }
        });

        viewList.add(gridview);
        return gridview;
    }

    public void setEmojiListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    private class EmojiItemAdapter extends BaseAdapter {
        private List<Emoji> emojiList;
        private Context context;

        class ViewHolder {
            ImageView emojiView;
        }

        public EmojiItemAdapter(List<Emoji> emojiList, Context context) {
            this.emojiList = emojiList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return emojiList.size();
        }

        @Override
        public Emoji getItem(int position) {
            return emojiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.ce_inflater_chat_emoji_tem, null);
                holder.emojiView = (ImageView) convertView.findViewById(R.id.ce_inflater_chat_emoji_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Null padding cells get no image.
            if (getItem(position) != null) {
                ImageLoader.getInstance().displayImage(getItem(position).Url, holder.emojiView, CEOptionsConfig.c_DisplayImageOption);

                // The last cell is the delete key: its drawable is set after the loader call and
                // replaces what that set.
                if (position == emojiList.size() - 1) {  // 最后一个添加一个删除按钮
                    holder.emojiView.setImageResource(getItem(position).ResId);
                }
            }
            return convertView;
        }

    }

    public interface OnEmojiClickListener {
        //点击到表情后的回调方法
        void onEmojiClick(Emoji emoji);

        //点击到删除按钮后的回调方法
        void onEmojiDelete();
    }

}
