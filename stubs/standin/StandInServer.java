package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the outside services the app talks to, on 127.0.0.1 port 80 (stubs/hosts points
 * their host names here):
 * - the ad service: /ad/json/ answers one ad as JSON, "img" and "html" in turn (odd ad ids are image
 *   ads, even ones HTML ads), skipping the ad ids listed in the aid parameter; /img/N.png and /page/N.html serve the ads' picture and page;
 *   /ad/json/ is also served over TLS on port 443, where the app asks for it;
 * - the impression beacon: /imp/beacon.gif records the impid it gets;
 * - the licence server: /m/cer.php always refuses, by sending the browser on to /m/cer_ng.php.
 */
public final class StandInServer {

	/** Impression ids that reached the beacon, in order. */
	public static final List<String> beacons = Collections.synchronizedList(new ArrayList<String>());

	private static HttpServer server;
	private static HttpsServer secure;
	private static int served;

	private StandInServer() {
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/ad/json/", StandInServer::ad);
		server.createContext("/img/", ex -> send(ex, 200, "image/png", picture(number(ex, ".png"))));
		server.createContext("/page/", ex -> send(ex, 200, "text/html", bytes("<html><body><a href=\""
				+ clickUrl(number(ex, ".html")) + "\">Ad</a></body></html>")));
		server.createContext("/imp/beacon.gif", ex -> {
			beacons.add(query(ex).get("impid"));
			send(ex, 200, "image/gif", bytes("GIF89a"));
		});
		server.createContext("/m/", ex -> {
			if (ex.getRequestURI().getPath().equals("/m/cer.php")) {
				ex.getResponseHeaders().add("Location", "http://" + ex.getRequestHeaders().getFirst("Host") + "/m/cer_ng.php");
				send(ex, 302, "text/html", new byte[0]);
			} else {
				send(ex, 200, "text/html", bytes("<html><body>This licence is not valid.</body></html>"));
			}
		});
		server.start();
		try {
			// The ad JSON is asked for over TLS, with the key and the trust that surefire names.
			secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			secure.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
		secure.createContext("/ad/json/", StandInServer::ad);
		secure.start();
	}

	public static void stop() {
		HttpServer[] running;
		// Stopped outside the lock: stop waits for a request in hand, and the ad handler takes the lock.
		synchronized (StandInServer.class) {
			running = new HttpServer[] {server, secure};
			server = null;
			secure = null;
		}
		for (HttpServer s : running) {
			if (s != null) {
				s.stop(0);
			}
		}
	}

	private static synchronized void ad(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String json = "{}";
		if (q.get("sid") != null) {
			List<String> shown = Arrays.asList(q.getOrDefault("aid", "").split("\\|"));
			boolean image = served++ % 2 == 0;
			int aid = image ? 1 : 2;
			while (shown.contains(Integer.toString(aid))) {
				aid += 2;
			}
			String host = "http://d.service.example";
			json = "{\"aid\":" + aid + ",\"impid\":\"imp" + aid + "-" + served + "\",\"href\":\""
					+ clickUrl(aid) + "\",\"action_type\":\"WEB\","
					+ (image ? "\"type\":\"img\",\"src\":\"" + host + "/img/" + aid + ".png\""
							: "\"type\":\"html\",\"iframeLocation\":\"" + host + "/page/" + aid + ".html\"")
					+ "}";
		}
		send(ex, 200, "application/json", bytes(json));
	}

	static String clickUrl(int aid) {
		return "http://d.service.example/click/" + aid;
	}

	private static int number(HttpExchange ex, String suffix) {
		String path = ex.getRequestURI().getPath();
		return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1, path.length() - suffix.length()));
	}

	private static byte[] picture(int aid) throws IOException {
		BufferedImage image = new BufferedImage(300, 250, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(aid / 8f, 0.8f, 0.9f));
		g.fillRect(0, 0, 300, 250);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static byte[] bytes(String text) {
		return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
