/*
 * Turns each UserV2 server action into one static call: every method builds a fresh ServerParams,
 * names the shared controller and its own action, adds its arguments under the server's key names,
 * sometimes switches to POST, and passes the params to ServerUtil.request with the caller's
 * handler and Context plus a Gson TypeToken for the reply type. Replies reach the caller through
 * the handler rather than a return value; SetProfile alone returns a flag saying whether a request
 * went out. No state is kept between calls apart from the controller name. Profile edits all
 * target the SetProfile action as field/value entries.
 */
package com.norrivan.cecommon.server;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norrivan.cecommon.customview.ServerParamEditText;
import com.norrivan.cecommon.data.AppInfos;
import com.norrivan.cecommon.data.CommonResult;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.InterceptItem;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.MyVipInfo;
import com.norrivan.cecommon.data.PrivatePhoto;
import com.norrivan.cecommon.data.ProfileWithBodyShows;
import com.norrivan.cecommon.data.SearchFilter;
import com.norrivan.cecommon.data.SearchResult;
import com.norrivan.cecommon.data.UploadToken;
import com.norrivan.cecommon.data.UserV2_Login2;
import com.norrivan.cecommon.data.UserV2_Register;
import com.norrivan.cecommon.utils.KeyValuePair;

import java.util.List;

/**
 * User v2 API
 */
public class ServerUtil_UserV2 {
	/**
	 * Controller name that every method in this class sends; changing it moves all of these
	 * actions at once.
	 */
	private static final String c_Controller = "UserV2";

