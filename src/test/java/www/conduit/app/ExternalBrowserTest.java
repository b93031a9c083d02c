/*
 * Checks the ExternalBrowser service, whose openLink has three paths: a full-screen browser
 * activity, a modal one sized from a rectangle, or the system viewer. The service reports URL
 * changes and closings to the page as scripts on navigator.webBrowser. Robolectric only records
 * started activities, so each test builds them from their intents and drives their lifecycle
 * itself. The page's answers are read with page() after idle() lets posted work run.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import www.conduit.app.pgplugins.exbrowse.FullScrExternalBrowser;
import www.conduit.app.pgplugins.exbrowse.ModalExternalBrowser;

public class ExternalBrowserTest extends PageTest {

	/**
	 * The script the page gets when a link closes. Every kind of close is expected to pass the
	 * string "null" as the argument.
	 */
	private static final String CLOSED = "javascript:navigator.webBrowser.__onLinkClosed(\"null\");";

	/**
	 * Checks that the script is an error callback and that its message field is exactly the given
	 * text, for example "Link already open".
	 */
	private void assertError(String script, String message) {
		assertError(script);
		assertTrue(script, script.contains("\"message\":\"" + message + "\""));
	}

	@Test
	public void fullScreenBrowserLoadsReportsUrlsAndCloses() {
		String open = "[{\"url\":\"http://localhost/a\",\"title\":\"Title\",\"activityText\":\"Loading\"}]";
		assertEquals(ok(null, false), exec("ExternalBrowser", "openLink", open));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullScrExternalBrowser.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the browser loads its URL and shows its progress
		// dialog as it would on a device.
		ActivityController<FullScrExternalBrowser> browser = Robolectric.buildActivity(FullScrExternalBrowser.class, intent).setup();
		WebView view = (WebView) browser.get().findViewById(R.id.webview_ext_browser);
		assertEquals("http://localhost/a", shadowOf(view).getLastLoadedUrl());
		assertEquals("Title", browser.get().getTitle());
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Loading", shadowOf(dialog).getMessage());

		// Calls the client as the web view would when a new page starts loading. The browser is
		// expected to pass the URL on to the page, quoted as a JSON string.
		shadowOf(view).getWebViewClient().onPageStarted(view, "http://localhost/b", null);
		idle();
		assertEquals("javascript:navigator.webBrowser.__onURLChangedEvent(" + JSONObject.quote("http://localhost/b") + ");", page());
		// A second openLink while a link is open must fail. setRect applies only to the modal
		// browser, so on the full-screen one it must answer "Illegal state".
		assertError(exec("ExternalBrowser", "openLink", open), "Link already open");
		assertError(exec("ExternalBrowser", "setRect", "[{\"left\":0,\"top\":0,\"width\":10,\"height\":10}]"), "Illegal state");

		// closeLink answers at once and finishes the browser, but the closed event is expected
		// only once the browser pauses. That is why pause and idle run before the page is read.
		assertEquals(ok(null, false), exec("ExternalBrowser", "closeLink", "[]"));
		assertTrue(browser.get().isFinishing());
		browser.pause();
		idle();
		assertEquals(CLOSED, page());
		browser.stop().destroy();
		// After destroy no link is open, so a second close is an error.
		assertError(exec("ExternalBrowser", "closeLink", "[]"), "Link not open");
	}

	@Test
	public void modalBrowserTakesTheScaledRectangle() {
		// The rectangle is given on a 320 by 480 grid and scaled to the display. On a 480 by 800
		// display, x is 1.5 and y is about 1.667, so left 10 becomes 15, top 20 becomes 33 and
		// height 240 becomes 400.
		exec("ExternalBrowser", "openLink", "[{\"url\":\"http://localhost/a\",\"isModal\":true,"
				+ "\"rect\":{\"left\":10,\"top\":20,\"width\":160,\"height\":240}}]");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ModalExternalBrowser.class.getName(), intent.getComponent().getClassName());
		ModalExternalBrowser modal = Robolectric.buildActivity(ModalExternalBrowser.class, intent).setup().get();
		Display display = activity.getWindowManager().getDefaultDisplay();
		float x = display.getWidth() / 320f;
		float y = display.getHeight() / 480f;
		WindowManager.LayoutParams window = modal.getWindow().getAttributes();
		assertEquals(Math.round(10 * x), window.x);
		assertEquals(Math.round(20 * y), window.y);
		assertEquals(Math.round(160 * x), window.width);
		assertEquals(Math.round(240 * y), window.height);

		assertEquals(ok(null, false), exec("ExternalBrowser", "setRect", "[{\"left\":0,\"top\":0,\"width\":320,\"height\":480}]"));
		assertEquals(display.getWidth(), modal.getWindow().getAttributes().width);
		// A rectangle that has only left is expected to be refused.
		assertError(exec("ExternalBrowser", "setRect", "[{\"left\":0}]"), "Illegal arguments");

		// turned a quarter to landscape, the page's grid is 480 by 320
		RuntimeEnvironment.setQualifiers("+land");
		// Resources and the display are both turned, so a 480 by 320 rectangle must fill the
		// rotated display in width and height. The scale therefore has to follow the rotation, not
		// the portrait grid.
		shadowOf(display).setRotation(Surface.ROTATION_90);
		exec("ExternalBrowser", "setRect", "[{\"left\":0,\"top\":0,\"width\":480,\"height\":320}]");
		assertEquals(display.getWidth(), modal.getWindow().getAttributes().width);
		assertEquals(display.getHeight(), modal.getWindow().getAttributes().height);
	}

	@Test
	public void systemViewerReturnsCloseTheLink() {
		// With useExternalBrowser the link goes to the system viewer as ACTION_VIEW, started for a
		// result.
		exec("ExternalBrowser", "openLink", "[{\"url\":\"http://localhost/doc\",\"useExternalBrowser\":true}]");
		IntentForResult viewer = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, viewer.intent.getAction());
		assertEquals("http://localhost/doc", viewer.intent.getDataString());
		// Delivering the viewer's result to the activity is expected to close the link.
		shadowOf(activity).receiveResult(viewer.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(CLOSED, page());

		// A YouTube link is expected to start the viewer without asking for a result. The close
		// then comes when the main activity resumes, which pause().resume() brings about.
		exec("ExternalBrowser", "openLink", "[{\"url\":\"http://www.youtube.com/watch?v=1\"}]");
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		controller.pause().resume();
		idle();
		assertEquals(CLOSED, page());
	}
}
