/*
 * Singleton that remembers the activity last passed to attachUI and does nothing else with it.
 */
package www.conduit.app.views;

import android.app.Activity;

/**
 * Binds the audio controls to the activity that shows the application. No audio is played in
 * this app, so it only keeps that activity.
 */
public class AudioUIBinder {

	private static AudioUIBinder s_instance;
	private Activity mActivity;

	public static AudioUIBinder getInstance() {
		if (s_instance == null) {
			s_instance = new AudioUIBinder();
		}
		return s_instance;
	}

	/**
	 * Each call replaces the previously stored activity.
	 */
	public void attachUI(Activity activity) {
		mActivity = activity;
	}
}
