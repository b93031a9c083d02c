/*
 * Handles the "displayAd" action from the web page by reading the first argument as an ad
 * description. It picks a text ad or an image ad by the description's displayType and hands the
 * matching string to the main activity on the UI thread. The result is returned before the ad is
 * shown.
 */
package www.conduit.app.pgplugins;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;

import www.conduit.app.ConduitMainAct;

public class Ads extends Plugin {

	/**
	 * This is the only action execute accepts; any other action, or a missing or non-object first
	 * argument, yields ERROR.
	 */
	private static final String DISPLAY_AD = "displayAd";

	private static final String TEXT_ATTR = "text";
	private static final String IMAGE_URL_ATTR = "imageUrl";
	
	/**
	 * These are the displayType values tested in displayAd; any other integer returns OK and shows
	 * nothing.
	 */
	private static final int DISPLAY_TYPE_NONE = 0;
	private static final int DISPLAY_TYPE_TEXT = 1;
	private static final int DISPLAY_TYPE_IMG = 2;

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		try {
			if (action.equals(DISPLAY_AD)) {
				return displayAd(args.getJSONObject(0), callbackId);
			}
		} catch (Exception e) {
		}
		
		return new PluginResult(Status.ERROR);
	}

	private PluginResult displayAd(final JSONObject adInfo, String callbackId) {
		
		try {
			// A missing or non-integer displayType throws here and is swallowed below, so the call
			// still answers OK.
			final int adType = adInfo.getInt("displayType");
			if (adType == DISPLAY_TYPE_NONE) {
				// Do nothing and return
				return new PluginResult(Status.OK);
			}
			// Create UI on main thread
			
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try
					{
						// This runs later on the UI thread, so failures here cannot change the
						// result already returned and are only printed. A null or absent text or
						// imageUrl skips the ad silently.
						if (adType == DISPLAY_TYPE_TEXT) {
							if (!adInfo.isNull(TEXT_ATTR)) {
								((ConduitMainAct)ctx).showTextAd(adInfo.getString(TEXT_ATTR));
							}
						} else if (adType == DISPLAY_TYPE_IMG) {
							if (!adInfo.isNull(IMAGE_URL_ATTR)) {
								((ConduitMainAct)ctx).showImageAd(adInfo.getString(IMAGE_URL_ATTR));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			// Eat the error
		}

		return new PluginResult(Status.OK);
	}

}
