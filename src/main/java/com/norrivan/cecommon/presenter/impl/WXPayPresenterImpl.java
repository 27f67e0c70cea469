/*
 * Buys a product through WeChat Pay. The app's server creates the order, and the fields it returns
 * are sent to the WeChat app as a payment request. The constructor calls initialize to create and
 * register the API object. purchase first refuses with a toast when WeChat is missing or does not
 * support the API. The order number and product id are saved in CEStorage before the request is
 * sent, and a failed order is only logged.
 */
package com.norrivan.cecommon.presenter.impl;

import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.WeiChatCreateOrder;
import com.norrivan.cecommon.presenter.PayPresenter;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.WeiChatPayUtil;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayPresenterImpl implements PayPresenter {
    public static final String c_WXPayNotUseBroadcast = "com.tingyisou.ceversionf.WXPayNotUse";
    private static final String TAG = WXPayPresenterImpl.class.getSimpleName();

    private IWXAPI api;

    private BaseActivity activity;

    public WXPayPresenterImpl(BaseActivity activity){
        this.activity = activity;
        this.initialize();
    }

    @Override
    public void purchase(final String productId) {
        // The availability check is skipped when api is null; in that case the success callback
        // creates and registers it before use.
        if(api != null) {
            if( !api.isWXAppInstalled() || !api.isWXAppSupportAPI() ) {
                Toast.makeText( activity, R.string.check_weixin_usable, Toast.LENGTH_SHORT ).show();
                return;
            }
        }

        WeiChatPayUtil.createOrder(productId, MyProfileUtil.myId(),
                new IServerRequestHandler<WeiChatCreateOrder>() {
                    @Override
                    public void success(WeiChatCreateOrder data) {
                        if(api == null) {
                            api = WXAPIFactory.createWXAPI(activity,null);
                            api.registerApp("WX_APP_ID_PLACEHOLDER");
                        }
                        // Both values are stored before the payment request is sent.
                        CEStorage.inst().setOrderNo(data.orderNO);
                        CEStorage.inst().setProductId(productId);
                        // Each PayReq field is copied one-to-one from the server's order reply,
                        // including the signature; nothing is computed here.
                        PayReq request = new PayReq();
                        request.appId = data.appid;
                        request.partnerId = data.partnerid;
                        request.prepayId = data.prepayid;
                        request.packageValue = data.package_;
                        request.nonceStr = data.noncestr;
                        request.timeStamp = data.timestamp;
                        request.sign = data.sign;
                        api.sendReq(request);
                    }

                    @Override
                    public void fail(Request request, @Nullable Response response, Exception exception) {
                        // Only logged: no toast or broadcast is issued.
                        Log.d(TAG,"微信统一下单失败" + exception);
                    }
                },
                activity);
    }

    @Override
    public void initialize() {
        // Runs from the constructor, so api is normally set before purchase is called; registerApp
        // ties it to the app id.
        api = WXAPIFactory.createWXAPI(activity,null);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
    }
}
