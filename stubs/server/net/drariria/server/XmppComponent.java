// The backend replacement's side of the XMPP server (prosody, stubs/prosody.cfg.lua): an external component (XEP-0114) that answers the app's unread-count query (ModifyPacket) from the Store and pushes new counts to the app's sessions.
package net.drariria.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import net.drariria.server.Store.Circle;
import net.drariria.server.Store.User;

/**
 * Connects to prosody's component port as {@value #JID} (secret as in stubs/prosody.cfg.lua) from a daemon thread;
 * while prosody isn't up it tries again every second, quietly. On connecting it has {@link AccountArea} create the
 * XMPP accounts that are missing. It answers {@code <iq type="get"><query xmlns="drariria:iq:modify"/></iq>} (SmackImpl's
 * ping) with what is new for the asking user since that user's previous ping: friend requests to them, friendships
 * made, people of their school and class year who registered, others' comments on their circles or replies to them,
 * donations to them, circles in their school and followed schools, activities, today's donations. Once a second,
 * when the store has changed, it pushes what is new by the same rule to each user's session (the full JID of their
 * last ping) as {@code <iq type="set">} with that query, which SmackImpl's ModifyPacket listener reads; a push that
 * prosody returns as an error (the session is gone) leaves its counts for the user's next ping.
 */
public class XmppComponent extends Area implements Runnable {
	static final String DOMAIN = "im.portal-host.example", JID = "modify." + DOMAIN, SECRET = "drariria-modify", NS = "drariria:iq:modify";
	static final int PORT = 5347;
	private static final String PUSH = "push-"; // a push's id: PUSH + the pushed user's stamp before it
	/** JVM-wide: set while the component is connected (the backend runs once per JVM, tests may see it from another class loader). */
	static final String CONNECTED = "drariria.xmpp.component";

	private final Map<String, Long> seen = new HashMap<>(); // userId -> store stamp of the last answered ping or push
	private final Map<String, String> sessions = new HashMap<>(); // userId -> full JID of their last ping
	private long pushed; // the store's stamp after the last round of pushes
	private Writer out; // to prosody, while connected
	private volatile boolean connected;
	private String refused; // the last refusal printed (printed once, not every second)

	@Override
	protected void register() {
		Thread t = new Thread(this, "xmpp-component");
		t.setDaemon(true);
		t.start();
		Thread p = new Thread(() -> {
			while (true)
				try {
					Thread.sleep(1000);
					push();
				} catch (IOException | RuntimeException e) {
					// disconnected: the component's thread connects again
				} catch (InterruptedException e) {
					return;
				}
		}, "xmpp-push");
		p.setDaemon(true);
		p.start();
	}

	boolean connected() {
		return connected;
	}

