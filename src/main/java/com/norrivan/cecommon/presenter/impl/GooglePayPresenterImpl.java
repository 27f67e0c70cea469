/*
 * Sells products through Google Play in-app billing and reports each purchase to the app's server.
 * The constructor calls initialize, which starts billing setup asynchronously. Only a successful
 * setup registers for purchase-update broadcasts, queries owned items and lets purchase run. A
 * purchase goes from launchPurchaseFlow to the purchase-finished listener, then to
 * purchaseSuccess, which records it on the server, stores the returned profile and consumes the
 * item. Items still owned at setup take the same server-then-consume path. Problems show a toast
 * and close the wait dialog, and a failed flow also broadcasts the product id.
 */
package com.norrivan.cecommon.presenter.impl;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.presenter.PayPresenter;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.server.ServerUtil_VipV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.cecommon.utils.ViewUtil;
import com.norrivan.cecommon.utils.billing.IabBroadcastReceiver;
import com.norrivan.cecommon.utils.billing.IabHelper;
import com.norrivan.cecommon.utils.billing.IabResult;
import com.norrivan.cecommon.utils.billing.Inventory;
import com.norrivan.cecommon.utils.billing.Purchase;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

public class GooglePayPresenterImpl  implements PayPresenter,IabBroadcastReceiver.IabBroadcastListener {

    public static final String c_BuyVipFailBroadcast = "com.tingyisou.buyvipfailbroadcast";
    public static final String c_ExtraProductIdKey = "com.tingyisou.GetProductIdKey";
    public static final String c_ExtraLevelsIntArray = "Levels";
    private static final boolean  c_IsDebugging = true;

    /**
     * Set only inside the setup callback, so purchase calls made before setup finishes, or after
     * it fails, are refused with the Play services message.
     */
    private boolean isSetupSuccess = false;
    private AlertDialog waitDialog;
    private IabBroadcastReceiver mBroadcastReceiver;

    // Debug tag, for logging
    static final String TAG = GooglePayPresenterImpl.class.getSimpleName();

    // The helper object
    private IabHelper mHelper;

    private BaseActivity activity;

    public GooglePayPresenterImpl(BaseActivity activity) {
        this.activity = activity;
        initialize();
    }

