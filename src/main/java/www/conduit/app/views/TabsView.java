/*
 * Navigation laid out as a row of equal tabs inside the given LinearLayout, one tab_view per item,
 * each reporting its own index when tapped.
 */
package www.conduit.app.views;

import android.view.View;
import android.widget.LinearLayout;

import www.conduit.app.R;

/**
 * Tabs above or below the page: a tab_view for each navigation item.
 */
public class TabsView extends NavigationView {

	public TabsView(View tabs) {
		super(tabs);
	}

	@Override
	protected void showItems() {
		LinearLayout tabs = (LinearLayout) mView;
		// Clears the row first, so an update redraws every tab instead of adding a second set.
		tabs.removeAllViews();
		for (int i = 0; i < mItems.size(); i++) {
			View tab = View.inflate(tabs.getContext(), R.layout.tab_view, null);
			bindItem(tab, i, R.id.tabsIcon, R.id.tabsText);
			// A final copy of i, because the anonymous listener cannot capture the loop variable.
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onItemClick(index);
				}
			});
			// Width 0 with weight 1 splits the row equally: with four items, each tab gets a
			// quarter.
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
