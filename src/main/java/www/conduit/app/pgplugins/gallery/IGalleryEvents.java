/*
 * Gesture callbacks from the gallery widget, plus adapter-style calls through which it asks for
 * the item count, the items, their ids and their views.
 */
package www.conduit.app.pgplugins.gallery;

import android.view.View;

/**
 * What the gallery widget tells its manager, and asks it for its items.
 */
public interface IGalleryEvents {

	void onScroll();

	void onSingleTap();

	void onDoubleTap();

	void onScale();

	int getCount();

	Object getItem(int position);

	long getItemId(int position);

	View getView(int position, View convertView);
}
