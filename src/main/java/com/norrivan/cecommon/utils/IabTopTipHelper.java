/*
 * Runs an in-app purchase of one product through IabHelper and has the server redeem it. The
 * constructor calls init, which builds a loading dialog and an IabHelper and starts async setup.
 * When setup succeeds, it registers a purchases-updated receiver and queries the inventory. Any
 * owned purchases found there are redeemed through purchaseSuccess; if there are none, a new
 * purchase starts for the product id held in CEStorage. A redeemed purchase posts its order to the
 * server, stores the returned profile, consumes the purchase, hides the dialog and shows any
 * notice. Failures show a toast; a failed purchase also sends a broadcast.
 */
package com.norrivan.cecommon.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.server.ServerUtil_VipV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.utils.billing.IabBroadcastReceiver;
import com.norrivan.cecommon.utils.billing.IabHelper;
import com.norrivan.cecommon.utils.billing.IabResult;
import com.norrivan.cecommon.utils.billing.Inventory;
import com.norrivan.cecommon.utils.billing.Purchase;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

/**
 * Listens for purchase-update broadcasts through IabBroadcastReceiver, which is registered only
 * once setup has succeeded.
 */
public class IabTopTipHelper implements IabBroadcastReceiver.IabBroadcastListener {
    
    // Debug tag, for logging
    static final String TAG = IabTopTipHelper.class.getSimpleName();
    
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    /**
     * Because this is a final true constant, every guarded log line runs and IabHelper debug
     * logging is switched on.
     */
    private static final boolean c_IsDebugging = true;
    
    // The helper object
    private IabHelper mHelper;
    
    /**
     * Intent action sent by sendBuyFailBroadcast when the purchase flow reports failure; the extra
     * under c_getProductIdKey carries the product id that was read from CEStorage.
     */
    public static final String c_BuyVipFailBroadcast = "com.tingyisou.buyvipfailbroadcast";
    public static final String c_getProductIdKey = "com.tingyisou.getproductidkey";

    // Listens to purchase updates sent by Google Play
    private IabBroadcastReceiver mBroadcastReceiver;
    private BaseActivity activity;
    private String productId;
    /**
     * Created in init on the activity displayed at that moment, not on the activity passed in;
     * setWaitScreen shows and dismisses it.
     */
    private AlertDialog waitDialog;

    /**
     * init runs right away, so billing setup starts as soon as the object is built. If nothing is
     * owned, the purchase flow starts too, with no further call.
     */
    public IabTopTipHelper(BaseActivity activity, String productId) {
        this.activity = activity;
        this.productId = productId;

        init();
    }



