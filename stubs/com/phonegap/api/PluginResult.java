// Stand-in for the web-view framework (not the framework itself): a plug-in's answer and the
// JavaScript that delivers it to the page's success or error callback.
package com.phonegap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginResult extends org.apache.cordova.api.PluginResult {

	private final Status mStatus;
	private final Object mMessage;
	private boolean mKeepCallback = false;

	private PluginResult(Status status, Object message) {
		mStatus = status;
		mMessage = message;
	}

	public PluginResult(Status status) {
		this(status, (Object) null);
	}

	public PluginResult(Status status, String message) {
		this(status, (Object) message);
	}

	public PluginResult(Status status, boolean message) {
		this(status, (Object) message);
	}

	public PluginResult(Status status, int message) {
		this(status, (Object) message);
	}

	public PluginResult(Status status, JSONObject message) {
		this(status, (Object) message);
	}

	public Status getStatus() {
		return mStatus;
	}

	public void setKeepCallback(boolean keepCallback) {
		mKeepCallback = keepCallback;
	}

	/**
	 * What the page's callback receives: {"status", "message", "keepCallback"}.
	 */
	public String getJSONString() {
		try {
			return new JSONObject().put("status", mStatus.ordinal()).put("message", mMessage)
					.put("keepCallback", mKeepCallback).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String toSuccessCallbackString(String callbackId) {
		return "cordova.callbackSuccess(" + JSONObject.quote(callbackId) + "," + getJSONString() + ");";
	}

	public String toErrorCallbackString(String callbackId) {
		return "cordova.callbackError(" + JSONObject.quote(callbackId) + "," + getJSONString() + ");";
	}
}
