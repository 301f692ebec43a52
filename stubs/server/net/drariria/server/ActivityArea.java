// Endpoint area of the backend replacement: activities (publishing, the lists, one activity with its comments, joining; the seed's school activities and who joined them).
package net.drariria.server;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.drariria.server.Backend.Fail;
import net.drariria.server.Store.Comment;
import net.drariria.server.Store.User;

public class ActivityArea extends Area {

	public static class Activity {
		final String id, userId;
		final long time;
		String title = "", content = "", place = "", planMoney = "", thanksWay = "";
		long startTime, finishTime, raiseFinishTime; // raiseFinishTime: 0 = none
		final List<String> images = new ArrayList<>(); // stored files
		final Map<String, Long> joined = new LinkedHashMap<>(); // userId -> when, oldest first
		final List<Comment> comments = new ArrayList<>(); // oldest first; circleId holds the activity's id

		Activity(String id, String userId, long time) {
			this.id = id;
			this.userId = userId;
			this.time = time;
		}
	}

	final List<Activity> activities = new ArrayList<>(); // newest first

	@Override
	protected void register() {
		seed();
		on("getSchoolActivityList", r -> list(r.page(school(r.viewer()), a -> a.time)));
		on("getUserActivityList", r -> {
			r.user();
			return list(r.page(of(store.user(r.need("targetUserId")).id), a -> a.time));
		});
		on("publishActivity", r -> {
			User u = r.user();
			Activity a = new Activity(store.newId(), u.id, store.stamp());
			a.title = r.need("activityTitle");
			a.content = r.need("activityContent");
			a.place = r.need("activityPlace");
			a.startTime = r.num("startTime", 0);
			a.finishTime = r.num("finishTime", 0);
			a.raiseFinishTime = r.num("raiseFinishTime", 0);
			if (r.get("planMoney") != null) {
				if (!r.get("planMoney").matches("\\d+(\\.\\d{1,2})?"))
					throw new Fail("金额格式不正确");
				a.planMoney = r.get("planMoney");
			}
			a.thanksWay = r.get("thanksWay") == null ? "" : r.get("thanksWay");
			activities.add(0, a);
			return Backend.ok();
		});
		on("getActivityInfo", r -> {
			User viewer = r.viewer();
			return Backend.ok().fluentPut("activityInfo", info(activity(r.need("activityId")), viewer));
		});
		on("commentActivity", r -> {
			User u = r.user();
			Activity a = activity(r.need("activityId"));
			Comment k = new Comment(store.newId(), a.id, u.id, null, r.need("comment"), store.stamp());
			a.comments.add(k);
			User owner = store.users.get(a.userId);
			store.notify(owner.id, u.id, "0", a.id, CommentArea.comment(store, k).fluentPut("activityInfo", new JSONObject(true).fluentPut("id", a.id)
					.fluentPut("activityContent", a.content).fluentPut("userName", owner.name()).fluentPut("commentCount", String.valueOf(a.comments.size()))
					.fluentPut("imgList", pics(a)).fluentPut("commentList", comments(a))));
			return Backend.ok();
		});
		on("joinActivity", r -> {
			User u = r.user();
			Activity a = activity(r.need("activityId"));
			a.joined.put(u.id, store.stamp());
			User owner = store.users.get(a.userId);
			store.notify(owner.id, u.id, "6", a.id, new JSONObject(true).fluentPut("startUserId", u.id).fluentPut("startUserName", u.name())
					.fluentPut("headImg", u.headImg()).fluentPut("activityInfo", new JSONObject(true).fluentPut("activityTitle", a.title)
							.fluentPut("userId", owner.id).fluentPut("userName", owner.name())));
			return Backend.ok();
		});
		on("getMyActivitysJoinedList", r -> {
			User u = r.user();
			List<Activity> mine = new ArrayList<>();
			for (Activity a : activities)
				if (a.joined.containsKey(u.id))
					mine.add(a);
			mine.sort((a, b) -> Long.compare(b.joined.get(u.id), a.joined.get(u.id)));
			JSONArray list = new JSONArray();
			for (Activity a : r.page(mine, a -> a.joined.get(u.id)))
				list.add(new JSONObject(true).fluentPut("activityId", a.id).fluentPut("activityTitle", a.title)
						.fluentPut("modifyTime", String.valueOf(a.joined.get(u.id))));
			return Backend.ok().fluentPut("activityList", list);
		});
		on("getActivityJoinedList", r -> {
			r.user();
			Activity a = activity(r.need("activityId"));
			List<String> ids = new ArrayList<>();
			for (String id : a.joined.keySet())
				ids.add(0, id);
			JSONArray list = new JSONArray();
			for (String id : r.page(ids, id -> a.joined.get(id)))
				list.add(person(store.users.get(id), a.joined.get(id)));
			return Backend.ok().fluentPut("userJoinCount", String.valueOf(ids.size())).fluentPut("userList", list);
		});
	}

