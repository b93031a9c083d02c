package www.conduit.app.pgplugins.exbrowse;

/**
 * Hears from the in-app browser and from the system viewer.
 */
public interface ExternalBrowserListener {

	/**
	 * A page started loading in the in-app browser.
	 */
	void onURLLoad(String url);

	/**
	 * The link was closed: cookieString is "window_close" when the page closed its window, else
	 * null; externalActivity tells that the system viewer came back.
	 */
	void onLinkClosed(String cookieString, boolean externalActivity);
}
