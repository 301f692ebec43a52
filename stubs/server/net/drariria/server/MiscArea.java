// Endpoint area of the backend replacement: misc (version, app start/finish, the discover page, financing notices and applications).
package net.drariria.server;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.drariria.server.Backend.Fail;
import net.drariria.server.Store.Financing;
import net.drariria.server.Store.User;

public class MiscArea extends Area {

	@Override
	protected void register() {
		String apk = "drariria-" + store.version.getString("versionCode") + ".apk"; // the version the server announces, to download
		store.files.put(apk, new Store.StoredFile(apk, SponsorArea.apk("校园帮 " + store.version.getString("versionCode")), "application/vnd.android.package-archive"));
		on("getVersionInfo", r -> Backend.ok().fluentPut("versionCode", store.version.getString("versionCode"))
				.fluentPut("minVersionCode", store.version.getString("minVersionCode"))
				.fluentPut("downLoadUrl", Backend.ORIGIN + Backend.FILES + apk)
				.fluentPut("log", store.version.getString("log")));
		on("appStarted", r -> session(r, "started"));
		on("appFinished", r -> session(r, "finished"));
		on("getFindInfo", r -> {
			User viewer = r.viewer();
			JSONObject find = new JSONObject(true).fluentPut("schoolActivitys", 0).fluentPut("remainIncome", 0);
			for (Area a : backend.areas())
				a.findInfo(find, viewer);
			return Backend.ok().fluentPut("findInfo", find);
		});
		on("getApplyNoticeList", r -> {
			r.user();
			List<Financing> all = new ArrayList<>();
			for (Financing f : store.financing)
				all.add(0, f);
			JSONArray list = new JSONArray();
			for (Financing f : r.pageByIndex(all))
				list.add(new JSONObject(true).fluentPut("financingId", f.id).fluentPut("title", f.title).fluentPut("logoUrl", Store.url(f.logoId))
						.fluentPut("tips", f.tips).fluentPut("modifyTime", String.valueOf(f.time)));
			return Backend.ok().fluentPut("noticeList", list);
		});
		on("getfinancingDes", r -> {
			User u = r.user();
			Financing f = financing(r.need("financingId"));
			return Backend.ok().fluentPut("desInfo", new JSONObject(true).fluentPut("appliedCount", String.valueOf(f.applications.size()))
					.fluentPut("isApplied", f.applications.containsKey(u.id) ? "1" : "0").fluentPut("phoneNum", f.phoneNum).fluentPut("des", f.des));
		});
		on("preApply", r -> {
			User u = r.user();
			Financing f = financing(r.need("financingId"));
			if (f.applications.containsKey(u.id))
				throw new Fail("您已经预定过了");
			JSONObject a = new JSONObject(true);
			for (String k : new String[] { "realName", "idCardNum", "phoneNum" })
				a.put(k, r.need(k));
			for (String k : new String[] { "schoolName", "entranceTime", "xuexinAccount" })
				a.put(k, r.get(k));
			a.put("time", store.stamp());
			f.applications.put(u.id, a);
			return Backend.ok();
		});
	}

	/** appStarted / appFinished: the app's sessions go to the log. */
	private JSONObject session(Req r, String what) {
		System.out.println("[backend] app " + what + ": userId=" + r.get("userId") + " IMSI=" + r.get("IMSI") + " channel=" + r.get("channel"));
		return Backend.ok();
	}

	private Financing financing(String id) {
		for (Financing f : store.financing)
			if (f.id.equals(id))
				return f;
		throw new Fail("项目不存在");
	}
}
