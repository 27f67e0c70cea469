/*
 * All calls share c_Client. Each request goes through newRequest, which turns the ordered pairs
 * into a form body or a query string, and newRequestBuilder, which adds Basic auth only when both
 * the stored user id and password exist. send shows the optional loading dialog, runs the call
 * async or blocking, dismisses the dialog and passes the response to deliver, which buffers the
 * body, checks the status and parses it. downloadObject takes its own path: it writes raw bytes
 * into the object cache instead of parsing them.
 */
package com.norrivan.cecommon.server;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norrivan.cecommon.CEConfig;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.storage.CacheObject;
import com.norrivan.cecommon.utils.JsonUtil;
import com.norrivan.cecommon.utils.ViewUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends BASE/Controller/Action (GET query, or a form POST) and parses a 200 reply as the JSON of T;
 * any other status, a network error or a reply that does not parse goes to fail. Async callbacks
 * run on the HTTP client's thread, sync ones on the calling thread; the handler may be null.
 */
public class ServerUtil {
	/**
	 * One shared client for the whole package; ObjectUploadUtil also uses it and runs its steps on
	 * this client's dispatcher executor.
	 */
	static final OkHttpClient c_Client = new OkHttpClient();

	/**
	 * Reply of actions whose answer carries nothing.
	 */
	public static class EmptyResult {
	}

	public static <T> void request(ServerParams params, IServerRequestHandler<T> handler, Context showLoadingAt, TypeToken<T> type) {
		// Defaults to async and to GET unless params.method is Post.
		request(params, handler, showLoadingAt, type, true, false);
	}

	public static <T> void request(ServerParams params, IServerRequestHandler<T> handler, Context showLoadingAt, TypeToken<T> type, boolean async) {
		request(params, handler, showLoadingAt, type, async, false);
	}

	public static <T> void request(ServerParams params, IServerRequestHandler<T> handler, Context showLoadingAt, TypeToken<T> type, boolean async, boolean post) {
		// Plain concatenation with no escaping: controller UserV2 and action SetOrAddObject give
		// the base followed by UserV2/SetOrAddObject.
		String url = CEConfig.c_ServerUrl + params.controller + "/" + params.action;
		// POST is used when either the flag or the params' method asks for it.
		send(newRequest(url, params.params, post || params.method == ServerParams.Method.Post), handler, showLoadingAt, type, async);
	}

	/**
	 * Pay service: the action pair and then the params, as a query on the server address.
	 */
	public static <T> void request(WeiChatPayParams params, IServerRequestHandler<T> handler, Context showLoadingAt, TypeToken<T> type, boolean async) {
		// Copies the list so the caller's params stay unchanged, then puts the action pair first
		// in the query.
		List<WeiChatPayParams.ParamPair> pairs = new ArrayList<WeiChatPayParams.ParamPair>(params.params);
		pairs.add(0, params.action);
		send(newRequest(CEConfig.c_ServerUrl, pairs, false), handler, showLoadingAt, type, async);
	}

	/**
	 * Hands back the local path of the object at url, fetching it into the object cache unless it
	 * is there already; a file:// url is handed back as its path.
	 */
	public static void downloadObject(final String url, final IServerRequestHandler<String> handler, Context showLoadingAt) {
		// Computed first because both the cached branch and the download write use this path.
		final String path = CacheObject.getObjectCachePath(url);
		// Neither case touches the network, and success runs on the calling thread before this
		// returns.
		if (url.startsWith("file://") || CacheObject.isCacheExist(url)) {
			if (handler != null) {
				handler.success(path);
			}
			return;
		}
		final Dialog loading = showLoadingAt == null ? null : ViewUtil.newLoadingDialog(showLoadingAt);
		ViewUtil.safelyShowDialog(loading);
		final Request request = new Request.Builder().url(url).build();
		// Always async; both callbacks run on the client's dispatcher thread.
		c_Client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				ViewUtil.safelyDismissDialog(loading);
				if (handler != null) {
					handler.fail(req, null, e);
				}
			}

