/*
 * Overrides the VIP purchase hook to open BuyVipActivity, passing a "Levels" int array that holds
 * the DiamondVip and TopVip values.
 */
package com.norrivan.latin01.activity;

import android.content.Intent;

import com.norrivan.cecommon.activity.SettingMultiQuestionActivity;
import com.norrivan.cecommon.data.CoreEnums;

public class CSettingMultiQuestionActivity extends SettingMultiQuestionActivity {
    @Override
    protected void goBuyVipActivity() {
        Intent intent = new Intent(this, BuyVipActivity.class);
        intent.putExtra("Levels", new int[] {CoreEnums.VipLevel.DiamondVip.val(),
                                                                 CoreEnums.VipLevel.TopVip.val()});
        startActivity(intent);
    }
}
