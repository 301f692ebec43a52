// Endpoint area of the backend replacement: publishing circles (voice and video uploads, a new post with pictures, voice or video, an alma-mater report).
package net.drariria.server;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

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
	private final Map<String, String> videos = new HashMap<>(); // circleId -> videoInfo (JSON text)

	@Override
	protected void register() {
		on("uploadSpeechFile", r -> {
			r.user();
			StoredFile f = store.putFile(r.file);
			return Backend.ok().fluentPut("fileUploadId", f.id).fluentPut("soundUrl", Store.url(f.id));
		});
		on("uploadVideoFile", r -> {
			r.user();
			// an MP4 (what MediaRecorder's MPEG_4 writes) starts with its ftyp box
			if (r.file == null || r.file.length < 8 || !new String(r.file, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp"))
				throw new Fail("视频格式不正确");
			StoredFile f = new StoredFile(store.newId(), r.file, "video/mp4");
			store.files.put(f.id, f);
			// the preview frame: decoding video can't be had here, so a plain dark picture stands in for it
			StoredFile preview = store.picture(Color.DARK_GRAY);
			return Backend.ok().fluentPut("videoUrl", Store.url(f.id)).fluentPut("preImgUrl", Store.url(preview.id));
		});
		on("publishCircle", r -> {
			Circle c = new Circle(store.newId(), r.user().id, store.stamp());
			if (r.get("content") != null)
				c.content = r.get("content");
			c.type = "1".equals(r.get("type")) ? 1 : 0;
			if (r.get("imgIds") != null)
				c.images.addAll(Arrays.asList(r.get("imgIds").split(",")));
			c.soundId = r.get("soundId");
			c.soundSeconds = (int) r.num("soundTime", 0);
			store.circles.add(c);
			if (r.get("videoInfo") != null)
				videos.put(c.id, r.get("videoInfo"));
			return Backend.ok();
		});
	}

	@Override
	protected void circle(JSONObject item, Circle c, User viewer) {
		String video = videos.get(c.id);
		if (video != null && !c.deleted)
			item.put("videoInfo", video);
	}
}
