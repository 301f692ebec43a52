// Endpoint area of the backend replacement: circles (feeds, one circle, a user's circles, repost, share, delete, favourites, a user's pictures, voice downloads).
package net.drariria.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.drariria.server.Backend.Fail;
import net.drariria.server.Store.Circle;
import net.drariria.server.Store.Fav;
import net.drariria.server.Store.User;

public class CircleArea extends Area {

	@Override
	protected void register() {
		on("getFollowSchoolCircleList", r -> {
			User viewer = r.viewer();
			List<Circle> feed = new ArrayList<>();
			Set<String> schools = viewer == null ? null : store.followedSchools(viewer.id);
			for (Circle c : newestFirst()) {
				User author = store.users.get(c.userId);
				if (viewer == null || c.userId.equals(viewer.id) || author.schoolName.equals(viewer.schoolName) || schools.contains(author.schoolName))
					feed.add(c);
			}
			return list(r.page(feed, c -> c.time), viewer);
		});
		on("getUserCircleList", r -> {
			User viewer = r.viewer(), target = store.user(r.need("targetUserId"));
			return list(r.page(circlesOf(target.id), c -> c.time), viewer);
		});
		on("getCircleInfo", r -> {
			User viewer = r.viewer();
			return Backend.ok().fluentPut("circleInfo", item(store.circle(r.need("circleId")), viewer));
		});
		on("delCircle", r -> {
			User u = r.user();
			String circleId = r.need("circleId");
			for (Circle gone : store.circles)
				if (gone.id.equals(circleId) && gone.deleted && gone.userId.equals(u.id))
					return Backend.ok(); // deleted already by its owner (the detail screen deletes, then its list asks again)
			Circle c = store.circle(circleId);
			if (!c.userId.equals(u.id))
				throw new Fail("只能删除自己的动态");
			c.deleted = true;
			for (Iterator<Fav> i = store.favs.iterator(); i.hasNext();)
				if (i.next().circleId.equals(c.id))
					i.remove();
			for (Iterator<Store.Notice> i = store.notices.iterator(); i.hasNext();)
				if (c.id.equals(i.next().refId))
					i.remove();
			return Backend.ok();
		});
		on("repostCircle", r -> {
			User u = r.user();
			Circle original = store.circle(r.need("circleId"));
			if (original.retweetId != null)
				original = store.circle(original.retweetId);
			Circle c = new Circle(store.newId(), u.id, store.stamp());
			c.content = r.get("content") == null ? "" : r.get("content");
			c.retweetId = original.id;
			store.circles.add(c);
			original.repostCount++;
			return Backend.ok();
		});
		on("shareCircle", r -> {
			r.user();
			if (!r.need("platType").matches("[0-3]"))
				throw new Fail("参数错误");
			store.circle(r.need("circleId")).shareCount++;
			return Backend.ok();
		});
		on("favCircle", r -> {
			User u = r.user();
			Circle c = store.circle(r.need("circleId"));
			if (fav(u.id, c.id) != null)
				throw new Fail("已经收藏过了");
			store.favs.add(new Fav(u.id, c.id, store.stamp()));
			User owner = store.users.get(c.userId);
			store.notify(c.userId, u.id, "5", c.id, new JSONObject(true).fluentPut("startUserId", u.id).fluentPut("startUserName", u.name())
					.fluentPut("headImg", u.headImg()).fluentPut("circleInfo", new JSONObject(true).fluentPut("circleContent", c.content)
							.fluentPut("userId", owner.id).fluentPut("userName", owner.name())));
			return Backend.ok();
		});
		on("unfavCircle", r -> {
			User u = r.user();
			Circle c = store.circle(r.need("circleId"));
			Fav f = fav(u.id, c.id);
			if (f == null)
				throw new Fail("尚未收藏");
			store.favs.remove(f);
			for (Iterator<Store.Notice> i = store.notices.iterator(); i.hasNext();) {
				Store.Notice n = i.next();
				if ("5".equals(n.type) && c.id.equals(n.refId) && u.id.equals(n.fromUserId))
					i.remove();
			}
			return Backend.ok();
		});
		on("getUserFavList", r -> {
			r.user();
			User target = store.user(r.need("targetUserId"));
			List<Fav> mine = new ArrayList<>();
			for (Fav f : store.favs)
				if (f.userId.equals(target.id))
					mine.add(0, f);
			JSONArray list = new JSONArray();
			for (Fav f : r.page(mine, f -> f.time)) {
				Circle c = store.circle(f.circleId);
				User owner = store.users.get(c.userId);
				JSONArray pics = new JSONArray();
				for (String img : c.images)
					pics.add(AccountArea.pic(img));
				list.add(new JSONObject(true).fluentPut("circleId", c.id).fluentPut("circleContent", c.content).fluentPut("userId", owner.id)
						.fluentPut("userName", owner.name()).fluentPut("headImg", owner.headImg()).fluentPut("modifyTime", String.valueOf(f.time))
						.fluentPut("imgList", pics).fluentPut("soundInfo", soundInfo(c)));
			}
			return Backend.ok().fluentPut("favList", list);
		});
		on("getUserImgList", r -> {
			r.user();
			User target = store.user(r.need("targetUserId"));
			List<JSONObject> items = new ArrayList<>();
			for (Circle c : circlesOf(target.id)) {
				if (c.images.isEmpty())
					continue;
				JSONArray pics = new JSONArray();
				for (String img : c.images)
					pics.add(AccountArea.pic(img));
				items.add(new JSONObject(true).fluentPut("headImg", target.headImg()).fluentPut("orientHeadImg", target.headImg())
						.fluentPut("userId", target.id).fluentPut("userName", target.name()).fluentPut("imgType", "1").fluentPut("circleId", c.id)
						.fluentPut("circleContent", c.content).fluentPut("imgList", pics).fluentPut("modifyTime", String.valueOf(c.time)));
			}
			for (Area a : backend.areas())
				a.userImages(items, target);
			Collections.sort(items, (a, b) -> Long.compare(b.getLongValue("modifyTime"), a.getLongValue("modifyTime")));
			return Backend.ok().fluentPut("List", r.page(items, o -> o.getLongValue("modifyTime")))
					.fluentPut("SysTime", String.valueOf(Store.now())).fluentPut("backGroupImg", Store.url(target.backImgId));
		});
		on("downloadSpeechFile", r -> {
			Store.StoredFile f = store.files.get(r.need("fileId"));
			if (f == null || !f.type.startsWith("audio/"))
				throw new Fail("404", "文件不存在");
			return new Backend.Raw(f.bytes, f.type);
		});
	}

