/*
 * Runs the header strip: init puts in the app title and downloads the header image, while the page
 * adds and removes image buttons on either side. Tapping any button reports to its page callback
 * through AppManager.successKeep, which keeps the callback for later taps. Info bar buttons are
 * found again by the id the page gave them; refresh buttons have no id of their own and are
 * removed newest first.
 */
package www.conduit.app.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.phonegap.api.PluginResult;

import java.util.HashMap;
import java.util.LinkedList;

import org.apache.cordova.api.PluginResult.Status;

import www.conduit.app.AppData;
import www.conduit.app.ImageDownloader;
import www.conduit.app.R;
import www.conduit.app.pgplugins.AppManager;

/**
 * The header (info bar) in headerLayout: the app's title and image, the page's info bar buttons
 * on either side, and refresh buttons.
 */
public class HeaderView {

	private final LinearLayout mHeaderLayout;
	private final ViewGroup mLeftLayout;
	private final ViewGroup mRightLayout;
	private final HashMap<Integer, View> mButtons = new HashMap<Integer, View>();
	private final LinkedList<View> mRefreshButtons = new LinkedList<View>();

	public HeaderView(LinearLayout headerLayout) {
		mHeaderLayout = headerLayout;
		mLeftLayout = (ViewGroup) headerLayout.findViewById(R.id.header_left_layout);
		mRightLayout = (ViewGroup) headerLayout.findViewById(R.id.header_right_layout);
	}

	public void init(AppData appData) {
		((TextView) mHeaderLayout.findViewById(R.id.header_text)).setText(appData.getTitle());
		// A null header URL skips the download and leaves header_img as the layout set it.
		ImageDownloader.getInstance().download(appData.getHeaderImgUrl(),
				(ImageView) mHeaderLayout.findViewById(R.id.header_img), ImageDownloader.NO_PLACEMENT, null, NavigationView.DOWNLOAD_TRIES);
	}

	public boolean isVisible() {
		return mHeaderLayout.getVisibility() == View.VISIBLE;
	}

	public void setVisible(boolean visible) {
		mHeaderLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * A button showing iconUrl; a tap sends id to callbackId.
	 */
	public void addInfoBarButton(int id, String iconUrl, boolean addToRight, String callbackId) {
		// The tap result carries the page's id, so one callback can tell the buttons apart.
		ImageView button = addButton(addToRight ? mRightLayout : mLeftLayout, new PluginResult(Status.OK, id), callbackId);
		ImageDownloader.getInstance().download(iconUrl, button, ImageDownloader.NO_PLACEMENT, null, NavigationView.DOWNLOAD_TRIES);
		// A second button with the same id replaces the first in the map, and removeButton then
		// only reaches the newer one.
		mButtons.put(id, button);
	}

	/**
	 * Throws when no button has that id.
	 */
	public void removeButton(int id) {
		// The button is removed from whichever side it was added to, found through its parent.
		View button = mButtons.remove(id);
		((ViewGroup) button.getParent()).removeView(button);
	}

	public void removeAllButtons() {
		for (View button : mButtons.values()) {
			((ViewGroup) button.getParent()).removeView(button);
		}
		// Cleared after the loop; removing from the map while iterating over its values would
		// throw.
		mButtons.clear();
	}

	public void addRefreshButton(String callbackId) {
		// The tap result carries no value; the callback alone identifies the refresh button.
		ImageView button = addButton(mRightLayout, new PluginResult(Status.OK), callbackId);
		button.setId(R.id.refresh);
		button.setImageResource(R.drawable.refresh);
		// Pushed to the front, so removeRefreshButton takes out the most recently added one.
		mRefreshButtons.push(button);
	}

	/**
	 * Removes the latest refresh button; throws when there is none.
	 */
	public void removeRefreshButton() {
		mRightLayout.removeView(mRefreshButtons.pop());
	}

	/**
	 * Height follows the header and width follows the picture, so a button stays empty and narrow
	 * until its icon arrives.
	 */
	private ImageView addButton(ViewGroup side, final PluginResult tapResult, final String callbackId) {
		ImageView button = new ImageView(side.getContext());
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// successKeep keeps the callback open, so the same callbackId serves every later
				// tap.
				AppManager.getInstance().successKeep(tapResult, callbackId);
			}
		});
		side.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return button;
	}
}
