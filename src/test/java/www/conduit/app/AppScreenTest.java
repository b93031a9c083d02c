/*
 * Drives the navigation part of the app screen through the page bridge: each test creates an app
 * with app(navType, ...), renders its navigation, then inspects the views or taps them. navType
 * indexes NAVIGATION and ITEMS in step, so 0 and 1 are the two tab bars and 2 and 3 the list and
 * grid layouts. item() and label() turn a navType and an item position into the shown view or its
 * text. Taps are checked through page(), the last script the page got.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class AppScreenTest extends PageTest {

	/**
	 * For each navType, NAVIGATION holds the container that must be the only one shown. ITEMS
	 * holds the view whose children or adapter give the items. For the tab bars that is the same
	 * view; for the list and grid it is a separate list or grid view.
	 */
	private static final int[] NAVIGATION = { R.id.bottom_tabs, R.id.top_tabs, R.id.list_layout, R.id.grid_layout };
	private static final int[] ITEMS = { R.id.bottom_tabs, R.id.top_tabs, R.id.list_view, R.id.grid_view };

	/**
	 * Adapter views build item views on demand, so the adapter makes a fresh view with nothing to
	 * reuse. A tab bar is a plain ViewGroup whose children are the items. For example, item(3, 1)
	 * asks the grid's adapter for position 1, and item(0, 1) takes the second child of
	 * bottom_tabs.
	 */
	private View item(int navType, int index) {
		View items = activity.findViewById(ITEMS[navType]);
		if (items instanceof AdapterView) {
			return ((AdapterView<?>) items).getAdapter().getView(index, null, (ViewGroup) items);
		}
		return ((ViewGroup) items).getChildAt(index);
	}

	private String label(int navType, int index) {
		// Tab items keep their text in tabsText, and list and grid items keep it in
		// list_item_text, so navType 0 and 1 take the first.
		int text = navType < 2 ? R.id.tabsText : R.id.list_item_text;
		return ((TextView) item(navType, index).findViewById(text)).getText().toString();
	}

	@Test
	public void createAppShowsEachNavigationTypeWithItsItems() {
		for (int navType = 0; navType < 4; navType++) {
			// createApp is expected to answer a plain success with no message and no kept
			// callback. renderNavigation's own answer is not checked.
			assertEquals(ok(null, false), exec("AppManager", "createApp", app(navType, "")));
			exec("AppManager", "renderNavigation", "[]");
			assertEquals(View.VISIBLE, activity.findViewById(R.id.application).getVisibility());
			for (int other = 0; other < 4; other++) {
				// Exactly the container matching navType may be shown. isShown is false if the
				// view or any of its parents is not visible.
				assertEquals(other == navType, activity.findViewById(NAVIGATION[other]).isShown());
			}
			// Position 1 is the second of the three items app() sends, labelled "Two".
			assertEquals("Two", label(navType, 1));
		}
		// app() sends appBGColor "#112233", and the background view is expected to carry that
		// colour with full alpha.
		assertEquals(0xff112233, ((ColorDrawable) activity.findViewById(R.id.background_color).getBackground()).getColor());
	}

	@Test
	public void tabTapsAnswerTheKeptCallbackWithTheIndex() {
		exec("AppManager", "createApp", app(0, ""));
		exec("AppManager", "renderNavigation", "[]");
		// A tap is expected to answer on the callback "cb" kept from renderNavigation, with the
		// tapped position as message and keepCallback true, so a later tap can answer again.
		item(0, 1).performClick();
		assertEquals(ok(1, true), page());
		item(0, 2).performClick();
		assertEquals(ok(2, true), page());
	}

	@Test
	public void rtlListUsesTheRtlItemsAndAnswersTaps() {
		// The extra text adds "rtl":true to the app JSON.
		exec("AppManager", "createApp", app(2, ",\"rtl\":true"));
		exec("AppManager", "renderNavigation", "[]");
		// The test expects the RTL row layout, whose first child is a TextView.
		assertTrue(((ViewGroup) item(2, 0)).getChildAt(0) instanceof TextView);
		// List rows come from the adapter, so the tap goes through the ListView's item-click
		// handling rather than a row's own click.
		shadowOf((android.widget.ListView) activity.findViewById(R.id.list_view)).performItemClick(2);
		assertEquals(ok(2, true), page());
	}

	@Test
	public void updateNavigationItemChangesItOrAnswersError() throws Exception {
		ImageServer server = new ImageServer();
		exec("AppManager", "createApp", app(1, ""));
		exec("AppManager", "renderNavigation", "[]");
		// url(7) serves a PNG 7 pixels wide. The update answers success at once while the icon
		// loads in the background, which is why the drawable is awaited.
		assertEquals(ok(null, false), exec("AppManager", "updateNavigationItem", "[1,{\"label\":\"Deux\",\"icon\":\"" + server.url(7) + "\"}]"));
		assertEquals("Deux", label(1, 1));
		ImageView icon = (ImageView) item(1, 1).findViewById(R.id.tabsIcon);
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
		// An icon value that is not a URL must give an error and leave the item as it was, so the
		// label stays "Deux".
		assertError(exec("AppManager", "updateNavigationItem", "[1,{\"icon\":\"x\"}]"));
		assertEquals("Deux", label(1, 1));
		server.stop();
	}

	@Test
	public void navigationBarVisibility() {
		exec("AppManager", "createApp", app(3, ""));
		// Uses the grid type without renderNavigation. The visibility query answers its boolean as
		// the message, without keeping the callback, and each hide, show or toggle takes effect
		// before the next query.
		assertEquals(ok(null, false), exec("AppManager", "hideNavigationBar", "[]"));
		assertEquals(ok(false, false), exec("AppManager", "isNavigationBarVisable", "[]"));
		exec("AppManager", "showNavigationBar", "[]");
		assertEquals(ok(true, false), exec("AppManager", "isNavigationBarVisable", "[]"));
		exec("AppManager", "toggleNavigationBar", "[]");
		assertEquals(ok(false, false), exec("AppManager", "isNavigationBarVisable", "[]"));
	}
}
