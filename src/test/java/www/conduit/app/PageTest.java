/*
 * Before each test, the main activity is built and taken to the resumed state, and the page's
 * WebView is found as the first child of webRoot. exec() calls the bridge with the fixed callback
 * id "cb" and returns the last URL loaded into the web view, which is how answers sent as
 * javascript: scripts are read. ok() and assertError() build or check those scripts, and idle()
 * and waitFor() advance the main looper so that posted work runs.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.apache.cordova.DroidGap;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts ConduitMainAct as the launcher does and calls its bridge as the page does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTest {

	protected ActivityController<ConduitMainAct> controller;
	protected ConduitMainAct activity;
	protected WebView web;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(ConduitMainAct.class).setup();
		activity = controller.get();
		web = (WebView) ((ViewGroup) activity.findViewById(R.id.webRoot)).getChildAt(0);
	}

	/**
	 * Runs exec(service, action, "cb", args) and returns the last script that the page got.
	 */
	protected String exec(String service, String action, String args) {
		((DroidGap.Bridge) shadowOf(web).getJavascriptInterface(DroidGap.BRIDGE_NAME)).exec(service, action, "cb", args);
		// Lets posted work run before the answer is read. page() gives the latest script, so an
		// action that sends nothing returns whatever the page got before.
		idle();
		return page();
	}

	protected String page() {
		return shadowOf(web).getLastLoadedUrl();
	}

	protected static String ok(Object message, boolean keep) {
		// ok(7, true) gives
		// javascript:cordova.callbackSuccess("cb",{"status":1,"message":7,"keepCallback":true});
		// and a null message leaves out the message key. The message is inserted as it stands, so
		// a string must already be in JSON form.
		return "javascript:cordova.callbackSuccess(\"cb\",{\"status\":1," + (message == null ? "" : "\"message\":" + message + ",")
				+ "\"keepCallback\":" + keep + "});";
	}

	protected static void assertError(String script) {
		// Compares only the text before the first comma, the call and the callback id, so any
		// status or message passes.
		assertEquals("javascript:cordova.callbackError(\"cb\"", script.substring(0, script.indexOf(',')));
	}

	/**
	 * App data JSON with three navigation items.
	 */
	protected static String app(int navType, String extra) {
		// The extra text is placed just before the closing brace, so it must start with a comma,
		// as in ",\"rtl\":true".
		return "[{\"navType\":" + navType + ",\"title\":\"My App\",\"colors\":{\"appBGColor\":\"#112233\",\"adBGColor\":\"#445566\"},"
				+ "\"navigationItems\":[{\"label\":\"One\"},{\"label\":\"Two\"},{\"label\":\"Three\"}]" + extra + "}]";
	}

	protected static void idle() {
		// Advances the paused main looper by 400 ms of simulated time, running posted tasks and
		// delayed ones due within that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/**
	 * Idles the main looper until done holds, for up to 15 s of real time.
	 */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// The condition is checked before each round, and the wait fails after 15 s of wall time.
		// Each round idles the looper and sleeps 20 ms, so background threads such as image
		// downloads can post their results.
		for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle();
		}
	}
}
