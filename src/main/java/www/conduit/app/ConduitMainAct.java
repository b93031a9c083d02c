/*
 * Hosts a Cordova web page loaded from the app's assets and manages the native views around it: a
 * header, a navigation view, an ad container, a photo gallery and a review screen. showApplication
 * must run first, because it stores the AppData and picks the navigation view and ad container
 * that the render, height, ad and transition methods read. In the ViewAnimator, child 2 is the web
 * content, and back-key handling checks for it to choose between forwarding to JavaScript and
 * popping views. A static reference to the live activity lets the static helpers reach it, and it
 * is cleared on destroy.
 */
package www.conduit.app;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.DroidGap;
import org.json.JSONObject;

import www.conduit.app.pgplugins.AppManager;
import www.conduit.app.pgplugins.exbrowse.ExternalBrowserListener;
import www.conduit.app.pgplugins.gallery.GalleryManager;
import www.conduit.app.pgplugins.gallery.ImageData;
import www.conduit.app.views.AudioUIBinder;
import www.conduit.app.views.GridView;
import www.conduit.app.views.HeaderView;
import www.conduit.app.views.ListView;
import www.conduit.app.views.NavigationView;
import www.conduit.app.views.PageTransitionManager;
import www.conduit.app.views.RevuView;
import www.conduit.app.views.TabsView;
import www.conduit.app.views.ViewTransitionManager;

public class ConduitMainAct extends DroidGap {

	/**
	 * Holds the running instance for closeApp and setRequestedOrientationStat.
	 * setRequestedOrientationStat has no null check, so it must only be called while an activity
	 * is alive.
	 */
	private static ConduitMainAct s_thisActivity = null;

	private ConduitApp m_app;
	private ExternalBrowserListener m_ExBrowserListener;
	private HeaderView mHeaderView;
	private ViewTransitionManager mViewTransition;
	private PageTransitionManager mPageTransition;
	private NavigationView mNavigationView;
	private AppData mAppData;
	private View mApplicationView;
	private RevuView mRevuView;
	private FrameLayout mAdContainer;
	
	private final static String INDEX_HTML = "file:///android_asset/www/index.html";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the static helpers already reach this instance during
		// the superclass setup.
		s_thisActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Replaces the inherited root with the layout's container before loadUrl, and appView is
		// only touched after loadUrl.
		root = (LinearLayout) findViewById(R.id.webRoot);
		super.loadUrl(INDEX_HTML);
		appView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		root.setBackgroundColor(Color.TRANSPARENT);
		appView.setBackgroundColor(Color.TRANSPARENT);
		appView.setVerticalScrollBarEnabled(true);
		// setLayerType exists only from API 11, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			appView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		m_app = (ConduitApp) getApplication();
		mHeaderView = new HeaderView((LinearLayout) findViewById(R.id.headerLayout));
		mViewTransition = new ViewTransitionManager((ViewAnimator) findViewById(R.id.view_animator));
		mPageTransition = new PageTransitionManager((ViewAnimator) findViewById(R.id.web_animator));
		
