// Endpoint area of the backend replacement: donations (打赏: a sponsor pays the owner of a circle or activity when someone shares it, installs a sponsor's app or clicks its ad), the donated lists, the wallet, withdrawals and today's dynamics.
package net.drariria.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.drariria.server.ActivityArea.Activity;
import net.drariria.server.Backend.Fail;
import net.drariria.server.SponsorArea.Ad;
import net.drariria.server.SponsorArea.App;
import net.drariria.server.Store.Circle;
import net.drariria.server.Store.User;

public class DonationArea extends Area {
	static final int DAILY_LIMIT = 10;

	public static class Donation {
		final String id, donorId, ownerId, circleId, activityId; // a circle's or an activity's
		final String channel; // "share", "app" or "ad"
		final App app; // the app installed, or null
		final Ad ad; // the ad clicked or whose text was shared, or null
		final long cents, time;

		Donation(String id, String donorId, String ownerId, String circleId, String activityId, String channel, App app, Ad ad, long cents, long time) {
			this.id = id;
			this.donorId = donorId;
			this.ownerId = ownerId;
			this.circleId = circleId;
			this.activityId = activityId;
			this.channel = channel;
			this.app = app;
			this.ad = ad;
			this.cents = cents;
			this.time = time;
		}
	}

	static class Withdrawal {
		final String userId;
		final long cents, time;
		final JSONObject account; // realName and the bank or Alipay account, as sent

		Withdrawal(String userId, long cents, long time, JSONObject account) {
			this.userId = userId;
			this.cents = cents;
			this.time = time;
			this.account = account;
		}
	}

	final List<Donation> donations = new ArrayList<>(); // oldest first
	final List<Withdrawal> withdrawals = new ArrayList<>(); // oldest first
	private final Map<String, Ad> offered = new HashMap<>(); // userId -> the sponsor of the share text last given

