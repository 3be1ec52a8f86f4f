/*
 * Stand-in for the app's content servers, which can't be had here: a small HTTP server on
 * 127.0.0.1:80 that serves stubs/content/<host>/<path>, or stubs/content/<host>/<path>?<query>
 * where that file exists. stubs/hosts points the content hosts' names at it.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {

	static final File ROOT = new File("stubs/content");

	private static HttpServer server;

	/** Starts the server once; a server already on the port (another run's) is used as it is. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", ContentServer::serve);
		server.start();
	}

	/** Stops the server: the app is offline until the next start. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	static void serve(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		File dir = new File(ROOT, host);
		File file = new File(dir, path + (query == null ? "" : "?" + query));
		if (!file.isFile()) {
			file = new File(dir, path);
		}
		boolean inside = file.getCanonicalPath().startsWith(ROOT.getCanonicalPath() + File.separator);
		if (!inside || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", type(path));
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String type(String path) {
		if (path.endsWith(".png")) return "image/png";
		if (path.endsWith(".zip")) return "application/zip";
		if (path.endsWith(".htm")) return "text/html; charset=utf-8";
		return "text/xml; charset=utf-8";
	}

	public static void main(String[] args) throws IOException {
		start();
	}
}
