/*
 * A base ListView adapter for the VIP purchase screen. Its rows are one header, one row per
 * PriceList entry, and one footer, and subclasses build each kind of view. getView maps a position
 * to its row kind and calls the matching abstract builder. A tap on a content view reads the
 * PriceList stored in that view's tag and asks the activity to purchase its product id.
 */
package com.norrivan.cecommon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrivan.cecommon.activity.BaseBuyProductActivity;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.MyVipInfo;
import com.norrivan.cecommon.data.PriceList;
import com.norrivan.cecommon.data.VipPrice;

/** 众多vip购买的适配器
 */
public abstract class CEBuyVipListAdapter extends BaseAdapter {
    public static final String TAG = CEBuyVipListAdapter.class.getSimpleName();


    protected Context context;
    protected BaseBuyProductActivity activity;
    protected VipPrice price;
    protected MyVipInfo myVipInfo;

    public CEBuyVipListAdapter(BaseBuyProductActivity activity, VipPrice price, MyVipInfo myVipInfo) {
        // The application context is kept for resources, and the activity itself is kept for
        // purchase calls.
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.price = price;
        this.myVipInfo = myVipInfo;
    }

    @Override
    public int getCount() {
        if(price == null){
            return 0;
        }else{
            // The count is the header plus one row per price plus the footer. For example, 3
            // prices give 5 rows. With no price the count is 0, so the other methods never see a
            // null price.
            int count = 1 + price.PriceList.size();
            if (price.VipLevel == CoreEnums.VipLevel.MessageVip.val()) {
            }
            // 底部的说明项
            count++;
            return count;
        }

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        getViewTypeCount();

        // Position 0 is the header, positions 1 to size are content, and anything later is the
        // footer. With 3 prices, 0 maps to 0, 1 to 3 map to 1, and 4 maps to 2.
        return position == 0 ? 0 : position <=price.PriceList.size() ? 1 : 2;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        int type = getItemViewType(position);
        switch (type) {
            case 0:
                // null is passed instead of convertView, so every row is built fresh rather than
                // reused.
                view = getHeader(position, null);
                break;
            case 1:
                view = getContent(position, null);
                break;
            case 2:
                view = getFooter(position, null);
                break;
        }

        return view;
    }

    protected void onBuyVipClick(View view) {
        // This assumes the content views built by subclasses carry their PriceList as the view
        // tag; any other tag type throws ClassCastException.
        PriceList p = (PriceList)view.getTag();
        activity.purchase(p.ProductId);
    }

    public abstract View getHeader(int position, View convertView);
    /**
     * position is the list position, so the first price arrives as 1, and PriceList index 0
     * corresponds to position 1.
     */
    public abstract View getContent(int position, View convertView);
    public abstract View getFooter(int position, View convertView);
}
