// Stand-in for the app's backend, written from the app's callers: a small in-memory server on
// 127.0.0.1 that every http:// request of the app reaches through the JVM proxy settings.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

	/** The code's host: image, page and file URLs in the data point here. */
	public static final String HOST = "http://203.0.113.10";
	static final String APP = "/wit120/index.php/App/";
	static final String HS = "/hs-interface/";
	static final int PAGE_SIZE = 10;

	/**
	 * The whole state: the seed catalogue and users, and the tables the app changes (addresses,
	 * orders, family, reminders, diary, consults, careOrders), all as Gson objects.
	 */
	public final JsonObject db;
	/** Path and decoded query of each handled request, added once its reply is made, before it is sent. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final Map<String, Route> routes = new HashMap<>();
	private HttpServer http;
	private int nextId = 1000;

	interface Route {
		Reply handle(Req r) throws IOException;
	}

	static final class Reply {
		final String type;
		final byte[] body;

		Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	/** A request's path and its query and form parameters, percent-decoded. */
	static final class Req {
		final String path;
		final Map<String, String> params = new HashMap<>();

		Req(String path, String query, String body) {
			this.path = path;
			parse(query);
			parse(body);
		}

		private void parse(String s) {
			if (s == null || s.isEmpty())
				return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				params.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
			}
		}

		/** The parameter's value, "" when it is absent. */
		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	private BackendServer() throws IOException {
		try (InputStreamReader in = new InputStreamReader(
				BackendServer.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
			db = JsonParser.parseReader(in).getAsJsonObject();
		}
		Accounts.register(this);
		Banners.register(this);
		Addresses.register(this);
		News.register(this);
		Pharmacy.register(this);
		Family.register(this);
		Reminders.register(this);
		Records.register(this);
		Consult.register(this);
		Carers.register(this);
	}

	/** Starts a server with a fresh state and points the JVM's HTTP proxy at it. */
	public static BackendServer start() throws IOException {
		BackendServer s = new BackendServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	public void stop() {
		http.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** A table of db, made empty when absent. */
	public JsonArray table(String name) {
		JsonArray a = db.getAsJsonArray(name);
		if (a == null)
			db.add(name, a = new JsonArray());
		return a;
	}

	/** The first row of the table whose key has the value, or null. */
	public JsonObject find(String table, String key, String value) {
		return find(table(table), key, value);
	}

	/** The rows (the same objects) of the table whose key has the value. */
	public JsonArray where(String table, String key, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : table(table))
			if (value.equals(str(e.getAsJsonObject(), key)))
				out.add(e);
		return out;
	}

	/** Paths ending in "/" match every path below them. */
	void route(String path, Route r) {
		routes.put(path, r);
	}

	String newId() {
		return String.valueOf(nextId++);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		Route route = routes.get(path);
		for (Map.Entry<String, Route> e : routes.entrySet())
			if (route == null && e.getKey().endsWith("/") && path.startsWith(e.getKey()))
				route = e.getValue();
		Reply reply;
		try {
			reply = route == null ? null
					: route.handle(new Req(path, uri.getRawQuery(),
							new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		}
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		requests.add(path + (uri.getRawQuery() == null ? "" : "?" + decode(uri.getRawQuery())));
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(200, reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	// Shared helpers of the areas

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static JsonObject find(JsonArray rows, String key, String value) {
		for (JsonElement e : rows)
			if (value.equals(str(e.getAsJsonObject(), key)))
				return e.getAsJsonObject();
		return null;
	}

	/** A new row with the named request parameters. */
	static JsonObject row(Req r, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys)
			o.addProperty(k, r.p(k));
		return o;
	}

	/** Sets the flag "0" on every row but the chosen one, when the chosen one has it "1". */
	static void single(JsonArray rows, JsonObject chosen, String flag) {
		if ("1".equals(str(chosen, flag)))
			for (JsonElement e : rows)
				if (e != chosen)
					e.getAsJsonObject().addProperty(flag, "0");
	}

	static JsonArray newestFirst(JsonArray rows) {
		JsonArray out = new JsonArray();
		for (int i = rows.size() - 1; i >= 0; i--)
			out.add(rows.get(i));
		return out;
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** Page currentPage of the rows: {countPage, currentPage, data}; past the last page data is empty. */
	static JsonObject page(JsonArray rows, Req r) {
		int page = r.p("currentPage").matches("\\d+") ? Integer.parseInt(r.p("currentPage")) : 1;
		JsonArray data = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(rows.size(), page * PAGE_SIZE); i++)
			data.add(rows.get(i));
		JsonObject o = new JsonObject();
		o.addProperty("countPage", Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE));
		o.addProperty("currentPage", page);
		o.add("data", data);
		return o;
	}

	/** A page with its count at the top as "countpage" and the rows as the top-level data. */
	static Reply topPage(JsonArray rows, Req r) {
		JsonObject p = page(rows, r);
		JsonObject o = status(10000, "成功");
		o.add("countpage", p.get("countPage"));
		o.add("data", p.get("data"));
		return json(o);
	}

	static Reply ok(JsonElement data) {
		JsonObject o = status(10000, "成功");
		if (data != null)
			o.add("data", data);
		return json(o);
	}

	static Reply fail(String msg) {
		return json(status(10001, msg));
	}

	/** {"data": rows}, the level that nested list beans read without a page count. */
	static JsonObject list(JsonArray rows) {
		JsonObject o = new JsonObject();
		o.add("data", rows);
		return o;
	}

	static Reply html(String title, String body) {
		return new Reply("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
				+ title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject status(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o;
	}

	private static Reply json(JsonObject o) {
		return new Reply("application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}
}
