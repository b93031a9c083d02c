/*
 * Opens links requested by the web page in one of three ways: in another app through an
 * ACTION_VIEW intent, in the app's modal browser activity inside a given rectangle, or in its
 * full-screen browser activity. URL changes and closing are reported back to the page as
 * JavaScript calls. At most one in-app browser is tracked in m_externalBrowserAct. That field is
 * set through setExternalBrowserActivity and cleared in onLinkClosed; openLink refuses while it is
 * set, and setRect and closeLink need it. A close arrives either through the listener callback or
 * through onActivityResult for the two intent request codes.
 */
package www.conduit.app.pgplugins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Display;
import android.view.Surface;
import android.webkit.CookieManager;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.conduit.app.ConduitMainAct;
import www.conduit.app.pgplugins.exbrowse.BaseExternalBrowser;
import www.conduit.app.pgplugins.exbrowse.ExternalBrowserListener;
import www.conduit.app.pgplugins.exbrowse.FullScrExternalBrowser;
import www.conduit.app.pgplugins.exbrowse.ModalExternalBrowser;

public class ExternalBrowser extends Plugin implements ExternalBrowserListener {
	
	private static final String SET_RECT = "setRect";
	private static final String CLOSE_LINK = "closeLink";
	private static final String OPEN_LINK = "openLink";

	/**
	 * These request codes go to startActivityForResult. onActivityResult treats only codes 2 and 3
	 * as a closed link, so code 1 gets no handling there.
	 */
	private static final int ACTIVITY_START_REQUEST_CODE = 1;
	private static final int YOUTUBE_ACTIVITY_REQUEST_CODE = 2;
	private static final int EXTERNAL_BROWSER_REQUEST_CODE = 3;

	// static instance for easy access
	private static ExternalBrowser s_instance;

	/**
	 * m_externalBrowserAct is the open in-app browser activity, or null when none is open.
	 * m_isModal records whether the last openLink asked for the modal variant.
	 */
	private BaseExternalBrowser m_externalBrowserAct = null;
	private boolean m_isModal = false;

	// An extremely ugly kludge for determining the correct scale among different HTML screen resolutions
	// In case an HTML screen is initialized on a different orientation then we should leave it as is. All
	// height and width values are and therefore assumed to be in portrait orientation 
	private static final int SCR_HEIGHT = 480;
	/**
	 * For example, a 480x800 portrait display gives widthScale 480/320 = 1.5 and heightScale
	 * 800/480 ≈ 1.667.
	 */
	private static final int SCR_WIDTH = 320;

	/**
	 * The prefix test is exact and case-sensitive; any other scheme or host takes the normal path.
	 */
	private static final String YOUTUBE_PREFIX = "http://www.youtube.com";

	public ExternalBrowser() {
		s_instance = this;
	}

