/*
 * Fetches the client app configuration. AppConfig sends the ClientConfig controller with an action
 * and no arguments, and ServerUtil.request delivers an AppConfig object to the handler.
 */
package com.norrivan.cecommon.server;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norrivan.cecommon.data.AppConfig;

/**
 * @desc 服务器客户端应用配置
 */
public class ServerUtil_ClientConfig {
    private static final String c_Controller = "ClientConfig";

    /**
     * @desc 获取应用数据
     * @param handler
     * @param showLOadingAt
     */
    public static void AppConfig(
            IServerRequestHandler<AppConfig> handler, Context showLOadingAt) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller).action("AppConfig");

        ServerUtil.request(params, handler, showLOadingAt
                , new TypeToken<AppConfig>() {});
    }
}
