/*
 * In-app browser activity shown as a window over the app; its position and size come from the
 * "rectangle" intent extra at creation and from later setRectangle calls.
 */
package www.conduit.app.pgplugins.exbrowse;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * The in-app browser in a window over the app, placed and sized by the "rectangle" extra and by
 * setRectangle.
 */
public class ModalExternalBrowser extends BaseExternalBrowser {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// Without the extra, the window keeps the size and place the theme gives it.
		Rect rect = getIntent().getParcelableExtra("rectangle");
		if (rect != null) {
			setRectangle(rect);
		}
	}

	@Override
	public void setRectangle(Rect rect) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// With gravity LEFT|TOP, x and y count from the top-left corner, so the window's corner
		// lands on the rect's left and top.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = rect.left;
		params.y = rect.top;
		params.width = rect.width();
		params.height = rect.height();
		// The new attributes only take effect once they are set back on the window.
		getWindow().setAttributes(params);
	}
}
