package net.drariria.manager;

import android.content.Context;

import net.drariria.utils.PreferenceUtil;

/**
 * 
 * @description 通用部分SessionContent的缓存
 */
public class SessionContentCacheManager {

	/** 圈子聊天,评论的前半部 IM_SESSION圈的名字,评论和输入的userid是拼接的时候 */
	public static final String IM = "IM_SESSION";
	public static final String COMMENT = "COMMENT_SESSION";

	public static final String EXPTION = "使用name字段不在改工具类里头的异常";

	/**
	 * 
	 * @param context
	 * @param name
	 *            eg.IM
	 * @param circleId
	 *            不同的圈子
	 * @param fromId
	 *            区分不同的人
	 * @param toId
	 *            区分不同的人
	 * @param sessionContent
	 *            js需要保存的文件
	 */
	public static void saveSession(Context context, String name,
			String circleId, String fromId, String toId, String sessionContent) {
		// For IM the circle is dropped, so private chat keys are only from_to.
		if (IM.equals(name))
			circleId = null;
		String id = compoundKey(circleId, fromId, toId);
		// name is the preference file, so each kind of session lives in its own file.
		PreferenceUtil.setPrefString(context, name, Context.MODE_PRIVATE, id,
				sessionContent);
	}

	/**
	 * 
	 * @param context
	 * @param name
	 *            eg.IM
	 * @param circleId
	 *            不同的圈子
	 * @param fromId
	 *            区分不同的人
	 * @param toId
	 *            区分不同的人
	 * @return
	 */
	public static String getSessionContent(Context context, String name,
			String circleId, String fromId, String toId) {
		if (IM.equals(name))
			circleId = null;
		String id = compoundKey(circleId, fromId, toId);
		// Returns "" when nothing was saved under the key.
		String str = PreferenceUtil.getPrefString(context, name,
				Context.MODE_PRIVATE, id, "");
		return str;
	}

	/**
	 * Circle "5", from "1", to "2" gives "5_1_2"; with no circle it gives "1_2". The order of the
	 * ids matters, so "1_2" and "2_1" are different keys.
	 */
	public static String compoundKey(String circleId, String fromId, String toId) {
		// Returns null when either user id is null or empty.
		if (null == fromId || fromId.equals("") || null == toId
				|| toId.equals(""))
			return null;
		if (null == circleId) {
			// 私信
			return fromId + "_" + toId;
		} else {
			return circleId + "_" + fromId + "_" + toId;
		}
	}
}
