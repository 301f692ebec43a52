// Endpoint area of the backend replacement: publishing circles (voice and video uploads, a new post with pictures, voice or video, an alma-mater report).
package net.drariria.server;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import net.drariria.server.Backend.Fail;
import net.drariria.server.Store.Circle;
import net.drariria.server.Store.StoredFile;
import net.drariria.server.Store.User;

/**
 * Pictures come through uploadImgFile (AccountArea), voice through uploadSpeechFile, video through uploadVideoFile;
 * publishCircle then makes the circle from their ids. A video circle's videoInfo is kept here and given to every
 * circle list by the {@link #circle} hook.
 */
public class PublishArea extends Area {
	static final int MAX_IMAGES = 9;
	private final Map<String, String> videos = new HashMap<>(); // circleId -> videoInfo (JSON text)

	@Override
	protected void register() {
		on("uploadSpeechFile", r -> {
			r.user();
			if (r.file == null || r.file.length == 0)
				throw new Fail("请先录音");
			StoredFile f = store.putFile(r.file);
			if (!f.type.startsWith("audio/")) {
				store.files.remove(f.id);
				throw new Fail("语音格式不正确");
			}
			return Backend.ok().fluentPut("fileUploadId", f.id).fluentPut("soundUrl", Store.url(f.id));
		});
		on("uploadVideoFile", r -> {
			r.user();
			if (r.file == null || r.file.length == 0)
				throw new Fail("请先录制视频");
			// an MP4 (what MediaRecorder's MPEG_4 writes) starts with its ftyp box
			if (r.file.length < 8 || !new String(r.file, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp"))
				throw new Fail("视频格式不正确");
			StoredFile f = new StoredFile(store.newId(), r.file, "video/mp4");
			store.files.put(f.id, f);
			// the preview frame: decoding video can't be had here, so a plain dark picture stands in for it
			StoredFile preview = store.picture(Color.DARK_GRAY);
			return Backend.ok().fluentPut("videoUrl", Store.url(f.id)).fluentPut("preImgUrl", Store.url(preview.id));
		});
		on("publishCircle", r -> {
			User u = r.user();
			String type = r.get("type") == null ? "0" : r.get("type");
			if (!type.matches("[01]"))
				throw new Fail("参数错误");
			String content = r.get("content") == null ? "" : r.get("content").trim();
			List<String> images = new ArrayList<>();
			if (r.get("imgIds") != null)
				for (String id : r.get("imgIds").split(",")) {
					StoredFile f = store.files.get(id.trim());
					if (f == null || !f.type.startsWith("image/"))
						throw new Fail("图片不存在");
					images.add(f.id);
				}
			if (images.size() > MAX_IMAGES)
				throw new Fail("最多只能发布" + MAX_IMAGES + "张图片");
			String soundId = r.get("soundId");
			long seconds = 0;
			if (soundId != null) {
				StoredFile f = store.files.get(soundId);
				if (f == null || !f.type.startsWith("audio/"))
					throw new Fail("语音不存在");
				seconds = r.num("soundTime", 0);
				if (seconds < 1 || seconds > 60)
					throw new Fail("参数错误");
			}
			String video = r.get("videoInfo") == null ? null : videoInfo(r.get("videoInfo"));
			if (content.isEmpty() && images.isEmpty() && soundId == null && video == null)
				throw new Fail("内容不能为空");
			Circle c = new Circle(store.newId(), u.id, store.stamp());
			c.content = content;
			c.type = Integer.parseInt(type);
			c.images.addAll(images);
			c.soundId = soundId;
			c.soundSeconds = (int) seconds;
			store.circles.add(c);
			if (video != null)
				videos.put(c.id, video);
			return Backend.ok().fluentPut("sent", 1);
		});
	}

	/** The videoInfo the app sent (keys w, h, preImgUrl, videoUrl, type, time, size), its video one of ours; as text. */
	private String videoInfo(String text) {
		JSONObject in;
		try {
			in = JSON.parseObject(text);
		} catch (JSONException e) {
			throw new Fail("参数错误");
		}
		String url = in == null ? null : in.getString("videoUrl");
		String prefix = Backend.ORIGIN + Backend.FILES;
		StoredFile f = url != null && url.startsWith(prefix) ? store.files.get(url.substring(prefix.length())) : null;
		if (f == null || !f.type.equals("video/mp4"))
			throw new Fail("视频不存在");
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "w", "h", "preImgUrl", "videoUrl", "type", "time", "size" })
			o.put(k, in.getString(k) == null ? "" : in.getString(k));
		if (!o.getString("w").matches("[1-9]\\d{0,4}") || !o.getString("h").matches("[1-9]\\d{0,4}"))
			throw new Fail("参数错误");
		o.put("size", String.valueOf(f.bytes.length));
		return o.toJSONString();
	}

	@Override
	protected void circle(JSONObject item, Circle c, User viewer) {
		String video = videos.get(c.id);
		if (video != null && !c.deleted)
			item.put("videoInfo", video);
	}
}
