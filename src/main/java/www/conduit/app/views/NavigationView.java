/*
 * Base of the tab, list and grid navigations. init takes the app data's navigation items and the
 * page callback, then has the subclass show the items. Every item goes through bindItem, which
 * sets the label and starts the icon download. A tap reports the item's index through successKeep
 * so that the same callback hears every tap. updateNavigationItem changes an item in the shared
 * list and redraws all items.
 */
package www.conduit.app.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.phonegap.api.PluginResult;

import java.util.List;

import org.apache.cordova.api.PluginResult.Status;

import www.conduit.app.AppData;
import www.conduit.app.AppData.NavigationItem;
import www.conduit.app.ImageDownloader;
import www.conduit.app.R;
import www.conduit.app.pgplugins.AppManager;

/**
 * The application's navigation: one item per navigation item of the app data. A tap on an item
 * sends its index to the callback of renderNavigation, which is kept for later taps.
 */
public abstract class NavigationView {

	/**
	 * How many fetch attempts each icon download gets; HeaderView uses the same count.
	 */
	protected static final int DOWNLOAD_TRIES = 5;

	protected final View mView;
	/**
	 * The same list AppData holds, so edits made here also change the app data.
	 */
	protected List<NavigationItem> mItems;
	private String mCallbackId;

	protected NavigationView(View view) {
		mView = view;
	}

	public void setVisible(boolean visible) {
		mView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean isVisible() {
		return mView.getVisibility() == View.VISIBLE;
	}

	public int getHeight() {
		return mView.getHeight();
	}

	public void init(AppData appData, String callbackId) {
		mItems = appData.getNavigationItems();
		mCallbackId = callbackId;
		// The items exist only after init; showing or updating before that throws on the null
		// list.
		showItems();
	}

	public void updateNavigationItem(int index, String label, String iconUrl) {
		// An index outside the list throws IndexOutOfBoundsException before anything changes.
		NavigationItem item = mItems.get(index);
		item.mLabel = label;
		item.mIconUrl = iconUrl;
		showItems();
	}

	/**
	 * Shows mItems, each bound through bindItem.
	 */
	protected abstract void showItems();

	protected void bindItem(View itemView, int index, int iconId, int textId) {
		NavigationItem item = mItems.get(index);
		((TextView) itemView.findViewById(textId)).setText(item.mLabel);
		// A null icon URL skips the download, so the icon keeps whatever a reused view showed
		// before.
		ImageDownloader.getInstance().download(item.mIconUrl, (ImageView) itemView.findViewById(iconId),
				ImageDownloader.NO_PLACEMENT, null, DOWNLOAD_TRIES);
	}

	protected void onItemClick(int index) {
		// The index is the item's position in the app data's list, counted from 0.
		AppManager.getInstance().successKeep(new PluginResult(Status.OK, index), mCallbackId);
	}

	/**
	 * Shows the items in a list or grid, each inflated from itemLayout.
	 */
	protected void showItems(AdapterView<ListAdapter> adapterView, int itemLayout) {
		// A new adapter each time makes the view ask for all items again after an update.
		adapterView.setAdapter(new ItemAdapter(itemLayout));
		adapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NavigationView.this.onItemClick(position);
			}
		});
	}

	private class ItemAdapter extends BaseAdapter {

		private final int mItemLayout;

		ItemAdapter(int itemLayout) {
			mItemLayout = itemLayout;
		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			// The position stands in as the id, because items have no id of their own.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given; bindItem then overwrites its label and
			// icon.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), mItemLayout, null);
			}
			// List and grid item layouts are both bound through these same two ids.
			bindItem(convertView, position, R.id.list_item_img, R.id.list_item_text);
			return convertView;
		}
	}
}
