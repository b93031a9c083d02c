// Stand-in for the web-view framework (not the framework itself): an Activity that loads the page
// into a WebView and lets the page's scripts call the native plug-ins that res/xml/plugins.xml
// registers, through the JavaScript interface Bridge.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import java.util.HashMap;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

public class DroidGap extends Activity {

	/**
	 * The name under which the page finds the bridge: _cordovaNative.exec(service, action,
	 * callbackId, argsJson).
	 */
	public static final String BRIDGE_NAME = "_cordovaNative";

	protected LinearLayout root;
	protected WebView appView;

	private final HashMap<String, Plugin> mPlugins = new HashMap<String, Plugin>();
	private Plugin mActivityResultCallback;

	/**
	 * Creates the web view inside root on the first call, then loads url into it.
	 */
	public void loadUrl(String url) {
		if (appView == null) {
			appView = new WebView(this);
			appView.getSettings().setJavaScriptEnabled(true);
			appView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
			root.addView(appView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		appView.loadUrl(url);
	}

	/**
	 * Runs a statement in the page, on the UI thread.
	 */
	public void sendJavascript(final String statement) {
		runOnUiThread(new Runnable() {
			public void run() {
				appView.loadUrl("javascript:" + statement);
			}
		});
	}

	public Context getContext() {
		return this;
	}

	/**
	 * Starts an activity whose result goes to the plug-in's onActivityResult.
	 */
	public void startActivityForResult(Plugin command, Intent intent, int requestCode) {
		mActivityResultCallback = command;
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (mActivityResultCallback != null) {
			mActivityResultCallback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * The plug-in registered under service, created on first use and kept.
	 */
	private Plugin getPlugin(String service) throws Exception {
		Plugin plugin = mPlugins.get(service);
		if (plugin == null) {
			plugin = (Plugin) Class.forName(getPluginClassName(service)).newInstance();
			plugin.setContext(this);
			mPlugins.put(service, plugin);
		}
		return plugin;
	}

	private String getPluginClassName(String service) throws Exception {
		XmlResourceParser xml = getResources().getXml(getResources().getIdentifier("plugins", "xml", getPackageName()));
		try {
			while (xml.next() != XmlPullParser.END_DOCUMENT) {
				if (xml.getEventType() == XmlPullParser.START_TAG && "plugin".equals(xml.getName())
						&& service.equals(xml.getAttributeValue(null, "name"))) {
					return xml.getAttributeValue(null, "value");
				}
			}
		} finally {
			xml.close();
		}
		throw new ClassNotFoundException("No plug-in registered as " + service);
	}

	/**
	 * The page's interface to the plug-ins.
	 */
	public class Bridge {

		/**
		 * Runs action on the plug-in registered under service. OK goes to the page's success
		 * callback, ERROR to its error callback, NO_RESULT to none.
		 */
		@JavascriptInterface
		public void exec(String service, String action, String callbackId, String argsJson) {
			PluginResult result;
			try {
				// The plug-in runs at once on the calling thread, and any exception becomes an
				// ERROR result carrying its text. The framework's plug-in manager can run actions
				// on a worker thread, and it answers a missing class or bad JSON with statuses of
				// their own.
				result = getPlugin(service).execute(action, new JSONArray(argsJson), callbackId);
			} catch (Exception e) {
				result = new PluginResult(Status.ERROR, e.toString());
			}
			if (result.getStatus() == Status.OK) {
				sendJavascript(result.toSuccessCallbackString(callbackId));
			} else if (result.getStatus() == Status.ERROR) {
				sendJavascript(result.toErrorCallbackString(callbackId));
			}
		}
	}
}
