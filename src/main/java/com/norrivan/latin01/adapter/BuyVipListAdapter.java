/*
 * Builds the offer list for one VIP level on the purchase screen. The rows come from the VipPrice:
 * a header with the level's icon, name and the user's current expiry, one row per PriceList entry,
 * and a description footer for every level except MessageVip. Each price row stores its PriceList
 * in the buy area's tag when bound, and a tap reads that tag back and hands its ProductId to the
 * activity's purchase method.
 */
package com.norrivan.latin01.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivan.cecommon.activity.BaseBuyProductActivity;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.MyVipInfo;
import com.norrivan.cecommon.data.PriceList;
import com.norrivan.cecommon.data.VipPrice;
import com.norrivan.cecommon.utils.BillingUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.cecommon.utils.TimeUtil;
import com.norrivan.cecommon.utils.ViewUtil;
import com.norrivan.latin01.R;
import com.norrivan.latin01.utils.MiscUtil;

import java.util.Date;

/**
 * List of a vip level's offers: header, one line per price, and a footer
 * with the description (no footer for message vip).
 */
public class BuyVipListAdapter extends BaseAdapter{

    private Context context;
    private BaseBuyProductActivity activity;
    private VipPrice price;
    private MyVipInfo myVipInfo;
    /**
     * Views are inflated with the application context, while the activity is kept only to start
     * purchases.
     */
    public BuyVipListAdapter(BaseBuyProductActivity activity, VipPrice price, MyVipInfo myVipInfo){

        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.price = price;
        this.myVipInfo = myVipInfo;
    }
    @Override
    public int getCount() {
        // A null price gives an empty list; otherwise count is prices plus header, plus footer
        // unless MessageVip, e.g. 3 prices at TopVip give 5 rows and at MessageVip give 4.
        int count = 0;
        if(price!=null) {
            count = price.PriceList.size()+1;
            if(price.VipLevel != CoreEnums.VipLevel.MessageVip.val()){
                count++;
            }
        }
        return count;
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
        int typeCount = getViewTypeCount();
        int type = 0;
        // Position 0 is the header, 1 to PriceList.size() are price rows, anything after is the
        // footer; with 3 prices, position 2 is type 1 and position 4 is type 2.
        if(position == 0){
            type = 0;
        }else if(position <= price.PriceList.size()){
            type = 1;
        }else{
            type = 2;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int type = getItemViewType(position);
        switch (type){
            // null is passed as convertView, so every call inflates a fresh row instead of reusing
            // the recycled one.
            case 0:view = getHeader(position, null);break;
            case 1:view = getContent(position,null);break;
            case 2 : view =getFooter(position,null);break;
        }
        return view;
    }

    private View getHeader(int position, View convertView) {

        ViewHolder holder=null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.c_activity_buy_vip_list_header, null);
            holder.vipIcon=(ImageView)convertView.findViewById(R.id.c_activity_buy_vip_header_vip_icon);
            holder.vipName=(TextView)convertView.findViewById(R.id.c_activity_buy_vip_header_vip_name);
            holder.vipShortDesc = (TextView)convertView.findViewById(R.id.c_activity_buy_vip_header_vip_short_desc);
            holder.myVipTime = (TextView)convertView.findViewById(R.id.c_activity_buy_vip_header_vip_time);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        int vipLevel = price.VipLevel;
        // VipLevel is used directly as an index into MiscUtil's icon and name arrays and as a
        // resource-name suffix, so it must fall within those arrays.
        holder.vipIcon.setImageResource(MiscUtil.vipLargeIcons[vipLevel]);
        holder.vipName.setText(MiscUtil.vipNames[vipLevel]);
        holder.vipShortDesc.setText(StringUtil.getResourceFromName("c_vipshortdesc_level_"+vipLevel));

        Date vipTime=null;
        switch(CoreEnums.VipLevel.valueOf(price.VipLevel)){
            case TopVip:
                vipTime=myVipInfo.TopVipTime;
                break;
            case DiamondVip:
                vipTime=myVipInfo.DiamodVipTime;
                break;
            case MessageVip:
                vipTime=myVipInfo.MessageVipTime;
                break;
            default:
                // Levels without their own expiry field get a time 1,000,000 ms (about 16.7
                // minutes) in the past, which makes the check below hide the expiry line.
                vipTime=new Date(System.currentTimeMillis()-1000*1000);
        }
        // An absent or expired date hides the line with INVISIBLE, which keeps its space in the
        // header layout.
        if(vipTime==null || vipTime.getTime()<System.currentTimeMillis()){
            holder.myVipTime.setVisibility(View.INVISIBLE);
        }else{
            holder.myVipTime.setVisibility(View.VISIBLE);
            holder.myVipTime.setText(String.format(context.getString(R.string.vip_purchased_format),
                    TimeUtil.getShortDate(vipTime)));
        }

        return convertView;
    }

