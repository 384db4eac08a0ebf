// Stand-in for the app's backend (HTTP server and routing), used by tests and the start command.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small working replacement for the app's backend on the JDK's HTTP server. JSON paths always
 * answer 200 with an int msg and a string msginfo; pages answer HTML; images and the update
 * package answer their bytes. All data lives in memory (see Store).
 */
public class StandInServer {

	static final String APK_PATH = "/app/download/lbquitsmoke-";
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	/** Request values: the query string first, then form fields the query does not have. */
	static final class Params {
		final Map<String, String> map = new HashMap<>();

		String get(String key) {
			String v = map.get(key);
			return v == null ? "" : v.trim();
		}

		Integer num(String key) {
			try {
				return Integer.valueOf(get(key));
			} catch (NumberFormatException e) {
				return null;
			}
		}

		Double dbl(String key) {
			try {
				double d = Double.parseDouble(get(key));
				return Double.isFinite(d) ? d : null;
			} catch (NumberFormatException e) {
				return null;
			}
		}

		int page() {
			Integer p = num("curr_page");
			return p == null || p < 1 ? 1 : p;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Store store = new Store();
	private final Api api = new Api(store, this);
	private final Pages pages = new Pages(store, api);

	/** Binds 127.0.0.1 on the port (0 = a free port) and loads content.json; call start() next. */
	public StandInServer(int port) {
		store.loadContent();
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		http.createContext("/", this::handle);
		http.setExecutor(pool);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The code of the last SMS of the type sent to the phone and not yet used (what its owner reads), or null. */
	public String smsCode(String phone, String type) {
		synchronized (store) {
			return store.smsCodes.get(phone + "|" + type);
		}
	}

	public static void main(String[] args) {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start();
		System.out.println(server.getUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			String header = ex.getRequestHeaders().getFirst("Content-Type");
			String type = header == null ? "" : header.toLowerCase();
			Params p = new Params();
			parse(ex.getRequestURI().getRawQuery(), p, false);
			if (type.startsWith("application/x-www-form-urlencoded") || (type.isEmpty() && !path.equals("/image/upload"))) {
				parse(new String(body, StandardCharsets.UTF_8), p, true);
			}
			if (path.startsWith("/image/file/")) {
				byte[] img;
				synchronized (store) {
					img = store.images.get(path.substring("/image/file/".length()));
				}
				if (img == null) {
					send(ex, 404, "text/plain; charset=UTF-8", "没有这个文件".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, imageType(path), img);
				}
				return;
			}
			if (path.startsWith(APK_PATH)) {
				String apk = "LBQuitSmoke stand-in update package " + store.version.getString("version_name") + "\n";
				send(ex, 200, "application/vnd.android.package-archive", apk.getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject json;
			String page;
			synchronized (store) {
				json = path.equals("/image/upload") ? upload(p, header == null ? "" : header, body) : api.call(path, p);
				page = json == null ? pages.page(path, p) : null;
			}
			if (page != null) {
				send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
			} else {
				sendJson(ex, json != null ? json : Api.reply(1, "接口不存在"));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			sendJson(ex, Api.reply(1, "服务器繁忙，请稍后再试"));
		} finally {
			ex.close();
		}
	}

	/**
	 * The Qiniu-style upload: multipart fields token, key and file, or the raw bytes as the body with
	 * token and key in the query string.
	 */
	private JSONObject upload(Params p, String header, byte[] body) {
		String type = header.toLowerCase();
		byte[] file = body;
		if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
			String boundary = header.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
			Map<String, byte[]> parts = multipart(body, boundary);
			for (Map.Entry<String, byte[]> e : parts.entrySet()) {
				if (!e.getKey().equals("file")) {
					p.map.putIfAbsent(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
				}
			}
			file = parts.get("file");
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			file = null;
		}
		return api.upload(p.get("token"), p.get("key"), file);
	}

	/** Splits a multipart body into name → bytes (ISO-8859-1 keeps one char per byte for searching). */
	private static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int at = text.indexOf(delim);
		while (at >= 0) {
			int start = at + delim.length();
			int next = text.indexOf("\r\n" + delim, start);
			if (next < 0 || text.startsWith("--", start)) {
				break;
			}
			int split = text.indexOf("\r\n\r\n", start);
			if (split > 0 && split < next) {
				Matcher name = NAME.matcher(text.substring(start, split));
				if (name.find()) {
					parts.put(name.group(1), Arrays.copyOfRange(body, split + 4, next));
				}
			}
			at = next + 2;
		}
		return parts;
	}

	/** key=value pairs; form bodies are URL-encoded, query values arrive as the client wrote them. */
	private static void parse(String raw, Params p, boolean form) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			k = form ? URLDecoder.decode(k, StandardCharsets.UTF_8) : percentDecode(k);
			v = form ? URLDecoder.decode(v, StandardCharsets.UTF_8) : percentDecode(v);
			p.map.putIfAbsent(k, v);
		}
	}

	/** Decodes %XX escapes only (a literal '+' stays '+'); a broken escape leaves the value as written. */
	private static String percentDecode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String imageType(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".png") ? "image/png" : p.endsWith(".gif") ? "image/gif" : p.endsWith(".webp") ? "image/webp" : "image/jpeg";
	}

	private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