	public Activity activity(String id) {
		for (Activity a : activities)
			if (a.id.equals(id))
				return a;
		throw new Fail("活动不存在");
	}

	/** The activities of the viewer's school and followed schools, and the viewer's own; all for a guest. */
	List<Activity> school(User viewer) {
		if (viewer == null)
			return new ArrayList<>(activities);
		Set<String> schools = store.followedSchools(viewer.id);
		List<Activity> out = new ArrayList<>();
		for (Activity a : activities) {
			User u = store.users.get(a.userId);
			if (u.id.equals(viewer.id) || u.schoolName.equals(viewer.schoolName) || schools.contains(u.schoolName))
				out.add(a);
		}
		return out;
	}

	List<Activity> of(String userId) {
		List<Activity> out = new ArrayList<>();
		for (Activity a : activities)
			if (a.userId.equals(userId))
				out.add(a);
		return out;
	}

	/** {@code {"activityList":[…]}}: items as ActivitiesParser and ActivityParser read them. */
	JSONObject list(List<Activity> list) {
		JSONArray out = new JSONArray();
		for (Activity a : list)
			out.add(item(a));
		return Backend.ok().fluentPut("activityList", out);
	}

	JSONObject item(Activity a) {
		User u = store.users.get(a.userId);
		JSONArray pics = new JSONArray();
		for (String img : a.images)
			pics.add(new JSONObject(true).fluentPut("orientUrl", Store.url(img)));
		if (pics.isEmpty()) // MySportListAdapter shows the first picture; "" shows none
			pics.add(new JSONObject(true).fluentPut("orientUrl", ""));
		return new JSONObject(true).fluentPut("id", a.id).fluentPut("activityId", a.id).fluentPut("userId", u.id).fluentPut("userName", u.name())
				.fluentPut("headImg", u.headImg()).fluentPut("modifyTime", String.valueOf(a.time)).fluentPut("activityTitle", a.title)
				.fluentPut("activityContent", a.content).fluentPut("startTime", String.valueOf(a.startTime))
				.fluentPut("finishTime", String.valueOf(a.finishTime)).fluentPut("activityPlace", a.place).fluentPut("imgList", pics);
	}

	/** {@code activityInfo} with the keys the detail screen reads (vo.ActivityInfo), whether the viewer joined, and the comments, oldest first. */
	JSONObject info(Activity a, User viewer) {
		User u = store.users.get(a.userId);
		return new JSONObject(true).fluentPut("userId", u.id).fluentPut("userName", u.name()).fluentPut("activityTitle", a.title)
				.fluentPut("activityContent", a.content).fluentPut("activityPlace", a.place).fluentPut("startTime", String.valueOf(a.startTime))
				.fluentPut("finishTime", String.valueOf(a.finishTime)).fluentPut("raiseFinishTime", a.raiseFinishTime == 0 ? "" : String.valueOf(a.raiseFinishTime))
				.fluentPut("modifyTime", String.valueOf(a.time)).fluentPut("planMoney", a.planMoney).fluentPut("thanksWay", a.thanksWay)
				.fluentPut("joinActivityCount", String.valueOf(a.joined.size())).fluentPut("isJoined", viewer != null && a.joined.containsKey(viewer.id) ? "1" : "0")
				.fluentPut("imgList", pics(a)).fluentPut("commentList", comments(a));
	}

