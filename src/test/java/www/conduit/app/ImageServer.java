/*
 * Tests get a real HTTP server from the JDK on a free local port, with one handler for every path.
 * The handler draws a fresh PNG each time, whose width comes from the digits in the path, and it
 * keeps a per-path request count in hits that tests read directly.
 */
package www.conduit.app;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Serves /N.png, a PNG N pixels wide and 10 high, on 127.0.0.1, and counts the requests.
 */
public class ImageServer {

	public final ConcurrentHashMap<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
	private final HttpServer mServer;

	public ImageServer() throws Exception {
		// Port 0 lets the system choose a free port, which url() reads back. A backlog of 0 leaves
		// the system default.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// computeIfAbsent and AtomicInteger keep the count right when requests arrive on
			// several server threads.
			hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// Every non-digit is stripped, so /40.png gives 40. A path without digits makes
			// parseInt throw inside the handler.
			int width = Integer.parseInt(path.replaceAll("\\D", ""));
			ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", png);
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				png.writeTo(out);
			}
		});
		mServer.start();
	}

	public String url(int width) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/" + width + ".png";
	}

	public void stop() {
		// A delay of 0 stops at once, without waiting for exchanges still in progress.
		mServer.stop(0);
	}

	/**
	 * A URL on 127.0.0.1 where nothing listens.
	 */
	public static String deadUrl() throws Exception {
		// The socket is closed when this method returns, so the port has nothing listening unless
		// something else takes it meanwhile.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/1.png";
		}
	}
}
