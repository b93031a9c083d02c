/*
 * Navigation laid out as a list: it finds list_view in the given layout and fills it through
 * NavigationView, with an item layout that depends on the app's rtl flag.
 */
package www.conduit.app.views;

import android.view.View;

import www.conduit.app.AppData;
import www.conduit.app.R;

/**
 * The navigation as a list: list_layout's list_view, with items laid out left to right or, for
 * an rtl app, right to left.
 */
public class ListView extends NavigationView {

	private final android.widget.ListView mListView;
	private int mItemLayout;

	public ListView(View listLayout) {
		super(listLayout);
		mListView = (android.widget.ListView) listLayout.findViewById(R.id.list_view);
	}

	@Override
	public void init(AppData appData, String callbackId) {
		// Has to be set before super.init, because init calls showItems, which reads mItemLayout.
		mItemLayout = appData.isRtl() ? R.layout.list_item_view_rtl : R.layout.list_item_view_ltr;
		super.init(appData, callbackId);
	}

	@Override
	protected void showItems() {
		showItems(mListView, mItemLayout);
	}
}
