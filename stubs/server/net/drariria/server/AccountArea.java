// Endpoint area of the backend replacement: accounts (SMS codes, registration, login, passwords, profile, avatar and theme images, the XMPP accounts in prosody).
package net.drariria.server;

import java.awt.Color;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.drariria.server.Backend.Fail;
import net.drariria.server.Store.Circle;
import net.drariria.server.Store.User;

public class AccountArea extends Area {
	private final SecureRandom random = new SecureRandom();
	final Map<String, Long> registeredAt = new HashMap<>(); // userId -> store stamp (seed users: none)
	private final Set<String> xmppAccounts = new HashSet<>(); // users whose XMPP account holds their current password

	@Override
	protected void register() {
		on("sendSmsCode", r -> {
			String phone = phone(r);
			if (store.byPhone(phone) != null)
				throw new Fail("该手机号已注册");
			return sms(phone, "欢迎注册校园帮");
		});
		on("sendSmsCodeForRetrievePass", r -> {
			String phone = phone(r);
			if (store.byPhone(phone) == null)
				throw new Fail("该手机号未注册");
			return sms(phone, "校柚找回密码");
		});
		on("userReg", r -> {
			String phone = phone(r), code = r.need("iphoneCode"), name = r.need("userName"), pwd = r.need("password"),
					school = r.need("schoolName");
			if (store.byPhone(phone) != null)
				throw new Fail("该手机号已注册");
			checkCode(phone, code);
			if (!backend.area(SchoolArea.class).exists(school))
				throw new Fail("学校不存在");
			User u = new User(store.newId());
			u.phone = phone;
			u.password = pwd;
			u.userName = name;
			u.schoolName = school;
			u.entranceTime = r.num("entranceTime", 0);
			u.graduateTime = r.num("graduateTime", 0);
			store.users.put(u.id, u);
			registeredAt.put(u.id, store.stamp());
			store.smsCodes.remove(phone);
			for (Area a : backend.areas())
				a.registered(u, pwd);
			return login(u);
		});
		on("userLogin", r -> {
			String account = r.need("account"), pwd = r.need("password");
			User u = store.byPhone(account);
			if (u == null)
				u = store.users.get(account);
			if (u == null || !u.password.equalsIgnoreCase(pwd))
				throw new Fail("账号或密码错误");
			return login(u);
		});
		on("retrievePasswd", r -> {
			String phone = phone(r), pwd = r.need("newPass"), code = r.need("phoneCode");
			User u = store.byPhone(phone);
			if (u == null)
				throw new Fail("该手机号未注册");
			checkCode(phone, code);
			u.password = pwd;
			xmppAccount(u);
			store.tokens.values().removeIf(t -> t.userId.equals(u.id));
			store.smsCodes.remove(phone);
			return Backend.ok();
		});
		on("modifyPasswd", r -> {
			User u = r.user();
			String old = r.need("oldPasswd"), pwd = r.need("newPasswd");
			if (!u.password.equalsIgnoreCase(old))
				throw new Fail("原密码错误");
			u.password = pwd;
			xmppAccount(u);
			return Backend.ok();
		});
		on("getUserInfo", r -> {
			User viewer = r.viewer(), target = store.user(r.need("targetUserId"));
			return Backend.ok().fluentPut("userInfo", info(target, viewer));
		});
		on("modifyUserInfo", r -> {
			User u = r.user();
			long sex = r.num("sex", u.sex);
			u.sex = sex == 0 || sex == 1 ? (int) sex : -1;
			u.schoolName = or(r.get("schoolName"), u.schoolName);
			u.schoolEntredList = or(r.get("schoolEntredList"), u.schoolEntredList);
			u.className = or(r.get("className"), u.className);
			u.homeTown = or(r.get("homeTown"), u.homeTown);
			u.maritalStatus = or(r.get("maritalStatus"), u.maritalStatus);
			u.individuality = or(r.get("individuality"), u.individuality);
			u.des = or(r.get("des"), u.des);
			u.career = or(r.get("career"), u.career);
			u.companyDes = or(r.get("companyDes"), u.companyDes);
			u.entranceTime = r.num("entranceTime", u.entranceTime);
			u.graduateTime = r.num("graduateTime", u.graduateTime);
			u.birthday = r.num("birthday", u.birthday);
			return headImg(u, r.get("headImgId"));
		});
		on("modifyGroupInfo", r -> {
			User u = r.user();
			u.admins = or(r.get("admins"), u.admins);
			u.schoolName = or(r.get("schoolName"), u.schoolName);
			u.des = or(r.get("des"), u.des);
			return headImg(u, r.get("headImgId"));
		});
		on("uploadImgFile", r -> {
			r.user();
			if (r.file == null || r.file.length == 0)
				throw new Fail("请选择图片");
			Store.StoredFile f = store.putFile(r.file);
			if (!f.type.startsWith("image/"))
				throw new Fail("图片格式不正确");
			return Backend.ok().fluentPut("fileUploadId", f.id).fluentPut("headImg", Store.url(f.id)).fluentPut("orientHeadImg", Store.url(f.id));
		});
		on("setDefaultThemeImg", r -> {
			User u = r.user();
			String name = r.need("thumbBgName");
			String id = store.themes.get(name);
			if (id == null)
				store.themes.put(name, id = store.picture(new Color(name.hashCode() & 0xFFFFFF)).id);
			u.backImgId = id;
			return Backend.ok().fluentPut("headImg", u.headImg()).fluentPut("orientHeadImg", Store.url(id)).fluentPut("fileUploadId", id);
		});
	}