	@Override
	protected void register() {
		on("getDonateShareContent", r -> {
			User u = r.user();
			Ad ad = backend.area(SponsorArea.class).nextSponsor();
			String text;
			if (r.get("circleId") != null) {
				Circle c = store.circle(r.get("circleId"));
				text = store.users.get(c.userId).name() + "在校园帮：" + (c.content.length() > 40 ? c.content.substring(0, 40) + "…" : c.content);
			} else {
				Activity a = activities().activity(r.need("activityId"));
				text = store.users.get(a.userId).name() + "在校园帮发起了活动《" + a.title + "》";
			}
			offered.put(u.id, ad);
			return Backend.ok().fluentPut("shareContent", text + "（本次打赏由" + ad.shopName + "赞助）");
		});
		on("donateShareCircle", r -> share(r, r.need("circleId"), null));
		on("donateShareActivity", r -> share(r, null, r.need("activityId")));
		on("getCircleDonatedList", r -> {
			r.user();
			Circle c = store.circle(r.need("circleId"));
			return donors(r, d -> c.id.equals(d.circleId)).fluentPut("SysTime", String.valueOf(Store.now()));
		});
		on("getActivityDonatedList", r -> {
			r.user();
			Activity a = activities().activity(r.need("activityId"));
			return donors(r, d -> a.id.equals(d.activityId));
		});
		on("getUserCirclesDonatedList", r -> {
			User viewer = r.user(), target = store.user(r.need("targetUserId"));
			List<Circle> out = new ArrayList<>();
			for (Circle c : circles().circlesOf(target.id))
				if (any(d -> c.id.equals(d.circleId)))
					out.add(c);
			return circles().list(r.page(out, c -> c.time), viewer);
		});
		on("getUserDonateCircleList", r -> {
			User viewer = r.user(), target = store.user(r.need("targetUserId"));
			List<Circle> out = new ArrayList<>();
			for (Circle c : circles().newestFirst())
				if (any(d -> c.id.equals(d.circleId) && d.donorId.equals(target.id)))
					out.add(c);
			return circles().list(r.page(out, c -> c.time), viewer);
		});
		on("getUserActivitysDonatedList", r -> {
			r.user();
			User target = store.user(r.need("targetUserId"));
			List<Activity> out = new ArrayList<>();
			for (Activity a : activities().of(target.id))
				if (any(d -> a.id.equals(d.activityId)))
					out.add(a);
			JSONArray list = new JSONArray();
			for (Activity a : r.page(out, a -> a.time))
				list.add(new JSONObject(true).fluentPut("activityId", a.id).fluentPut("activityTitle", a.title).fluentPut("modifyTime", String.valueOf(a.time)));
			return Backend.ok().fluentPut("activityList", list);
		});
		on("getUserDonateActivityList", r -> {
			r.user();
			User target = store.user(r.need("targetUserId"));
			List<Activity> out = new ArrayList<>();
			for (Activity a : activities().activities)
				if (any(d -> a.id.equals(d.activityId) && d.donorId.equals(target.id)))
					out.add(a);
			return activities().list(r.page(out, a -> a.time));
		});
		on("getDonatedListByCircleUser", r -> via(r, true));
		on("getDonatedListByActivityUser", r -> via(r, false));
		on("getMyWalletList", r -> {
			User u = r.user();
			List<Donation> mine = new ArrayList<>();
			long given = 0;
			for (Donation d : donations)
				if (d.ownerId.equals(u.id) || d.donorId.equals(u.id)) {
					mine.add(0, d);
					given += d.donorId.equals(u.id) ? d.cents : 0;
				}
			JSONArray list = new JSONArray();
			for (Donation d : r.page(mine, d -> d.time)) {
				User donor = store.users.get(d.donorId), owner = store.users.get(d.ownerId);
				long total = 0;
				for (Donation e : donations)
					if (e.time <= d.time && e.donorId.equals(d.donorId) && e.ownerId.equals(d.ownerId))
						total += e.cents;
				list.add(new JSONObject(true).fluentPut("modifyTime", String.valueOf(d.time)).fluentPut("headImg", donor.headImg())
						.fluentPut("orientHeadImg", owner.headImg()).fluentPut("rewardsUserId", donor.id).fluentPut("rewardsUserName", donor.name())
						.fluentPut("rewardsedUserId", owner.id).fluentPut("rewardsedUserName", owner.name()).fluentPut("rewardMoney", yuan(d.cents))
						.fluentPut("totalRewardMoney", yuan(total)));
			}
			return Backend.ok().fluentPut("totalIncome", yuan(income(u.id))).fluentPut("donateIncome", yuan(given))
					.fluentPut("remainIncome", yuan(remain(u.id))).fluentPut("inOutCount", String.valueOf(mine.size())).fluentPut("resultList", list);
		});
		on("getTodayDynamicsList", r -> {
			r.viewer();
			List<Donation> all = new ArrayList<>();
			for (Donation d : donations)
				all.add(0, d);
			JSONArray list = new JSONArray(), ads = new JSONArray();
			for (Donation d : r.page(all, d -> d.time))
				list.add(dynamic(d));
			for (Ad ad : backend.area(SponsorArea.class).ads)
				ads.add(new JSONObject(true).fluentPut("adUrl", Store.url(ad.imgId)).fluentPut("goUrl", ad.goUrl));
			return Backend.ok().fluentPut("adList", ads).fluentPut("resultList", list);
		});
		on("applyWithDrawBank", r -> withdraw(r, "bankName", "bankAcount"));
		on("applyWithDrawAlipay", r -> withdraw(r, "alipayAcount"));
		on("getUserApplyWithDrawHistory", r -> {
			User u = r.user();
			List<Withdrawal> mine = new ArrayList<>();
			for (Withdrawal w : withdrawals)
				if (w.userId.equals(u.id))
					mine.add(0, w);
			JSONArray list = new JSONArray();
			for (Withdrawal w : r.page(mine, w -> w.time))
				list.add(new JSONObject(true).fluentPut("modifyTime", String.valueOf(w.time)).fluentPut("money", yuan(w.cents)).fluentPutAll(w.account));
			return Backend.ok().fluentPut("List", list);
		});
	}

	/** Records a donation by donor to a circle or an activity (its owner gets the sponsor's reward) and the owner's "about me" notice. */
	Donation donate(User donor, String circleId, String activityId, String channel, App app, Ad ad) {
		Circle c = circleId == null ? null : store.circle(circleId);
		Activity a = c != null || activityId == null ? null : activities().activity(activityId);
		if (c == null && a == null)
			throw new Fail("参数不完整");
		User owner = store.users.get(c != null ? c.userId : a.userId);
		if (owner.id.equals(donor.id))
			throw new Fail("无法打赏给自己");
		if (count(d -> d.donorId.equals(donor.id) && d.time > Store.now() - 24 * 3600) >= DAILY_LIMIT)
			throw new Fail("您24小时之内打赏次数已超过10次，请稍后再试");
		Donation d = new Donation(store.newId(), donor.id, owner.id, c == null ? null : c.id, a == null ? null : a.id, channel, app, ad,
				app != null ? app.reward : ad.reward, store.stamp());
		donations.add(d);
		JSONObject notice = new JSONObject(true).fluentPut("startUserId", donor.id).fluentPut("startUserName", donor.name()).fluentPut("headImg", donor.headImg());
		if (c != null)
			store.notify(owner.id, donor.id, "3", c.id, notice.fluentPut("rewardMoney", yuan(d.cents)).fluentPut("circleInfo",
					new JSONObject(true).fluentPut("circleContent", c.content).fluentPut("userId", owner.id).fluentPut("userName", owner.name())));
		else
			store.notify(owner.id, donor.id, "2", a.id, notice.fluentPut("activityInfo",
					new JSONObject(true).fluentPut("activityTitle", a.title).fluentPut("userId", owner.id).fluentPut("userName", owner.name())));
		return d;
	}