	/**
	 * getInstance Returns the instance that was created by PhoneGap.
	 */
	public static ExternalBrowser getInstance() {
		return s_instance;
	}

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) 
	{
		try {
			if (action.equals(OPEN_LINK)) {
				// Only JSONException is caught, turning into ERROR; other runtime exceptions
				// propagate out of execute.
				return openLink(args.getJSONObject(0));
			} else if (action.equals (CLOSE_LINK)) {
				return closeLink();
			} else if (action.equals(SET_RECT)) {
				return setRect(args.getJSONObject(0));
			}
		} catch (JSONException e) {}
		
		return new PluginResult(Status.ERROR);
	}

	private Rect parseRectangle(JSONObject rectObj) 
	{
		// Stays null when rectObj is null or any of left, top, width or height is missing or not
		// an int. setRect rejects a null rectangle, while openLink opens without one.
		Rect retVal = null;
		
		if (rectObj != null){
			try {
				// Calculate the current HTML scale factor 
				Display display = ((Activity)this.ctx).getWindowManager().getDefaultDisplay();
			    int displayWidth = display.getWidth();
			    int displayHeight = display.getHeight();
			    
			    int htmlHeight, htmlWidth;
			    
			    int rotation = display.getOrientation();
			    
			    // Rotations 0 and 180 (portrait) map to the 320x480 grid, and 90 and 270 (landscape)
			    // swap it to 480x320.
			    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			    	htmlWidth = SCR_WIDTH;
			    	htmlHeight = SCR_HEIGHT;
			    } else {
			    	htmlWidth = SCR_HEIGHT;
			    	htmlHeight = SCR_WIDTH;
			    }
			    
			    float widthScale = ((float)displayWidth/(float)htmlWidth);
			    float heightScale = ((float)displayHeight/(float)htmlHeight);

			    // Worked example on a 480x800 portrait display: left 10, top 20, width 100, height
			    // 50 scale to 15, 33, 150 and 83. The result is Rect(15, 33, 165, 116).
			    int left = Math.round(rectObj.getInt("left") * widthScale);
			    int top = Math.round(rectObj.getInt("top") * heightScale);
			    int width = Math.round(rectObj.getInt("width") * widthScale);
				int height = Math.round(rectObj.getInt("height") * heightScale);

				retVal = new Rect(left, top, left + width, top + height);
			} 
			catch (JSONException e) 
			{
				// In case any of the members are not found return null
			}
		}
		
		return retVal;
	}
	
	private PluginResult setRect(JSONObject rectObj) 
	{
		PluginResult result;

		// The rectangle can only be changed while a modal browser is tracked; a full-screen
		// browser or no browser gets "Illegal state".
		if (m_externalBrowserAct == null || !m_isModal)
		{
			result = new PluginResult(Status.ERROR, "Illegal state");
		}
		else
		{
			Rect rect = parseRectangle(rectObj);
			
			// A missing or malformed rectangle leaves the browser unchanged and answers "Illegal
			// arguments".
			if (rect == null) {
				result = new PluginResult(Status.ERROR, "Illegal arguments");
			} else {
				m_externalBrowserAct.setRectangle(rect);
				result = new PluginResult(Status.OK);
			}
		}

		return result;
	}

	private PluginResult closeLink() 
	{
		PluginResult result;

		if (m_externalBrowserAct == null) {
			result = new PluginResult(Status.ERROR, "Link not open");
		} else {
			// closeLink does not clear m_externalBrowserAct itself; it stays set until
			// onLinkClosed runs.
			m_externalBrowserAct.finish();
			result = new PluginResult(Status.OK);
		}

		return result;
	}
	
	private PluginResult openLink(JSONObject args) 
	{
		PluginResult result;

		if (m_externalBrowserAct != null) {
			result = new PluginResult(Status.ERROR, "Link already open");
		} else {

			String url;
			String title;
			String activityText;
			Rect rect = null;
			
			try {

				// m_isModal is reset first so a previous modal open does not carry over, including
				// into the two paths below that return early.
				m_isModal = false;
				url = args.getString("url");

				// For this one logout URL, all WebView cookies are cleared before the link is
				// opened.
				if (url.equals("http://social.example/SiteLogout.aspx"))
				{
					CookieManager cm = CookieManager.getInstance();
					cm.removeAllCookie();
				}

				// These URLs go to whichever app handles ACTION_VIEW, with this plugin registered
				// as the activity's listener. The close is then reported through onActivityResult
				// with code 2.
				if (url.startsWith(YOUTUBE_PREFIX)) {
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
			        intent.setData(Uri.parse(url));
			        this.ctx.startActivityForResult(this, intent, YOUTUBE_ACTIVITY_REQUEST_CODE);
					((ConduitMainAct)this.ctx).setExternalBrowserListener(this);
					return new PluginResult(Status.OK);
				} else {
					// optBoolean gives false when the key is absent, so the in-app browser is the
					// default.
					boolean useExternalBrowser = args.optBoolean("useExternalBrowser");
					
					if (useExternalBrowser) {
						
						Intent intent = new Intent(Intent.ACTION_VIEW);
						
						intent.setData(Uri.parse(url));
						ctx.startActivityForResult(this, intent, EXTERNAL_BROWSER_REQUEST_CODE);
						return new PluginResult(Status.OK);
					}
					
					// Neither activityText nor title is required; if either is absent, nothing
					// throws.
					activityText = args.optString("activityText");
					title = args.optString("title");
					
					m_isModal = args.optBoolean("isModal");

					if (m_isModal) { 
						// A null rectangle, whether absent or malformed, still opens the modal
						// browser, just without a "rectangle" extra.
						rect = parseRectangle(args.optJSONObject("rect"));
					}
				}
			} catch (JSONException e) {
				// Only url is required, so a missing url is the case that ends here.
				return new PluginResult(Status.ERROR);
			}
			Intent intent = new Intent();
			if (m_isModal) {
				intent.setClass(this.ctx.getContext(), ModalExternalBrowser.class);
				if (rect != null) { 
					intent.putExtra("rectangle", rect);
				}
			} else {
				intent.setClass(this.ctx.getContext(), FullScrExternalBrowser.class);
			}

			intent.putExtra("url", url);
			intent.putExtra("title", title);
			intent.putExtra("activityText", activityText);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


			// This only starts the activity. m_externalBrowserAct stays null until
			// setExternalBrowserActivity is called, so closeLink in between answers "Link not
			// open".
			this.ctx.startActivityForResult(this, intent, ACTIVITY_START_REQUEST_CODE);
			result = new PluginResult(Status.OK);
		}

		return result;
	}
	
	@Override
	public void onURLLoad(String url) 
	{
		// Quote the URL as a JS string literal so it cannot break out of the call
		String jsStr = "navigator.webBrowser.__onURLChangedEvent(" + JSONObject.quote(String.valueOf(url)) + ");";
		this.sendJavascript(jsStr);
	}
	
	public void setExternalBrowserActivity(BaseExternalBrowser activity) 
	{
		// This stores the browser activity that setRect and closeLink act on and that blocks
		// further openLink calls.
		m_externalBrowserAct = activity;
	}
		
	@Override
	public void onLinkClosed(String cookieString, boolean externalActivity) 
	{
		// externalActivity is true when called from onActivityResult, where no activity is
		// tracked. Otherwise the call only counts while a browser is tracked, so a repeated close
		// notifies the page once. A null cookieString becomes the text null through
		// String.valueOf, so the page receives the string "null".
		if (externalActivity || m_externalBrowserAct != null) {
			m_externalBrowserAct = null;
			((ConduitMainAct)this.ctx).setExternalBrowserListener(null);
			this.sendJavascript("navigator.webBrowser.__onLinkClosed(" + JSONObject.quote(String.valueOf(cookieString)) + ");" );
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any other request code, including 1, is ignored.
		switch (requestCode) {
		case YOUTUBE_ACTIVITY_REQUEST_CODE:
		case EXTERNAL_BROWSER_REQUEST_CODE:
			onLinkClosed(null, true);
			break;
		}
	}
}
