/*
 * Page-level tests of the ad plugin: they create an app through AppManager, call Ads.displayAd
 * with a JSON argument, and check the views and what the page receives. The first test goes
 * through the three display types and a tap, and the second checks where the ad goes when the
 * navigation is bottom tabs.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class AdsTest extends PageTest {

	@Test
	public void displayAdShowsNoneTextOrImageAndReportsTaps() throws Exception {
		// The ad container exists only once an app has been created.
		exec("AppManager", "createApp", app(2, ""));
		View container = activity.findViewById(R.id.ad_container);
		// Display type 0 hides the container.
		assertEquals(ok(null, false), exec("Ads", "displayAd", "[{\"displayType\":0}]"));
		assertEquals(View.GONE, container.getVisibility());

		// Display type 1 shows the text and hides the image.
		assertEquals(ok(null, false), exec("Ads", "displayAd", "[{\"displayType\":1,\"text\":\"Buy now\"}]"));
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(0xff445566, ((ColorDrawable) container.getBackground()).getColor());
		assertEquals("Buy now", ((TextView) container.findViewById(R.id.textAdText)).getText().toString());
		assertEquals(View.GONE, container.findViewById(R.id.imageAd).getVisibility());

		ImageServer server = new ImageServer();
		// Display type 2 hides the text and loads the image from the local test server.
		exec("Ads", "displayAd", "[{\"displayType\":2,\"imageUrl\":\"" + server.url(30) + "\"}]");
		ImageView image = (ImageView) container.findViewById(R.id.imageAd);
		assertEquals(View.GONE, container.findViewById(R.id.textAdLayout).getVisibility());
		// The download is asynchronous; the image counts as loaded once the view holds a bitmap
		// drawable instead of the placeholder.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		server.stop();

		// A tap on the container has to reach the page as a call to the ad-clicked handler.
		container.performClick();
		assertEquals("javascript:AdsAndroidPlugin.adClicked();", page());
		// An empty argument array is an error.
		assertError(exec("Ads", "displayAd", "[]"));
	}

	@Test
	public void bottomTabsTakeTheAdBelowThePage() {
		exec("AppManager", "createApp", app(0, ""));
		// The bottom tabs have to be rendered before the ad so the test can check the ad's place
		// below them.
		exec("AppManager", "renderNavigation", "[]");
		exec("Ads", "displayAd", "[{\"displayType\":1,\"text\":\"Buy\"}]");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_tabs_ad_container).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());
		View tabs = activity.findViewById(R.id.bottom_tabs);
		assertTrue(tabs.getHeight() > 0);
		// The ad's top at or below the tabs' bottom means it sits under the tabs, not over them.
		assertTrue(activity.findViewById(R.id.bottom_tabs_ad_container).getTop() >= tabs.getBottom());
	}
}