	boolean any(Predicate<Donation> p) {
		return count(p) > 0;
	}

	private int count(Predicate<Donation> p) {
		int n = 0;
		for (Donation d : donations)
			if (p.test(d))
				n++;
		return n;
	}

	/** A donation by sharing: its sponsor is the one named in the share text the donor was given. */
	private JSONObject share(Req r, String circleId, String activityId) {
		User u = r.user();
		if (!r.need("platType").matches("[0-3]"))
			throw new Fail("参数错误");
		Ad ad = offered.remove(u.id);
		donate(u, circleId, activityId, "share", null, ad != null ? ad : backend.area(SponsorArea.class).nextSponsor());
		return Backend.ok();
	}

	/** The donors of a circle or activity, one row each with the sum they gave, latest first. */
	private JSONObject donors(Req r, Predicate<Donation> of) {
		Map<String, long[]> byDonor = new LinkedHashMap<>(); // donorId -> {cents, last time}
		for (Donation d : donations)
			if (of.test(d)) {
				long[] s = byDonor.computeIfAbsent(d.donorId, k -> new long[2]);
				s[0] += d.cents;
				s[1] = d.time;
			}
		List<String> ids = new ArrayList<>(byDonor.keySet());
		ids.sort((a, b) -> Long.compare(byDonor.get(b)[1], byDonor.get(a)[1]));
		JSONArray list = new JSONArray();
		for (String id : r.page(ids, id -> byDonor.get(id)[1]))
			list.add(ActivityArea.person(store.users.get(id), byDonor.get(id)[1]).fluentPut("donateMoney", yuan(byDonor.get(id)[0])));
		return Backend.ok().fluentPut("userDonateCount", String.valueOf(ids.size())).fluentPut("userList", list);
	}

	/** The apps and ads through which a donor (targetUserId) donated to a circle or activity. */
	private JSONObject via(Req r, boolean circle) {
		r.user();
		User donor = store.user(r.need("targetUserId"));
		String id = r.need(circle ? "circleId" : "activityId");
		Set<App> apps = new LinkedHashSet<>();
		Set<Ad> ads = new LinkedHashSet<>();
		for (Donation d : donations)
			if (d.donorId.equals(donor.id) && id.equals(circle ? d.circleId : d.activityId)) {
				if (d.app != null)
					apps.add(d.app);
				if (d.ad != null)
					ads.add(d.ad);
			}
		JSONArray appList = new JSONArray(), adList = new JSONArray();
		for (App a : apps)
			appList.add(new JSONObject(true).fluentPut("appLogo", Store.url(a.logoId)));
		for (Ad a : ads)
			adList.add(new JSONObject(true).fluentPut("adImg", Store.url(a.imgId)));
		return Backend.ok().fluentPut("appDonateList", appList).fluentPut("adDonateList", adList);
	}

	/** A today-dynamics row: type 0/1 an app/ad donation to an activity, 2/3 to a circle. */
	private JSONObject dynamic(Donation d) {
		User donor = store.users.get(d.donorId), owner = store.users.get(d.ownerId);
		JSONObject o = new JSONObject(true).fluentPut("type", String.valueOf((d.circleId != null ? 2 : 0) + (d.app != null ? 0 : 1)))
				.fluentPut("headImg", donor.headImg()).fluentPut("orientHeadImg", owner.headImg()).fluentPut("rewardsUserId", donor.id)
				.fluentPut("rewardsUserName", donor.name()).fluentPut("rewardsedUserId", owner.id).fluentPut("rewardsedUserName", owner.name())
				.fluentPut("rewardMoney", yuan(d.cents)).fluentPut("modifyTime", String.valueOf(d.time));
		if (d.app != null)
			o.put("appdownloadList", new JSONArray().fluentAdd(new JSONObject(true).fluentPut("appName", d.app.name)
					.fluentPut("appLogo", Store.url(d.app.logoId)).fluentPut("appPlatform", "0")));
		else
			o.put("adList", new JSONArray().fluentAdd(new JSONObject(true).fluentPut("adImg", Store.url(d.ad.imgId)).fluentPut("adUrl", d.ad.goUrl)));
		if (d.circleId != null)
			return o.fluentPut("circleId", d.circleId);
		return o.fluentPut("activityId", d.activityId).fluentPut("activityName", activities().activity(d.activityId).title);
	}

