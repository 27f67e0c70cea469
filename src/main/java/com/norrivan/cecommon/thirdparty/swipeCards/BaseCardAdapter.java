package com.norrivan.cecommon.thirdparty.swipeCards;

import android.view.View;

/**
 * Supplies the card count, card layout id and per-position binding.
 */
public abstract class BaseCardAdapter<T>
{
    public abstract int getCount();
    public abstract int getCardLayoutId();

    /**
     * Number of cards visible at once; 3 by default.
     */
    public int getVisibleCardCount()
    {
        return 3;
    }

    public abstract void onBindData(int position, View cardview);
}
