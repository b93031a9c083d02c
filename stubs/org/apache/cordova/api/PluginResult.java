// Stand-in for the web-view framework (not the framework itself): holds the result statuses that
// the plug-ins import; com.phonegap.api.PluginResult carries the result.
package org.apache.cordova.api;

public class PluginResult {

	/**
	 * Only three statuses here, unlike Cordova, whose Status also includes INVALID_ACTION and
	 * JSON_EXCEPTION.
	 */
	public enum Status {
		NO_RESULT, OK, ERROR
	}
}
