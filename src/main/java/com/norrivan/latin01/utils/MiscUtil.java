/*
 * Maps each VIP level to Android resource IDs for a small badge, its background color, a display
 * name and a large icon, using four parallel arrays indexed by level and filled once by the static
 * initializer when the class loads.
 */
package com.norrivan.latin01.utils;

import com.norrivan.latin01.R;

public class MiscUtil {

    //The minimal VIP level is 1 and maximum 3
    public static final int[] vipSmallIcons = new int[4];
    public static final int[] vipLargeIcons = new int[4];
    public static final int[] vipSmallIconsBackgroundColorRes = new int[4];

    public static final int[] vipNames = new int[4];

    static {
        vipSmallIcons[0] = 0; //no icon for the level 0 user
        vipSmallIcons[1] = R.drawable.badge_overlay_vip1;
        vipSmallIcons[2] = R.drawable.badge_overlay_vip2;
        vipSmallIcons[3] = R.drawable.badge_overlay_vip3;

        vipSmallIconsBackgroundColorRes[0] = 0; //no background color for the level 0 user
        vipSmallIconsBackgroundColorRes[1] = R.color.badge_background_color_vip1;
        vipSmallIconsBackgroundColorRes[2] = R.color.badge_background_color_vip2;
        vipSmallIconsBackgroundColorRes[3] = R.color.badge_background_color_vip3;

        // Slot 0 holds 0 here as in the other tables, so level 0 has no name resource.
        vipNames[0] = 0;
        vipNames[1] = R.string.vip_level_1;
        vipNames[2] = R.string.vip_level_2;
        vipNames[3] = R.string.vip_level_3;

        vipLargeIcons[0] = 0;
        vipLargeIcons[1] = R.drawable.vip1_icon;
        vipLargeIcons[2] = R.drawable.vip2_icon;
        vipLargeIcons[3] = R.drawable.vip3_icon;
    }


}
