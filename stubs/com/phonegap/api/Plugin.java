// Stand-in for the web-view framework (not the framework itself): the base of the native
// plug-ins that the page calls through DroidGap's bridge.
package com.phonegap.api;

import android.content.Intent;

import org.apache.cordova.DroidGap;
import org.json.JSONArray;

public abstract class Plugin {

	protected DroidGap ctx;

	public void setContext(DroidGap ctx) {
		this.ctx = ctx;
	}

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	public void success(PluginResult result, String callbackId) {
		ctx.sendJavascript(result.toSuccessCallbackString(callbackId));
	}

	public void error(PluginResult result, String callbackId) {
		ctx.sendJavascript(result.toErrorCallbackString(callbackId));
	}

	public void sendJavascript(String statement) {
		ctx.sendJavascript(statement);
	}

	/**
	 * Called with the result of an activity that the plug-in started through
	 * DroidGap.startActivityForResult(plugin, intent, requestCode).
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
