/*
 * Turns four broadcast actions into tip messages. A failed purchase and an unread-count change go
 * to the top bar singleton, while new visitors and a recommendation go to the bottom bar
 * singleton. Each case builds a TopMessageInfo from a bar type, an optional string payload and
 * false, then queues it with addMessageInfo2TopBar.
 */
package com.norrivan.latin01.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.widget.BaseTopTipMessageBar;
import com.norrivan.latin01.customview.CBottomMessageBar;
import com.norrivan.latin01.customview.CTopMessageBar;

/**
 * This Broadcast Receiver is responsible to show all the notification like Pay Fail, new message coming, new visitors, recommend status updated.
 *
 */
public class MessageBarReceiver extends BroadcastReceiver {
    private static final String TAG = MessageBarReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A switch on a String throws NullPointerException when the intent carries no action, and
        // any action outside the four cases is only logged.
        String action = intent.getAction();
        Log.d(TAG,"MessageBarReceiver.action: " + action);

        switch (action) {
            case "com.tingyisou.buyvipfailbroadcast":
                String productId = intent.getStringExtra("com.tingyisou.getproductidkey");
                // The product id is kept in storage and also passed as the message payload, so a
                // missing extra gives null in both places.
                CEStorage.inst().setProductId(productId);
                BaseTopTipMessageBar.TopMessageInfo messageBarInfo = new BaseTopTipMessageBar.TopMessageInfo(CoreEnums.TopMessageBarType.PayFail, productId, false);
                CTopMessageBar.getInstance().addMessageInfo2TopBar(messageBarInfo);
                break;
            case "com.tingyisou.UnReadMessageCountChange":
                // messageBarInfo is declared in the first case and reused here, since a switch
                // body shares one scope.
                messageBarInfo = new BaseTopTipMessageBar.TopMessageInfo(CoreEnums.TopMessageBarType.Chat, null, false);
                CTopMessageBar.getInstance().addMessageInfo2TopBar(messageBarInfo);
                break;
            case "com.tingyisou.hasNewVisitorsIntent":
                messageBarInfo = new BaseTopTipMessageBar.TopMessageInfo(CoreEnums.TopMessageBarType.Visitor, null, false);
                CBottomMessageBar.getInstance().addMessageInfo2TopBar(messageBarInfo);

                break;
            case "com.tingyisou.hasRecommend":
                // The recommendation text is read from an extra whose key is the same string as
                // the action.
                String recommendString = intent.getStringExtra("com.tingyisou.hasRecommend");
                messageBarInfo = new BaseTopTipMessageBar.TopMessageInfo(CoreEnums.TopMessageBarType.Recommend, recommendString, false);
                CBottomMessageBar.getInstance().addMessageInfo2TopBar(messageBarInfo);
                break;
        }

    }
}
