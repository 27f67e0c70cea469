/*
 * Wraps the server's gift actions. Each static method fills a ServerParams with the Gift
 * controller, an action name and its arguments, then calls ServerUtil.request with a TypeToken for
 * the result. The three received-gift queries share the List<UserSendGift> result and differ in
 * which owner they name: none given, a body show, or a user. The two give actions each return a
 * single GiftResult.
 */
package com.norrivan.cecommon.server;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norrivan.cecommon.data.Gift;
import com.norrivan.cecommon.data.GiftResult;
import com.norrivan.cecommon.data.UserSendGift;

import java.util.List;

public class ServerUtil_Gift
{
    private static final String c_Controller = "Gift";

    /**
     * afterSendId and count are forwarded as given, with no default or range check, so the server
     * decides what zero or negative values mean.
     */
    public static void MyReceived(long afterSendId, int count
            , IServerRequestHandler<List<UserSendGift>> handler
            , Context showLoadingAt) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller).action("MyReceived")
                .add("afterSendId", afterSendId)
                .add("count", count);
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<List<UserSendGift>>(){});
    }

    public static void BodyShowReveived(long bodyShowId, long afterSendId, int count
            , IServerRequestHandler<List<UserSendGift>> handler
            , Context showLoadingAt) {
        ServerParams params = new ServerParams();
        // The action string is sent verbatim, so it must stay identical to the server's action
        // name whatever the method is called.
        params.controller(c_Controller).action("BodyShowReveived")
                .add("bodyShowId", bodyShowId)
                .add("afterSendId", afterSendId)
                .add("count", count);
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<List<UserSendGift>>(){});
    }

    public static void UserReceived(long userId, long afterSendId, int count
            , IServerRequestHandler<List<UserSendGift>> handler
            , Context showLoadingAt) {
        ServerParams params = new ServerParams();
        // This sends the same keys as MyReceived plus userId, so the received gifts of a named
        // user can be listed.
        params.controller(c_Controller).action("UserReceived")
                .add("userId", userId)
                .add("afterSendId", afterSendId)
                .add("count", count);
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<List<UserSendGift>>(){});
    }

    /**
     * @desc 获取礼物列表
     * @param handler
     * @param showLoadingAt
     */
    public static void List(IServerRequestHandler<List<Gift>> handler, Context showLoadingAt) {
        ServerParams params = new ServerParams();
        // Only the controller and action are sent, and the reply is read as a List<Gift>.
        params.controller(c_Controller).action("List");
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<List<Gift>>(){});
    }

    /**
     * @desc 送礼于用户
     * @param userId
     * @param giftId
     * @param handler
     * @param showLoadingAt
     */
    public static void GiveToUser(
            long userId, long giftId
            , IServerRequestHandler<GiftResult> handler, Context showLoadingAt) {
        ServerParams params = new ServerParams();
        // The reply is a single GiftResult, not a list.
        params.controller(c_Controller).action("GiveToUser")
                .add("userId", userId).add("giftId", giftId);
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<GiftResult>(){});
    }

    /**
     * @desc 送礼于BodyShow
     * @param bodyShowId
     * @param giftId
     * @param handler
     * @param showLoadingAt
     */
    public static void GiveToBodyShow(
            long bodyShowId, int giftId
            , IServerRequestHandler<GiftResult> handler, Context showLoadingAt) {
        ServerParams params = new ServerParams();
        // giftId is an int here but a long in GiveToUser; both go under the same 'giftId' key.
        params.controller(c_Controller).action("GiveToBodyShow")
                .add("bodyShowId", bodyShowId).add("giftId", giftId);
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<GiftResult>(){});
    }

}
