/*
 * Adapts the shared V2 chat screen. It supplies a CChatListAdapterV2, opens BuyVipActivity limited
 * to two VIP levels, and starts the multi-question settings screen for a result.
 */
package com.norrivan.latin01.activity;

import android.content.Intent;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.activity.CEChatV2Activity;
import com.norrivan.cecommon.adapter.CEChatListAdapterV2;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.latin01.adapter.CChatListAdapterV2;

public class CChatV2Activity extends CEChatV2Activity {

    @Override
    protected CEChatListAdapterV2 getChatListAdapter(BaseActivity activity, long chatUserId) {
        return new CChatListAdapterV2(activity, chatUserId);
    }

    @Override
    protected void goBuyVipActivity() {
        Intent intent = new Intent(this, BuyVipActivity.class);
        // Only the message and top VIP levels are offered here; the diamond list stays hidden.
        intent.putExtra(BuyVipActivity.c_ExtraLevelsIntArray, new int[]{CoreEnums.VipLevel.MessageVip.val(), CoreEnums.VipLevel.TopVip.val()});
        startActivity(intent);
    }

    @Override
    protected void goSettingMultiQuestionActivity() {
        Intent intent = new Intent(this, CSettingMultiQuestionActivity.class);
        // The result comes back under the base class's c_RequestCodeSetMultiQuestion code.
        startActivityForResult(intent, c_RequestCodeSetMultiQuestion);
    }
}
