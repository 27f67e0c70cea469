/*
 * Wraps the version-two messaging actions. Every method fills a ServerParams with the MessageV2
 * controller, an action name and its arguments, and passes them with a result TypeToken to
 * ServerUtil.request. Several methods come in groups that build the same parameters and differ
 * only in the trailing arguments given to request. The Sync variants pass false, and SendPost
 * passes true twice. Results reach the caller only through the handler, and the class keeps no
 * state besides the controller string.
 */
package com.norrivan.cecommon.server;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norrivan.cecommon.data.ChatUserInfo;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.QuestionLibrary;
import com.norrivan.cecommon.data.ReplyMsgAlertInfo;
import com.norrivan.cecommon.data.RichMessage;

import java.util.List;

/**
 * @desc 消息模块V2版本
 */
public class ServerUtil_MessageV2 {
    private static final String c_Controller = "MessageV2";

    /**
     * messageIdAfter is forwarded unchanged with no default, so the caller must choose which id to
     * pass.
     */
    public static void MyReceived(long messageIdAfter
            , IServerRequestHandler<List<RichMessage>> handler, Context showLoadingAt) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller).action("MyReceived")
                .add("messageIdAfter", messageIdAfter);
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<List<RichMessage>>(){});
    }

    public static void GetChatUserInfos(
            List<Long> ids
            , IServerRequestHandler<List<ChatUserInfo>> handler
            , Context showLoadingAt) {
        ServerParams params = new ServerParams();
        // The whole id list goes under the single key 'id'; how a list is encoded into the request
        // is left to ServerParams.add.
        params.controller(c_Controller).action("GetChatUserInfos")
                .add("id", ids);
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<List<ChatUserInfo>>(){});
    }


    public static void GetChatMemberInfo(
            List<Long> ids
            , IServerRequestHandler<List<Member>> handler
            , Context showLoadingAt) {
        ServerParams params = new ServerParams();
        // This uses the same id list and key as GetChatUserInfos, but the reply is read as Member
        // objects.
        params.controller(c_Controller).action("GetChatMemberInfo")
                .add("id", ids);
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<List<Member>>(){});
    }

    public static void GetChatUserInfosSync(
            List<Long> ids
            , IServerRequestHandler<List<ChatUserInfo>> handler
            , Context showLoadingAt) {
        ServerParams params = new ServerParams();
        // This sends the same action and parameters as GetChatUserInfos; the only difference is
        // the trailing false given to request.
        params.controller(c_Controller).action("GetChatUserInfos")
                .add("id", ids);
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<List<ChatUserInfo>>(){}, false);
    }


    public static void GetChatMemberInfoSync(
            List<Long> ids
            , IServerRequestHandler<List<Member>> handler
            , Context showLoadingAt) {
        ServerParams params = new ServerParams();
        // This pairs with GetChatMemberInfo in the same way, differing only by the trailing false.
        params.controller(c_Controller).action("GetChatMemberInfo")
                .add("id", ids);
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<List<Member>>(){}, false);
    }

    /**
     * Response of the three Send variants. MessageId is a primitive long, so it stays 0 when Gson
     * reads a response without that field.
     */
    public static class MessageV2_Send {
        public long MessageId;
    }
    /**
     * @desc 发送消息
     * @param toUserId
     * @param content
     * @param contentType
     * @param handler
     * @param showLoadingAt
     */
    public static void Send(
            long toUserId, String content, CoreEnums.MessageContentType contentType
            , IServerRequestHandler<MessageV2_Send> handler, Context showLoadingAt) {
        ServerParams params = new ServerParams();
        // contentType is added as the enum value itself, and ServerParams.add turns it into a
        // request value.
        params.controller(c_Controller).action("Send")
                .add("toUserId", toUserId).add("content", content)
                .add("contentType", contentType);
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<MessageV2_Send>(){});
    }

    /**
     * @desc 发送消息（使用post type）
     * @param toUserId
     * @param content
     * @param contentType
     * @param handler
     * @param showLoadingAt
     */
    public static void SendPost(
            long toUserId, String content, CoreEnums.MessageContentType contentType
            , IServerRequestHandler<MessageV2_Send> handler, Context showLoadingAt) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller).action("Send")
                .add("toUserId", toUserId).add("content", content)
                .add("contentType", contentType);
        // The action and parameters are the same as in Send; the two trailing true values pick the
        // overload that the method description ties to a post-type request.
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<MessageV2_Send>(){}, true, true);
    }

    public static void SendSync(
            long toUserId, String content, CoreEnums.MessageContentType contentType
            , IServerRequestHandler<MessageV2_Send> handler, Context showLoadingAt) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller).action("Send")
                .add("toUserId", toUserId).add("content", content)
                .add("contentType", contentType);
        // This is identical to Send except for the trailing false, matching the Sync pairs above.
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<MessageV2_Send>(){}, false);
    }


    /**
     * @desc 获取Reply msg界面的alert信息
     * @param handler
     * @param showLoadingAt
     */
    public static void ReplyMsgAlertInfo(
            IServerRequestHandler<ReplyMsgAlertInfo> handler, Context showLoadingAt) {
        ServerParams params = new ServerParams();
        // No parameters beyond the action are sent.
        params.controller(c_Controller).action("ReplyMsgAlertInfo");
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<ReplyMsgAlertInfo>(){});
    }

    /**
     * @desc Reply msg go按钮点击
     * @param handler
     * @param showLoadingAt
     */
    public static void ReplyMsgGoClick(
            IServerRequestHandler<ReplyMsgAlertInfo> handler, Context showLoadingAt) {
        ServerParams params = new ServerParams();
        // The reply is read as ReplyMsgAlertInfo, the same type as ReplyMsgAlertInfo, so one
        // handler type can serve both calls.
        params.controller(c_Controller).action("ReplyMsgGoClick");
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<ReplyMsgAlertInfo>(){});
    }

    /**
     * @desc 更新问题库的文本信息
     * @param version 当前客户端数据版本信息
     * @param handler
     * @param showLoadingAt
     */
    public static void UpdateQuestionsLibrary(
            int version
            , IServerRequestHandler<QuestionLibrary> handler
            , Context showLoadingAt)
    {
        ServerParams params = new ServerParams();
        // The caller's current library version is the only parameter, and the reply is read as one
        // QuestionLibrary object.
        params.controller(c_Controller).action("UpdateQuestionsLibrary")
                .add("version", version);
        ServerUtil.request(params, handler, showLoadingAt
                , new TypeToken<QuestionLibrary>(){});
    }

}
