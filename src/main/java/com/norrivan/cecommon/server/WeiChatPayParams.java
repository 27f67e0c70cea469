/*
 * Holds the parameters for a payment request: one action key/value pair and an ordered list of
 * further pairs, filled by chained adders that turn int and long values into decimal strings.
 */
package com.norrivan.cecommon.server;

import java.util.LinkedList;

public class WeiChatPayParams {

	public ParamPair action;
	public LinkedList<ParamPair> params = new LinkedList<ParamPair>();

	public static class ParamPair {
		public String key;
		public String value;

		public ParamPair(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	/**
	 * Returns a new empty instance rather than this, so values added to the result do not reach
	 * the receiver.
	 */
	public WeiChatPayParams builder() {
		return new WeiChatPayParams();
	}

	/**
	 * Each call replaces the earlier action pair, so only the last one is kept.
	 */
	public WeiChatPayParams action(String key, String value) {
		action = new ParamPair(key, value);
		return this;
	}

	public WeiChatPayParams add(String key, String value) {
		params.add(new ParamPair(key, value));
		return this;
	}

	public WeiChatPayParams add(String key, int value) {
		params.add(new ParamPair(key, String.valueOf(value)));
		return this;
	}

	public WeiChatPayParams add(String key, long value) {
		params.add(new ParamPair(key, String.valueOf(value)));
		return this;
	}

}
