// The in-memory state of the backend replacement (accounts and tokens, SMS codes, files, schools, circles, favourites, comments, "about me" notices, financing), seeded from stubs/server/seed.json.
package net.drariria.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import net.drariria.server.Backend.Fail;

public class Store {
	/** How long a login token lasts, in seconds. */
	static final long TOKEN_LIFE = 30L * 24 * 3600;
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

	public static class User {
		final String id;
		String phone, password; // password: the MD5 text the app sends, compared without case
		int type; // 0 person, 2 group
		int sex = -1; // 0 female, 1 male, -1 unknown
		String userName = "", groupName = "", schoolName = "", className = "", city = "", homeTown = "", maritalStatus = "",
				individuality = "", des = "", admins = "", companyDes = "", career = "", schoolEntredList = "", warned = "0";
		long entranceTime, graduateTime, birthday; // epoch seconds, 0 = unknown
		String headImgId, backImgId; // stored files, or null

		User(String id) {
			this.id = id;
		}

		/** The shown name: groupName for a group. */
		public String name() {
			return type == 2 ? groupName : userName;
		}

		public String headImg() {
			return url(headImgId);
		}

		/** The class year, e.g. "2015届": the graduation year, or the entrance year + 4; "" if unknown. */
		public String schoolTime() {
			if (graduateTime > 0)
				return year(graduateTime) + "届";
			return entranceTime > 0 ? (year(entranceTime) + 4) + "届" : "";
		}
	}

	public static class Token {
		final String text, userId;
		final long expires;

		Token(String text, String userId, long expires) {
			this.text = text;
			this.userId = userId;
			this.expires = expires;
		}
	}

	public static class Circle {
		final String id, userId;
		final long time;
		String content = "";
		int type; // 0 a post, 1 posted to the school (an alma-mater report)
		final List<String> images = new ArrayList<>(); // stored files
		String soundId; // a stored AMR file, or null
		int soundSeconds;
		String videoInfo; // as the app published it (JSON text), or null
		String retweetId; // the original of a repost
		boolean deleted;
		int repostCount, shareCount;

		Circle(String id, String userId, long time) {
			this.id = id;
			this.userId = userId;
			this.time = time;
		}
	}

	public static class Comment {
		final String id, circleId, userId, toUserId, text; // toUserId: the one replied to, or null; text: plain
		final long time;

		Comment(String id, String circleId, String userId, String toUserId, String text, long time) {
			this.id = id;
			this.circleId = circleId;
			this.userId = userId;
			this.toUserId = toUserId;
			this.text = text;
			this.time = time;
		}
	}

	public static class Fav {
		final String userId, circleId;
		final long time;

		Fav(String userId, String circleId, long time) {
			this.userId = userId;
			this.circleId = circleId;
			this.time = time;
		}
	}

	/** An "about me" item (getAllAboutMeList types 2-6) for toUserId, built when it happens. */
	public static class Notice {
		final String toUserId, fromUserId, type, refId;
		final long time;
		final JSONObject item;

		Notice(String toUserId, String fromUserId, String type, String refId, long time, JSONObject item) {
			this.toUserId = toUserId;
			this.fromUserId = fromUserId;
			this.type = type;
			this.refId = refId;
			this.time = time;
			this.item = item;
		}
	}

	public static class StoredFile {
		final String id, type;
		final byte[] bytes;

		StoredFile(String id, byte[] bytes, String type) {
			this.id = id;
			this.bytes = bytes;
			this.type = type;
		}
	}

	public static class Financing {
		final String id;
		final long time;
		String title, tips, phoneNum, des, logoId;
		final Map<String, JSONObject> applications = new LinkedHashMap<>(); // userId -> what preApply sent

