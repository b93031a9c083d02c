/*
 * Checks how the activity moves between its screens: the list and page children of view_animator,
 * the review screen, and the still picture that web_animator shows during a page transition.
 * back() sends a Back key press and idles, and shown() reads which child an animator displays.
 * Each step is checked after a bridge call or a key press.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import org.junit.Test;

public class TransitionTest extends PageTest {

	private int shown(int animator) {
		return ((ViewAnimator) activity.findViewById(animator)).getDisplayedChild();
	}

	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void pageReadyBackAndDoneMoveBetweenListAndPage() {
		exec("AppManager", "createApp", app(2, ""));
		assertEquals(0, shown(R.id.view_animator));
		assertEquals(ok(null, false), exec("AppManager", "pageReady", "[]"));
		exec("AppManager", "pageReady", "[]");
		// After two pageReady calls the animator is expected to show child 2, the page.
		assertEquals(2, shown(R.id.view_animator));
		// While the page shows, Back is passed to the page as backButtonPressed instead of
		// leaving. Once onApplicationDone returns to child 0, Back finishes the activity.
		back();
		assertEquals("javascript:navigator.appManager.backButtonPressed();", page());
		exec("AppManager", "onApplicationDone", "[]");
		assertEquals(0, shown(R.id.view_animator));
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reviewScreenAnswersAndComesBackWhenARevuAppIsDone() {
		// The review screen is expected to open without any app having been created.
		exec("AppManager", "showExperience", "[]");
		View revu = activity.findViewById(R.id.revu_layout);
		assertEquals(View.VISIBLE, revu.getVisibility());
		assertEquals("Email", ((EditText) activity.findViewById(R.id.emailEdit)).getHint().toString());
		assertEquals("Code", ((EditText) activity.findViewById(R.id.codeEdit)).getHint().toString());
		((EditText) activity.findViewById(R.id.emailEdit)).setText("a@b.c");
		activity.findViewById(R.id.startButton).performClick();
		// Start answers the typed email and the empty code as a JSON object message and keeps the
		// callback.
		assertEquals(ok("{\"email\":\"a@b.c\",\"code\":\"\"}", true), page());
		assertEquals(ok(null, false), exec("AppManager", "hideExperience", "[]"));
		assertEquals(View.GONE, revu.getVisibility());

		exec("AppManager", "createApp", app(2, ",\"revu\":true"));
		// For an app created with "revu":true, Back from its list is expected to hide the app,
		// reset the page's Experience script and show the review screen again. A second Back then
		// finishes.
		back();
		assertEquals(View.GONE, activity.findViewById(R.id.application).getVisibility());
		assertEquals("javascript:Experience.reset();", page());
		assertEquals(View.VISIBLE, revu.getVisibility());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRevuAppDoneBeforeAnyReviewShowsTheReviewScreen() {
		assertEquals(ok(null, false), exec("AppManager", "hideExperience", "[]"));
		exec("AppManager", "createApp", app(2, ",\"revu\":true"));
		// Even after hideExperience ran before any review screen was shown, a revu app's Back must
		// still bring the review screen up.
		back();
		assertEquals(View.GONE, activity.findViewById(R.id.application).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.revu_layout).getVisibility());
	}

	@Test
	public void transitionShowsAStillPictureThenThePage() {
		exec("AppManager", "createApp", app(0, ""));
		for (String goBack : new String[] { "true", "false" }) {
			// prepareTransition is expected to show a bitmap of the page as child 1. doTransition
			// then returns to child 0, whether its argument is true or false.
			assertEquals(ok(null, false), exec("AppManager", "prepareTransition", "[]"));
			assertEquals(1, shown(R.id.web_animator));
			assertTrue(((ImageView) activity.findViewById(R.id.web_screenshot)).getDrawable() instanceof BitmapDrawable);
			exec("AppManager", "doTransition", "[" + goBack + "]");
			assertEquals(0, shown(R.id.web_animator));
		}
	}
}
