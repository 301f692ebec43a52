// Endpoint area of the backend replacement: schools (the seed's provinces and schools, search, following a school) and the own school's circle.
package net.drariria.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.drariria.server.Backend.Fail;
import net.drariria.server.Store.User;

public class SchoolArea extends Area {

	@Override
	protected void register() {
		on("searchSchool", r -> {
			JSONArray list = new JSONArray();
			for (String s : search(r.get("keyword")))
				list.add(new JSONObject(true).fluentPut("schoolName", s));
			return Backend.ok().fluentPut("schoolList", list);
		});
		on("searchSchoolLogined", r -> {
			User u = r.user();
			return schools(r.pageByIndex(search(r.get("keyword"))), u);
		});
		on("getProvinceSchoolList", r -> {
			User u = r.user();
			List<String> all = store.provinces.get(r.need("provinceName"));
			return schools(r.pageByIndex(all == null ? new ArrayList<String>() : all), u);
		});
		on("getUserFollowSchoolList", r -> {
			User u = r.user(), target = store.user(r.need("targetUserId"));
			return schools(r.pageByIndex(new ArrayList<>(store.followedSchools(target.id))), u);
		});
		on("pubSubSchool", r -> {
			User u = r.user();
			String school = r.need("schoolName");
			if (!exists(school))
				throw new Fail("学校不存在");
			store.followedSchools(u.id).add(school);
			return Backend.ok();
		});
		on("cancelPubSubSchool", r -> {
			User u = r.user();
			if (!store.followedSchools(u.id).remove(r.need("schoolName")))
				throw new Fail("未关注该学校");
			return Backend.ok();
		});
		on("getCircleList", r -> {
			// the viewer's own school's circle (HomeTabTwoFragment): own posts and those of schoolmates; empty for a guest
			User viewer = r.viewer();
			CircleArea circles = backend.area(CircleArea.class);
			List<Store.Circle> feed = new ArrayList<>();
			if (viewer != null)
				for (Store.Circle c : circles.newestFirst()) {
					User author = store.users.get(c.userId);
					if (c.userId.equals(viewer.id) || (!viewer.schoolName.isEmpty() && author.schoolName.equals(viewer.schoolName)))
						feed.add(c);
				}
			return circles.list(r.page(feed, c -> c.time), viewer);
		});
	}

	boolean exists(String school) {
		for (List<String> l : store.provinces.values())
			if (l.contains(school))
				return true;
		return false;
	}

	/** The schools whose name contains the keyword (all without one), in the seed's order. */
	private List<String> search(String keyword) {
		List<String> out = new ArrayList<>();
		for (List<String> l : store.provinces.values())
			for (String s : l)
				if (keyword == null || s.contains(keyword.trim()))
					out.add(s);
		return out;
	}

	/** model.School items, followed as the viewer sees them. */
	private JSONObject schools(List<String> names, User viewer) {
		Set<String> followed = store.followedSchools(viewer.id);
		JSONArray list = new JSONArray();
		for (String s : names)
			list.add(new JSONObject(true).fluentPut("schoolName", s).fluentPut("followed", followed.contains(s) ? "1" : "0"));
		return Backend.ok().fluentPut("schoolList", list);
	}
}
