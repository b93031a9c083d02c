/*
 * Base activity that shows a page in a WebView and reports to the ExternalBrowser singleton. init
 * shows a cancelable progress dialog, registers the activity, inflates the layout and loads the
 * "url" extra. The dialog is dropped once the page first draws, and each started URL goes to
 * onURLLoad. A page that closes its own window finishes the activity. When it finishes, onPause
 * calls onLinkClosed and onDestroy clears the registration.
 */
package www.conduit.app.pgplugins.exbrowse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import www.conduit.app.R;
import www.conduit.app.pgplugins.ExternalBrowser;

public abstract class BaseExternalBrowser extends Activity {
	
	private ProgressDialog m_activityIndicator;
	private WebView m_webView;
	private boolean m_isWindowClose = false;
	private static final String WINDOW_CLOSE_STR = "window_close";

	
	protected void init() {
		
		m_activityIndicator = ProgressDialog.show(this, "", getIntent().getStringExtra("activityText"), true, true);
		m_activityIndicator.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Forwards back to the activity with the same action; returning false still
					// lets the dialog handle the key too.
					BaseExternalBrowser.this.dispatchKeyEvent(new KeyEvent(event.getAction(), keyCode));
				}
				return false;
			}
		});
		ExternalBrowser.getInstance().setExternalBrowserActivity(this);
		// The result code is set before the layout calls, so it still holds if init returns early
		// below.
		setResult(RESULT_FIRST_USER);
		
		try {
			setContentView(R.layout.external_browser);	
		}
		catch (Exception e) {
			// Without the layout there is no WebView, so init stops here with the dialog still
			// shown.
			return;
		}
		Intent i = getIntent();
		
		String url = i.getStringExtra("url");
		setTitle(i.getStringExtra("title"));
		
		try {
			m_webView = (WebView) findViewById(R.id.webview_ext_browser);
		}
		catch (Exception e) {
			return;
		}
		
		m_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		m_webView.setWebViewClient(new EBWebViewClient());
	     m_webView.setWebChromeClient(new EBWebChromeClient());
	     m_webView.setPictureListener(new EBPictureListener());
	     
	     m_webView.getSettings().setJavaScriptEnabled(true);
	     
	     m_webView.getSettings().setSupportZoom(true);
	     m_webView.getSettings().setBuiltInZoomControls(true);
	     m_webView.loadUrl(url);
	}
	
	abstract public void setRectangle(Rect rect);
	
	private class EBPictureListener implements WebView.PictureListener{

		@Override
		public void onNewPicture(WebView view, Picture picture) {
			if (m_activityIndicator != null) {
				m_activityIndicator.dismiss();
				// Nulling the field makes later pictures and onDestroy skip the dismiss.
				m_activityIndicator = null;
			}
		}
		
	}
	
	private class EBWebViewClient extends WebViewClient{

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			ExternalBrowser exBrowser = ExternalBrowser.getInstance();
			if (exBrowser != null) {
				exBrowser.onURLLoad(url);
			}
		}
	}
	
	private class EBWebChromeClient extends WebChromeClient {

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			// finish only requests the close and onPause runs later, so the flag set below is
			// already true when onPause reads it.
			BaseExternalBrowser.this.finish();
			m_isWindowClose = true;
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A pause that leaves the activity alive reports nothing.
		if (isFinishing()) {
			ExternalBrowser.getInstance().onLinkClosed(m_isWindowClose ? WINDOW_CLOSE_STR : null, false);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExternalBrowser.getInstance().setExternalBrowserActivity(null);
		// The dialog is still up here when the page never drew.
		if (m_activityIndicator != null) {
			m_activityIndicator.dismiss();
		}
	}
}
