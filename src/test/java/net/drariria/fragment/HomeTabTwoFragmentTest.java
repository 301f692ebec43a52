package net.drariria.fragment;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.activity.MainActivity;
import net.drariria.parser.CircleParser;
import net.drariria.parser.CommonParser;
import net.drariria.parser.SendStatusParser;
import net.drariria.utils.Utils;
import net.drariria.vo.CircleItem;
import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The home tab's 校友圈 page (HomeTabTwoFragment in HomeFragment in MainActivity): my own school's circle; and its 高校圈 page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeTabTwoFragmentTest {

	/** MainActivity on its home tab, switched to 校友圈: the home fragment's view. */
	private static View openHome() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.center_layout);
		home.getView().findViewById(R.id.rlHomeTab2).performClick();
		// The idle lets the switch to 校友圈 and its first load start before the view is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return home.getView();
	}

	/** The 校友圈 page inside the home fragment. */
	private static View alumniCircle(View home) {
		return page(home, HomeTabTwoFragment.class);
	}

	/** That page of the home fragment. */
	private static View page(View home, Class<? extends Fragment> type) {
		// This finds the home fragment through the activity behind the view, so the view must come
		// from MainActivity.
		HomeFragment f = (HomeFragment) ((MainActivity) home.getContext()).getSupportFragmentManager().findFragmentById(R.id.center_layout);
		for (Fragment child : f.getChildFragmentManager().getFragments())
			if (type.isInstance(child))
				return child.getView();
		// If no child fragment has that type, the test fails here instead of with a null view
		// later.
		throw new AssertionError("no such page");
	}

	/** Lets the looper clock run on, so that layout passes (Choreographer frames) happen. */
	private static boolean frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// It always returns true, so it can be chained with && inside waitFor conditions.
		return true;
	}

	/** The views showing that text anywhere in the list (scrolled through from the top), or none. */
	private static ArrayList<View> find(View page, String text) {
		ListView list = (ListView) page.findViewById(R.id.lv_dynamic);
		ArrayList<View> found = new ArrayList<View>();
		// Only rows on screen exist as views, so the search always starts from the top.
		list.setSelection(0);
		frames();
		while (true) {
			list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			int last = list.getLastVisiblePosition();
			// The search stops at the first screen with a match, or once the last row is visible.
			// An empty list gives an empty result.
			if (!found.isEmpty() || last >= list.getCount() - 1)
				return found;
			// The last visible row becomes the first one, so screens overlap by one row. With rows
			// 0–5 showing, the next pass shows rows 5 onward.
			list.setSelection(last);
			frames();
		}
	}

	private static boolean shows(View page, String text) {
		return !find(page, text).isEmpty();
	}

	/** The list row showing that text, once the list shows it. */
	private static View row(View page, String text) {
		ListView list = (ListView) page.findViewById(R.id.lv_dynamic);
		ArrayList<View> found = new ArrayList<View>();
		waitFor(() -> {
			frames();
			// find returns a new list on every try, so the earlier matches are dropped before the
			// new ones are added.
			found.clear();
			found.addAll(find(page, text));
			return !found.isEmpty();
		});
		View v = found.get(0);
		while (v.getParent() != list)
			v = (View) v.getParent();
		return v;
	}

	private static List<CircleItem> schoolCircle(User u) {
		List<CircleItem> out = new ArrayList<CircleItem>();
		// The school's circle must fit into one page of 100 posts, or later posts go unseen.
		for (Object o : (List<?>) post("getCircleList", new CircleParser(), u, "pageIndex", "1", "pageSize", "100"))
			out.add((CircleItem) o);
		return out;
	}

	private static CircleItem item(List<CircleItem> list, String text) {
		for (CircleItem c : list)
			if (c.getTopicContent().contains(text))
				return c;
		// null means no post contains the text. The deletion test relies on this.
		return null;
	}

	@Test
	public void deletesMyOwnPost() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("吴桐"));
		CircleItem original = item(schoolCircle(me), "未名湖");
		post("repostCircle", new CommonParser(), me, "circleId", original.getId(), "content", "吴桐转发：燕园见");
		View page = alumniCircle(openHome());
		// Another user's post shows no delete control.
		assertEquals(View.GONE, row(page, "图书馆今晚通宵开放").findViewById(R.id.tvCircleDelete).getVisibility());
		View mine = row(page, "吴桐转发：燕园见");

		// the repost row also holds the original post (by someone else): the one shown 删除 is mine
		ArrayList<View> delete = new ArrayList<View>();
		mine.findViewsWithText(delete, "删除", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, delete.size());
		delete.get(0).performClick();
		// frames() runs first, so the removed row is laid out away before the search.
		waitFor(() -> frames() && !shows(page, "吴桐转发：燕园见"));
		assertNull(item(schoolCircle(me), "吴桐转发：燕园见"));
	}

	@Test
	public void sharingAPostCountsTheShare() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("郑好"));
		// The count is taken from the backend before sharing, as the baseline for the +1.
		int before = item(schoolCircle(me), "图书馆今晚通宵开放").getShareCount();
		View page = alumniCircle(openHome());
		row(page, "图书馆今晚通宵开放").findViewById(R.id.rlFanvs).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_sina).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// The backend's count may change after the toast, so the test polls for it.
		waitFor(() -> item(schoolCircle(me), "图书馆今晚通宵开放").getShareCount() == before + 1);
	}

	/** 高校圈 (HomeTabFourFragment): a post shared to WeChat friends counts the share. */
	@Test
	public void sharingAFollowedSchoolsPostToWechatFriendsCountsTheShare() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("钱多"));
		int before = item(schoolCircle(me), "图书馆今晚通宵开放").getShareCount();
		View home = openHome();
		home.findViewById(R.id.rlHomeTab4).performClick();
		row(page(home, HomeTabFourFragment.class), "图书馆今晚通宵开放").findViewById(R.id.rlFanvs).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shareWeixin).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, item(schoolCircle(me), "图书馆今晚通宵开放").getShareCount());
	}

	/** 高校圈: reposting a post that was deleted meanwhile is refused. */
	@Test
	public void repostingADeletedPostIsRefused() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("冯远"));
		post("publishCircle", new SendStatusParser(), me, "type", "1", "content", "冯远：燕园见");
		View home = openHome();
		home.findViewById(R.id.rlHomeTab4).performClick();
		row(page(home, HomeTabFourFragment.class), "冯远：燕园见").findViewById(R.id.rlFanvs).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_repost).performClick();
		// The post is deleted after the repost dialog opens and before sending, so the server gets
		// a repost of a post that no longer exists.
		post("delCircle", new CommonParser(), me, "circleId", item(schoolCircle(me), "冯远：燕园见").getId());
		ShadowDialog.getLatestDialog().findViewById(R.id.repost_send).performClick();
		waitFor(() -> "转发失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Tapping a post's voice bar downloads its clip to play it. */
	@Test
	public void aPostsVoiceClipIsDownloadedToPlay() {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("孙悦"));
		// Every source reports a 3000 ms clip with no preparation delay, so the player can prepare
		// the download.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		View page = alumniCircle(openHome());
		View voice = row(page, "图书馆今晚通宵开放").findViewById(R.id.llCircleRecord);
		voice.performClick();
		// A running animation means playback has begun, which only happens once the clip is on
		// disk.
		waitFor(() -> ((AnimationDrawable) voice.findViewById(R.id.ivAnimation).getBackground()).isRunning());
		File[] clips = Utils.getSoundDir(page.getContext()).listFiles();
		// listFiles returns null if the directory is missing. Any leftover file also breaks the
		// count of one.
		assertEquals(1, clips.length);
		assertTrue(clips[0].getName().startsWith("soundMessage") && clips[0].length() > 0);
	}

	@Test
	public void aGuestHasNoSchoolCircle() {
		// No login has happened, so this runs as a guest.
		View page = alumniCircle(openHome());
		waitFor(() -> page.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
		assertFalse(shows(page, "图书馆今晚通宵开放"));
	}

	@Test
	public void showsThePostsOfMySchoolOnlyAndItsNewCirclesDotUntilReloaded() {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("冯远"));
		View home = openHome();
		View page = alumniCircle(home);
		row(page, "图书馆今晚通宵开放");
		assertTrue(shows(page, "未名湖"));
		// This is another school's post, which must not appear on my school's page.
		assertFalse(shows(page, "复旦的秋天"));
		View dot = home.findViewById(R.id.tvTab2UnreadCount);
		assertEquals(View.GONE, dot.getVisibility());

		// new_circles lights only the 校友圈 dot, not the 高校圈 one.
		home.getContext().sendBroadcast(new Intent("new_circles"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.tvTab4UnreadCount).getVisibility());

		// Reloading the circles clears the dot, but only after the load, hence the waitFor.
		home.getContext().sendBroadcast(new Intent("refresh_circles"));
		waitFor(() -> dot.getVisibility() == View.GONE);
	}
}
