/*
 * Stand-in for the game maker's web servers on the *.example hosts (android.store.example, shop.example,
 * billing.example, android.publisher.example, portal.example), which can't be had here. One small server on
 * this machine (plain HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443) does their work with in-memory state:
 * uids, purchase registration and check, the item list (from catalog.txt on the class path, beside this
 * class), the purchase confirmation of ServerVerifier, the game's site page, and the activation site and
 * licence server (certify.php), which always refuses. The names reach it through a setting alone:
 * -Djdk.net.hosts.file=stubs/hosts and a trust store for its certificate (key store: -Dstandin.keystore).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servers {
	private static final char[] PASSWORD = "standin".toCharArray();
	private static boolean started;
	/** Catalog lines "id=number=flag" by item id, in file order. */
	private static final Map<String, String> catalog = new LinkedHashMap<String, String>();
	/** Item codes registered by paymentreg.php, per u_id, in order. */
	private static final Map<String, List<String>> registered = new HashMap<String, List<String>>();
	/** How many of a u_id's registered items paymentcheck.php has already reported. */
	private static final Map<String, Integer> reported = new HashMap<String, Integer>();

	private Servers() {
	}

	/** Starts both servers once per JVM (daemon threads); later calls do nothing. */
	public static synchronized void start() {
		if (started) return;
		try {
			loadCatalog();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
				keys.load(in, PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", Servers::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "standin-servers");
					t.setDaemon(true);
					return t;
				}));
			}
			// The dispatcher threads take the daemon flag of the thread that starts them.
			Thread starter = new Thread(() -> {
				http.start();
				https.start();
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (BindException e) {
			// Another class loader's copy of this class (another Robolectric sandbox) already serves this JVM.
		} catch (Exception e) {
			throw new IllegalStateException("servers stand-in did not start", e);
		}
		started = true;
	}

	private static void loadCatalog() throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Servers.class.getResourceAsStream("catalog.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) catalog.put(line.split("=")[0], line);
			}
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod())) {
			p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/getuuid.php")) {
			reply(ex, 200, "text/plain", newUid());
		} else if (path.endsWith("/paymentreg.php")) {
			reply(ex, 200, "text/plain", register(p.get("u_id"), p.get("item_code")));
		} else if (path.endsWith("/paymentcheck.php")) {
			reply(ex, 200, "text/plain", check(p.get("u_id")));
		} else if (path.endsWith("/getitemlist.php")) {
			reply(ex, 200, "text/plain", String.join(",", catalog.values()));
		} else if (path.endsWith("/verify.php")) {
			reply(ex, 200, "text/plain", catalog.containsKey(p.get("item_code")) ? "1" : "0");
		} else if (path.endsWith("/link/site.php")) {
			reply(ex, 200, "text/html; charset=UTF-8", "<html><head><meta charset=\"UTF-8\"><title>Call of Algiz</title>"
					+ "</head><body><h1>Call of Algiz</h1><p>公式サイト</p></body></html>");
		} else if (path.endsWith("/link/cookieget.php")) {
			// No browser cookie is known here, so the site sends the app its "NO DATA" user id.
			ex.getResponseHeaders().set("Location",
					"callofalgiz://activation?u_id=NO DATA&device_name=unknown&os_version=unknown&carrier=unknown");
			reply(ex, 302, "text/plain", "");
		} else if (path.endsWith("/link/certify.php")) {
			// The licence server always refuses: code 0 is "not purchased" to CActivation.handleResponse.
			reply(ex, 200, "text/plain", "0");
		} else {
			reply(ex, 404, "text/plain", "Not Found");
		}
	}

	private static synchronized String newUid() {
		String uid = UUID.randomUUID().toString().replace("-", "");
		registered.put(uid, new ArrayList<String>());
		return uid;
	}

	/** Registers each catalog item in item_code (one id, or ids joined by commas); "OK" when any was. */
	private static synchronized String register(String uid, String itemCode) {
		if (uid == null || uid.isEmpty() || itemCode == null) return "ERR";
		List<String> items = new ArrayList<String>();
		for (String id : itemCode.split(",")) {
			if (catalog.containsKey(id)) items.add(id);
		}
		if (items.isEmpty()) return "ERR";
		registered.computeIfAbsent(uid, k -> new ArrayList<String>()).addAll(items);
		return "OK";
	}

	/**
	 * "0" alone when nothing is registered for the u_id; else "0:DATAOK1,all registered items", followed by
	 * ":DATAOK2,items registered since the last check" when there are such (each is reported once).
	 */
	private static synchronized String check(String uid) {
		List<String> items = registered.get(uid);
		if (items == null || items.isEmpty()) return "0";
		String res = "0:DATAOK1," + String.join(",", items);
		int done = reported.getOrDefault(uid, 0);
		if (done < items.size()) {
			res += ":DATAOK2," + String.join(",", items.subList(done, items.size()));
			reported.put(uid, items.size());
		}
		return res;
	}

	private static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null) return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
