package com.norrivan.cecommon.server;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Reply of one server call: success with the parsed reply, or fail with the request, the response
 * when there was one (null on a network or local error) and the cause.
 */
public interface IServerRequestHandler<T> {
	void success(T data);

	void fail(Request request, Response response, Exception e);
}