	/**
	 * Sends the Gender enum and the Age int to the Register action; the reply is decoded as
	 * UserV2_Register.
	 */
	public static void Register(CoreEnums.Gender gender, int age, float lapitued, float longtitued, IServerRequestHandler<UserV2_Register> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("Register").add("Gender", gender).add("Age", age);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<UserV2_Register>() {
		});
	}

	/**
	 * Login by Id/Pwd
	 * 
	 * @param id
	 * @param password
	 */
	public static void Login2(long id, String password, IServerRequestHandler<UserV2_Login2> handler, Context showloadingAt) {
		// Sends the numeric Id and the Password string under capitalised keys; the reply is
		// decoded as UserV2_Login2.
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("Login2").add("Id", id).add("Password", password);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<UserV2_Login2>() {
		});
	}

	/**
	 * 我的信息
	 * 
	 * @param handler
	 * @param showloadingAt
	 */
	public static void Profiles(IServerRequestHandler<Member> handler, Context showloadingAt) {
		// Carries no parameters beyond controller and action; the reply is decoded as a single
		// Member.
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("Profiles");
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<Member>() {
		});
	}

	/**
	 * 查看资料
	 */
	public static void ViewProfile(long userId, IServerRequestHandler<Member> handler, Context showloadingAt) {
		// Asks for one user's profile by userId; the reply is decoded as Member, the same type
		// Profiles returns.
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("ViewProfile").add("userId", userId);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<Member>() {
		});
	}

	/**
	 * Builds exactly the same request as ViewProfile; the only difference is the false passed as
	 * the last argument of request, which ViewProfile leaves to the shorter overload.
	 */
	public static void ViewProfileSync(long userId, IServerRequestHandler<Member> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("ViewProfile").add("userId", userId);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<Member>() {
		}, false);
	}

	/**
	 * 揭露用户
	 * 
	 * @param userId
	 * @param reasonId
	 */
	public static void Disclose(long userId, int reasonId, IServerRequestHandler<ServerUtil.EmptyResult> handler, Context showloadingAt) {
		// Sends the target userId and a numeric reasonId in one request; reasonId is passed
		// through as an int with no range check here.
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("Disclose").add("userId", userId).add("reasonId", reasonId);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<ServerUtil.EmptyResult>() {
		});
	}

	/**
	 * 用户个人信息主页 查看某个用户的信息 个人信息主页
	 * 
	 * @param userId
	 * @param handler
	 * @param showloadingAt
	 */
	public static void ViewProfileWithBodyShows(long userId, IServerRequestHandler<ProfileWithBodyShows> handler, Context showloadingAt) {
		// Uses the same userId key as ViewProfile but a different action, and the reply is decoded
		// as ProfileWithBodyShows.
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("ViewProfileWithBodyShows").add("userId", userId);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<ProfileWithBodyShows>() {
		});
	}

	/**
	 * 首页
	 * 
	 * @param page
	 */
	public static void Home(int page, IServerRequestHandler<List<SearchResult>> handler, Context showloadingAt) {
		// The page number is chosen by the caller while count is fixed at 99, so every request
		// here asks for a page size of 99.
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("Home").add("page", page).add("count", 99);
		// The anonymous TypeToken subclass keeps the generic List<SearchResult> type at runtime,
		// which a plain Class object cannot express; the same pattern serves every list reply in
		// this class.
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<List<SearchResult>>() {
		});
	}

	/**
	 * 首页的简单列表
	 */
	public static void HomeUserList(int page, IServerRequestHandler<List<Member>> handler, Context showloadingAt) {
		// Uses capitalised keys Page and Count where Home uses page and count; keep each spelling
		// as written when editing, since the two actions are built independently.
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("HomeUserList").add("Page", page).add("Count", 99);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<List<Member>>() {
		});
	}

	/**
	 * 打招呼
	 */
	public static void SayHi(long toUserId, IServerRequestHandler<ServerUtil.EmptyResult> handler, Context showloadingAt) {
		// SayHi and the InviteRecording, InviteBodyShow and InvitePrivatePhoto calls below share
		// one shape: a single user id, no setMethod call, and an EmptyResult reply.
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("SayHi").add("toUserId", toUserId);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<ServerUtil.EmptyResult>() {
		});
	}

	/**
	 * 索要录音
	 */
	public static void InviteRecording(long userId, IServerRequestHandler<ServerUtil.EmptyResult> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("InviteRecording").add("userId", userId);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<ServerUtil.EmptyResult>() {
		});
	}

	/**
	 * 索要客照
	 */
	public static void InviteBodyShow(long userId, IServerRequestHandler<ServerUtil.EmptyResult> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("InviteBodyShow").add("userId", userId);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<ServerUtil.EmptyResult>() {
		});
	}

	public static void InvitePrivatePhoto(long userId, IServerRequestHandler<ServerUtil.EmptyResult> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("InvitePrivatePhoto").add("userId", userId);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<ServerUtil.EmptyResult>() {
		});
	}

	/**
	 * 申请上传token
	 * 
	 * @param contentMD5
	 * @param objectType
	 */
	public static void GetObjectUploadToken(String contentMD5, CoreEnums.CloudObjectType objectType, long toUserId, IServerRequestHandler<UploadToken> handler, Context showloadingAt, boolean async) {
		// contentMD5 is sent as the caller supplies it, with no hashing done here; objectType and
		// toUserId go in the same request, and async is forwarded unchanged as the last argument
		// of request.
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("GetObjectUploadToken").add("contentMD5", contentMD5).add("objectType", objectType).add("toUserId", toUserId);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<UploadToken>() {
		}, async);
	}

	/**
	 * 在上传头像成功后，与图片关联起来
	 * 
	 * @param objectId
	 * @param objectType
	 */
	public static void SetOrAddObject(String objectId, CoreEnums.CloudObjectType objectType, IServerRequestHandler<Member> handler, Context showloadingAt, boolean async) {
		// Sends objectId and objectType and forwards async unchanged; the reply is decoded as
		// Member, like the profile calls.
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("SetOrAddObject").add("objectId", objectId).add("objectType", objectType);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<Member>() {
		}, async);
	}

	/**
	 * 我的会员信息
	 */
	public static void MyVipInfo(IServerRequestHandler<MyVipInfo> handler, Context showloadingAt, boolean async) {
		// No parameters; async is passed straight through as the last argument of request.
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("MyVipInfo");
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<MyVipInfo>() {
		}, async);
	}

	/**
	 * 私照列表
	 * 
	 * @param userId
	 * @param page
	 */
	public static void PrivatePhotosList(long userId, int page, IServerRequestHandler<List<PrivatePhoto>> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		// Sends userId and page but no count, unlike Home and HeartMoveList, so this call gives no
		// page size.
		params.controller(c_Controller).action("PrivatePhotosList").add("userId", userId).add("page", page);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<List<PrivatePhoto>>() {
		});
	}

	/**
	 * 修改登录密码
	 * 
	 * @param oldPassword
	 * @param newPassword
	 */
	public static void ModifyPassword(String oldPassword, String newPassword, IServerRequestHandler<CommonResult> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		// Old and new passwords travel together in one request; no local check such as equality or
		// length is made before sending.
		params.controller(c_Controller).action("ModifyPassword").add("oldPassword", oldPassword).add("newPassword", newPassword);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<CommonResult>() {
		});
	}

	/**
	 * 购买后服务端操作失败，上报
	 * 
	 * @param userId
	 * @param message
	 */
	public static void ReportBuyFail(long userId, String message, IServerRequestHandler<List<PrivatePhoto>> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		// Switches this request to POST before sending userId and the free-text message.
		params.controller(c_Controller).action("ReportBuyFail").add("userId", userId).add("message", message).setMethod(ServerParams.Method.Post);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<List<PrivatePhoto>>() {
		});
	}

	/**
	 * 跟新用户信息 注意，传字符串
	 * 
	 * @param editors
	 */
	public static boolean SetProfile(List<ServerParamEditText> editors, IServerRequestHandler<Member> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("SetProfile").setMethod(ServerParams.Method.Post);
		// Becomes true once any editor reports a change; it decides both whether a request is sent
		// and what the method returns.
		boolean hasChanged = false;
		for (ServerParamEditText editText : editors) {
			// Each changed editor adds one field entry and then one value entry, in editor order,
			// so several fields go as repeated field/value keys in a single request; for example,
			// changed editors for a and b add field=a, value=…, field=b, value=….
			if (editText.isChanged()) {
				params.add("field", editText.getServerParamName());
				params.add("value", editText.getValue());
				hasChanged = true;
			}
		}
		// With an empty list or no changed editor nothing is sent, the handler is never called,
		// and false tells the caller so.
		if (hasChanged) {
			ServerUtil.request(params, handler, showloadingAt, new TypeToken<Member>() {
			});
			return true;
		}
		return false;
	}

	/**
	 * 修改标签
	 * 
	 * @param labels
	 * @param handler
	 * @param showloadingAt
	 */
	public static void SetProfileLabel(List<String> labels, IServerRequestHandler<Member> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("SetProfile").setMethod(ServerParams.Method.Post);
		// Labels are stored through the generic SetProfile action under the fixed field name
		// labels.
		params.add("field", "labels");
		// Appends ';' after each label and then trims the last one: [a, b] builds a;b; of length
		// 4, and substring(0, 3) gives a;b. An empty list skips the trim and sends an empty value;
		// a null list throws NullPointerException in the loop.
		StringBuilder builder = new StringBuilder();
		for (String label : labels) {
			builder.append(label);
			builder.append(";");
		}
		// drop the trailing separator
		params.add("value", builder.length() > 0 ? builder.toString().substring(0, builder.length() - 1) : "");

		ServerUtil.request(params, handler, showloadingAt, new TypeToken<Member>() {
		});
	}

	/**
	 * Sends one field/value pair taken from the item's serverParamName and value fields.
	 */
	public static void setProfile(InterceptItem interceptItem, IServerRequestHandler<Member> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("SetProfile").setMethod(ServerParams.Method.Post);
		params.add("field", interceptItem.serverParamName);
		params.add("value", interceptItem.value);

		ServerUtil.request(params, handler, showloadingAt, new TypeToken<Member>() {
		});
	}

	/**
	 * Same request as the InterceptItem overload, with the field name and value passed in
	 * directly.
	 */
	public static void setProfile(String serverParamName, String value, IServerRequestHandler<Member> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("SetProfile").setMethod(ServerParams.Method.Post);
		params.add("field", serverParamName);
		params.add("value", value);

		ServerUtil.request(params, handler, showloadingAt, new TypeToken<Member>() {
		});
	}

	/**
	 * Identical to setProfile(String, String, ...) except that it calls the request overload with
	 * two extra true arguments.
	 */
	public static void setProfilePost(String serverParamName, String value, IServerRequestHandler<Member> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("SetProfile").setMethod(ServerParams.Method.Post);
		params.add("field", serverParamName);
		params.add("value", value);

		ServerUtil.request(params, handler, showloadingAt, new TypeToken<Member>() {
		}, true, true);
	}

	public static void setProfilePost(List<KeyValuePair<String, String>> profiles, IServerRequestHandler<Member> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		params.controller(c_Controller).action("SetProfile").setMethod(ServerParams.Method.Post);
		// Each pair adds field then value in list order; unlike SetProfile there is no change
		// check, so an empty list still sends a request with no field entries.
		for (KeyValuePair<String, String> pro : profiles) {
			params.add("field", pro.key);
			params.add("value", pro.value);
		}

		ServerUtil.request(params, handler, showloadingAt, new TypeToken<Member>() {
		}, true, true);
	}

	public static void SetSearchFilter(SearchFilter filter, IServerRequestHandler<ServerUtil.EmptyResult> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		// Only filter.Province is read from the filter and sent, and the request goes as POST.
		params.controller(c_Controller).action("SetSearchFilter").add("Province", filter.Province).setMethod(ServerParams.Method.Post);

		ServerUtil.request(params, handler, showloadingAt, new TypeToken<ServerUtil.EmptyResult>() {
		});
	}

	/**
	 * 砰心动列表
	 * 
	 * @param handler
	 * @param showloadingAt
	 */
	public static void HeartMoveList(int page, IServerRequestHandler<List<Member>> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		// Like Home, page is chosen by the caller and count is fixed at 99, but this request is
		// sent as POST.
		params.controller(c_Controller).action("HeartMoveList").add("page", page).add("count", 99).setMethod(ServerParams.Method.Post);

		ServerUtil.request(params, handler, showloadingAt, new TypeToken<List<Member>>() {
		});
	}

	/**
	 * 怦然心动
	 * 
	 * @param handler
	 * @param showloadingAt
	 */
	public static void HeartMove(long userId, IServerRequestHandler<ServerUtil.EmptyResult> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		// Sends only the target userId under the HeartMove action.
		params.controller(c_Controller).action("HeartMove").add("userId", userId);

		ServerUtil.request(params, handler, showloadingAt, new TypeToken<ServerUtil.EmptyResult>() {
		});
	}

	/**
	 * 举报用户
	 * 
	 * @param handler
	 * @param showloadingAt
	 */
	public static void Denounce(long userId, IServerRequestHandler<ServerUtil.EmptyResult> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		// Takes no reason, unlike Disclose, which sends a reasonId alongside the same userId key.
		params.controller(c_Controller).action("Denounce").add("userId", userId);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<ServerUtil.EmptyResult>() {
		});
	}

	/**
	 * 
	 * 一键装逼推荐用户
	 * 
	 * @param userCount
	 * @param handler
	 * @param showloadingAt
	 */
	public static void RecommendUsersForBatchSayHi(int userCount, IServerRequestHandler<List<Member>> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		// userCount is sent as given; the reply is decoded as a list of Member.
		params.controller(c_Controller).action("RecommendUsersForBatchSayHi").add("userCount", userCount);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<List<Member>>() {
		});
	}

	/**
	 * 一键装逼
	 * 
	 * @param userCount
	 * @param handler
	 * @param showloadingAt
	 */
	public static void BatchSayHi(int userCount, IServerRequestHandler<ServerUtil.EmptyResult> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		// Sends the same userCount key as RecommendUsersForBatchSayHi but expects an EmptyResult
		// reply.
		params.controller(c_Controller).action("BatchSayHi").add("userCount", userCount);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<ServerUtil.EmptyResult>() {
		});
	}

	public static void DeletePrivatePhoto(long photoId, IServerRequestHandler<ServerUtil.EmptyResult> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		// photoId is a long sent under its own key, separate from the userId keys used elsewhere
		// in this class.
		params.controller(c_Controller).action("DeletePrivatePhoto").add("photoId", photoId);
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<ServerUtil.EmptyResult>() {
		});
	}

	public static void MayInterest(IServerRequestHandler<List<Member>> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		// No parameters; the reply is decoded as a list of Member.
		params.controller(c_Controller).action("MayInterest");
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<List<Member>>() {
		});
	}

	public static void AppInfos(IServerRequestHandler<AppInfos> handler, Context showloadingAt) {
		ServerParams params = new ServerParams();
		// No parameters; the reply is decoded as a single AppInfos object.
		params.controller(c_Controller).action("AppInfos");
		ServerUtil.request(params, handler, showloadingAt, new TypeToken<AppInfos>() {
		});
	}
}
