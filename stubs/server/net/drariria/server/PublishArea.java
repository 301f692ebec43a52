// Endpoint area of the backend replacement: publishing circles (voice and video uploads, a new post with pictures, voice or video, an alma-mater report).
package net.drariria.server;

import java.awt.Color;
import java.util.Arrays;

import net.drariria.server.Backend.Fail;
import net.drariria.server.Store.Circle;
import net.drariria.server.Store.StoredFile;

/**
 * Pictures come through uploadImgFile (AccountArea), voice through uploadSpeechFile, video through uploadVideoFile;
 * publishCircle then makes the circle from their ids.
 */
public class PublishArea extends Area {

	@Override
	protected void register() {
		on("uploadSpeechFile", r -> {
			r.user();
			StoredFile f = store.putFile(r.file);
			return Backend.ok().fluentPut("fileUploadId", f.id).fluentPut("soundUrl", Store.url(f.id));
		});
		on("uploadVideoFile", r -> {
			r.user();
			StoredFile f = store.putFile(r.file);
			if (!f.type.startsWith("video/"))
				throw new Fail("视频格式不正确");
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
			c.videoInfo = r.get("videoInfo");
			store.circles.add(c);
			return Backend.ok();
		});
	}
}