		Financing(String id, long time) {
			this.id = id;
			this.time = time;
		}
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Token> tokens = new HashMap<>();
	final Map<String, String> smsCodes = new ConcurrentHashMap<>(); // phone -> last code sent
	final Map<String, StoredFile> files = new ConcurrentHashMap<>();
	final Map<String, List<String>> provinces = new LinkedHashMap<>(); // province -> schools
	final Map<String, Set<String>> followedSchools = new HashMap<>(); // userId -> school names, in follow order
	final List<Circle> circles = new ArrayList<>(); // oldest first
	final List<Comment> comments = new ArrayList<>();
	final List<Fav> favs = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>();
	final List<Financing> financing = new ArrayList<>();
	final Map<String, String> themes = new HashMap<>(); // theme file name -> stored file
	JSONObject version;
	JSONObject seed; // the seed file, for areas that seed their own state (activities, sponsors)
	private int lastId = 10000;
	long lastStamp;

	public String newId() {
		return String.valueOf(++lastId);
	}

	/** Real time in epoch seconds (also inside a Robolectric sandbox, where System.currentTimeMillis is its clock). */
	public static long now() {
		return Instant.now().getEpochSecond();
	}

	/** A creation time: now, but after every earlier one, so that a recentTime cursor never skips a record. */
	public long stamp() {
		lastStamp = Math.max(now(), lastStamp + 1);
		return lastStamp;
	}

	public static String url(String fileId) {
		return fileId == null ? "" : Backend.ORIGIN + Backend.FILES + fileId;
	}

	public User user(String id) {
		User u = id == null ? null : users.get(id);
		if (u == null)
			throw new Fail("用户不存在");
		return u;
	}

	public User byPhone(String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	/** A circle that isn't deleted. */
	public Circle circle(String id) {
		for (Circle c : circles)
			if (c.id.equals(id) && !c.deleted)
				return c;
		throw new Fail("该动态已被删除");
	}

	public Set<String> followedSchools(String userId) {
		Set<String> s = followedSchools.get(userId);
		if (s == null)
			followedSchools.put(userId, s = new LinkedHashSet<>());
		return s;
	}

	public Token login(User u) {
		Token t = new Token(UUID.randomUUID().toString().replace("-", ""), u.id, now() + TOKEN_LIFE);
		tokens.put(t.text, t);
		return t;
	}

	public StoredFile putFile(byte[] bytes) {
		String type = bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? "image/png"
				: bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8 ? "image/jpeg"
				: new String(bytes, 0, Math.min(6, bytes.length), StandardCharsets.ISO_8859_1).equals("#!AMR\n") ? "audio/amr"
				: bytes.length > 8 && new String(bytes, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp") ? "video/mp4" // MediaRecorder's MPEG_4
				: "application/octet-stream";
		StoredFile f = new StoredFile(newId(), bytes, type);
		files.put(f.id, f);
		return f;
	}

	/** A plain square PNG of one colour (seed pictures, theme backgrounds). */
	public StoredFile picture(Color color) {
		BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 160; x++)
			for (int y = 0; y < 160; y++)
				img.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return putFile(out.toByteArray());
	}

	/** An AMR-NB file of that many seconds of silence (50 NO_DATA frames a second). */
	public StoredFile silence(int seconds) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("#!AMR\n".getBytes(StandardCharsets.ISO_8859_1), 0, 6);
		for (int i = 0; i < seconds * 50; i++)
			out.write(0x7C);
		return putFile(out.toByteArray());
	}

	/** A message as Utils.decode reads it (circle voice, comment text). */
	public static String message(String type, String msg, int seconds, String fileId) {
		JSONObject m = new JSONObject(true);
		m.put("type", type);
		m.put("msg", msg);
		m.put("time", seconds == 0 ? "" : String.valueOf(seconds));
		m.put("fileId", fileId == null ? "" : fileId);
		m.put("soundUrl", "");
		m.put("thumbUrl", "");
		m.put("orientUrl", "");
		return m.toJSONString();
	}

