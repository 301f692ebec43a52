/*
 * Turns a JSON text into either a VideoFile holding the video and preview image URLs or, when a
 * "msg" key is present, that message string, so callers must check the returned type. A missing
 * key makes getString throw JSONException.
 */
package net.drariria.parser;

import net.drariria.vo.VideoFile;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFileParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonString) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonString);
		Object result;
		if(!jsonObj.has("msg")){
			String videoUrl = jsonObj.getString("videoUrl");
			String preImgUrl = jsonObj.getString("preImgUrl");
            VideoFile videoFile = new VideoFile();
            result = videoFile;
            videoFile.setPreImgUrl(preImgUrl);
            videoFile.setVideoUrl(videoUrl);
		}else {
			String msg = jsonObj.getString("msg");
			result = msg;
		}
		return result;
	}

}