    @Override
    public void initialize() {
        waitDialog = ViewUtil.newLoadingDialog(activity);

        String base64EncodedPublicKey = "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER";

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(activity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh no, there was a problem.
                    complain(GooglePayPresenterImpl.this.activity.getString(R.string.need_google_play)
                    );
                    isSetupSuccess = false;
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                mBroadcastReceiver = new IabBroadcastReceiver(GooglePayPresenterImpl.this);
                // This is the action the Play Store sends when purchases change; receivedBroadcast
                // is the listener for it and does nothing.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                GooglePayPresenterImpl.this.activity.registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Any purchase still owned is replayed through purchaseSuccess by
                // mGotInventoryListener.
                mHelper.queryInventoryAsync(mGotInventoryListener);

                isSetupSuccess = true;
            }
        });
    }

    @Override
    public void purchase(String productId) {
        Log.d(TAG, "Start purchase " + productId);
        if (!isSetupSuccess) {
            complain(activity.getString(R.string.need_google_play));
            return;
        }
        setWaitScreen(true);
        // Saved before launching because the failure branch of the purchase listener reads the
        // product id back from storage to broadcast it.
        CEStorage.inst().setProductId(productId);
        // The string from getPayLoad travels with the order and is later sent to the server in
        // purchaseSuccess; RC_REQUEST tags the flow's activity result.
        mHelper.launchPurchaseFlow(activity, productId, RC_REQUEST,
                mPurchaseFinishedListener, getPayLoad(productId));
    }

    /**
     * Shared by fresh purchases and by items found at setup. The server is told first, and the
     * item is consumed only after the server succeeds. A server failure therefore leaves the item
     * owned, so the inventory query at the next setup finds it and sends it again.
     */
    protected void purchaseSuccess(Purchase purchase) {
        // Cleared as soon as a purchase reaches this step, so a new or restored purchase undoes
        // the flag that a failed flow sets.
        CEStorage.inst().setToShowBuyVipFailTopTipWhenRestart(false);
        String productId = purchase.getSku();
        ServerUtil_VipV2.IabBuyProduct(productId,
                                       purchase.getOrderId(),
                                       purchase.getDeveloperPayload(),
                                       new IServerRequestHandler<Member.MemberWithNotice>() {
                                           @Override
                                           public void success(Member.MemberWithNotice data) {
                                               Log.d(TAG, "IabBuyProduct success:" + purchase.getSku());
                                               // The profile is stored before consuming, so
                                               // buySuccess receives a member that is already
                                               // saved.
                                               CEStorage.inst().setProfile(data);
                                               if ( Looper.myLooper() == null ) {
                                                   // consumeAsync needs a Looper on the calling thread
                                                   Looper.prepare();
                                               }
                                               mHelper.consumeAsync( purchase , mConsumeFinishedListener );
                                               setWaitScreen(false);
                                               GooglePayPresenterImpl.this.buySuccess( data , purchase );
                                           }

                                           @Override
                                           public void fail(Request request, @Nullable Response response, Exception exception) {
                                               Log.d(TAG, "IabBuyProduct(server) fail, error=\n" + StringUtil.getStackTraceString(exception));
                                               String resp = "";
                                               try {
                                                   // A null response or an unreadable body throws here
                                                   // and is caught, leaving resp empty; the failure
                                                   // report below still goes out with the stack trace.
                                                   resp = response.body().string();
                                                   Log.d(TAG, resp);
                                               }
                                               catch (Exception e) {
                                                   Log.d(TAG, "fail to retrive response body");
                                               }
                                               Log.d(TAG, "IabBuyProduct(server) fail, resp=\n" + resp);
                                               ServerUtil_UserV2.ReportBuyFail( MyProfileUtil.myId(),
                                                                                StringUtil.getStackTraceString(exception) + "\nresp:\n" + resp,
                                                                                null,
                                                                                null) ;
                                               setWaitScreen(false);
                                           }
         }, null);
    }
    protected String getPayLoad(String sku){
        // Example: sku vip1 for user id 42 gives test.vip1.42.
        return "test." + sku + "." + MyProfileUtil.myId();
    }

    /**
     * Subclasses can override this to check the payload; a false result stops the purchase before
     * the server is called.
     */
    protected boolean verifyDeveloperPayload(Purchase purchase){
        return true;
    }

    public void sendBuyFailBroadcast(String productId){
        Intent intent = new Intent(c_BuyVipFailBroadcast);
        intent.putExtra(c_ExtraProductIdKey, productId);
        activity.sendBroadcast(intent);
    }

    /**
     * Hook for subclasses, called after the server accepted the purchase and the profile was
     * saved; here it only logs.
     */
    protected void buySuccess(Member.MemberWithNotice memberAlreadyStored,Purchase purchase){
        Log.d(TAG,"buy success" + purchase.getSku() + "\n" + new Gson().toJson(memberAlreadyStored));
    }


    /**
     * One dialog built in initialize is reused for every purchase; the failure, server and consume
     * paths call this with false to close it.
     */
    protected void setWaitScreen(boolean set) {
        if(set){
            waitDialog.show();
        }
        else {
            waitDialog.dismiss();
        }
    }
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful. ");
            // Every purchase still owned goes through purchaseSuccess again, which reports it to
            // the server and then consumes it.
            List<Purchase> purchases = inventory.getAllOwnedPurchase();
            for( Purchase p : purchases ) {
                Log.d(TAG, "Last buy was fail, restore it:" + p.getSku());

                // 恢复上次未完成的购买
                GooglePayPresenterImpl.this.purchaseSuccess(p);
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Provisioning already happened on the server in purchaseSuccess, so a consume failure
            // is only reported and the dialog still closes.
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else {
                complain("Error while consuming: " + result);
            }
            setWaitScreen(false);
            Log.d(TAG, "End consumption flow.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d(TAG , "mPurchaseFinishedListener buy fail");
                // Read from storage because the failed result may carry no purchase; purchase
                // stored the id before the flow began.
                final String productId = CEStorage.inst().getProductId();
                complain(GooglePayPresenterImpl.this.activity.getString(R.string.purchase_fail) + ":" + result);
                setWaitScreen(false);

                //分发购买失败广播
                GooglePayPresenterImpl.this.sendBuyFailBroadcast(productId);

                // Records when the failure happened and sets the restart tip flag, which
                // purchaseSuccess clears again.
                CEStorage.inst().setLastBuyVipFailTime(System.currentTimeMillis());
                CEStorage.inst().setToShowBuyVipFailTopTipWhenRestart(true);

                Log.d(TAG, "mPurchaseFinishedListener buy fail productId : " + productId);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                setWaitScreen(false);
                return;
            }

            purchaseSuccess(purchase);
            Log.d(TAG, "Purchase successful.");
        }
    };

    /**
     * Request code passed to launchPurchaseFlow to tag the purchase flow's result.
     */
    static final int RC_REQUEST = 10001;

    @Override
    public void receivedBroadcast() {
        // Inventory change notifications are not handled here.
    }

    /**
     * Every problem is logged as a warning and also shown to the user as a toast.
     */
    private void complain(String message) {
        Log.w(TAG, message);
        ViewUtil.showToast(activity, message);
    }
}
