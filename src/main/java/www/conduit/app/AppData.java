/*
 * Reads the app description that the page sends into immutable fields, filling gaps with defaults:
 * 0, false or an empty string for plain values, null for the two image URLs, transparent for
 * colours, and no items for a missing list. The navigation views read getNavigationItems and keep
 * that same list, and NavigationView.updateNavigationItem later edits its items in place. Colour
 * strings are parsed once, here, into AppColor values that hand out fresh drawables on request.
 */
package www.conduit.app;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The application that the page creates (AppManager createApp): its navigation, look and items.
 * Keys follow the getters' names; see the README for the JSON.
 */
public class AppData {

	private final int mNavType;
	private final boolean mRtl;
	private final boolean mRevu;
	private final String mTitle;
	private final String mHeaderImgUrl;
	private final String mBgImgUrl;
	private final Colors mColors;
	private final List<NavigationItem> mNavigationItems = new ArrayList<NavigationItem>();

	public AppData(JSONObject json) {
		// A missing key gives 0, which the getter's comment lists as bottom tabs.
		mNavType = json.optInt("navType");
		mRtl = json.optBoolean("rtl");
		mRevu = json.optBoolean("revu");
		mTitle = json.optString("title");
		// null rather than "" for a missing URL, so that ImageDownloader.download, which returns
		// at once on a null URL, leaves the image view as it was.
		mHeaderImgUrl = json.optString("headerImgUrl", null);
		mBgImgUrl = json.optString("bgImgUrl", null);
		JSONObject colors = json.optJSONObject("colors");
		// An empty object stands in for a missing one, so every colour comes out transparent
		// instead of Colors having to check for null.
		mColors = new Colors(colors != null ? colors : new JSONObject());
		JSONArray items = json.optJSONArray("navigationItems");
		// A missing array leaves the list empty; a missing label becomes "" and a missing icon
		// null.
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			mNavigationItems.add(new NavigationItem(item.optString("label"), item.optString("icon", null)));
		}
	}

	/**
	 * 0: bottom tabs, 1: top tabs, 2: list, 3: grid
	 */
	public int getNavType() {
		return mNavType;
	}

	public boolean isRtl() {
		return mRtl;
	}

	public boolean isRevu() {
		return mRevu;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getHeaderImgUrl() {
		return mHeaderImgUrl;
	}

	public String getBgImgUrl() {
		return mBgImgUrl;
	}

	public Colors getColors() {
		return mColors;
	}

	public List<NavigationItem> getNavigationItems() {
		// The list itself, not a copy: the navigation views keep it and change its items, so those
		// changes show here too.
		return mNavigationItems;
	}

	/**
	 * One entry of the navigation: its label and icon URL.
	 */
	public static class NavigationItem {
		public String mLabel;
		public String mIconUrl;

		public NavigationItem(String label, String iconUrl) {
			mLabel = label;
			mIconUrl = iconUrl;
		}
	}

	/**
	 * The app's colours, each a "#rrggbb" or "#aarrggbb" string; a missing one is transparent.
	 */
	public static class Colors {
		private final AppColor mAppBGColor;
		private final AppColor mAdBGColor;

		Colors(JSONObject colors) {
			mAppBGColor = new AppColor(colors.optString("appBGColor", null));
			mAdBGColor = new AppColor(colors.optString("adBGColor", null));
		}

		public AppColor getAppBGColor() {
			return mAppBGColor;
		}

		public AppColor getAdBGColor() {
			return mAdBGColor;
		}
	}

	public static class AppColor {
		private final int mColor;

		AppColor(String color) {
			// Color.parseColor throws IllegalArgumentException on a string it cannot read, so one
			// bad colour fails the whole AppData constructor.
			mColor = color != null ? Color.parseColor(color) : Color.TRANSPARENT;
		}

		public Drawable getDrawable() {
			return new ColorDrawable(mColor);
		}
	}
}
