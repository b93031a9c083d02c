/*
 * Application object that holds the AppData last passed to setAppData; each call replaces the one
 * before.
 */
package www.conduit.app;

import android.app.Application;

/**
 * The application; it keeps the app data of the application that the page created last.
 */
public class ConduitApp extends Application {

	private AppData mAppData;

	public void setAppData(AppData appData) {
		mAppData = appData;
	}
}
