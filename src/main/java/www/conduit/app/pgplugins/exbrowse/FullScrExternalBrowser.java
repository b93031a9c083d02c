/*
 * In-app browser activity that fills the screen; it only runs the shared setup after the activity
 * is created.
 */
package www.conduit.app.pgplugins.exbrowse;

import android.graphics.Rect;
import android.os.Bundle;

/**
 * The in-app browser filling the screen.
 */
public class FullScrExternalBrowser extends BaseExternalBrowser {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so that the activity already exists when the base class sets
		// up.
		init();
	}

	/**
	 * Not called: ExternalBrowser resizes only a modal browser.
	 */
	@Override
	public void setRectangle(Rect rect) {
	}
}
