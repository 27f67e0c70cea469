/*
 * Starts payment orders and checks their status by filling a WeiChatPayParams and passing it,
 * instead of a ServerParams, to ServerUtil.request with the handler, the Context, a TypeToken for
 * the reply and true. createOrder mixes fixed tags with the app's package name, the user id and
 * the goods tag; orderStatus sends only the order number.
 */
package com.norrivan.cecommon.server;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.data.OrderStatus;
import com.norrivan.cecommon.data.WeiChatCreateOrder;

public class WeiChatPayUtil {

	public static final String TAG = WeiChatPayUtil.class.getSimpleName();

	public static void createOrder(String goodsTag, long userId, IServerRequestHandler<WeiChatCreateOrder> handler, Context showLoadingAt) {
		WeiChatPayParams params = new WeiChatPayParams();
		// The action pair uses key a; userId is sent under deviceID, and appBuild 1 becomes the
		// string 1 through the int add overload.
		params.action("a", "createOrder").add("os", "android").add("app_tag", "jiaoyou").add("bundleID", DatingAppApplication.getAppContext().getPackageName())
				.add("appVersion", "1.0").add("appBuild", 1).add("payment", "weixin").add("tag", "jiaoyou").add("deviceID", userId).add("goods_tag", goodsTag)
				.add("pay_tag", "leigua");
		ServerUtil.request(params, handler, showLoadingAt, new TypeToken<WeiChatCreateOrder>() {
		}, true);
	}

	public static void orderStatus(String orderNo, IServerRequestHandler<OrderStatus> handler, Context showloadingAt) {
		WeiChatPayParams payParams = new WeiChatPayParams();
		// The order number goes under the key orderNO, with a capital NO.
		payParams.action("a", "orderStatus").add("orderNO", orderNo);
		ServerUtil.request(payParams, handler, showloadingAt, new TypeToken<OrderStatus>() {
		}, true);
	}
}