	@Override
	protected void registered(User u, String password) {
		xmppAccount(u);
	}

	/** Creates the XMPP accounts missing in prosody (the component has just connected). */
	void xmppAccounts() {
		for (User u : store.users.values())
			if (!xmppAccounts.contains(u.id))
				xmppAccount(u);
	}

	/**
	 * Creates or updates u's XMPP account (user id, and the password the app sent: SmackImpl logs in with the MD5 that the
	 * app keeps) while the component is connected to prosody; otherwise when it next connects.
	 */
	private void xmppAccount(User u) {
		xmppAccounts.remove(u.id);
		if (!backend.area(XmppComponent.class).connected())
			return;
		ProcessBuilder pb = new ProcessBuilder("prosodyctl", "--config", System.getProperty("prosody.config", "stubs/prosody.cfg.lua"),
				"register", u.id, XmppComponent.DOMAIN, u.password);
		if (System.getProperty("prosody.data") != null)
			pb.environment().put("PROSODY_DATA", System.getProperty("prosody.data"));
		pb.redirectErrorStream(true);
		try {
			Process p = pb.start();
			String out = new String(p.getInputStream().readAllBytes()).trim();
			if (p.waitFor() == 0)
				xmppAccounts.add(u.id);
			else
				System.out.println("[xmpp] prosodyctl register " + u.id + " failed: " + out);
		} catch (IOException | InterruptedException e) {
			System.out.println("[xmpp] prosodyctl register " + u.id + " failed: " + e);
		}
	}

	private static String phone(Req r) {
		String phone = r.need("phoneNum");
		if (!phone.matches("1\\d{10}"))
			throw new Fail("手机号码格式不正确");
		return phone;
	}

	/** "Sends" a 6-digit code: the SMS gateway can't be had, so the code goes to the log. */
	private JSONObject sms(String phone, String text) {
		String code = String.format("%06d", random.nextInt(1000000));
		store.smsCodes.put(phone, code);
		System.out.println("[backend] SMS to " + phone + ": 【校柚】" + text + "，验证码 " + code);
		return Backend.ok();
	}

	private void checkCode(String phone, String code) {
		if (!code.equals(store.smsCodes.get(phone)))
			throw new Fail("验证码错误");
	}

	/** A new token and the vo.User the app stores after login or registration. */
	private JSONObject login(User u) {
		Store.Token t = store.login(u);
		return Backend.ok().fluentPut("userId", u.id).fluentPut("userName", u.userName).fluentPut("groupName", u.groupName)
				.fluentPut("userType", u.type).fluentPut("headImg", u.headImg()).fluentPut("backGroupImg", Store.url(u.backImgId))
				.fluentPut("schoolName", u.schoolName).fluentPut("token", t.text).fluentPut("tokenExpires", (int) t.expires)
				.fluentPut("warned", u.warned);
	}

