/*
 * Drives Google Play in-app purchases for an activity. When the app's pay way is GooglePay,
 * onCreate sets up an IabHelper, listens for purchase-update broadcasts and queries owned
 * purchases. purchase() launches a one-time or subscription flow, and its result returns through
 * onActivityResult to mPurchaseFinishedListener. A successful purchase is reported to the server
 * by purchaseSuccess; only after the server accepts it is it consumed and passed to the buySuccess
 * hook. Purchases still owned at startup or on a broadcast are reported again unless the current
 * VIP level already covers them. The wait dialog, the setup flag and mHelper are shared by all
 * these callbacks.
 */
package com.norrivan.cecommon.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.PriceList;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.server.ServerUtil_VipV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.utils.BillingUtil;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.cecommon.utils.ViewUtil;
import com.norrivan.cecommon.utils.billing.IabBroadcastReceiver;
import com.norrivan.cecommon.utils.billing.IabHelper;
import com.norrivan.cecommon.utils.billing.IabResult;
import com.norrivan.cecommon.utils.billing.Inventory;
import com.norrivan.cecommon.utils.billing.Purchase;
import com.norrivan.cecommon.utils.billing.SkuDetails;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

public abstract class BaseBuyProductActivity extends BaseActivity implements IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Action of the broadcast sent on a failed purchase; the failed product id is carried in the
     * c_ExtraProductIdKey extra.
     */
    public static final String c_BuyVipFailBroadcast = "com.tingyisou.buyvipfailbroadcast";
    public static final String c_ExtraProductIdKey = "com.tingyisou.getproductidkey";
    public static final String c_ExtraLevelsIntArray = "Levels";

    private static final boolean c_IsDebugging = true;
    /**
     * Set only when billing setup succeeds. purchase() refuses to start while it is false, and
     * that includes pay ways other than GooglePay, where setup never runs.
     */
    private boolean isSetupSuccess = false;

    static final String TAG = BaseBuyProductActivity.class.getSimpleName();
    private AlertDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatingAppApplication.getInstance().setShowTopTip(false);

        CoreEnums.PayWay payWay = DatingAppApplication.getInstance().getAppPayWay();

        // Only GooglePay sets up billing; for any other pay way mHelper, the receiver and the wait
        // dialog stay null.
        switch (payWay) {
            case GooglePay:
                waitDialog = ViewUtil.newLoadingDialog(this);

                Log.d(TAG, "Creating IAB helper.");
                mHelper = new IabHelper(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY");

                mHelper.enableDebugLogging(c_IsDebugging);

                Log.d(TAG, "Starting setup.");
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        Log.d(TAG, "Setup finished.");

                        // The flag stays false here, so later purchase() calls show the same
                        // message instead of launching a flow.
                        if (!result.isSuccess()) {
                            complain(getString(R.string.need_google_play));
                            isSetupSuccess = false;

                            return;
                        }

                        // onDestroy nulls mHelper, so a setup result that arrives after the
                        // activity is destroyed is ignored.
                        if (mHelper == null) {
                            return;
                        }

                        // The receiver is registered only after setup succeeds, so
                        // receivedBroadcast runs only once a helper is ready to query.
                        mBroadcastReceiver = new IabBroadcastReceiver(BaseBuyProductActivity.this);
                        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        registerReceiver(mBroadcastReceiver, broadcastFilter);

                        Log.d(TAG, "Setup successful. Querying inventory.");
                        // The first query also picks up purchases that earlier runs left
                        // unfinished.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                        isSetupSuccess = true;
                    }
                });
                break;
        }

    }

    /* in case the last buy is not success, this checker will run again when restart */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // An owned one-time purchase here is one that was never consumed, because consuming
        // happens only after the server accepts it. Subscriptions stay owned, so
        // isLevelSubscripted skips those the profile's VIP level already covers.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            if (mHelper == null) {
                return;
            }

            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
            } else {
                Log.d(TAG, "Query inventory was successful. ");

                List<Purchase> purchases = inventory.getAllOwnedPurchase();
                for (Purchase p : purchases) {
                    Log.d(TAG, "Last buy was fail, restore it:" + p.getSku());

                    if (isLevelSubscripted(p.getSku()) == false) {
                        purchaseSuccess(p);
                    }
                }
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // Callbacks that arrive after onDestroy find mHelper null and do nothing.
            if (mHelper == null) {
                return;
            }

            // The product id saved by purchase() is broadcast. The failure time and a flag are
            // stored so a tip can be shown after restart.
            if (result.isFailure()) {
                Log.d(TAG, "mPurchaseFinishedListener buy fail");

                String productId = CEStorage.inst().getProductId();
                complain(getString(R.string.purchase_fail) + ":" + result);
                setWaitScreen(false);
                sendBuyFailBroadcast(productId);
                CEStorage.inst().setLastBuyVipFailTime(System.currentTimeMillis());
                CEStorage.inst().setToShowBuyVipFailTopTipWhenRestart(true);
                Log.d(TAG, "mPurchaseFinishedListener buy fail productId : " + productId);

                return;
            }

            // The payload check runs before anything is reported to the server.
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
     * Request code used for every purchase flow launched by purchase().
     */
    static final int RC_REQUEST = 10001;

    protected void purchaseSuccess(final Purchase purchase) {
        // Clears the restart tip flag that a failed purchase sets, because this purchase went
        // through.
        CEStorage.inst().setToShowBuyVipFailTopTipWhenRestart(false);

        final String productId = purchase.getSku();

        // Sends the sku, order id and developer payload to the server, which returns the updated
        // member.
        ServerUtil_VipV2.IabBuyProduct(productId, purchase.getOrderId(), purchase.getDeveloperPayload(), new IServerRequestHandler<Member.MemberWithNotice>() {
            @Override
            public void success(final Member.MemberWithNotice data) {
                Log.d(TAG, "IabBuyProduct success:" + purchase.getSku());

                // Storing the returned profile lets later isLevelSubscripted checks see the new
                // VipLevel.
                CEStorage.inst().setProfile(data);

                // The callback thread may have no Looper, so one is prepared before consumeAsync
                // is started from it.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                // The purchase is consumed only after the server confirms it. If the server fails,
                // the purchase stays owned and the next inventory query reports it again.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                setWaitScreen(false);
                buySuccess(data, purchase);
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception e) {
                Log.d(TAG, "IabBuyProduct(server) fail, error=\n" + StringUtil.getStackTraceString(e));

                // If response is null or its body can't be read, the exception is caught and resp
                // stays empty in the report.
                String resp = "";
                try {
                    resp = response.body().string();
                    Log.d(TAG, resp);
                } catch (Exception exp) {
                    Log.d(TAG, "fail to retrive response body");
                }

                Log.d(TAG, "IabBuyProduct(server) fail, resp=\n" + resp);
                // Sends the stack trace and response body to the server as a failure report for
                // the current user.
                ServerUtil_UserV2.ReportBuyFail(MyProfileUtil.myId(), StringUtil.getStackTraceString(e) + "\nresp:\n" + resp, null, null);
                setWaitScreen(false);
            }
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (mHelper != null) {
            // The helper sees the result first; only results it doesn't handle go to super.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    public void purchase(String productId) {
        Log.d(TAG, "Start purchase " + productId);

        // This blocks purchases when setup failed or never ran.
        if (isSetupSuccess == false) {
            complain(getString(R.string.need_google_play));
            return;
        }

        setWaitScreen(true);
        // Saved so the failure listener can name the product that failed.
        CEStorage.inst().setProductId(productId);

        // The cached SkuDetails type picks the flow: "inapp" launches a one-time purchase and any
        // other type a subscription. With no cache, a one-time purchase is assumed.
        Inventory cache = CEStorage.inst().getSkuDetailInventory();
        if (cache != null) {
            SkuDetails skuDetails = cache.getSkuDetails(productId);

            if (skuDetails != null) {
                if (skuDetails.getType().equals("inapp")) {
                    mHelper.launchPurchaseFlow(this, productId, RC_REQUEST, mPurchaseFinishedListener, getPayLoad(productId));
                } else {
                    mHelper.launchSubscriptionPurchaseFlow(this, productId, RC_REQUEST, mPurchaseFinishedListener, getPayLoad(productId));
                }
            }
        } else {
            mHelper.launchPurchaseFlow(this, productId, RC_REQUEST, mPurchaseFinishedListener, getPayLoad(productId));
        }
    }

    /**
     * Returns true only when the sku is a cached "subs" item, appears in a PriceList of the cached
     * server price data, and the profile's VipLevel reaches that entry's level. Any missing cache
     * or sku gives false.
     */
    private boolean isLevelSubscripted(String productId) {
        if (BillingUtil.cachedServerPriceData == null) {
            return false;
        }

        if (CEStorage.inst().getSkuDetailInventory() == null) {
            return false;
        }

        SkuDetails skuDetails = CEStorage.inst().getSkuDetailInventory().getSkuDetails(productId);
        if (skuDetails == null) {
            return false;
        }

        if (skuDetails.getType().equals("subs") == false) {
            return false;
        }

        for (String levelStr : BillingUtil.cachedServerPriceData.keySet()) {
            for (PriceList priceList : BillingUtil.cachedServerPriceData.get(levelStr).PriceList) {
                if (productId.equals(priceList.ProductId)) {
                    try {
                        // Level keys are numeric strings, so "2" becomes 2. A key that isn't a
                        // number throws, and the catch returns false.
                        byte level = Byte.valueOf(levelStr);

                        // For example, with the key "2" and VipLevel 3 this is true, so the owned
                        // subscription is not reported again.
                        return CEStorage.inst().getProfile().VipLevel >= level;
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
        }

        return false;
    }

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (mHelper == null) {
                return;
            }

            // Consumption runs after the server has already granted the purchase, so a failure
            // here is only reported and the grant stands.
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            } else {
                complain("Error while consuming: " + result);
            }
            setWaitScreen(false);

            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Only the GooglePay branch creates waitDialog; purchase() calls this only after setup
     * succeeded.
     */
    protected void setWaitScreen(boolean wait) {
        if (wait) {
            waitDialog.show();
        } else {
            waitDialog.dismiss();
        }
    }

    /**
     * Created in onCreate and nulled in onDestroy; every listener checks it before acting.
     */
    private IabHelper mHelper;
    private IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Receivers filter on c_BuyVipFailBroadcast to learn which product failed.
     */
    public void sendBuyFailBroadcast(String productId) {
        Intent intent = new Intent(c_BuyVipFailBroadcast);
        intent.putExtra(c_ExtraProductIdKey, productId);
        sendBroadcast(intent);
    }

    protected void buySuccess(Member.MemberWithNotice member, Purchase purchase) {
        Log.d(TAG, "buy success" + purchase.getSku() + "\n" + new Gson().toJson(member));
    }

    /**
     * The payload joins the prefix, the product id and the user id with dots, so product "vip1"
     * and user 42 give "test.vip1.42".
     */
    protected String getPayLoad(String productId) {
        return "test." + productId + "." + MyProfileUtil.myId();
    }

    /**
     * Subclasses may override this to check the payload; the base accepts every purchase.
     */
    protected boolean verifyDeveloperPayload(Purchase purchase) {
        return true;
    }

    /**
     * Every problem is logged as a warning and shown as a toast.
     */
    private void complain(String s) {
        Log.w(TAG, s);
        showToast(s);
    }

    @Override
    public void receivedBroadcast() {
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        // A purchase update from Play triggers the same restore pass used at startup.
        mHelper.queryInventoryAsync(mGotInventoryListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver exists only when setup succeeded, so it is unregistered only then.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        Log.d(TAG, "Destroying helper.");
        // Disposing the helper and nulling it makes late billing callbacks return early.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
}
