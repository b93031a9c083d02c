/*
 * Exercises the photo gallery that the activity shows over its screen, with images from
 * ImageServer so that a bitmap's width, 20 plus its index, tells which image is displayed. Before
 * each test the gallery opens at index 1 of three images, and after each test the server stops.
 * shownImage() waits for the selected item to finish loading before reading its image. touch()
 * feeds timed taps straight to the gallery for the zoom and slide-show checks.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import www.conduit.app.pgplugins.gallery.GalleryImpl;
import www.conduit.app.pgplugins.gallery.GalleryManager;
import www.conduit.app.pgplugins.gallery.ImageData;
import www.conduit.app.pgplugins.gallery.ImageViewTouchBase;

public class GalleryTest extends PageTest {

	private ImageServer server;
	private GalleryImpl gallery;

	@Before
	public void showGallery() throws Exception {
		server = new ImageServer();
		ImageData[] images = new ImageData[3];
		for (int i = 0; i < 3; i++) {
			// Widths 20, 21 and 22 make each bitmap identify its image, and the titles and dates
			// carry the same index.
			images[i] = new ImageData(server.url(20 + i), "Title " + i, "Date " + i);
		}
		activity.showGallery(1, images);
		idle();
		gallery = (GalleryImpl) activity.findViewById(R.id.gallery);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ImageViewTouchBase shownImage() throws Exception {
		// The test treats the selected item's progress bar being GONE as its image having loaded,
		// so it idles until then.
		waitFor(() -> gallery.getSelectedView().findViewById(R.id.loading_progress_bar).getVisibility() == View.GONE);
		return (ImageViewTouchBase) gallery.getSelectedView().findViewById(R.id.gallery_image);
	}

	private void assertShows(int index) throws Exception {
		assertEquals("Title " + index, text(R.id.photo_title));
		assertEquals(20 + index, ((BitmapDrawable) shownImage().getDrawable()).getBitmap().getWidth());
	}

	/**
	 * Touches the gallery at the given times, down and up in turn.
	 */
	private void touch(long... times) {
		for (int i = 0; i < times.length; i++) {
			int action = i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
			// Each down shares its time with the up that follows: the down time is times[i - i %
			// 2]. So 1000, 1050, 1150 and 1200 give a down at 1000, an up at 1050 with down time
			// 1000, then a down at 1150 and an up at 1200 with down time 1150. That is two quick
			// taps at (100, 100).
			gallery.onTouchEvent(MotionEvent.obtain(times[i - i % 2], times[i], action, 100, 100, 0));
		}
	}

	@Test
	public void galleryShowsMovesWrapsZoomsAndExits() throws Exception {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_gallery_layout).getVisibility());
		assertEquals("Date 1", text(R.id.photo_date));
		assertShows(1);
		activity.findViewById(R.id.next_button).performClick();
		idle();
		assertShows(2);
		activity.findViewById(R.id.next_button).performClick();
		idle();
		// Next from the last image wraps to the first, and back from the first wraps to the last.
		assertShows(0);
		activity.findViewById(R.id.back_button).performClick();
		idle();
		assertShows(2);

		// Two quick taps are expected to zoom the image to 3x, and a second pair returns it to 1x.
		touch(1000, 1050, 1150, 1200);
		assertEquals(3f, shownImage().getScale(), 0.01f);
		touch(2000, 2050, 2150, 2200);
		assertEquals(1f, shownImage().getScale(), 0.01f);

		activity.findViewById(R.id.exit_button).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.photo_gallery_layout).getVisibility());
	}

	@Test
	public void aJumpPastSeveralImagesShowsTheImageAndRefillsTheCache() throws Exception {
		// Waits for the first gallery to finish loading before replacing it with five images.
		shownImage();
		ImageData[] images = new ImageData[5];
		for (int i = 0; i < 5; i++) {
			images[i] = new ImageData(server.url(20 + i), "Title " + i, "Date " + i);
		}
		activity.showGallery(0, images);
		idle();
		// A jump two places from index 0 must show index 2 (width 22). Next must then show index
		// 3, so the images around the new position are loaded again.
		gallery.setSelection(gallery.getSelectedItemPosition() + 2);
		idle();
		assertEquals(22, ((BitmapDrawable) shownImage().getDrawable()).getBitmap().getWidth());
		activity.findViewById(R.id.next_button).performClick();
		idle();
		assertShows(3);
	}

	@Test
	public void slideShowMovesOnUntilATapAndBackClosesTheGallery() throws Exception {
		assertShows(1);
		activity.findViewById(R.id.play_button).performClick();
		// The slide show moves on by itself, and reaching "Title 2" proves that one step happened.
		waitFor(() -> text(R.id.photo_title).equals("Title 2"));
		// lets the step finish scheduling the next one before the tap
		for (int i = 0; i < 3; i++) {
			Thread.sleep(100);
			idle();
		}
		// A single tap is expected to stop the slide show, so four seconds of real time later the
		// gallery still shows index 2.
		touch(1000, 1050);
		idle();
		Thread.sleep(4000);
		idle();
		assertShows(2);

		// Back while the gallery is open must close it rather than leave the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, activity.findViewById(R.id.photo_gallery_layout).getVisibility());

		// back during a slide show ends it too
		activity.showGallery(1, GalleryManager.mImageData);
		// Reopens at index 1 with the images kept in GalleryManager.mImageData, then starts and at
		// once ends a slide show, so after four seconds the title must not have moved.
		activity.findViewById(R.id.play_button).performClick();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Thread.sleep(4000);
		idle();
		assertEquals("Title 1", text(R.id.photo_title));
	}
}