		createAppIcon();
	}
	
	/**
	 * The marker file is created before the broadcast. If creating it throws, no shortcut is sent
	 * and the file is still missing, so the next launch tries again.
	 */
	private void createAppIcon() {
		// Need to create the shortcut if this is the first time running the app;
		// the marker file tells whether it was added before
		
		File firstTime = getFileStreamPath(PREFERENCE_FIRST_RUN);
		try {
			if (!firstTime.exists()) {
				firstTime.createNewFile();
				Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

				// Name
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

				// Don't allow duplicates. i.e if exist don't create
				shortcut.putExtra("duplicate", false);

				// Intent to which activity to be launched on clicking shortcut
				ComponentName comp = new ComponentName(getPackageName(), "www.conduit.app.ConduitMainAct");
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));

				// Icon to be displayed in shortcut.
				Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

				sendBroadcast(shortcut);
			}
		} catch (IOException e) {
			// the app works without a shortcut
		}
	}

	/**
	 * Once a listener is set, every resume reports the external link as closed, including resumes
	 * with other causes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (m_ExBrowserListener != null) {
			m_ExBrowserListener.onLinkClosed(null, true);
		}
	}

	public void setExternalBrowserListener(ExternalBrowserListener listener) {
		m_ExBrowserListener = listener;
	}

	/**
	 * A second call finds the reference null and does nothing.
	 */
	public static void closeApp() {
		if (s_thisActivity != null)
			s_thisActivity.finish();
		s_thisActivity = null;
	}

	public static void setRequestedOrientationStat(int requestedOrientation) {
		s_thisActivity.setRequestedOrientation(requestedOrientation);
	}

	/**
	 * Clears the static reference so the helpers stop reaching a destroyed activity, then removes
	 * ImageDownloader's cache files.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		s_thisActivity = null;
		ImageDownloader.deleteApplicationCacheFiles(); 
	}

	/**
	 * Tab layouts push straight to the web child (index 2) without animation, while list and grid
	 * push their own child (0 or 1) with animation. For example, navType 3 gives childIdx 1 and
	 * animate true. A type outside 0–3 keeps the previous navigation view and ad container, which
	 * were just hidden and are shown again below.
	 */
	public void showApplication(JSONObject jsonModel) {
		int childIdx = 2;
		boolean animate = true;
		mAppData = new AppData(jsonModel);
		m_app.setAppData(mAppData);
		int navType = mAppData.getNavType();
		if (mNavigationView != null)
			mNavigationView.setVisible(false);
		// 0: bottom tabs, 1: top tabs, 2: list, 3: grid
		switch (navType) {
			case 0:
				mNavigationView = new TabsView(findViewById(R.id.bottom_tabs));
				mAdContainer = (FrameLayout) findViewById(R.id.bottom_tabs_ad_container);
				animate = false;
				break;
			case 1:
				mNavigationView = new TabsView(findViewById(R.id.top_tabs));
				mAdContainer = (FrameLayout) findViewById(R.id.ad_container);
				animate = false;
				break;
			case 2:
				childIdx = 0;
				mNavigationView = new ListView(findViewById(R.id.list_layout));
				mAdContainer = (FrameLayout) findViewById(R.id.ad_container);
				break;
			case 3:
				childIdx = 1;
				mNavigationView = new GridView(findViewById(R.id.grid_layout));
				mAdContainer = (FrameLayout) findViewById(R.id.ad_container);
				break;
		}
		setBackground();
		mApplicationView = findViewById(R.id.application);
		mApplicationView.setVisibility(View.VISIBLE);
		mNavigationView.setVisible(true);
		mViewTransition.transitionPush(childIdx, animate, mAppData.isRtl());
		AudioUIBinder.getInstance().attachUI(this);
	}
	
	/**
	 * With list or grid navigation the web child is not yet on top, so it slides in now. With tabs
	 * it is already at index 2 and nothing happens.
	 */
	public void onPageReady() {
		if (mViewTransition.getTopViewIndex() != 2) {
			mViewTransition.transitionPush(2, true, mAppData.isRtl());
		}
	}

	public void renderHeader() {
		mHeaderView.init(mAppData);
	}

	/**
	 * The callback id is handed on unchanged so the navigation view can answer the page's request.
	 */
	public void renderNavigation(String callbackId) {
		mNavigationView.init(mAppData, callbackId);
	}

	public void updateNavigationItem(int index, String itemLabel, String itemIconUrl) {
		mNavigationView.updateNavigationItem(index, itemLabel, itemIconUrl);
	}

	public NavigationView getNavigationView() {
		return mNavigationView;
	}
	
	private void setBackground() {
		ImageView bgView = (ImageView) findViewById(R.id.background_img);
		ImageDownloader.getInstance().download(mAppData.getBgImgUrl(), bgView, ImageDownloader.NO_PLACEMENT, null, 5);
		View colorLayout = findViewById(R.id.background_color);
		colorLayout.setBackgroundDrawable(mAppData.getColors().getAppBGColor().getDrawable());
	}
	
	/**
	 * Back is always consumed. An open gallery closes first. When the web child is on top, the
	 * page's script decides. Otherwise onApplicationDone pops a view or leads to the review screen
	 * or exit. All other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			View gallery = findViewById(R.id.photo_gallery_layout);
			if (gallery.getVisibility()==View.VISIBLE) {
				hideGallery();
			} else if (mViewTransition.getTopViewIndex() == 2) {
				sendJavascript("navigator.appManager.backButtonPressed();");
			} else {
				onApplicationDone();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Adds the top tabs only for navType 1. For example, a 60 px header plus 48 px tabs gives 108.
	 */
	private int getHeaderHeight() {
		int height = findViewById(R.id.headerLayout).getHeight();
		// top tabs sit below the header
		if (mAppData.getNavType() == 1) {
			height += mNavigationView.getHeight();
		}
		return height;
	}
	
	/**
	 * Adds the bottom tabs only for navType 0. For example, a 50 px ad container plus 48 px tabs
	 * gives 98. This needs showApplication to have set mAdContainer.
	 */
	private int getFooterHeight() {
		int height = mAdContainer.getHeight();
		// bottom tabs sit above the ad container
		if (mAppData.getNavType() == 0) {
			height += mNavigationView.getHeight();
		}
		return height;
	}

	/**
	 * The RevuView is created once and reused. Each call replaces its callback id before showing
	 * it.
	 */
	public void showRevu(String callbackId) {
		findViewById(R.id.revu_layout).setVisibility(View.VISIBLE);
		if (mRevuView == null)
			mRevuView = new RevuView(findViewById(R.id.revu_layout));
		mRevuView.setCallbackId(callbackId);
		mRevuView.show();
	}

	public void showGallery(int selectedImageindex, ImageData[] photoGallery) {
		View galleryLayout = findViewById(R.id.photo_gallery_layout);
		GalleryManager.getInstance().showGallery(selectedImageindex, photoGallery, galleryLayout, this);
	}

	public void hideGallery() {
		GalleryManager.getInstance().exit();
	}

	public void hideRevu() {
		if (mRevuView != null)
			mRevuView.hide();
	}

	public HeaderView getHeaderView() {
		return mHeaderView;
	}

	/**
	 * Every ad call makes the container visible, recolors it from the app data and installs a new
	 * click listener that reports the click to the page's script.
	 */
	private void prepareAdView() {
		mAdContainer.setVisibility(View.VISIBLE);
		mAdContainer.setBackgroundDrawable(mAppData.getColors().getAdBGColor().getDrawable());
		mAdContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendJavascript("AdsAndroidPlugin.adClicked();");
			}
		});
	}

	/**
	 * Hides the text layout so that only the image ad shows.
	 */
	public void showImageAd(String imageUrl) {
		prepareAdView();
		ImageView imageView = (ImageView) mAdContainer.findViewById(R.id.imageAd);
		ImageDownloader.getInstance().download(imageUrl, imageView, ImageDownloader.NO_PLACEMENT, null, 5);
		imageView.setVisibility(View.VISIBLE);
		mAdContainer.findViewById(R.id.textAdLayout).setVisibility(View.GONE);
	}

	/**
	 * Mirror of showImageAd: it hides the image so that only the text layout shows.
	 */
	public void showTextAd(String adText) {
		prepareAdView();
		mAdContainer.findViewById(R.id.imageAd).setVisibility(View.GONE);
		LinearLayout textAdLayout = (LinearLayout) mAdContainer.findViewById(R.id.textAdLayout);
		TextView textView = (TextView) textAdLayout.findViewById(R.id.textAdText);
		textView.setText(adText);
		textAdLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * When transitionPop reports true, the back press is fully handled there and nothing below
	 * runs.
	 */
	public void onApplicationDone() {
		if (mViewTransition.transitionPop()) {
			return;
		}
		// With review enabled, the first back that gets this far hides the app and shows the
		// review (created here if showRevu never ran); a back while the review is showing closes
		// the app.
		if (mRevuView == null)
			mRevuView = new RevuView(findViewById(R.id.revu_layout));
		// Without AppData the app closes directly, as it also does when review is off or already
		// showing.
		if (mAppData != null && mAppData.isRevu() && !mRevuView.isShowing()) {
			mApplicationView.setVisibility(View.GONE);
			AppManager.getInstance().resetExperience();
			mRevuView.show();
		} else {
			closeApp();
		}
	}

	/**
	 * Reads the header and footer heights at call time, so it depends on showApplication and on
	 * the views having been laid out. doTransition then shows the web content with the direction
	 * given by goBack.
	 */
	public void prepareTransition() {
		mPageTransition.showScreenshot(getHeaderHeight(), getFooterHeight());
	}
	
	public void doTransition(boolean goBack) {
		mPageTransition.showWeb(goBack);
	}
	
	/**
	 * Name of the first-run marker file in the app's private files directory, resolved through
	 * getFileStreamPath.
	 */
	private final static String PREFERENCE_FIRST_RUN = "PREFERENCE_FIRST_RUN";
}
