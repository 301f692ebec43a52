// Endpoint area of the backend replacement: friends and friend requests, following (追捧), the blacklist (拉黑), reports, and finding people (search, schoolmates).
package net.drariria.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.drariria.server.Backend.Fail;
import net.drariria.server.Store.Circle;
import net.drariria.server.Store.User;

public class FriendArea extends Area {

	/** A friend request; status 1 pending, 2 accepted (the sender sees a pending one as 4, "sent"). */
	static class Request {
		final String id, fromId, toId, content;
		final long time;
		int status = 1;
		final Set<String> hiddenFor = new HashSet<>(); // who deleted it from their list

		Request(String id, String fromId, String toId, String content, long time) {
			this.id = id;
			this.fromId = fromId;
			this.toId = toId;
			this.content = content;
			this.time = time;
		}
	}

	/** A one-way relation: a follow, a blacklisting or a report. */
	static class Link {
		final String fromId, toId, text;
		final long time;

		Link(String fromId, String toId, String text, long time) {
			this.fromId = fromId;
			this.toId = toId;
			this.text = text;
			this.time = time;
		}
	}

	final List<Request> requests = new ArrayList<>(); // oldest first
	final List<Link> friendships = new ArrayList<>(); // each friendship once
	final List<Link> follows = new ArrayList<>(), blocks = new ArrayList<>(), reports = new ArrayList<>(); // oldest first

	@Override
	protected void register() {
		on("getMyFriendsList", r -> {
			User me = r.viewer();
			JSONArray list = new JSONArray();
			for (User u : me == null ? new ArrayList<User>() : friendsOf(me.id))
				if (link(blocks, me.id, u.id) == null)
					list.add(new JSONObject(true).fluentPut("userId", u.id).fluentPut("userName", u.name()).fluentPut("headImg", u.headImg()));
			return Backend.ok().fluentPut("friendConversationList", list);
		});
		on("removeFriend", r -> {
			User me = r.user();
			Link f = friendship(me.id, r.need("friendUserId"));
			if (f == null)
				throw new Fail("对方不是你的好友");
			friendships.remove(f);
			return Backend.ok();
		});
		on("sayHello", r -> {
			User me = r.user(), other = store.user(r.need("friendUserId"));
			if (other.id.equals(me.id))
				throw new Fail("不能添加自己为好友");
			if (friendship(me.id, other.id) != null)
				throw new Fail("你们已经是好友了");
			if (link(blocks, other.id, me.id) != null)
				throw new Fail("对方拒绝接收你的申请");
			for (Request q : requests)
				if (q.status == 1 && q.fromId.equals(other.id) && q.toId.equals(me.id)) { // they asked first: that makes friends
					accept(q);
					return Backend.ok();
				}
			requests.removeIf(q -> q.status == 1 && q.fromId.equals(me.id) && q.toId.equals(other.id));
			String content = r.get("content");
			requests.add(new Request(store.newId(), me.id, other.id, content == null ? "" : content, store.stamp()));
			return Backend.ok();
		});
		on("getNewFriendList", r -> {
			User me = r.user();
			List<Request> mine = new ArrayList<>();
			for (Request q : requests)
				if ((q.fromId.equals(me.id) || q.toId.equals(me.id)) && !q.hiddenFor.contains(me.id))
					mine.add(0, q);
			JSONArray list = new JSONArray();
			for (Request q : r.page(mine, q -> q.time)) {
				User from = store.users.get(q.fromId), to = store.users.get(q.toId);
				list.add(new JSONObject(true).fluentPut("id", q.id).fluentPut("reqUserId", from.id).fluentPut("reqUserName", from.name())
						.fluentPut("targetUserId", to.id).fluentPut("targetUserName", to.name())
						.fluentPut("headImg", (me.id.equals(from.id) ? to : from).headImg()).fluentPut("reqContent", q.content)
						.fluentPut("status", q.status == 1 && me.id.equals(from.id) ? 4 : q.status).fluentPut("modifyTime", String.valueOf(q.time)));
			}
			return Backend.ok().fluentPut("requestList", list);
		});
		on("answerReq", r -> {
			User me = r.user();
			Request q = request(me, r.need("id"));
			if (!"1".equals(r.need("status")) || q.status != 1 || !q.toId.equals(me.id))
				throw new Fail("该申请已处理");
			accept(q);
			return Backend.ok();
		});
		on("deleteNewFriend", r -> {
			User me = r.user();
			request(me, r.need("id")).hiddenFor.add(me.id);
			return Backend.ok();
		});
		on("searchUser", r -> {
			r.user();
			String key = r.need("keyword").trim();
			List<User> found = new ArrayList<>();
			for (User u : store.users.values())
				if (u.phone.equals(key) || u.id.equals(key) || u.name().contains(key))
					found.add(u);
			return people(r.pageByIndex(found));
		});
		on("searchSameSessionFellow", r -> {
			User me = r.user();
			List<User> fellows = new ArrayList<>();
			for (User u : store.users.values())
				if (u != me && u.type == 0 && u.schoolName.equals(me.schoolName) && !me.schoolTime().isEmpty() && u.schoolTime().equals(me.schoolTime()))
					fellows.add(u);
			return fellows(me, r.pageAfterId(fellows, u -> u.id));
		});
		on("searchSchoolFellow", r -> {
			User me = r.user();
			String year = r.get("schoolTime");
			List<User> fellows = new ArrayList<>();
			for (User u : store.users.values())
				if (u != me && u.type == 0 && u.schoolName.equals(me.schoolName) && (year == null || u.schoolTime().equals(year)))
					fellows.add(u);
			return fellows(me, r.pageAfterId(fellows, u -> u.id));
		});
		on("getFollowUserList", r -> {
			r.user();
			User target = store.user(r.need("targetUserId"));
			List<User> out = new ArrayList<>();
			for (Link l : follows)
				if (l.fromId.equals(target.id))
					out.add(0, store.users.get(l.toId));
			return people(r.pageByIndex(out));
		});
		on("getFansUserList", r -> {
			r.user();
			User target = store.user(r.need("targetUserId"));
			List<User> out = new ArrayList<>();
			for (Link l : follows)
				if (l.toId.equals(target.id))
					out.add(0, store.users.get(l.fromId));
			return people(r.pageByIndex(out));
		});
		on("pubSubUser", r -> add(follows, r.user(), r.need("subUserId"), "不能追捧自己", "已经追捧过了", null));
		on("cancelPubSubUser", r -> remove(follows, r.user(), r.need("subUserId"), "尚未追捧"));
		on("deFriendOther", r -> add(blocks, r.user(), r.need("targetUserId"), "不能拉黑自己", "已经拉黑过了", null));
		on("cancelDeFriendOther", r -> remove(blocks, r.user(), r.need("targetUserId"), "尚未拉黑"));
		on("reportSomeBody", r -> {
			User me = r.user();
			String content = r.need("content"), target = r.need("targetUserId");
			add(reports, me, target, "不能举报自己", null, content);
			System.out.println("[backend] report: " + me.id + " reports " + target + ": " + content);
			return Backend.ok();
		});
	}

