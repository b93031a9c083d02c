/*
 * Checks what launching the main activity does: the start page it loads, the bridge it installs, a
 * single request to the launcher for a home-screen shortcut, error answers for unknown actions or
 * services, and the static orientation and close helpers.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.util.List;

import org.apache.cordova.DroidGap;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends PageTest {

	@Test
	public void launchLoadsThePageAndAsksForAShortcutOnce() {
		assertEquals("file:///android_asset/www/index.html", page());
		assertNotNull(shadowOf(web).getJavascriptInterface(DroidGap.BRIDGE_NAME));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(1, sent.size());
		// The shortcut comes as one broadcast naming "Web App" and the app's icon resource.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
		assertEquals("Web App", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("www.conduit.app:drawable/icon", icon.resourceName);

		// A second launch in the same application must not broadcast the shortcut again, so the
		// count stays 1.
		Robolectric.buildActivity(ConduitMainAct.class).setup();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void bridgeAnswersSuccessOrErrorCallbacks() {
		assertEquals(ok(true, false), exec("AppManager", "isInfoBarVisable", "[]"));
		// With the DroidGap stub, a service that plugins.xml does not name throws
		// ClassNotFoundException in getPluginClassName, and exec turns that into an error
		// callback.
		assertError(exec("AppManager", "noSuchAction", "[]"));
		assertError(exec("NoSuchService", "isInfoBarVisable", "[]"));
	}

	@Test
	public void orientationAndClose() {
		// The static helpers are expected to act on the activity that launch() started.
		ConduitMainAct.setRequestedOrientationStat(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		ConduitMainAct.closeApp();
		assertTrue(activity.isFinishing());
	}
}