	/** Sets the avatar to a stored image when headImgId is sent; answers vo.FileUpload with the current avatar. */
	private JSONObject headImg(User u, String headImgId) {
		if (headImgId != null) {
			Store.StoredFile f = store.files.get(headImgId);
			if (f == null || !f.type.startsWith("image/"))
				throw new Fail("图片不存在");
			u.headImgId = headImgId;
		}
		return Backend.ok().fluentPut("fileUploadId", headImgId == null ? "" : headImgId).fluentPut("headImg", u.headImg())
				.fluentPut("orientHeadImg", u.headImg());
	}

	/** vo.UserInfo of target as viewer (null: a guest) sees it; other areas' hooks set their counters and flags. */
	JSONObject info(User t, User viewer) {
		JSONObject o = new JSONObject(true);
		o.put("userId", t.id);
		o.put("userName", t.userName);
		if (t.type == 2)
			o.put("groupName", t.groupName);
		o.put("userType", t.type);
		o.put("headImg", t.headImg());
		o.put("orientHeadImg", t.headImg());
		o.put("backGroupImg", Store.url(t.backImgId));
		JSONArray imgs = new JSONArray(), reports = new JSONArray();
		int count = 0;
		for (int i = store.circles.size() - 1; i >= 0; i--) {
			Circle c = store.circles.get(i);
			if (c.deleted || !c.userId.equals(t.id))
				continue;
			count++;
			for (String img : c.images)
				if (imgs.size() < 4)
					imgs.add(pic(img));
			if (c.type == 1) {
				JSONArray pics = new JSONArray();
				for (String img : c.images)
					pics.add(pic(img));
				reports.add(new JSONObject(true).fluentPut("topicContent", c.content).fluentPut("imgList", pics));
			}
		}
		o.put("imgList", imgs);
		o.put("schoolName", t.schoolName);
		o.put("className", t.className);
		o.put("schoolTime", t.schoolTime());
		o.put("sex", t.sex);
		o.put("age", t.birthday == 0 ? "0" : String.valueOf(Period.between(
				Instant.ofEpochSecond(t.birthday).atZone(Store.ZONE).toLocalDate(), LocalDate.now(Store.ZONE)).getYears()));
		o.put("city", t.city);
		o.put("homeTown", t.homeTown);
		o.put("maritalStatus", t.maritalStatus);
		o.put("individuality", t.individuality);
		o.put("entranceTime", t.entranceTime);
		o.put("graduateTime", String.valueOf(t.graduateTime));
		o.put("birthday", t.birthday);
		o.put("schoolEntredList", t.schoolEntredList);
		o.put("circleList", reports);
		o.put("des", t.des);
		o.put("admins", t.admins);
		o.put("companyDes", t.companyDes);
		o.put("userCircleCount", count);
		o.put("userFollowSchoolCount", store.followedSchools(t.id).size());
		int favs = 0;
		for (Store.Fav f : store.favs)
			if (f.userId.equals(t.id))
				favs++;
		o.put("favsCount", favs);
		for (String k : new String[] { "postActivityCount", "activityJoinCount", "followerCount", "fanCount", "userDonateActivityCount",
				"userDonateCircleCount", "activityDonateCount", "circleDonateCount" })
			o.put(k, 0);
		o.put("totalIncome", "0");
		o.put("remainIncome", "0");
		o.put("isFollowed", "0");
		o.put("deFriend", "0");
		o.put("isFriend", "0");
		for (Area a : backend.areas())
			a.userInfo(o, t, viewer);
		return o;
	}

	static JSONObject pic(String fileId) {
		return new JSONObject(true).fluentPut("imgId", fileId).fluentPut("thumbUrl", Store.url(fileId)).fluentPut("orientUrl", Store.url(fileId));
	}

	private static String or(String v, String old) {
		return v == null ? old : v;
	}
}
