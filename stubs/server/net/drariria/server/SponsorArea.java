// Endpoint area of the backend replacement: sponsor apps and ads (the seed's), their APK downloads, and the installs and ad clicks that donate to a circle or activity.
package net.drariria.server;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.drariria.server.Backend.Fail;
import net.drariria.server.Store.User;

public class SponsorArea extends Area {

	public static class App {
		final String id;
		String name, title, detail, packageName, version, logoId, apkName;
		int type, versionCode, isOffical, hasAd, virusStatus; // type 2 tool, 3 game
		long reward, time, size; // reward in cents for an install
		final List<String> images = new ArrayList<>();

		App(String id) {
			this.id = id;
		}
	}

	public static class Ad {
		final String id;
		String name, shopName, price, favPrice, goUrl, imgId;
		int type; // 1-8: study, digital, clothing, shoes, bags, fittings, makeup, food
		long reward; // cents for a click or a share

		Ad(String id) {
			this.id = id;
		}
	}

	final List<App> apps = new ArrayList<>();
	final List<Ad> ads = new ArrayList<>();
	private String appTip = "", adTip = "";
	private int shares;

	@Override
	protected void register() {
		seed();
		on("getDonateAppList", r -> {
			r.user();
			long type = r.num("appType", 1);
			List<App> of = new ArrayList<>();
			for (App a : apps)
				if (a.type == type)
					of.add(a);
			JSONArray list = new JSONArray(), adList = new JSONArray();
			for (App a : r.pageByIndex(of))
				list.add(new JSONObject(true).fluentPut("appId", a.id).fluentPut("appName", a.name).fluentPut("appLogo", Store.url(a.logoId))
						.fluentPut("appSize", String.valueOf(a.size)).fluentPut("appTitle", a.title));
			for (Ad ad : ads)
				adList.add(new JSONObject(true).fluentPut("adUrl", Store.url(ad.imgId)).fluentPut("goUrl", ad.goUrl));
			return Backend.ok().fluentPut("appList", list).fluentPut("adList", adList).fluentPut("tip", appTip);
		});
		on("getAppDetail", r -> {
			r.user();
			App a = app(r.need("appId"));
			JSONArray pics = new JSONArray();
			for (String img : a.images)
				pics.add(new JSONObject(true).fluentPut("thumbUrl", Store.url(img)).fluentPut("orientUrl", Store.url(img)));
			return Backend.ok().fluentPut("appInfo", new JSONObject(true).fluentPut("appLogo", Store.url(a.logoId)).fluentPut("appName", a.name)
					.fluentPut("appSize", String.valueOf(a.size)).fluentPut("appTitle", a.title)
					.fluentPut("downloadUrl", Backend.ORIGIN + Backend.FILES + a.apkName).fluentPut("isOffical", a.isOffical)
					.fluentPut("hasAd", a.hasAd).fluentPut("virusStatus", a.virusStatus).fluentPut("imgList", pics).fluentPut("appVersion", a.version)
					.fluentPut("appVersionCode", a.versionCode).fluentPut("modifyTime", String.valueOf(a.time)).fluentPut("appDetail", a.detail)
					.fluentPut("tip", appTip).fluentPut("apkPacket", a.packageName));
		});
		on("downloadAppNotice", r -> {
			User u = r.user();
			App a = app(r.need("appId"));
			System.out.println("[backend] app downloaded: " + a.packageName + " by " + u.id);
			return Backend.ok();
		});
		on("installAppNotice", r -> installed(r));
		on("activiteAppNotice", r -> installed(r));
		on("getDonateAdList", r -> {
			r.user();
			long type = r.num("adType", 1);
			JSONArray list = new JSONArray();
			for (Ad ad : ads)
				if (ad.type == type)
					list.add(new JSONObject(true).fluentPut("adId", ad.id).fluentPut("adUrl", Store.url(ad.imgId)).fluentPut("goUrl", ad.goUrl)
							.fluentPut("adName", ad.name).fluentPut("shopName", ad.shopName).fluentPut("producePrice", ad.price)
							.fluentPut("produceFavPrice", ad.favPrice));
			return Backend.ok().fluentPut("adDonateList", list).fluentPut("tip", adTip);
		});
		on("clickAdNotice", r -> {
			User u = r.user();
			Ad ad = ad(r.need("adId"));
			String circleId = r.get("circleId"), activityId = r.get("activityId");
			if (donations().any(d -> d.ad == ad && "ad".equals(d.channel) && d.donorId.equals(u.id) && same(d, circleId, activityId)))
				throw new Fail("您已通过该广告打赏过了");
			donations().donate(u, circleId, activityId, "ad", null, ad);
			return Backend.ok();
		});
	}