	/** Waits until a backend's component is connected to prosody (for tests); false after ms. */
	public static boolean waitConnected(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.getProperty(CONNECTED) == null) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(50);
		}
		return true;
	}

	@Override
	public void run() {
		while (true) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("127.0.0.1", PORT), 1000);
				serve(s);
			} catch (IOException | XMLStreamException | RuntimeException e) {
				if (connected)
					System.out.println("[xmpp] component disconnected from prosody");
			} finally {
				synchronized (this) {
					out = null;
				}
				connected = false;
				System.clearProperty(CONNECTED);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void serve(Socket s) throws IOException, XMLStreamException {
		Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		synchronized (this) {
			this.out = out;
		}
		out.write("<stream:stream xmlns='jabber:component:accept' xmlns:stream='http://etherx.jabber.org/streams' to='" + JID + "'>");
		out.flush();
		InputStream in = s.getInputStream();
		XMLInputFactory f = XMLInputFactory.newDefaultFactory();
		f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		XMLStreamReader x = f.createXMLStreamReader(in, "UTF-8");
		while (x.next() != XMLStreamConstants.START_ELEMENT)
			;
		String streamId = x.getAttributeValue(null, "id");
		out.write("<handshake>" + sha1(streamId + SECRET) + "</handshake>");
		out.flush();
		while (x.next() != XMLStreamConstants.START_ELEMENT)
			;
		if (!"handshake".equals(x.getLocalName())) { // a stream error: not-authorized (secret), conflict (another backend is connected)
			String why = x.getLocalName();
			for (int e = x.next(); e != XMLStreamConstants.END_ELEMENT && e != XMLStreamConstants.END_DOCUMENT; e = x.next())
				if (e == XMLStreamConstants.START_ELEMENT) {
					why = x.getLocalName();
					break;
				}
			if (!why.equals(refused))
				System.out.println("[xmpp] prosody refused the component " + JID + ": " + why);
			refused = why;
			return;
		}
		skip(x);
		refused = null;
		connected = true;
		synchronized (store) {
			backend.area(AccountArea.class).xmppAccounts();
		}
		System.setProperty(CONNECTED, "true");
		System.out.println("[xmpp] component " + JID + " connected to prosody on 127.0.0.1:" + PORT);
		while (true) {
			int e = x.next();
			if (e == XMLStreamConstants.END_ELEMENT || e == XMLStreamConstants.END_DOCUMENT)
				throw new IOException("stream closed by prosody");
			if (e == XMLStreamConstants.START_ELEMENT)
				stanza(x);
		}
	}

	/** One stanza (the reader is on its start): answers the app's unread-count query, takes back a failed push; ignores the rest. */
	private void stanza(XMLStreamReader x) throws IOException, XMLStreamException {
		String name = x.getLocalName(), type = x.getAttributeValue(null, "type"), id = x.getAttributeValue(null, "id"),
				from = x.getAttributeValue(null, "from");
		String child = null, ns = null;
		for (int depth = 1; depth > 0;) {
			int e = x.next();
			if (e == XMLStreamConstants.START_ELEMENT) {
				if (depth == 1 && child == null) {
					child = x.getLocalName();
					ns = x.getNamespaceURI();
				}
				depth++;
			} else if (e == XMLStreamConstants.END_ELEMENT)
				depth--;
		}
		String userId = from != null && from.contains("@") ? from.substring(0, from.indexOf('@')) : "";
		if ("iq".equals(name) && "error".equals(type) && id != null && id.startsWith(PUSH))
			synchronized (store) {
				if (from.equals(sessions.get(userId))) {
					sessions.remove(userId);
					seen.put(userId, Math.min(seen.get(userId), Long.parseLong(id.substring(PUSH.length()))));
				}
			}
		if (!"iq".equals(name) || !"get".equals(type) || !"query".equals(child) || !NS.equals(ns))
			return;
		String answer;
		synchronized (store) {
			User u = store.users.get(userId);
			if (u == null)
				return;
			sessions.put(u.id, from);
			answer = iq(from, id == null ? "" : id, "result", counts(u));
		}
		send(answer);
	}

	/** Pushes to each session what is new for its user, if the store has changed since the last round. */
	private void push() throws IOException {
		StringBuilder b = new StringBuilder();
		synchronized (store) {
			if (store.lastStamp == pushed || !connected)
				return;
			for (Map.Entry<String, String> s : sessions.entrySet()) {
				long since = seen.get(s.getKey());
				Map<String, Integer> counts = counts(store.users.get(s.getKey()));
				if (Collections.max(counts.values()) > 0)
					b.append(iq(s.getValue(), PUSH + since, "set", counts));
			}
			pushed = store.lastStamp;
		}
		if (b.length() > 0)
			send(b.toString());
	}

	private synchronized void send(String stanzas) throws IOException {
		if (out == null)
			throw new IOException("not connected");
		out.write(stanzas);
		out.flush();
	}

	private static String iq(String to, String id, String type, Map<String, Integer> counts) {
		return "<iq from='" + JID + "' to='" + esc(to) + "' id='" + esc(id) + "' type='" + type + "'><query xmlns='" + NS + "'>" + elements(counts)
				+ "</query></iq>";
	}

	/** What is new for u since u's previous ping or push (everything, on the first); it is then seen. Holds the store's lock. */
	Map<String, Integer> counts(User u) {
		long since = seen.containsKey(u.id) ? seen.get(u.id) : 0;
		seen.put(u.id, store.stamp());
		FriendArea friends = backend.area(FriendArea.class);
		int requests = 0, added = 0, fellows = 0, replies = 0, wallet = 0, schools = 0, school = 0, activities = 0, today = 0;
		for (FriendArea.Request q : friends.requests)
			if (q.time > since && q.status == 1 && q.toId.equals(u.id) && !q.hiddenFor.contains(u.id))
				requests++;
		for (FriendArea.Link l : friends.friendships)
			if (l.time > since && (l.fromId.equals(u.id) || l.toId.equals(u.id)))
				added++;
		Map<String, Long> joined = backend.area(AccountArea.class).registeredAt;
		for (User o : store.users.values())
			if (!o.id.equals(u.id) && o.type == 0 && joined.containsKey(o.id) && joined.get(o.id) > since && o.schoolName.equals(u.schoolName)
					&& !u.schoolTime().isEmpty() && o.schoolTime().equals(u.schoolTime()))
				fellows++;
		for (Store.Comment k : backend.area(CommentArea.class).toMe(u))
			if (k.time > since)
				replies++;
		for (DonationArea.Donation d : backend.area(DonationArea.class).donations) {
			if (d.time > since && d.ownerId.equals(u.id))
				wallet++;
			if (d.time > since && !d.donorId.equals(u.id))
				today++;
		}
		Set<String> followed = store.followedSchools(u.id);
		for (Circle c : store.circles) {
			User author = store.users.get(c.userId);
			if (c.time <= since || c.deleted || author.id.equals(u.id))
				continue;
			if (author.schoolName.equals(u.schoolName))
				school++;
			if (author.schoolName.equals(u.schoolName) || followed.contains(author.schoolName))
				schools++;
		}
		for (ActivityArea.Activity a : backend.area(ActivityArea.class).school(u))
			if (a.time > since && !a.userId.equals(u.id))
				activities++;
		Map<String, Integer> m = new LinkedHashMap<>();
		m.put("friendReqCount", requests);
		m.put("friendAdded", added);
		m.put("newSameSessionFellow", fellows);
		m.put("unreadReplies", replies);
		m.put("newWalletInfo", wallet);
		m.put("newSchoolsCircle", schools);
		m.put("newCircleTopic", school);
		m.put("newSchoolActivity", activities);
		m.put("newTodayDonateInfo", today);
		return m;
	}

	private static String elements(Map<String, Integer> counts) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, Integer> e : counts.entrySet())
			b.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
		return b.toString();
	}

	/** Reads to the end of the element whose start the reader is on. */
	private static void skip(XMLStreamReader x) throws XMLStreamException {
		for (int depth = 1; depth > 0;) {
			int e = x.next();
			depth += e == XMLStreamConstants.START_ELEMENT ? 1 : e == XMLStreamConstants.END_ELEMENT ? -1 : 0;
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	private static String sha1(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%040x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