	/** All circles that aren't deleted, newest first. */
	public List<Circle> newestFirst() {
		List<Circle> out = new ArrayList<>();
		for (Circle c : store.circles)
			if (!c.deleted)
				out.add(0, c);
		return out;
	}

	public List<Circle> circlesOf(String userId) {
		List<Circle> out = new ArrayList<>();
		for (Circle c : newestFirst())
			if (c.userId.equals(userId))
				out.add(c);
		return out;
	}

	/** {@code {"circleList":[…]}} of these circles as viewer (null: a guest) sees them. */
	public JSONObject list(List<Circle> circles, User viewer) {
		JSONArray list = new JSONArray();
		for (Circle c : circles)
			list.add(item(c, viewer));
		return Backend.ok().fluentPut("circleList", list);
	}

	/** A vo.CircleItem; a repost carries its original in retweeted_status. Other areas' hooks set their keys. */
	public JSONObject item(Circle c, User viewer) {
		User u = store.users.get(c.userId);
		int favs = 0, comments = 0;
		boolean isFav = false;
		for (Fav f : store.favs)
			if (f.circleId.equals(c.id)) {
				favs++;
				isFav |= viewer != null && f.userId.equals(viewer.id);
			}
		JSONArray commentList = new JSONArray();
		for (Store.Comment k : store.comments)
			if (k.circleId.equals(c.id)) {
				comments++;
				commentList.add(CommentArea.comment(store, k));
			}
		JSONArray pics = new JSONArray();
		if (!c.deleted)
			for (String img : c.images)
				pics.add(new JSONObject(true).fluentPut("fileUploadId", img).fluentPut("thumbUrl", Store.url(img)).fluentPut("orientUrl", Store.url(img)));
		JSONObject o = new JSONObject(true);
		o.put("id", c.id);
		o.put("userId", u.id);
		o.put("userName", u.name());
		o.put("headImg", u.headImg());
		o.put("orientHeadImg", u.headImg());
		o.put("modifyTime", String.valueOf(c.time));
		o.put("isFav", isFav ? 1 : 0);
		o.put("isDonated", "0");
		o.put("topicId", c.id);
		o.put("topicContent", c.deleted ? "该动态已被删除" : c.content);
		o.put("soundInfo", c.deleted ? "" : soundInfo(c));
		if (!c.deleted) // no videoInfo unless the circle has a video: MyCircleListAdapter takes any videoInfo for one
			o.put("videoInfo", c.videoInfo);
		o.put("commentCount", comments);
		o.put("donateCount", 0);
		o.put("favsCount", favs);
		o.put("shareCount", c.shareCount);
		o.put("repostCount", String.valueOf(c.repostCount));
		o.put("imgList", pics);
		o.put("commentList", commentList);
		o.put("donateUserList", new JSONArray());
		o.put("fromWhere", u.className.isEmpty() ? u.schoolName : u.schoolName + " " + u.className);
		o.put("schoolTime", u.schoolTime());
		o.put("type", c.type);
		o.put("sex", String.valueOf(u.sex));
		o.put("isFollowed", "0");
		o.put("followedMe", "0");
		if (c.retweetId != null)
			for (Circle original : store.circles)
				if (original.id.equals(c.retweetId))
					o.put("retweeted_status", item(original, viewer));
		for (Area a : backend.areas())
			a.circle(o, c, viewer);
		return o;
	}

	/** The voice of a circle as Utils.decode reads it, or "". */
	static String soundInfo(Circle c) {
		return c.soundId == null ? "" : Store.message("record", "", c.soundSeconds, c.soundId);
	}

	private Fav fav(String userId, String circleId) {
		for (Fav f : store.favs)
			if (f.userId.equals(userId) && f.circleId.equals(circleId))
				return f;
		return null;
	}
}
