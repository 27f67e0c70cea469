/*
 * Builds the Universal Image Loader display options once, as static fields, when the class loads.
 * Every option caches in memory and on disk. They differ only in the placeholder shown while
 * loading, for an empty URI and on failure. Gender helpers pick the female or male placeholder.
 * getPlaceHolderForSmallIcon reuses an already cached small bitmap as the loading image.
 */
package com.norrivan.cecommon;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.storage.CEStorage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * Universal Image Loader display options shared by the screens, with gender placeholders.
 */
public class CEOptionsConfig {
    /**
     * Shows no placeholder and only caches. It is also the base that getPlaceHolderForSmallIcon
     * clones.
     */
    public static DisplayImageOptions c_DisplayImageOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    public static DisplayImageOptions c_GeneralDisplayImageOption = withPlaceHolder(R.drawable.ce_image_placeholder);
    public static DisplayImageOptions c_HeadDisplayOption = withPlaceHolder(R.drawable.ce_image_placeholder);
    public static DisplayImageOptions c_GeneralDisplayImageOptionMale = withPlaceHolder(R.drawable.male_default);
    public static DisplayImageOptions c_GeneralDisplayImageOptionFemale = withPlaceHolder(R.drawable.female_default);
    // Placeholder of the logged-in user's own gender, for the user's own pictures.
    public static DisplayImageOptions c_GeneralDisplayImageOptionSameGender = withPlaceHolder(
            CEStorage.inst().getProfile() != null && CEStorage.inst().getProfile().Gender == CoreEnums.Gender.Female.val()
                    ? R.drawable.female_default : R.drawable.male_default);

    /**
     * Uses the one drawable for all three states: loading, empty URI and failure.
     */
    private static DisplayImageOptions withPlaceHolder(int drawableRes) {
        return new DisplayImageOptions.Builder().showImageOnLoading(drawableRes).showImageForEmptyUri(drawableRes)
                .showImageOnFail(drawableRes).cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Only the Female value maps to the female placeholder; any other int, including unknown ones,
     * gets the male one.
     */
    public static DisplayImageOptions optionForGender(int gender) {
        return gender == CoreEnums.Gender.Female.val() ? c_GeneralDisplayImageOptionFemale : c_GeneralDisplayImageOptionMale;
    }

    public static DisplayImageOptions optionForGender(CoreEnums.Gender gender) {
        return gender == CoreEnums.Gender.Female ? c_GeneralDisplayImageOptionFemale : c_GeneralDisplayImageOptionMale;
    }

    /**
     * Shows the small icon, when it is already in the memory cache, while the big one loads.
     */
    public static DisplayImageOptions getPlaceHolderForSmallIcon(String smallIconUrl) {
        // A null URL skips the cache lookup and falls back to the plain option.
        List<Bitmap> cached = smallIconUrl == null ? null
                : MemoryCacheUtils.findCachedBitmapsForImageUri(smallIconUrl, ImageLoader.getInstance().getMemoryCache());
        if (cached == null || cached.isEmpty())
            return c_GeneralDisplayImageOption;
        // The clone keeps the caching flags and only adds the first cached bitmap as the loading
        // image. A new options object is built on each call that finds a hit.
        return new DisplayImageOptions.Builder().cloneFrom(c_GeneralDisplayImageOption)
                .showImageOnLoading(new BitmapDrawable(DatingAppApplication.getAppContext().getResources(), cached.get(0))).build();
    }

    public static int getTitleBarLeftBackIcon() {
        return R.drawable.c_back;
    }
}
