/*
 * Builds the VIP purchase screen: it first requests the price table, then, only if that succeeds,
 * the user's own VIP info, and with both it fills one expandable list per level. The levels come
 * from the c_ExtraLevelsIntArray extra, or default to three levels when the extra is missing or
 * empty. Buying is handled by BaseBuyProductActivity; buySuccess adds a notice alert that closes
 * the screen.
 */
package com.norrivan.latin01.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.norrivan.cecommon.activity.BaseBuyProductActivity;
import com.norrivan.cecommon.customview.ExpandableListView;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.MyVipInfo;
import com.norrivan.cecommon.data.VipPrice;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.server.ServerUtil_VipV2;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.cecommon.utils.billing.Purchase;
import com.norrivan.latin01.R;
import com.norrivan.latin01.adapter.BuyVipListAdapter;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Map;

public class BuyVipActivity extends BaseBuyProductActivity {

    static final String TAG = BuyVipActivity.class.getSimpleName();

    private Intent buyVipIntent;

    private ExpandableListView buyVipList1;
    private ExpandableListView buyVipList2;
    private ExpandableListView buyVipList3;
    private TextView discountText;
    /**
     * Level values; each picks both the list view, by resource name suffix, and the price map key.
     */
    private int[] displayLevels;

    public static final String c_ExtraLevelsIntArray = "Levels";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_buy_vip);
        buyVipIntent = getIntent();

        buyVipList3 = (ExpandableListView) findViewById(R.id.c_activity_buy_vip_list_3);
        buyVipList2 = (ExpandableListView) findViewById(R.id.c_activity_buy_vip_list_2);
        buyVipList1 = (ExpandableListView) findViewById(R.id.c_activity_buy_vip_list_1);
        discountText = (TextView) findViewById(R.id.c_activity_buy_vip_discount_text);

        displayLevels = this.getIntent().getIntArrayExtra(c_ExtraLevelsIntArray);
        // A null or empty extra falls back to the message, diamond and top VIP levels.
        if (displayLevels == null || displayLevels.length == 0) {
            displayLevels = new int[]{
                    CoreEnums.VipLevel.MessageVip.val(),
                    CoreEnums.VipLevel.DiamondVip.val(),
                    CoreEnums.VipLevel.TopVip.val()
            };
        }
        initVipPrice();
    }

    private void initVipPrice() {
        // The requests are chained so the lists are built only when prices and VIP info are both
        // available; failure of either leaves the lists unfilled.
        ServerUtil_VipV2.Price(new IServerRequestHandler<Map<String, VipPrice>>() {
            @Override
            public void success(final Map<String, VipPrice> priceData) {
                ServerUtil_UserV2.MyVipInfo(new IServerRequestHandler<MyVipInfo>() {
                    @Override
                    public void success(MyVipInfo vipData) {
                        createViewWithVipData(priceData, vipData);
                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception e) {

                    }
                }, null, true);
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {

            }
        }, this);
    }

    private void createViewWithVipData(final Map<String, VipPrice> priceData, final MyVipInfo vipData) {
        // The views are filled from a server callback, so the work is posted to the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VipPrice defaultPrice = null;
                if (!priceData.isEmpty()) {
                    // The discount text comes from whichever price entry the map yields first;
                    // with an empty map the text is left unchanged.
                    defaultPrice = priceData.entrySet().iterator().next().getValue();
                    discountText.setText(defaultPrice.DiscountDesc);
                }

                for (int i = 0; i < displayLevels.length; i++) {
                    // The view is found by a name built from the level value; for a level value of
                    // 2 this is c_activity_buy_vip_list_2.
                    ExpandableListView l = $("c_activity_buy_vip_list_" + displayLevels[i]);
                    l.setVisibility(View.VISIBLE);
                    // Prices are keyed by the level value as a decimal string, such as "2" for
                    // level 2.
                    BuyVipListAdapter adapter = new BuyVipListAdapter(BuyVipActivity.this, priceData.get("" + displayLevels[i]), vipData);
                    l.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    protected void buySuccess(Member.MemberWithNotice memberData, Purchase purchase) {
        super.buySuccess(memberData, purchase);
        // Without a notice the screen stays open after a successful purchase.
        if (!StringUtil.isNullOrEmpty(memberData.Notice)) {
            alert(memberData.Notice, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
