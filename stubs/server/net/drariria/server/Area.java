// An endpoint area of the backend replacement: one class per area, added by one line in Backend's constructor.
package net.drariria.server;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

/**
 * An area registers its endpoints with {@link #on} and keeps its own state in its own fields (the server
 * runs once per JVM, so an area's fields live as long as the {@link Store}). The hooks let an area add
 * its keys to what another area builds; each does nothing unless overridden. All calls hold the store's lock.
 */
public abstract class Area {
	protected Backend backend;
	protected Store store;

	/** Registers this area's endpoints. */
	protected abstract void register();

	protected void on(String endpoint, Backend.Handler h) {
		backend.on(endpoint, h);
	}

	/** getUserInfo: overrides the counters and flags this area owns (they start at 0 / "0"); viewer may be null. */
	protected void userInfo(JSONObject info, Store.User target, Store.User viewer) {
	}

	/** A circle item in any circle list: overrides isDonated, donateCount, donateUserList, isFollowed, followedMe…; viewer may be null. */
	protected void circle(JSONObject item, Store.Circle c, Store.User viewer) {
	}

	/** getFindInfo: overrides schoolActivitys and remainIncome (they start at 0); viewer may be null. */
	protected void findInfo(JSONObject findInfo, Store.User viewer) {
	}

	/** getUserImgList: adds the target's items with images (keys as vo.UserImg, a "modifyTime" string each). */
	protected void userImages(List<JSONObject> items, Store.User target) {
	}

	/** A person has registered (password: the MD5 text the app sent). */
	protected void registered(Store.User u, String password) {
	}
}
