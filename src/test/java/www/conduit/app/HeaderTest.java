/*
 * Checks the header bar of the app screen through AppManager: its title, the info-bar buttons
 * placed on the right or left, the refresh button, and the bar's visibility calls. Each test first
 * creates a list-type app (navType 2), whose title from app() is "My App".
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

public class HeaderTest extends PageTest {

	private ViewGroup side(int id) {
		return (ViewGroup) activity.findViewById(id);
	}

	@Test
	public void renderHeaderShowsTheTitle() {
		exec("AppManager", "createApp", app(2, ""));
		assertEquals(ok(null, false), exec("AppManager", "renderHeader", "[]"));
		assertEquals("My App", ((TextView) activity.findViewById(R.id.header_text)).getText().toString());
	}

	@Test
	public void infoBarButtonsGoOnEitherSideAnswerTapsAndGo() {
		exec("AppManager", "createApp", app(2, ""));
		// The arguments are [id, "", side]; true places the button in the right layout and false
		// in the left. Adding answers the id without keeping the callback, while a tap later
		// answers the same id with keepCallback true.
		assertEquals(ok(7, false), exec("AppManager", "addInfoBarButton", "[7,\"\",true]"));
		assertEquals(ok(8, false), exec("AppManager", "addInfoBarButton", "[8,\"\",false]"));
		side(R.id.header_right_layout).getChildAt(0).performClick();
		assertEquals(ok(7, true), page());
		side(R.id.header_left_layout).getChildAt(0).performClick();
		assertEquals(ok(8, true), page());

		assertEquals(ok(null, false), exec("AppManager", "removeInfoBarButton", "[7]"));
		assertEquals(0, side(R.id.header_right_layout).getChildCount());
		assertEquals(1, side(R.id.header_left_layout).getChildCount());
		// Removing an id that is already gone still answers success.
		assertEquals(ok(null, false), exec("AppManager", "removeInfoBarButton", "[7]"));
		// Clears both sides, so the left button added as 8 goes too.
		exec("AppManager", "removeAllInfoBarButtons", "[]");
		assertEquals(0, side(R.id.header_left_layout).getChildCount());
	}

	@Test
	public void refreshButtonAnswersTapsUntilRemoved() {
		exec("AppManager", "createApp", app(2, ""));
		exec("AppManager", "addRefreshButton", "[]");
		activity.findViewById(R.id.refresh).performClick();
		// A refresh tap answers with no message and keeps the callback.
		assertEquals(ok(null, true), page());
		assertEquals(ok(null, false), exec("AppManager", "removeRefreshButton", "[]"));
		// Removal takes the view out of the hierarchy, so looking it up gives null.
		assertNull(activity.findViewById(R.id.refresh));
	}

	@Test
	public void infoBarVisibility() {
		exec("AppManager", "createApp", app(2, ""));
		exec("AppManager", "hideInfoBar", "[]");
		// The visibility query answers its boolean as the message, and each hide, show or toggle
		// is applied before the next query.
		assertEquals(ok(false, false), exec("AppManager", "isInfoBarVisable", "[]"));
		exec("AppManager", "showInfoBar", "[]");
		assertEquals(ok(true, false), exec("AppManager", "isInfoBarVisable", "[]"));
		exec("AppManager", "toggleInfoBar", "[]");
		assertEquals(ok(false, false), exec("AppManager", "isInfoBarVisable", "[]"));
	}
}
