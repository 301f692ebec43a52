// The replacement for the app's backend (its HTTP JSON API at api.service.example:8081, which can't be had): an in-memory server on 127.0.0.1:8081.
package net.drariria.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers {@code /school/1.2/<endpoint>} (multipart or urlencoded POST, or GET) with the envelope the app's
 * parsers read: success is an object with {@code "ack":"200"} and never a {@code "msg"}; a failure carries
 * {@code "msg"}, a short Chinese text. Stored files are served on {@code /files/<id>}.
 * The endpoints live in areas ({@link Area}), one class each, added in the constructor.
 */
public class Backend {
	public static final int PORT = 8081;
	/** The origin the app reaches this server by (stubs/hosts maps the name to 127.0.0.1). */
	public static final String ORIGIN = "http://api.service.example:" + PORT;
	static final String API = "/school/1.2/", FILES = "/files/";
	// JVM-wide keys: the class may be loaded by several class loaders (Robolectric sandboxes), the server runs once.
	private static final String RUNNING = "drariria.backend", SMS = "drariria.backend.sms";

	/** Does one endpoint's work: returns the payload ({@link #ok()} plus its keys) or a {@link Raw} body; throws {@link Fail}. */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A file body (images, voice). */
	public static class Raw {
		final byte[] bytes;
		final String type;

		public Raw(byte[] bytes, String type) {
			this.bytes = bytes;
			this.type = type;
		}
	}

	/** A failure: the app shows {@code msg}. */
	public static class Fail extends RuntimeException {
		final String ack;

		public Fail(String msg) {
			this("500", msg);
		}

		public Fail(String ack, String msg) {
			super(msg);
			this.ack = ack;
		}
	}

	final Store store;
	private final Map<String, Handler> handlers = new HashMap<>();
	private final List<Area> areas = new ArrayList<>();

	Backend(Store store) {
		this.store = store;
		// The endpoint areas, one line each.
		add(new AccountArea());
		add(new CircleArea());
		add(new CommentArea());
		add(new SchoolArea());
		add(new MiscArea());
		add(new ActivityArea());
		add(new DonationArea());
		add(new SponsorArea());
		add(new FriendArea());
		add(new PublishArea());
		add(new XmppComponent()); // last: its thread (prosody's component) uses the other areas
	}

	private void add(Area area) {
		area.backend = this;
		area.store = store;
		areas.add(area);
		area.register();
	}

	void on(String endpoint, Handler h) {
		if (handlers.put(endpoint, h) != null)
			throw new IllegalStateException("endpoint registered twice: " + endpoint);
	}

	List<Area> areas() {
		return areas;
	}

	/** The area of that class, for areas that use each other's state. */
	public <T extends Area> T area(Class<T> c) {
		for (Area a : areas)
			if (c.isInstance(a))
				return c.cast(a);
		throw new IllegalArgumentException(c.getName());
	}

	/** A success payload; the envelope adds {@code "ack":"200"}. */
	public static JSONObject ok() {
		return new JSONObject(true);
	}

	public static void main(String[] args) {
		start();
		System.out.println("[backend] listening on 127.0.0.1:" + PORT + " (" + ORIGIN + API + "<endpoint>)");
	}

	/** Starts the server once per JVM; later calls (from any class loader) do nothing. */
	public static void start() {
		Properties jvm = System.getProperties();
		synchronized (jvm) {
			if (jvm.get(RUNNING) != null)
				return;
			try {
				final Backend backend = new Backend(Store.seeded());
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
				http.createContext("/", ex -> backend.serve(ex));
				http.setExecutor(Executors.newFixedThreadPool(4, r -> {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}));
				http.start();
				jvm.put(RUNNING, http);
				jvm.put(SMS, backend.store.smsCodes);
			} catch (IOException e) {
				throw new IllegalStateException("backend: cannot listen on 127.0.0.1:" + PORT, e);
			}
		}
	}

	/** The last SMS code "sent" to a phone (the gateway can't be had; tests read it here, people in the log). */
	@SuppressWarnings("unchecked")
	public static String smsCode(String phone) {
		Map<String, String> codes = (Map<String, String>) System.getProperties().get(SMS);
		return codes == null ? null : codes.get(phone);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		byte[] body;
		String type = "application/json;charset=UTF-8";
		try {
			Object out;
			if (path.startsWith(FILES)) {
				Store.StoredFile f = store.files.get(path.substring(FILES.length()));
				if (f == null)
					throw new Fail("404", "文件不存在");
				out = new Raw(f.bytes, f.type);
			} else {
				Handler h = path.startsWith(API) ? handlers.get(path.substring(API.length())) : null;
				if (h == null)
					throw new Fail("404", "接口不存在");
				Req r = new Req(store, ex);
				synchronized (store) {
					out = h.handle(r);
				}
			}
			if (out instanceof Raw) {
				body = ((Raw) out).bytes;
				type = ((Raw) out).type;
			} else {
				JSONObject o = new JSONObject(true);
				o.put("ack", "200");
				o.putAll((JSONObject) out);
				if (o.containsKey("msg"))
					throw new IllegalStateException("a success payload carries msg");
				body = o.toJSONString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail f) {
			status = "404".equals(f.ack) ? 404 : 200;
			body = failure(f.ack, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = failure("500", "服务器错误");
		}
		String range = ex.getRequestHeaders().getFirst("Range"); // multi-threaded downloads (APKs) ask for byte ranges of a file
		if (status == 200 && path.startsWith(FILES) && range != null && range.matches("bytes=\\d{1,18}-\\d{0,18}")) {
			int len = body.length, dash = range.indexOf('-');
			long from = Long.parseLong(range.substring(6, dash)), to = dash == range.length() - 1 ? len - 1 : Math.min(len - 1, Long.parseLong(range.substring(dash + 1)));
			if (from <= to) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
				body = Arrays.copyOfRange(body, (int) from, (int) to + 1);
				status = 206;
			}
		}
		String shown = type.startsWith("application/json") ? new String(body, StandardCharsets.UTF_8) : "(" + body.length + " bytes)";
		System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " " + status + " "
				+ (shown.length() > 200 ? shown.substring(0, 200) + "…" : shown));
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] failure(String ack, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("ack", ack);
		o.put("msg", msg);
		return o.toJSONString().getBytes(StandardCharsets.UTF_8);
	}
}
