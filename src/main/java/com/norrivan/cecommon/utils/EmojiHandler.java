/*
 * Keeps one shared holder with the emoji list and a name-to-bitmap map that fills as images finish
 * loading. setEmojiMapAndList stores the list at once and starts one asynchronous load per emoji.
 * Each successful load adds its bitmap under the emoji's Name.
 */
package com.norrivan.cecommon.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.data.Emoji;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton holding the emoji list and their loaded bitmaps by name.
 */

public class EmojiHandler {
    private static EmojiHandler emojiHandler;

    private EmojiMapAndList emojiMapAndList = new EmojiMapAndList();

    private EmojiHandler() {
    }

    public static EmojiHandler getInstance() {
        // Created lazily on the first call, without locking.
        if (emojiHandler == null) {
            emojiHandler = new EmojiHandler();
        }
        return emojiHandler;
    }

    public void setEmojiMapAndList(List<Emoji> emojiList) {
        emojiMapAndList.emojiList = emojiList;
        for (final Emoji emoji : emojiList) {
            // Failed loads add nothing, and the map is never cleared, so names from an earlier
            // list keep their bitmaps. A repeated Name keeps whichever bitmap arrives last.
            ImageLoader.getInstance().loadImage(emoji.Url, CEOptionsConfig.c_DisplayImageOption,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            emojiMapAndList.emojiHashMap.put(emoji.Name, loadedImage);
                        }
                    });
        }
    }

    /**
     * Returns true until the first bitmap arrives, even after the list has been set.
     */
    public boolean EmojiMapIsEmpty() {
        return emojiMapAndList.emojiHashMap.size() == 0;
    }

    public EmojiMapAndList getEmojiMapAndList() {
        return emojiMapAndList;
    }

    public class EmojiMapAndList {
        public List<Emoji> emojiList;
        /**
         * A ConcurrentHashMap, because entries are put from loader callbacks while other code may
         * read the map.
         */
        public Map<String, Bitmap> emojiHashMap = new ConcurrentHashMap<>();
    }
}
