/*
 * Turns a JSON message's createTime into display text via DateUtil.getMindFormatDate. Falls back
 * to a caller-supplied time when the field is absent or parsing fails.
 */
package net.drariria.utils;

import java.util.Date;

import org.json.JSONObject;

public class JsonUtil {
	/**
	 * time.format : yyyy-MM-dd HH:mm:ss
	 * */
	public static String getImMessageSendTime(String jsonMessage,
			String defaultTime) {
		String Time = "";
		try {
			JSONObject json = new JSONObject(jsonMessage);
			if (!json.has("createTime")) {
				Date date = DateUtil.str2Date(defaultTime, "yyyy-MM-dd HH:mm:ss");
				Time = DateUtil.getMindFormatDate(date);
			} else {
				// createTime is in seconds; multiplying by 1000 gives the milliseconds Date
				// expects, e.g. 60 becomes 60000.
				long sendTime = json.getLong("createTime") * 1000;
				Time = DateUtil.getMindFormatDate(new Date(sendTime));
			}
		} catch (Exception e) {
			Date date = DateUtil.str2Date(defaultTime, "yyyy-MM-dd HH:mm:ss");
			Time = DateUtil.getMindFormatDate(date);
		}
		return Time;
	}

	public static String getImMessageSendTime(String jsonMessage,
			int defaultTime) {
		String Time = "";
		try {
			JSONObject json = new JSONObject(jsonMessage);
			if (!json.has("createTime")) {
				// 1000L forces long arithmetic, so a large seconds value does not overflow int
				// before conversion.
				Time = DateUtil.getMindFormatDate(new Date(defaultTime * 1000L));
			} else {
				long sendTime = json.getLong("createTime") * 1000;
				Time = DateUtil.getMindFormatDate(new Date(sendTime));
			}
		} catch (Exception e) {
			Time = DateUtil.getMindFormatDate(new Date(defaultTime * 1000L));
		}
		return Time;
	}
}