    public void init() {
        waitDialog = ViewUtil.newLoadingDialog(DatingAppApplication.getInstance().getCurrentDisplayActivity());

        if (true) Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(DatingAppApplication.getAppContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(c_IsDebugging);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        if (c_IsDebugging) Log.d(TAG, "Starting setup.");
        // The listener runs later, once setup completes; until then isSetupSuccess stays false and
        // purchase only complains.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (true) Log.d(TAG, "Setup finished.");
                
                // On failure the flag is cleared, so later purchase calls show the
                // need-Google-Play toast instead of launching a flow.
                if (! result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain(DatingAppApplication.getAppContext().getString(R.string.need_google_play));
                    isSetupSuccess = false;
                    return;
                }
                
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
                
                // Dynamically register for broadcast messages about updated purchases.
                // The receiver must be registered after IabHelper is setup.
                mBroadcastReceiver = new IabBroadcastReceiver(IabTopTipHelper.this);
                // Purchase-update broadcasts from the store are routed to receivedBroadcast on
                // this object.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                DatingAppApplication.getAppContext().registerReceiver(mBroadcastReceiver, broadcastFilter);
                
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                if (c_IsDebugging) Log.d(TAG, "Setup successful. Querying inventory.");
                // The inventory result decides between redeeming old purchases and starting a new
                // one; see mGotInventoryListener.
                mHelper.queryInventoryAsync(mGotInventoryListener);
                isSetupSuccess = true;
            }
        });
    }
    
    

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        // Owned purchases here are ones not yet consumed, since consumption only follows a
        // successful server redemption.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (c_IsDebugging) Log.d(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            
            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            
            if (c_IsDebugging) Log.d(TAG, "Query inventory was successful.");
            List<Purchase> purchases = inventory.getAllOwnedPurchase();
            // With one owned SKU, that purchase goes to the server again and is then consumed, and
            // no new purchase is started. With zero owned, purchase runs for CEStorage's product
            // id.
            if (purchases.size() != 0) {
                for(Purchase p : inventory.getAllOwnedPurchase()) {

                    if (c_IsDebugging) Log.d(TAG, "Last buy was fail, restore it:" + p.getSku());
                    purchaseSuccess(p);

                }

            }else {
                purchase(CEStorage.inst().getProductId());
            }
            
        }
    };

    // Callback for when a purchase is finished

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        // Handles the result of launchPurchaseFlow; the flow only reaches the server path after
        // the payload check passes.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (c_IsDebugging) Log.d(TAG, "mPurchaseFinishedListener Purchase finished: " + result + ", purchase: " + purchase);
            
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                setWaitScreen(false);
                return;
            }
            
            if (result.isFailure()) {
                if (c_IsDebugging) Log.d(TAG, "mPurchaseFinishedListener buy fail");

                // The failure broadcast carries the product id read from CEStorage, not the SKU of
                // the failed purchase object.
                String productId = CEStorage.inst().getProductId();
                complain(DatingAppApplication.getAppContext().getString(R.string.purchase_fail) + ":" + result);
                setWaitScreen(false);

                sendBuyFailBroadcast(productId);

                // Clears the stored flag for showing the buy-VIP-failure top tip on restart.
                CEStorage.inst().setToShowBuyVipFailTopTipWhenRestart(false);

                if (c_IsDebugging) Log.d(TAG, "mPurchaseFinishedListener buy fail productId : " + productId);
                return;
            }

            // The payload must equal the one getPayLoad builds now for the same SKU. A purchase
            // made while another user id was stored therefore fails this check.
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                if (c_IsDebugging) Log.d(TAG, "mPurchaseFinishedListener Error purchasing. Authenticity verification failed. ");
                setWaitScreen(false);
                return;
            }

            purchaseSuccess(purchase);

            if (c_IsDebugging) Log.d(TAG, "Purchase successful.");
        }
    };

    /**
     * Redeems a purchase on the server. It is reached from the purchase listener and also for each
     * owned purchase found in the inventory.
     */
    protected void purchaseSuccess(final Purchase purchase) {



        String productId = purchase.getSku();
        
        CEStorage.inst().setToShowBuyVipFailTopTipWhenRestart(false);

        // The server receives the SKU, the store order id and the developer payload; the trailing
        // null is passed through unchanged.
        ServerUtil_VipV2.IabBuyProduct(productId, purchase.getOrderId(), purchase.getDeveloperPayload(), new IServerRequestHandler<Member.MemberWithNotice>() {
            @Override
            public void success(Member.MemberWithNotice data) {
                if (c_IsDebugging) {
                    Log.d(TAG, "ServerUtil_VipV2.IabBuyProduct success:" + purchase.getSku());
                }

                // Stores the server's profile before consuming, so the new VIP state is saved even
                // if consumption later fails.
                CEStorage.inst().setProfile(data);
                // Gives the callback thread a Looper when it has none, before consumeAsync is
                // called from it.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                // Consumption happens only after the server accepts the purchase. If the server
                // call fails, the purchase stays owned and the next inventory query redeems it
                // again.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                setWaitScreen(false);
                buySuccess(data, purchase);
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception error) {

                // Logs the error, tries to read the response body and reports both to the server.
                // A null response throws inside the try, so resp stays empty.
                Log.d(TAG, "IabBuyProduct(server) fail, error=\n" + StringUtil.getStackTraceString(error));
                String resp = "";
                try {
                    resp = response.body().string();
                    Log.d(TAG, resp);
                } catch (Exception e) {
                    Log.d(TAG, "fail to retrive response body");
                }
                Log.d(TAG, "IabBuyProduct(server) fail, resp=\n" + resp);
                ServerUtil_UserV2.ReportBuyFail(MyProfileUtil.myId(), StringUtil.getStackTraceString(error) + "\nresp:\n" + resp, null, null);
                setWaitScreen(false);
            }
        }, null);
    }

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Runs after consumeAsync. Success only logs, a failure shows a toast, and the wait dialog
        // is dismissed in both cases.
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            if (c_IsDebugging) Log.d(TAG, "Purchase Ok, Consume finished");

            if (c_IsDebugging) Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            
            if (result.isSuccess()) {
                if (c_IsDebugging) Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else {
                complain("Error while consuming: " + result);
            }

            setWaitScreen(false);
            if (c_IsDebugging) Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Starts the store purchase flow for the given SKU, with the dialog shown, RC_REQUEST as the
     * request code and a payload from getPayLoad.
     */
    public void purchase(String productId) {
        if (c_IsDebugging) Log.d(TAG, " purchase Start purchase " + productId);
        if(!isSetupSuccess) {
            complain(DatingAppApplication.getAppContext().getString(R.string.need_google_play));
        } else {
            setWaitScreen(true);

            mHelper.launchPurchaseFlow(activity, productId, RC_REQUEST,
                            mPurchaseFinishedListener, getPayLoad(productId));
        }

    }

    protected void setWaitScreen(boolean set) {
        if (set)
            waitDialog.show();
        else
            waitDialog.dismiss();
    }

    /**
     * The payload joins a fixed prefix, the SKU and the current user id; for SKU "vip1" and user
     * 42 it is "test.vip1.42".
     */
    protected String getPayLoad(String productId) {
        return "test."+productId + "." + MyProfileUtil.myId();
    }

    /**
     * A null purchase or a null payload counts as unverified.
     */
    protected boolean verifyDeveloperPayload(Purchase p) {
        if (p == null || p.getDeveloperPayload() == null) {
            return false;
        }
        return p.getDeveloperPayload().equals(getPayLoad(p.getSku()));

    }

    /**
     * The profile has already been stored by purchaseSuccess; this step only shows the server's
     * notice when it is not empty, and the button only logs.
     */
    protected void buySuccess(Member.MemberWithNotice memberAlreadyStored, Purchase purchpurchase) {
        if (c_IsDebugging) {
            Log.d(TAG, "buySuccess" + purchpurchase.getSku() + "\n" + new Gson().toJson(memberAlreadyStored));
        }
        if (!StringUtil.isNullOrEmpty(memberAlreadyStored.Notice)) {
            activity.alert(memberAlreadyStored.Notice, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (c_IsDebugging) Log.d(TAG, "alert$onClick buy success");
                }
            }, null);
        }

    }

    /**
     * Returns the IabHelper object.
     */
    public IabHelper getHelper() {
        return mHelper;
    }

    // In-app Billing implementation

    private boolean isSetupSuccess = false;

    /**
     * Logs a warning, then shows a short toast on the activity currently displayed.
     */
    private void complain(String message) {
        if (c_IsDebugging) Log.w(TAG, message);

        Toast.makeText(DatingAppApplication.getInstance().getCurrentDisplayActivity(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Broadcasts c_BuyVipFailBroadcast with the product id under c_getProductIdKey.
     */
    public void sendBuyFailBroadcast(String productId) {
        Intent intent = new Intent(c_BuyVipFailBroadcast);
        intent.putExtra(c_getProductIdKey, productId);
        DatingAppApplication.getAppContext().sendBroadcast(intent);
    }

    @Override
    public void receivedBroadcast() {
    }
}
