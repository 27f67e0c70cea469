package com.norrivan.cecommon.server;

import android.app.Dialog;
import android.content.Context;
import android.util.Base64;

import com.norrivan.cecommon.data.BodyShow;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.UploadToken;
import com.norrivan.cecommon.utils.ViewUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;

/**
 * Uploads a local file: UserV2/GetObjectUploadToken, then the bytes with token.Method to token.Url
 * (the object is then served at token.Url), then the action that uses the object. Runs on the HTTP
 * client's thread; a failing step ends the chain in the handler's fail.
 */
public class ObjectUploadUtil {

	/**
	 * Head photo, private photo or recording of the user; the handler gets the updated Member.
	 */
	public static void UploadMySimpleObject(final String localPath, final CoreEnums.CloudObjectType objectType, final IServerRequestHandler<Member> handler, Context showloadingAt) {
		inBackground(showloadingAt, new Runnable() {
			@Override
			public void run() {
				UploadToken token = upload(localPath, objectType, 0, handler);
				if (token != null) {
					ServerUtil_UserV2.SetOrAddObject(token.ObjectID, objectType, handler, null, false);
				}
			}
		});
	}

	/**
	 * Photo, private photo or recording sent to toUserId as a message whose content is the object
	 * URL.
	 */
	public static void UploadChatObject(final String localPath, final CoreEnums.MessageContentType contentType, final long toUserId, final IServerRequestHandler<ServerUtil_MessageV2.MessageV2_Send> handler, Context showloadingAt) {
		inBackground(showloadingAt, new Runnable() {
			@Override
			public void run() {
				CoreEnums.CloudObjectType objectType = contentType == CoreEnums.MessageContentType.Recording ? CoreEnums.CloudObjectType.Recording : CoreEnums.CloudObjectType.PrivatePhoto;
				UploadToken token = upload(localPath, objectType, toUserId, handler);
				if (token != null) {
					ServerUtil_MessageV2.SendSync(toUserId, token.Url, contentType, handler, null);
				}
			}
		});
	}

	/**
	 * Photo and, when recordingPath is not null, a recording, published as a body show; the
	 * handler gets the user's body shows.
	 */
	public static void UploadBodyShow(final String photoPath, final String recordingPath, final String content, final IServerRequestHandler<List<BodyShow>> handler) {
		inBackground(null, new Runnable() {
			@Override
			public void run() {
				UploadToken photo = upload(photoPath, CoreEnums.CloudObjectType.PrivatePhoto, 0, handler);
				if (photo == null) {
					return;
				}
				String recordingUrl = null;
				if (recordingPath != null) {
					UploadToken recording = upload(recordingPath, CoreEnums.CloudObjectType.Recording, 0, handler);
					if (recording == null) {
						return;
					}
					recordingUrl = recording.Url;
				}
				ServerUtil_BodyShow.AddBodyShow("", content, photo.Url, recordingUrl, handler, null, false);
			}
		});
	}

	private static void inBackground(Context showloadingAt, final Runnable steps) {
		final Dialog loading = showloadingAt == null ? null : ViewUtil.newLoadingDialog(showloadingAt);
		ViewUtil.safelyShowDialog(loading);
		ServerUtil.c_Client.getDispatcher().getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					steps.run();
				} finally {
					ViewUtil.safelyDismissDialog(loading);
				}
			}
		});
	}

	/**
	 * Returns the token of the stored object, or null after calling handler's fail.
	 */
	private static UploadToken upload(String localPath, CoreEnums.CloudObjectType objectType, long toUserId, final IServerRequestHandler<?> handler) {
		byte[] bytes;
		String md5;
		try {
			bytes = readFile(localPath);
			md5 = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(bytes), Base64.NO_WRAP);
		} catch (IOException | NoSuchAlgorithmException e) {
			fail(handler, null, null, e);
			return null;
		}
		final UploadToken[] token = new UploadToken[1];
		ServerUtil_UserV2.GetObjectUploadToken(md5, objectType, toUserId, new IServerRequestHandler<UploadToken>() {
			@Override
			public void success(UploadToken data) {
				token[0] = data;
			}

			@Override
			public void fail(Request request, Response response, Exception e) {
				ObjectUploadUtil.fail(handler, request, response, e);
			}
		}, null, false);
		if (token[0] == null) {
			return null;
		}
		Request.Builder builder = new Request.Builder().url(token[0].Url).method(token[0].Method, RequestBody.create(null, bytes));
		if (token[0].Headers != null) {
			for (Map.Entry<String, String> header : token[0].Headers.entrySet()) {
				builder.header(header.getKey(), header.getValue());
			}
		}
		Request request = builder.build();
		Response response = null;
		try {
			response = ServerUtil.c_Client.newCall(request).execute();
			response.body().close();
			if (!response.isSuccessful()) {
				throw new IOException("upload: HTTP " + response.code());
			}
		} catch (IOException e) {
			fail(handler, request, response, e);
			return null;
		}
		return token[0];
	}

	private static byte[] readFile(String path) throws IOException {
		BufferedSource source = Okio.buffer(Okio.source(new File(path)));
		try {
			return source.readByteArray();
		} finally {
			source.close();
		}
	}

	private static void fail(IServerRequestHandler<?> handler, Request request, Response response, Exception e) {
		if (handler != null) {
			handler.fail(request, response, e);
		}
	}
}