	private static JSONArray pics(Activity a) {
		JSONArray pics = new JSONArray();
		for (String img : a.images)
			pics.add(AccountArea.pic(img));
		return pics;
	}

	private JSONArray comments(Activity a) {
		JSONArray list = new JSONArray();
		for (Comment k : a.comments)
			list.add(CommentArea.comment(store, k));
		return list;
	}

	/** A person in a joined or donor list (UserDonate's keys). */
	static JSONObject person(User u, long time) {
		JSONObject o = new JSONObject(true).fluentPut("userId", u.id).fluentPut("userName", u.name()).fluentPut("headImg", u.headImg())
				.fluentPut("orientHeadImg", u.headImg()).fluentPut("phoneNum", u.phone).fluentPut("schoolName", u.schoolName)
				.fluentPut("isGroup", u.type == 2 ? "1" : "0");
		if (u.type == 2)
			o.put("groupName", u.groupName);
		else
			o.put("className", u.className);
		return o.fluentPut("modifyTime", String.valueOf(time));
	}

	@Override
	protected void userInfo(JSONObject info, User target, User viewer) {
		int joined = 0;
		for (Activity a : activities)
			if (a.joined.containsKey(target.id))
				joined++;
		info.put("postActivityCount", of(target.id).size());
		info.put("activityJoinCount", joined);
	}

	@Override
	protected void findInfo(JSONObject findInfo, User viewer) {
		findInfo.put("schoolActivitys", school(viewer).size());
	}

	@Override
	protected void userImages(List<JSONObject> items, User target) {
		for (Activity a : of(target.id)) {
			if (a.images.isEmpty())
				continue;
			items.add(new JSONObject(true).fluentPut("headImg", target.headImg()).fluentPut("orientHeadImg", target.headImg())
					.fluentPut("userId", target.id).fluentPut("userName", target.name()).fluentPut("imgType", "0").fluentPut("activityId", a.id)
					.fluentPut("activityTitle", a.title).fluentPut("activityContent", a.content).fluentPut("imgList", pics(a))
					.fluentPut("modifyTime", String.valueOf(a.time)));
		}
	}

	/** The seed's activities; a join also leaves its "joined my activity" notice (type 6). */
	private void seed() {
		JSONArray seed = store.seed == null ? null : store.seed.getJSONArray("activities");
		long now = Store.now();
		for (int i = 0; seed != null && i < seed.size(); i++) {
			JSONObject j = seed.getJSONObject(i);
			User owner = store.byPhone(j.getString("phone"));
			Activity a = new Activity(store.newId(), owner.id, now - 60 * j.getLongValue("minutesAgo"));
			a.title = j.getString("title");
			a.content = j.getString("content");
			a.place = j.getString("place");
			a.startTime = a.time + 24 * 3600 * j.getLongValue("startInDays");
			a.finishTime = a.startTime + 3600 * j.getLongValue("hours");
			for (Object col : j.getJSONArray("pictures"))
				a.images.add(store.picture(Color.decode((String) col)).id);
			activities.add(a);
			JSONArray joins = j.getJSONArray("joined");
			for (int k = 0; joins != null && k < joins.size(); k++) {
				User u = store.byPhone(joins.getString(k));
				a.joined.put(u.id, a.time + 60 * (k + 1));
				store.notify(owner.id, u.id, "6", a.id, new JSONObject(true).fluentPut("startUserId", u.id).fluentPut("startUserName", u.name())
						.fluentPut("headImg", u.headImg()).fluentPut("activityInfo", new JSONObject(true).fluentPut("activityTitle", a.title)
								.fluentPut("userId", owner.id).fluentPut("userName", owner.name())));
			}
		}
		activities.sort((a, b) -> Long.compare(b.time, a.time));
	}
}
