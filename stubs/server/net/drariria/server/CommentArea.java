// Endpoint area of the backend replacement: a circle's comments (list, write, reply, delete) and notices about me ("与我相关", "回复我的").
package net.drariria.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.drariria.server.Backend.Fail;
import net.drariria.server.Store.Circle;
import net.drariria.server.Store.Comment;
import net.drariria.server.Store.User;

public class CommentArea extends Area {

	@Override
	protected void register() {
		// About me: others' comments on my circles or replying to me (type 1), and the notices other areas record (types 2-6).
		on("getAllAboutMeList", r -> {
			User me = r.viewer();
			List<JSONObject> items = new ArrayList<>();
			if (me != null) {
				for (Comment k : toMe(me)) {
					Circle c = circleOf(k);
					User owner = store.users.get(c.userId);
					JSONArray pics = new JSONArray(), thread = new JSONArray();
					for (String img : c.images)
						pics.add(new JSONObject(true).fluentPut("imgId", img).fluentPut("thumbUrl", Store.url(img)));
					for (Comment other : commentsOf(c))
						thread.add(comment(store, other));
					items.add(comment(store, k).fluentPut("type", "1").fluentPut("circleInfo", new JSONObject(true).fluentPut("id", c.id)
							.fluentPut("circleContent", c.content).fluentPut("userName", owner.name()).fluentPut("commentCount", String.valueOf(thread.size()))
							.fluentPut("imgList", pics).fluentPut("commentList", thread).fluentPut("videoInfo", c.videoInfo)));
				}
				for (Store.Notice n : store.notices)
					if (n.toUserId.equals(me.id))
						items.add(n.item);
				Collections.sort(items, (a, b) -> Long.compare(b.getLongValue("modifyTime"), a.getLongValue("modifyTime")));
			}
			return Backend.ok().fluentPut("relativeList", r.page(items, o -> o.getLongValue("modifyTime")));
		});
		// The comments of one circle, oldest first (guests may read them).
		on("getCircleCommentList", r -> {
			r.viewer();
			JSONArray list = new JSONArray();
			for (Comment k : commentsOf(store.circle(r.need("circleId"))))
				list.add(comment(store, k));
			return Backend.ok().fluentPut("commentList", list);
		});
		// A comment on a circle; with commentId, a reply to that comment's writer.
		on("commentCircle", r -> {
			User u = r.user();
			Circle c = store.circle(r.need("circleId"));
			String toUserId = null;
			for (Comment k : commentsOf(c))
				if (k.id.equals(r.get("commentId")))
					toUserId = k.userId;
			store.comments.add(new Comment(store.newId(), c.id, u.id, toUserId, r.need("comment"), store.stamp()));
			return Backend.ok();
		});
		// Deletes a comment (the screen offers it to its writer and to the circle's owner).
		on("delCircleComment", r -> {
			r.user();
			String commentId = r.need("commentId");
			for (Comment k : store.comments)
				if (k.id.equals(commentId)) {
					store.comments.remove(k);
					return Backend.ok();
				}
			throw new Fail("该评论已被删除");
		});
		on("getCircleCommentToMe", r -> {
			User me = r.viewer();
			JSONArray list = new JSONArray();
			for (Comment k : me == null ? new ArrayList<Comment>() : r.page(toMe(me), k -> k.time)) {
				Circle c = circleOf(k);
				JSONArray pics = new JSONArray();
				for (String img : c.images)
					pics.add(AccountArea.pic(img));
				JSONObject info = new JSONObject(true).fluentPut("id", c.id).fluentPut("topicContent", c.content)
						.fluentPut("userName", store.users.get(c.userId).name()).fluentPut("imgList", pics);
				if (c.soundId != null)
					info.put("soundInfo", CircleArea.soundInfo(c));
				info.put("videoInfo", c.videoInfo);
				list.add(comment(store, k).fluentPut("circleInfo", info));
			}
			return Backend.ok().fluentPut("commentList", list);
		});
	}

	/** A circle's comments, oldest first. */
	private List<Comment> commentsOf(Circle c) {
		List<Comment> out = new ArrayList<>();
		for (Comment k : store.comments)
			if (k.circleId.equals(c.id))
				out.add(k);
		return out;
	}

	/** Others' comments on my circles or replying to me, on circles that aren't deleted, newest first. */
	List<Comment> toMe(User me) {
		List<Comment> out = new ArrayList<>();
		for (Comment k : store.comments) {
			Circle c = circleOf(k);
			if (c != null && !k.userId.equals(me.id) && (c.userId.equals(me.id) || me.id.equals(k.toUserId)))
				out.add(k);
		}
		Collections.sort(out, (a, b) -> Long.compare(b.time, a.time));
		return out;
	}

	private Circle circleOf(Comment k) {
		for (Circle c : store.circles)
			if (c.id.equals(k.circleId))
				return c.deleted ? null : c;
		return null;
	}

	/** A comment as the app's CommentItem reads it; its text encoded for Utils.decode. */
	static JSONObject comment(Store store, Comment k) {
		User u = store.users.get(k.userId);
		JSONObject o = new JSONObject(true).fluentPut("commentId", k.id).fluentPut("commentUserId", u.id).fluentPut("commentUserName", u.name());
		if (k.toUserId != null)
			o.fluentPut("toUserId", k.toUserId).fluentPut("toUserName", store.users.get(k.toUserId).name());
		return o.fluentPut("comment", Store.message("text", k.text, 0, null)).fluentPut("modifyTime", String.valueOf(k.time))
				.fluentPut("headImg", u.headImg());
	}
}