			@Override
			public void onResponse(Response response) {
				ViewUtil.safelyDismissDialog(loading);
				try {
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					// The bytes go to a temp file in the target's own directory and are then
					// renamed, so path never holds a half-written file, and the rename stays
					// within one directory.
					File part = File.createTempFile("download", null, new File(path).getParentFile());
					OutputStream out = new FileOutputStream(part);
					try {
						// The whole body is held in memory before it is written.
						out.write(response.body().bytes());
					} finally {
						out.close();
					}
					// renameTo reports failure by returning false rather than throwing, so the
					// false is turned into an IOException.
					if (!part.renameTo(new File(path))) {
						throw new IOException("cannot write " + path);
					}
				} catch (IOException e) {
					if (handler != null) {
						handler.fail(request, response, e);
					}
					return;
				}
				if (handler != null) {
					handler.success(path);
				}
			}
		});
	}

	private static Request.Builder newRequestBuilder(String url) {
		Request.Builder builder = new Request.Builder().url(url);
		// Null user id or password means no Authorization header, and the request goes out without
		// credentials.
		Long userId = CEStorage.inst().getUserId();
		String password = CEStorage.inst().getPassword();
		if (userId != null && password != null) {
			builder.header("Authorization", Credentials.basic(String.valueOf(userId), password));
		}
		return builder;
	}

	private static Request newRequest(String url, List<WeiChatPayParams.ParamPair> params, boolean post) {
		if (post) {
			FormEncodingBuilder form = new FormEncodingBuilder();
			for (WeiChatPayParams.ParamPair p : params) {
				// Repeated keys are each added, in list order.
				form.add(p.key, p.value);
			}
			return newRequestBuilder(url).post(form.build()).build();
		}
		// HttpUrl percent-encodes the pairs; (a,1) then (a,2) gives ?a=1&a=2.
		HttpUrl.Builder query = HttpUrl.parse(url).newBuilder();
		for (WeiChatPayParams.ParamPair p : params) {
			query.addQueryParameter(p.key, p.value);
		}
		return newRequestBuilder(query.build().toString()).build();
	}

	private static <T> void send(final Request request, final IServerRequestHandler<T> handler, Context showLoadingAt, final TypeToken<T> type, boolean async) {
		final Dialog loading = showLoadingAt == null ? null : ViewUtil.newLoadingDialog(showLoadingAt);
		ViewUtil.safelyShowDialog(loading);
		// In async mode the callbacks run on the dispatcher thread, so a handler that touches
		// views must post back to the UI thread.
		if (async) {
			c_Client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Request req, IOException e) {
					ViewUtil.safelyDismissDialog(loading);
					if (handler != null) {
						// A network failure has no response, so fail gets null for it.
						handler.fail(req, null, e);
					}
				}

				@Override
				public void onResponse(Response response) {
					ViewUtil.safelyDismissDialog(loading);
					deliver(request, response, handler, type);
				}
			});
			return;
		}
		Response response;
		try {
			// Blocks the calling thread until the reply arrives, and the handler runs before send
			// returns.
			response = c_Client.newCall(request).execute();
		} catch (IOException e) {
			ViewUtil.safelyDismissDialog(loading);
			if (handler != null) {
				handler.fail(request, null, e);
			}
			return;
		}
		// In both modes the dialog is dismissed before the handler runs.
		ViewUtil.safelyDismissDialog(loading);
		deliver(request, response, handler, type);
	}

	private static <T> void deliver(Request request, Response response, IServerRequestHandler<T> handler, TypeToken<T> type) {
		T data = null;
		Exception error = null;
		try {
			// string() reads and closes the body, so it can be read only once; the rebuilt
			// response below gives fail a readable copy.
			String body = response.body().string();
			// the body is kept so that a fail handler can still read it
			response = response.newBuilder().body(ResponseBody.create(response.body().contentType(), body)).build();
			// The status is checked only after buffering, so a non-2xx reply still reaches fail
			// with its body intact.
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code());
			}
			data = JsonUtil.fromJson(body, type);
			// A null parse result counts as a failure, so success never gets null.
			if (data == null) {
				throw new JsonParseException("reply is not " + type.getType() + ": " + body);
			}
		} catch (IOException e) {
			error = e;
		} catch (JsonParseException e) {
			error = e;
		}
		// With no handler the reply is still read, and any error is dropped.
		if (handler == null) {
			return;
		}
		if (error == null) {
			// Reached only for a 2xx reply that parsed to a non-null T.
			handler.success(data);
		} else {
			handler.fail(request, response, error);
		}
	}
}