	private void accept(Request q) {
		q.status = 2;
		if (friendship(q.fromId, q.toId) == null)
			friendships.add(new Link(q.fromId, q.toId, null, store.stamp()));
	}

	private Request request(User me, String id) {
		for (Request q : requests)
			if (q.id.equals(id) && (q.fromId.equals(me.id) || q.toId.equals(me.id)) && !q.hiddenFor.contains(me.id))
				return q;
		throw new Fail("该申请不存在");
	}

	List<User> friendsOf(String userId) {
		List<User> out = new ArrayList<>();
		for (Link f : friendships)
			if (f.fromId.equals(userId) || f.toId.equals(userId))
				out.add(store.users.get(f.fromId.equals(userId) ? f.toId : f.fromId));
		return out;
	}

	private Link friendship(String a, String b) {
		Link l = link(friendships, a, b);
		return l != null ? l : link(friendships, b, a);
	}

	private static Link link(List<Link> links, String fromId, String toId) {
		for (Link l : links)
			if (l.fromId.equals(fromId) && l.toId.equals(toId))
				return l;
		return null;
	}

	/** Adds a link from me to a user; {@code already} null allows repeats (reports). */
	private JSONObject add(List<Link> links, User me, String toId, String self, String already, String text) {
		User to = store.user(toId);
		if (to.id.equals(me.id))
			throw new Fail(self);
		if (already != null && link(links, me.id, to.id) != null)
			throw new Fail(already);
		links.add(new Link(me.id, to.id, text, store.stamp()));
		return Backend.ok();
	}

	private JSONObject remove(List<Link> links, User me, String toId, String missing) {
		if (!links.remove(link(links, me.id, toId)))
			throw new Fail(missing);
		return Backend.ok();
	}

	/** {@code {"userList":[…]}} as FollowUserParser (and SearchUserParser) read it. */
	private JSONObject people(List<User> users) {
		JSONArray list = new JSONArray();
		for (User u : users)
			list.add(new JSONObject(true).fluentPut("userId", u.id).fluentPut("userName", u.name()).fluentPut("schoolName", u.schoolName)
					.fluentPut("headImg", u.headImg()).fluentPut("sex", String.valueOf(u.sex)));
		return Backend.ok().fluentPut("userList", list);
	}

	/** {@code {"userList":[…]}} of vo.SchoolFellow; distance "0" (hidden): the app sends no location fix (Baidu location is a stand-in). */
	private JSONObject fellows(User me, List<User> users) {
		JSONArray list = new JSONArray();
		for (User u : users)
			list.add(new JSONObject(true).fluentPut("userId", u.id).fluentPut("userName", u.name()).fluentPut("headImg", u.headImg())
					.fluentPut("age", u.birthday == 0 ? "0" : String.valueOf(Period.between(Instant.ofEpochSecond(u.birthday).atZone(Store.ZONE)
							.toLocalDate(), LocalDate.now(Store.ZONE)).getYears()))
					.fluentPut("career", u.career).fluentPut("distance", "0").fluentPut("sex", String.valueOf(u.sex))
					.fluentPut("friendStatus", friendship(me.id, u.id) != null ? "1" : "0"));
		return Backend.ok().fluentPut("userList", list);
	}

	@Override
	protected void userInfo(JSONObject info, User target, User viewer) {
		int following = 0, fans = 0;
		for (Link l : follows) {
			following += l.fromId.equals(target.id) ? 1 : 0;
			fans += l.toId.equals(target.id) ? 1 : 0;
		}
		info.put("followerCount", following);
		info.put("fanCount", fans);
		if (viewer == null)
			return;
		info.put("isFollowed", link(follows, viewer.id, target.id) != null ? "1" : "0");
		info.put("deFriend", link(blocks, viewer.id, target.id) != null ? "1" : "0");
		info.put("isFriend", friendship(viewer.id, target.id) != null ? "1" : "0");
	}

	@Override
	protected void circle(JSONObject item, Circle c, User viewer) {
		if (viewer == null)
			return;
		item.put("isFollowed", link(follows, viewer.id, c.userId) != null ? "1" : "0");
		item.put("followedMe", link(follows, c.userId, viewer.id) != null ? "1" : "0");
	}
}
