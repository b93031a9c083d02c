/*
 * Switches web_animator between its live page child and a screenshot child. showScreenshot draws
 * the area between the header and the footer into a bitmap, then shows that bitmap at once so the
 * page can change underneath it. showWeb then slides the live page back in.
 */
package www.conduit.app.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import www.conduit.app.R;

/**
 * Moves the page of web_animator between the live page (webRoot) and a still picture of it
 * (web_screenshot), so that the page can change behind the picture and then slide in.
 */
public class PageTransitionManager {

	private static final int WEB_CHILD = 0;
	private static final int SCREENSHOT_CHILD = 1;

	private final ViewAnimator mAnimator;
	private final ImageView mScreenshot;

	public PageTransitionManager(ViewAnimator animator) {
		mAnimator = animator;
		mScreenshot = (ImageView) animator.findViewById(R.id.web_screenshot);
	}

	/**
	 * Shows a picture of the screen between the header and the footer in place of the page.
	 */
	public void showScreenshot(int headerHeight, int footerHeight) {
		View screen = mAnimator.getRootView().findViewById(android.R.id.content);
		// Screen 800, header 100, footer 100 gives 600 rows; the floor of 1 keeps createBitmap
		// from being given a zero or negative size.
		int height = Math.max(1, screen.getHeight() - headerHeight - footerHeight);
		Bitmap picture = Bitmap.createBitmap(Math.max(1, screen.getWidth()), height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		// Moves the drawing up by the header height, so row 0 of the bitmap is the first row below
		// the header.
		canvas.translate(0, -headerHeight);
		screen.draw(canvas);
		mScreenshot.setImageBitmap(picture);
		// No animation here: the picture has to cover the page immediately.
		ViewTransitionManager.show(mAnimator, SCREENSHOT_CHILD, false, true);
	}

	/**
	 * Slides the live page back in: from the left when going back, else from the right.
	 */
	public void showWeb(boolean goBack) {
		// When going back, fromRight is false and the page comes in from the left.
		ViewTransitionManager.show(mAnimator, WEB_CHILD, true, !goBack);
	}
}