	/** Records an "about me" item for toUserId (not for one's own acts); {@code item} gets its type and modifyTime. */
	public void notify(String toUserId, String fromUserId, String type, String refId, JSONObject item) {
		if (toUserId.equals(fromUserId))
			return;
		long t = stamp();
		item.put("type", type);
		item.put("modifyTime", String.valueOf(t));
		notices.add(new Notice(toUserId, fromUserId, type, refId, t, item));
	}

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static int year(long epochSeconds) {
		return Instant.ofEpochSecond(epochSeconds).atZone(ZONE).getYear();
	}

	static long sept1(int year) {
		return LocalDate.of(year, 9, 1).atStartOfDay(ZONE).toEpochSecond();
	}

	/** A store filled from the seed file: -Dbackend.seed, else stubs/server/seed.json under the working directory. */
	static Store seeded() throws IOException {
		File file = new File(System.getProperty("backend.seed", "stubs/server/seed.json"));
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
		Store s = new Store();
		JSONObject prov = seed.getJSONObject("provinces");
		for (String p : prov.keySet())
			s.provinces.put(p, prov.getJSONArray(p).toJavaList(String.class));
		long now = now();
		for (Object o : seed.getJSONArray("users")) {
			JSONObject j = (JSONObject) o;
			User u = new User(s.newId());
			u.phone = j.getString("phone");
			u.password = md5(j.getString("password"));
			u.type = j.getIntValue("userType");
			u.userName = j.getString("userName") == null ? "" : j.getString("userName");
			u.groupName = j.getString("groupName") == null ? "" : j.getString("groupName");
			u.admins = j.getString("admins") == null ? "" : j.getString("admins");
			u.schoolName = j.getString("schoolName");
			u.className = j.getString("className") == null ? "" : j.getString("className");
			u.sex = j.containsKey("sex") ? j.getIntValue("sex") : -1;
			u.entranceTime = j.containsKey("entranceYear") ? sept1(j.getIntValue("entranceYear")) : 0;
			u.graduateTime = j.containsKey("graduateYear") ? sept1(j.getIntValue("graduateYear")) - 60 * 24 * 3600 : 0;
			if (j.containsKey("headColor"))
				u.headImgId = s.picture(Color.decode(j.getString("headColor"))).id;
			s.users.put(u.id, u);
		}
		for (Object o : seed.getJSONArray("circles")) {
			JSONObject j = (JSONObject) o;
			Circle c = new Circle(s.newId(), s.byPhone(j.getString("phone")).id, now - 60 * j.getLongValue("minutesAgo"));
			c.content = j.getString("content");
			c.type = j.getIntValue("type");
			JSONArray colours = j.getJSONArray("pictures");
			if (colours != null)
				for (Object col : colours)
					c.images.add(s.picture(Color.decode((String) col)).id);
			if (j.containsKey("voiceSeconds")) {
				c.soundSeconds = j.getIntValue("voiceSeconds");
				c.soundId = s.silence(c.soundSeconds).id;
			}
			s.circles.add(c);
			JSONArray cs = j.getJSONArray("comments");
			for (int i = 0; cs != null && i < cs.size(); i++) {
				JSONObject k = cs.getJSONObject(i);
				String to = k.containsKey("to") ? s.byPhone(k.getString("to")).id : null;
				s.comments.add(new Comment(s.newId(), c.id, s.byPhone(k.getString("phone")).id, to,
						k.getString("text"), c.time + 60 * (i + 1)));
			}
		}
		for (Object o : seed.getJSONArray("financing")) {
			JSONObject j = (JSONObject) o;
			Financing f = new Financing(s.newId(), now - 60 * j.getLongValue("minutesAgo"));
			f.title = j.getString("title");
			f.tips = j.getString("tips");
			f.phoneNum = j.getString("phoneNum");
			f.des = j.getString("des");
			f.logoId = s.picture(Color.decode(j.getString("logoColor"))).id;
			s.financing.add(f);
		}
		s.version = seed.getJSONObject("version");
		s.seed = seed;
		return s;
	}
}
