/*
 * Navigation laid out as a grid: it finds grid_view in the given layout and fills it with one
 * grid_item_view per item through NavigationView.
 */
package www.conduit.app.views;

import android.view.View;

import www.conduit.app.R;

/**
 * The navigation as a grid: grid_layout's grid_view, a grid_item_view for each item.
 */
public class GridView extends NavigationView {

	private final android.widget.GridView mGridView;

	public GridView(View gridLayout) {
		super(gridLayout);
		mGridView = (android.widget.GridView) gridLayout.findViewById(R.id.grid_view);
	}

	@Override
	protected void showItems() {
		// Each call sets a new adapter, so a refresh rebuilds every cell.
		showItems(mGridView, R.layout.grid_item_view);
	}
}