	private JSONObject withdraw(Req r, String... accountKeys) {
		User u = r.user();
		JSONObject account = new JSONObject(true).fluentPut("realName", r.need("realName"));
		for (String k : accountKeys)
			account.put(k, r.need(k));
		long cents;
		try {
			cents = new BigDecimal(r.need("money")).movePointRight(2).setScale(0, RoundingMode.DOWN).longValueExact();
		} catch (ArithmeticException | NumberFormatException e) {
			throw new Fail("金额格式不正确");
		}
		if (cents < 100)
			throw new Fail("提现金额不能少于1元");
		if (cents > remain(u.id))
			throw new Fail("余额不足");
		withdrawals.add(new Withdrawal(u.id, cents, store.stamp(), account));
		return Backend.ok();
	}

	private long income(String userId) {
		long in = 0;
		for (Donation d : donations)
			if (d.ownerId.equals(userId))
				in += d.cents;
		return in;
	}

	/** What was received, less what was withdrawn. */
	private long remain(String userId) {
		long left = income(userId);
		for (Withdrawal w : withdrawals)
			if (w.userId.equals(userId))
				left -= w.cents;
		return left;
	}

	private boolean deleted(String circleId) {
		for (Circle c : store.circles)
			if (c.id.equals(circleId))
				return c.deleted;
		return true;
	}

	static String yuan(long cents) {
		return BigDecimal.valueOf(cents, 2).stripTrailingZeros().toPlainString();
	}

	private ActivityArea activities() {
		return backend.area(ActivityArea.class);
	}

	private CircleArea circles() {
		return backend.area(CircleArea.class);
	}

	@Override
	protected void userInfo(JSONObject info, User target, User viewer) {
		Set<String> donatedCircles = new LinkedHashSet<>(), donatedActivities = new LinkedHashSet<>(), gotCircles = new LinkedHashSet<>(),
				gotActivities = new LinkedHashSet<>();
		for (Donation d : donations) {
			if (d.circleId != null && deleted(d.circleId))
				continue;
			String id = d.circleId != null ? d.circleId : d.activityId;
			if (d.donorId.equals(target.id))
				(d.circleId != null ? donatedCircles : donatedActivities).add(id);
			if (d.ownerId.equals(target.id))
				(d.circleId != null ? gotCircles : gotActivities).add(id);
		}
		info.put("userDonateCircleCount", donatedCircles.size());
		info.put("userDonateActivityCount", donatedActivities.size());
		info.put("circleDonateCount", gotCircles.size());
		info.put("activityDonateCount", gotActivities.size());
		info.put("totalIncome", yuan(income(target.id)));
		info.put("remainIncome", yuan(remain(target.id)));
	}

	@Override
	protected void circle(JSONObject item, Circle c, User viewer) {
		Map<String, long[]> byDonor = new LinkedHashMap<>(); // donorId -> {cents, last time}
		int count = 0;
		for (Donation d : donations)
			if (c.id.equals(d.circleId)) {
				count++;
				long[] s = byDonor.computeIfAbsent(d.donorId, k -> new long[2]);
				s[0] += d.cents;
				s[1] = d.time;
			}
		JSONArray donors = new JSONArray();
		for (Map.Entry<String, long[]> e : byDonor.entrySet()) {
			User u = store.users.get(e.getKey());
			donors.add(new JSONObject(true).fluentPut("userId", u.id).fluentPut("userName", u.name()).fluentPut("headImg", u.headImg())
					.fluentPut("donateMoney", yuan(e.getValue()[0])).fluentPut("modifyTime", String.valueOf(e.getValue()[1])));
		}
		item.put("isDonated", viewer != null && byDonor.containsKey(viewer.id) ? "1" : "0");
		item.put("donateCount", count);
		item.put("donateUserList", donors);
	}

	@Override
	protected void findInfo(JSONObject findInfo, User viewer) {
		if (viewer != null)
			findInfo.put("remainIncome", new BigDecimal(yuan(remain(viewer.id))));
	}
}
