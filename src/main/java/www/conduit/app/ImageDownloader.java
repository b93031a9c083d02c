/*
 * Puts remote images into ImageViews without blocking the UI thread. download wraps the view's
 * current drawable in a transparent DownloadedDrawable that records the task, then starts a
 * BitmapDownloaderTask. That task looks for a cache file named by the MD5 of the URL, fetches the
 * file when it is absent, and decodes it. On completion, the bitmap goes in only if the view still
 * points at this task; on failure the remembered drawable is restored. The cache folder is a
 * static field, set on each download from the view's context, and deleteApplicationCacheFiles uses
 * it.
 */
package www.conduit.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

/**
 * Loads images into ImageViews on a background task. Fetched images are kept as files in the
 * app's cache folder, so a URL is fetched once until deleteApplicationCacheFiles().
 */
public class ImageDownloader {

	/**
	 * The bitmap is set into the view as it comes.
	 */
	public static final int NO_PLACEMENT = 0;

	/**
	 * Subfolder of the context's cache directory where fetched files go.
	 */
	private static final String CACHE_FOLDER = "images";
	/**
	 * Used for both the connect timeout and the read timeout, so one attempt can take longer than
	 * ten seconds in total.
	 */
	private static final int TIMEOUT_MS = 10000;

	/**
	 * Both fields are static; the instance is created on the first getInstance call, and the cache
	 * folder stays null until the first download.
	 */
	private static ImageDownloader s_instance;
	private static File s_cacheDir;

	/**
	 * Told when a downloaded image is in its view.
	 */
	public interface IImageReady {
		void onImageReady(Bitmap bitmap);
	}

	public static ImageDownloader getInstance() {
		if (s_instance == null) {
			s_instance = new ImageDownloader();
		}
		return s_instance;
	}

	/**
	 * Fetches url into imageView, trying up to tries times, and then tells imageReady, if given. A
	 * download running into the same view is cancelled; an image that can't be had leaves the view
	 * as it was.
	 */
	public void download(String url, ImageView imageView, int placement, IImageReady imageReady, int tries) {
		// With a null URL the view is untouched and imageReady is never called.
		if (url == null) {
			return;
		}
		// Set again on every call; deleteApplicationCacheFiles and getCacheFile read whatever was
		// set last.
		s_cacheDir = new File(imageView.getContext().getCacheDir(), CACHE_FOLDER);
		Drawable previous = imageView.getDrawable();
		BitmapDownloaderTask running = getBitmapDownloaderTask(imageView);
		if (running != null) {
			// cancel(false) lets the running fetch finish, but AsyncTask will not call
			// onPostExecute for a cancelled task, so it cannot overwrite the new one.
			running.cancel(false);
			// Takes back what the view showed before the cancelled download, so placeholders never
			// nest and a failure restores the real earlier image.
			previous = ((DownloadedDrawable) previous).mPrevious;
		}
		BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, imageReady, tries);
		// The placeholder has to be in the view before execute, because onPostExecute finds its
		// owner through the view's drawable.
		imageView.setImageDrawable(new DownloadedDrawable(task, previous));
		task.execute(url);
	}

	/**
	 * The download running into imageView, or null.
	 */
	public static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		return drawable instanceof DownloadedDrawable ? ((DownloadedDrawable) drawable).mTask : null;
	}

	/**
	 * Deletes the images that were kept in the cache folder.
	 */
	public static void deleteApplicationCacheFiles() {
		// Does nothing before the first download, when the folder is unknown, or when listFiles
		// returns null.
		File[] files = s_cacheDir != null ? s_cacheDir.listFiles() : null;
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	private static File getCacheFile(String url) throws Exception {
		// BigInteger(1, ...) reads the digest as a positive number, and %032x zero-pads it, so
		// every name is exactly 32 hex digits and equal URLs share a file.
		byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
		return new File(s_cacheDir, String.format("%032x", new BigInteger(1, digest)));
	}

	/**
	 * Copies url into file, through a temporary file so that no half image is ever kept.
	 */
	private static boolean fetch(String url, File file) {
		// Bytes go to a sibling file first; the cache name only appears after the rename, so
		// file.exists() in the task means a complete download.
		File part = new File(file.getPath() + ".part");
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// Creates the cache folder on the first fetch.
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			// A failed rename reports false and leaves the .part file behind, which the next
			// attempt overwrites.
			return part.renameTo(file);
		} catch (IOException e) {
			// Drops the partial file after a timeout or a read error.
			part.delete();
			return false;
		}
	}

	/**
	 * Takes url from the cache folder, or fetches it there, and decodes it.
	 */
	public static class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

		private final ImageView mImageView;
		private final IImageReady mImageReady;
		private final int mTries;

		BitmapDownloaderTask(ImageView imageView, IImageReady imageReady, int tries) {
			mImageView = imageView;
			mImageReady = imageReady;
			mTries = tries;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			try {
				File file = getCacheFile(urls[0]);
				// Each pass is one fetch; the loop ends at the first success, after mTries
				// attempts, or on cancel. With tries 0 only the cache is consulted.
				for (int i = 0; i < mTries && !file.exists() && !isCancelled(); i++) {
					fetch(urls[0], file);
				}
				// decodeFile gives null for a file it cannot decode, and that is handled like a
				// failed download.
				return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A later download into the same view has taken it over.
			if (getBitmapDownloaderTask(mImageView) != this) {
				return;
			}
			if (bitmap == null) {
				// This task's placeholder is still in the view, so its mPrevious is what the view
				// showed before the download started.
				mImageView.setImageDrawable(((DownloadedDrawable) mImageView.getDrawable()).mPrevious);
				return;
			}
			// Replaces the placeholder, which also marks the view as no longer downloading.
			mImageView.setImageBitmap(bitmap);
			if (mImageReady != null) {
				mImageReady.onImageReady(bitmap);
			}
		}
	}

	/**
	 * Stands in the view while its download runs; it draws nothing and remembers what the view
	 * showed before.
	 */
	public static class DownloadedDrawable extends ColorDrawable {

		private final BitmapDownloaderTask mTask;
		private final Drawable mPrevious;

		DownloadedDrawable(BitmapDownloaderTask task, Drawable previous) {
			// Draws nothing, so the view looks empty while it waits.
			super(Color.TRANSPARENT);
			mTask = task;
			mPrevious = previous;
		}
	}
}
