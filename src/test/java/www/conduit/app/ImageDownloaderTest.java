/*
 * Checks how the background image named by createApp's bgImgUrl is fetched and kept. ImageServer
 * counts the requests, and the images folder in the app cache holds the kept files. Loading the
 * same URL twice must cost one request and leave one cached file, which destroying the activity
 * removes. A URL where nothing listens must leave the view empty once its download task is gone.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;

public class ImageDownloaderTest extends PageTest {

	@Test
	public void backgroundImageIsFetchedOnceThenTakenFromTheCacheUntilDestroy() throws Exception {
		ImageServer server = new ImageServer();
		String url = server.url(40);
		ImageView background = (ImageView) activity.findViewById(R.id.background_img);
		File cache = new File(activity.getCacheDir(), "images");
		for (int i = 0; i < 2; i++) {
			exec("AppManager", "createApp", app(2, ",\"bgImgUrl\":\"" + url + "\""));
			waitFor(() -> background.getDrawable() instanceof BitmapDrawable);
			assertEquals(40, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
		}
		// The second createApp is expected to take the image from the cache, so the server saw
		// /40.png only once.
		assertEquals(1, server.hits.get("/40.png").get());
		assertEquals(1, cache.list().length);
		server.stop();
		controller.pause().stop().destroy();
		assertEquals(0, cache.list().length);
	}

	@Test
	public void anImageThatCantBeFetchedLeavesTheViewEmpty() throws Exception {
		exec("AppManager", "createApp", app(2, ",\"bgImgUrl\":\"" + ImageServer.deadUrl() + "\""));
		ImageView background = (ImageView) activity.findViewById(R.id.background_img);
		// The test takes a null task for the view as the failed download being over before it
		// checks the drawable.
		waitFor(() -> ImageDownloader.getBitmapDownloaderTask(background) == null);
		assertNull(background.getDrawable());
	}
}
