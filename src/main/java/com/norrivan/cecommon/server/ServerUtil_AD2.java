/*
 * Requests the ad list from the server and passes the parsed List<AdInfo> to the handler.
 */
package com.norrivan.cecommon.server;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norrivan.cecommon.data.AdInfo;

import java.util.List;

/**
 * Ad API
 */
public class ServerUtil_AD2 {
	private static final String c_Controller = "AD2";

	/**
	 * An empty list means no banner.
	 */
	public static void AdList(IServerRequestHandler<List<AdInfo>> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("AdList");
		// The anonymous TypeToken subclass keeps the element type AdInfo for parsing at run time.
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<List<AdInfo>>() {
		});
	}
}
