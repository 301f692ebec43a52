// One request to the backend replacement: its parameters (query, urlencoded or multipart form, as NetUtil.post sends them), its file part, the caller's login and paging.
package net.drariria.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

import net.drariria.server.Backend.Fail;

public class Req {
	private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
	final Map<String, String> params = new HashMap<>();
	/** The file part {@code fileItem}, or null. */
	byte[] file;
	private final Store store;

	Req(Store store, HttpExchange ex) throws IOException {
		this.store = store;
		form(ex.getRequestURI().getRawQuery());
		byte[] body = read(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || body.length == 0)
			return;
		if (type.startsWith("multipart/form-data"))
			multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		else if (type.startsWith("application/x-www-form-urlencoded"))
			form(new String(body, StandardCharsets.ISO_8859_1));
	}

	/** The parameter, or null when absent or empty (NetUtil skips empty values). */
	public String get(String key) {
		String v = params.get(key);
		return v == null || v.isEmpty() ? null : v;
	}

	public String need(String key) {
		String v = get(key);
		if (v == null)
			throw new Fail("参数不完整");
		return v;
	}

	public long num(String key, long absent) {
		String v = get(key);
		try {
			return v == null ? absent : Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			throw new Fail("参数错误");
		}
	}

	/** The logged-in caller: userId and a valid token are required. */
	public Store.User user() {
		if (get("userId") == null || get("token") == null)
			throw new Fail("401", "请先登录");
		return viewer();
	}

	/** The caller for reads guests may do: null without a token; a wrong or expired token fails. */
	public Store.User viewer() {
		String token = get("token");
		if (token == null)
			return null;
		Store.Token t = store.tokens.get(token);
		if (t == null || !t.userId.equals(get("userId")) || t.expires <= Store.now())
			throw new Fail("401", "登录已过期，请重新登录");
		return store.users.get(t.userId);
	}

	public int pageSize() {
		return (int) Math.max(1, Math.min(500, num("pageSize", 20)));
	}

	/** One page of a newest-first list: after {@code recentTime} (strictly older) when sent, else by pageIndex (1-based; 0 counts as 1). */
	public <T> List<T> page(List<T> newestFirst, ToLongFunction<T> time) {
		Long recent = get("recentTime") == null ? null : num("recentTime", 0);
		List<T> out = new ArrayList<>();
		int size = pageSize();
		if (recent != null) {
			for (T t : newestFirst)
				if (time.applyAsLong(t) < recent && out.size() < size)
					out.add(t);
			return out;
		}
		return pageByIndex(newestFirst);
	}

	/** One page by pageIndex and pageSize. */
	public <T> List<T> pageByIndex(List<T> list) {
		int size = pageSize();
		long from = (Math.max(1, num("pageIndex", 1)) - 1) * size;
		return from >= list.size() ? new ArrayList<T>() : new ArrayList<>(list.subList((int) from, (int) Math.min(list.size(), from + size)));
	}

	/** One page after the item whose id is {@code recentId} when sent, else by pageIndex. */
	public <T> List<T> pageAfterId(List<T> list, Function<T, String> id) {
		String recent = get("recentId");
		if (recent == null)
			return pageByIndex(list);
		int i = 0;
		while (i < list.size() && !recent.equals(id.apply(list.get(i))))
			i++;
		return new ArrayList<>(list.subList(Math.min(i + 1, list.size()), Math.min(list.size(), i + 1 + pageSize())));
	}

	private void form(String s) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			try {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (IllegalArgumentException | IOException e) {
				// a value that isn't URL-encoded (e.g. raw text in a download URL): skipped
			}
		}
	}

	/** httpmime's BROWSER_COMPATIBLE multipart: parts with a Content-Disposition name; the file part also has a filename. */
	private void multipart(byte[] body, String boundary) {
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		int at = indexOf(all, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-')
				break;
			int next = indexOf(all, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] value = Arrays.copyOfRange(all, headEnd + 4, next);
				Matcher m = NAME.matcher(head);
				String name = m.find() ? m.group(1) : null;
				if (name != null && !head.contains("filename="))
					params.put(name, new String(value, StandardCharsets.UTF_8));
				else if ("fileItem".equals(name))
					file = value;
			}
			at = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