    private View getContent(int position, View convertView) {

        ViewHolder holder=null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.c_activity_buy_vip_list_line, null);
            holder.buyText=(TextView)convertView.findViewById(R.id.c_activity_buy_vip_list_line_buy);
            holder.discountText=(TextView)convertView.findViewById(R.id.c_activity_buy_vip_list_line_discount);
            holder.priceText=(TextView)convertView.findViewById(R.id.c_activity_buy_vip_list_line_price);
            holder.averageText=(TextView)convertView.findViewById(R.id.c_activity_buy_vip_list_line_average);
            holder.timeText=(TextView)convertView.findViewById(R.id.c_activity_buy_vip_list_line_time);
            holder.buyButtonArea=convertView.findViewById(R.id.c_activity_buy_vip_buy_button_area);

            final ViewHolder finalHolder = holder;
            // The click listener is attached once, when the row is inflated; it reads whatever
            // PriceList the latest bind stored in the buy area's tag.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuyVipListAdapter.this.onBuyClick(finalHolder.buyButtonArea);
                }
            });
            ViewUtil.setBackgroundCornerRounded(holder.buyText,12.5f);

            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        // Price rows start at position 1 because the header takes position 0, hence the minus one.
        PriceList priceItem = price.PriceList.get(position-1);
        // Shown price and daily average come from BillingUtil's localized price info; the month
        // text comes straight from the server item.
        BillingUtil.LocalPriceInfo priceInfo = BillingUtil.trimWithLocalPrice(priceItem);

        holder.priceText.setText(priceInfo.price);
        holder.timeText.setText(priceItem.Month);
        holder.averageText.setText(priceInfo.dailyAverage);
        // Empty or null discount text hides the badge with INVISIBLE so row alignment stays the
        // same.
        if(!StringUtil.isNullOrEmpty(priceItem.Discount)){
            holder.discountText.setVisibility(View.VISIBLE);
            holder.discountText.setText(priceItem.Discount);
            ViewUtil.setBackgroundCornerRounded(holder.discountText,3f);
        }else{
            holder.discountText.setVisibility(View.INVISIBLE);
        }

        holder.buyButtonArea.setTag(priceItem);

        return convertView;
    }

    private View getFooter(int position, View convertView) {
        ViewHolder holder=null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.c_activity_buy_vip_list_footer, null);
            holder.vipDesc=(TextView)convertView.findViewById(R.id.c_activity_buy_vip_footer_vip_desc);

            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        holder.vipDesc.setText(StringUtil.getResourceFromName("c_vipdesc_level_"+this.price.VipLevel));

        return convertView;
    }

    private void onBuyClick(View view){

        // The tag set in getContent is the only link from the tapped view to its product.
        PriceList priceItem = (PriceList) view.getTag();
        activity.purchase(priceItem.ProductId);
    }
    //Holder
    private class ViewHolder{
        /**
         * One holder class serves all three row types; each layout fills only its own group of
         * fields.
         */
        ImageView vipIcon;
        TextView vipName;
        TextView vipShortDesc;
        TextView myVipTime;

        TextView buyText;
        TextView discountText;
        TextView priceText;
        TextView averageText;
        TextView timeText;

        TextView vipDesc;
        View buyButtonArea;
    }
}
