/*
 * Wraps the VipV2 server actions the same way ServerUtil_UserV2 wraps its own: each method builds
 * a fresh ServerParams for the VipV2 controller, adds its arguments and calls ServerUtil.request
 * with a TypeToken for the reply. Price yields a map of VipPrice keyed by string, IabBuyProduct a
 * Member.MemberWithNotice, and CoinsPriceList a list of CoinsPrice.
 */
package com.norrivan.cecommon.server;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norrivan.cecommon.data.CoinsPrice;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.VipPrice;

import java.util.List;
import java.util.Map;

public class ServerUtil_VipV2 {
	private static final String c_Controller = "VipV2";

	public static void Price(IServerRequestHandler<Map<String, VipPrice>> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("Price");
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<Map<String, VipPrice>>() {
		});
	}

	public static void IabBuyProduct(String productId, String iabOrderId, String payLoad, IServerRequestHandler<Member.MemberWithNotice> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		// productId, iabOrderId and payLoad are sent as given in one request, with no setMethod
		// call.
		params.controller(c_Controller).action("IabBuyProduct").add("productId", productId).add("iabOrderId", iabOrderId).add("payLoad", payLoad);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<Member.MemberWithNotice>() {
		});
	}

	public static void CoinsPriceList(IServerRequestHandler<List<CoinsPrice>> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("CoinsPriceList");
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<List<CoinsPrice>>() {
		});
	}
}
