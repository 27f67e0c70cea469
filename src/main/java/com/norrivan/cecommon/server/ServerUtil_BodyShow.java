/*
 * Wraps the body-show server actions as static methods. Each method builds a ServerParams from the
 * shared controller string, an action name and its arguments as named keys. It then passes these
 * to ServerUtil.request with the handler, the Context and a TypeToken for the expected result.
 * Nothing is returned and no state is kept between calls, so the methods can be called in any
 * order.
 */
package com.norrivan.cecommon.server;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norrivan.cecommon.data.BodyShow;
import com.norrivan.cecommon.data.BodyShowComment;

import java.util.List;

/**
 * @desc 形体展示数据接口
 */
public class ServerUtil_BodyShow {
    /**
     * Response element for Love. LoveCount is a boxed Long, so Gson leaves it null when the
     * response omits the field, rather than setting it to zero.
     */
    public static class LoveResult {
        public Long LoveCount;
    }
    /**
     * Every action in this class is sent under this controller, so changing it moves all of them
     * at once.
     */
    private static final String c_Controller = "BodyShow";

    /**
     * @desc 获取展示首页信息
     * @param page 页码
     * @param handler
     * @param showloadingAt
     */
    public static void Home(
            int page
            , IServerRequestHandler<List<BodyShow>> handler, Context showloadingAt) {
        ServerParams params = new ServerParams();
        // Keys go out exactly as written, including case, so 'Page' here and 'page' in GetComment
        // and BodyShowList are not interchangeable.
        params.controller(c_Controller).action("Home")
                .add("Page", page);
        // The anonymous TypeToken subclass keeps the generic List<BodyShow> type at runtime, which
        // Gson needs to build typed elements despite erasure.
        ServerUtil.request(params, handler, showloadingAt
                , new TypeToken<List<BodyShow>>() {});
    }

    /**
     * @desc 点赞
     * @param bodyshowId
     * @param handler
     * @param showloadingAt
     */
    public static void Love(
            long bodyshowId
            , IServerRequestHandler<List<LoveResult>> handler, Context showloadingAt) {

        ServerParams params = new ServerParams();
        // Only the id is sent, yet the result is read as a list of LoveResult, so the handler
        // takes the count from its elements.
        params.controller(c_Controller).action("Love")
                .add("bodyshowId", bodyshowId);

        ServerUtil.request(params, handler, showloadingAt
                , new TypeToken<List<LoveResult>>() {});
    }

    /**
     * @desc 获取评论
     * @param bodyshowId
     * @param page
     * @param handler
     * @param showloadingAt
     */
    public static void GetComment(
            long bodyshowId, int page
            , IServerRequestHandler<List<BodyShowComment>> handler, Context showloadingAt) {

        ServerParams params = new ServerParams();
        // No bounds check is made, so a zero or negative page reaches the server unchanged.
        params.controller(c_Controller).action("GetComment")
                .add("bodyshowId", bodyshowId).add("page", page);

        ServerUtil.request(params, handler, showloadingAt
                , new TypeToken<List<BodyShowComment>>() {});
    }

    /**
     * @desc 发表评论
     * @param bodyShowId
     * @param content
     * @param handler
     * @param showLoadingAt
     */
    public static void PostComment(
            long bodyShowId, String content
            , IServerRequestHandler<ServerUtil.EmptyResult> handler, Context showLoadingAt) {

        ServerParams params = new ServerParams();
        params.controller(c_Controller).action("PostComment")
                .add("bodyshowId", bodyShowId).add("content", content);

        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<ServerUtil.EmptyResult>() {});
    }

    /**
     * @desc 发表BodyShow
     * @param title BodyShow标题
     * @param content BodyShow内容
     * @param photoUrl 图片url
     * @param recordingUrl 录音文件url
     * @param handler result: List<BodyShow>
     */
    public static void AddBodyShow(
            String title, String content, String photoUrl, String recordingUrl
            , IServerRequestHandler<List<BodyShow>> handler, Context showLoadingAt, boolean async) {
        ServerParams params = new ServerParams();
        // Only URLs are sent, so any photo or recording upload must already be done before this
        // call.
        params.controller(c_Controller).action("AddBodyShow")
                .add("title", title).add("content", content)
                .add("photoUrl", photoUrl).add("recordingUrl", recordingUrl);

        // This is the one action here that forwards the caller's async flag, using the longer
        // request overload.
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<List<BodyShow>>(){}, async);
    }

    /**
     * @desc 个人的BodyShow列表
     * @param targetUserId 目标用户Id
     * @param page 页码
     * @param handler result: List<BodyShow>
     */
    public static void BodyShowList(
            long targetUserId, int page
            , IServerRequestHandler<List<BodyShow>> handler, Context showLoadingAt) {
        ServerParams params = new ServerParams();
        // The target user goes out under the key 'userId', so the parameter name and the request
        // key differ.
        params.controller(c_Controller).action("BodyShowList")
                .add("userId", targetUserId).add("page", page);
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<List<BodyShow>>(){});
    }

    /**
     * @desc 删除bodyshow
     * @param bodyShowId
     * @param handler
     * @param showLoadingAt
     */
    public static void Delete(
            long bodyShowId
            , IServerRequestHandler<ServerUtil.EmptyResult> handler, Context showLoadingAt) {
        ServerParams params = new ServerParams();
        // The key here is 'bodyShowId' with a capital S, while Love, GetComment and PostComment
        // use 'bodyshowId'.
        params.controller(c_Controller).action("Delete")
                .add("bodyShowId", bodyShowId);
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<ServerUtil.EmptyResult>(){});
    }


}