	/** The next sponsor whose name goes into a share text (in turn). */
	Ad nextSponsor() {
		if (ads.isEmpty())
			throw new Fail("暂无赞助商");
		return ads.get(shares++ % ads.size());
	}

	/** An install or activation donates to the circle or activity the app was opened for, once per app. */
	private JSONObject installed(Req r) {
		User u = r.user();
		App app = app(r.need("appId"));
		String circleId = r.get("circleId"), activityId = r.get("activityId");
		if ((circleId != null || activityId != null) && !donations().any(d -> d.app == app && d.donorId.equals(u.id) && same(d, circleId, activityId)))
			donations().donate(u, circleId, activityId, "app", app, null);
		return Backend.ok();
	}

	private static boolean same(DonationArea.Donation d, String circleId, String activityId) {
		return circleId != null ? circleId.equals(d.circleId) : activityId != null && activityId.equals(d.activityId);
	}

	private DonationArea donations() {
		return backend.area(DonationArea.class);
	}

	private App app(String id) {
		for (App a : apps)
			if (a.id.equals(id))
				return a;
		throw new Fail("应用不存在");
	}

	private Ad ad(String id) {
		for (Ad a : ads)
			if (a.id.equals(id))
				return a;
		throw new Fail("广告不存在");
	}

	private void seed() {
		if (store.seed == null)
			return;
		JSONObject tips = store.seed.getJSONObject("sponsorTips");
		appTip = tips.getString("app");
		adTip = tips.getString("ad");
		long now = Store.now();
		for (Object o : store.seed.getJSONArray("apps")) {
			JSONObject j = (JSONObject) o;
			App a = new App(store.newId());
			a.name = j.getString("appName");
			a.title = j.getString("appTitle");
			a.detail = j.getString("appDetail");
			a.packageName = j.getString("apkPacket");
			a.version = j.getString("appVersion");
			a.versionCode = j.getIntValue("appVersionCode");
			a.type = j.getIntValue("appType");
			a.isOffical = j.getIntValue("isOffical");
			a.hasAd = j.getIntValue("hasAd");
			a.virusStatus = j.getIntValue("virusStatus");
			a.reward = cents(j.getString("reward"));
			a.time = now - 24 * 3600 * j.getLongValue("daysAgo");
			a.logoId = store.picture(Color.decode(j.getString("logoColor"))).id;
			for (Object col : j.getJSONArray("pictures"))
				a.images.add(store.picture(Color.decode((String) col)).id);
			byte[] apk = apk(a.name + " " + a.version + " (" + a.packageName + ")");
			a.size = apk.length;
			a.apkName = a.packageName + "-" + a.versionCode + ".apk";
			store.files.put(a.apkName, new Store.StoredFile(a.apkName, apk, "application/vnd.android.package-archive"));
			apps.add(a);
		}
		for (Object o : store.seed.getJSONArray("ads")) {
			JSONObject j = (JSONObject) o;
			Ad a = new Ad(store.newId());
			a.name = j.getString("adName");
			a.shopName = j.getString("shopName");
			a.price = j.getString("producePrice");
			a.favPrice = j.getString("produceFavPrice");
			a.goUrl = j.getString("goUrl");
			a.type = j.getIntValue("adType");
			a.reward = cents(j.getString("reward"));
			a.imgId = store.picture(Color.decode(j.getString("color"))).id;
			ads.add(a);
		}
	}

	private static long cents(String yuan) {
		return new BigDecimal(yuan).movePointRight(2).longValueExact();
	}

	/** A stand-in APK (a zip naming the app; the sponsor's or the app's own real APK can't be had). */
	static byte[] apk(String app) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write((app + ": stand-in APK of the backend replacement\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
