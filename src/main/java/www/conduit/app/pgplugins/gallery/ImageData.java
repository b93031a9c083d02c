/*
 * Holds one gallery picture's URL, title and date, along with a one-shot latch that opens when the
 * picture reaches its view. A slot's onImageReady opens it, and tryAcquire lets another thread
 * wait on it for a bounded time.
 */
package www.conduit.app.pgplugins.gallery;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import www.conduit.app.ImageDownloader;

/**
 * One picture of the gallery: its URL, title and date, and whether it is available yet.
 */
public class ImageData implements ImageDownloader.IImageReady {

	private final String mImageURL;
	private final String mImageTitle;
	private final String mDate;
	/**
	 * A count of one: after the first countDown every await returns true at once, and later calls
	 * to onImageReady change nothing.
	 */
	private final CountDownLatch mReady = new CountDownLatch(1);

	public ImageData(String imageURL, String imageTitle, String date) {
		mImageURL = imageURL;
		mImageTitle = imageTitle;
		mDate = date;
	}

	public String getImageURL() {
		return mImageURL;
	}

	public String getImageTitle() {
		return mImageTitle;
	}

	public String getDate() {
		return mDate;
	}

	/**
	 * The picture is shown: it is available from now on.
	 */
	@Override
	public void onImageReady(Bitmap bitmap) {
		mReady.countDown();
	}

	/**
	 * Waits up to timeoutMs for the picture to be available; false when it is not.
	 */
	public boolean tryAcquire(int timeoutMs) {
		try {
			// Returns false when the timeout runs out first; a timeout of 0 or less only checks
			// the current state.
			return mReady.await(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return false;
		}
	}
}
