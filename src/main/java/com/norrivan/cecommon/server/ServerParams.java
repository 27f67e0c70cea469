package com.norrivan.cecommon.server;

import com.norrivan.cecommon.data.CoreEnums;

import java.util.LinkedList;
import java.util.List;

/**
 * Controller, action and the ordered parameters of one request; keys may repeat and a null value
 * is left out.
 */
public class ServerParams {
	public enum Method {
		Post
	}

	String controller;
	String action;
	Method method;
	final LinkedList<WeiChatPayParams.ParamPair> params = new LinkedList<WeiChatPayParams.ParamPair>();

	public ServerParams controller(String controller) {
		this.controller = controller;
		return this;
	}

	public ServerParams action(String action) {
		this.action = action;
		return this;
	}

	public ServerParams setMethod(Method method) {
		this.method = method;
		return this;
	}

	public ServerParams add(String key, String value) {
		if (value != null) {
			params.add(new WeiChatPayParams.ParamPair(key, value));
		}
		return this;
	}

	public ServerParams add(String key, long value) {
		return add(key, String.valueOf(value));
	}

	/**
	 * One entry per id, in list order; an empty list adds nothing.
	 */
	public ServerParams add(String key, List<Long> values) {
		for (Long value : values) {
			add(key, value.longValue());
		}
		return this;
	}

	public ServerParams add(String key, CoreEnums.Gender value) {
		return value == null ? this : add(key, value.val());
	}

	public ServerParams add(String key, CoreEnums.CloudObjectType value) {
		return value == null ? this : add(key, value.val());
	}

	public ServerParams add(String key, CoreEnums.MessageContentType value) {
		return value == null ? this : add(key, value.val());
	}
}
