/*
 * Robolectric tests of the post detail screens. Each test opens a screen with an Intent and checks
 * both what it shows and what the backend then reports through TestServer.post. The logged-in
 * parts register a fresh user with TestServer.newUser, so their comments, favourites and posts
 * start empty. Seed posts are found by the start of their text in the feed a guest sees. Server
 * effects are checked by refetching the post with getCircleInfo and comparing against counts read
 * before the action; screen changes are awaited with waitFor.
 */
package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.model.AboutMeItem;
import net.drariria.parser.AllAboutReliesMeParser;
import net.drariria.parser.CircleItemParser;
import net.drariria.parser.CircleParser;
import net.drariria.parser.CommonParser;
import net.drariria.parser.FavParser;
import net.drariria.utils.Utils;
import net.drariria.vo.CircleItem;
import net.drariria.vo.Common;
import net.drariria.vo.Fav;
import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Opening a post (CirCleDetailActivity / FollowSchoolCirCleDetailActivity): its comments, commenting, replying, fav, share, deleting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CirCleDetailActivityTest {

	/**
	 * Returns true when any view under root shows the text. FIND_VIEWS_WITH_TEXT matches on
	 * containment, ignoring case, so a fragment of a longer text is enough.
	 */
	private static boolean shows(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** A seed post, found in the feed a guest sees by the start of its text. */
	private static CircleItem seedPost(String start) {
		// Searches only page 1 with 50 items. If no post's text starts with start, it throws an
		// AssertionError whose message is start.
		for (Object o : (List<?>) post("getFollowSchoolCircleList", new CircleParser(), null, "pageIndex", "1", "pageSize", "50")) {
			CircleItem c = (CircleItem) o;
			if (c.getTopicContent().startsWith(start))
				return c;
		}
		throw new AssertionError(start);
	}

	/** The id of a comment to a seed user (on the user's posts or replying to the user), found by its text. */
	private static String commentTo(String phone, String text) {
		// Logs in as the given seed user, fetches the comments addressed to them, decodes each
		// body with Utils.decode and matches its message exactly, then returns that comment's id.
		for (Object o : (List<?>) post("getCircleCommentToMe", new AllAboutReliesMeParser(), TestServer.user(phone), "pageSize", "100")) {
			AboutMeItem k = (AboutMeItem) o;
			if (text.equals(Utils.decode(k.getComment()).getMsg()))
				return k.getCommentId();
		}
		throw new AssertionError(text);
	}

	private static CircleItem fetch(String circleId) {
		// Reads the post again as a guest, so the counts are the server's after an action.
		return (CircleItem) post("getCircleInfo", new CircleItemParser(), null, "circleId", circleId);
	}

	/** A post of my own: a repost of a seed post with my words. */
	private static CircleItem myPost(User me, String words) {
		// Reposting gives the user a post without any media. Entry 0 of page 1 of the user's list
		// is taken as that repost, which fits callers that pass a freshly registered user.
		post("repostCircle", new CommonParser(), me, "circleId", seedPost("复旦的秋天").getId(), "content", words);
		return (CircleItem) ((List<?>) post("getUserCircleList", new CircleParser(), me, "targetUserId", me.getUserId(), "pageIndex", "1",
				"pageSize", "25")).get(0);
	}

	private static Activity open(Class<? extends Activity> screen, Intent intent) {
		// Setting the class on the Intent lets the same extras be aimed at either detail screen.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	private static void send(Activity a, String text) {
		((EditText) a.findViewById(R.id.messageInput)).setText(text);
		a.findViewById(R.id.messageSendBtn).performClick();
	}

	private static String headText(Activity a, int id) {
		// Header fields such as tvCommentCount are looked up inside the comment ListView, not from
		// the activity, because they sit in the list.
		return ((TextView) ((ListView) a.findViewById(R.id.lv_commentlist)).findViewById(id)).getText().toString();
	}

	@Test
	public void opensAPostByIdWithItsCommentsAndAddsOne() {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("周敏"));
		CircleItem seed = seedPost("毕业三年");
		Activity a = open(CirCleDetailActivity.class, new Intent().putExtra("circleId", seed.getId()));
		View list = a.findViewById(R.id.lv_commentlist);
		// Waits on a comment text because the post and its comments load from the server after
		// setup. The texts checked next are already there by then.
		waitFor(() -> shows(list, "好怀念啊！"));
		assertTrue(shows(list, "毕业三年，回到燕园"));
		assertTrue(shows(list, "李明回复王芳"));

		send(a, "我也想回去看看");
		waitFor(() -> shows(list, "我也想回去看看"));
		assertEquals("", ((EditText) a.findViewById(R.id.messageInput)).getText().toString());
		// For example, a seed post with 2 comments must read 3 on the server and show 评论( 3 ) in
		// the header.
		assertEquals(seed.getCommentCount() + 1, fetch(seed.getId()).getCommentCount());
		assertEquals("评论( " + (seed.getCommentCount() + 1) + " )", headText(a, R.id.tvCommentCount));
	}

	@Test
	public void repliesToACommentFromTheAboutMeList() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("吴昊"));
		CircleItem seed = seedPost("图书馆今晚通宵开放");
		String commentId = commentTo("13800000002", "加油！");
		// A commentId, a circleName and reply "1" open the screen in reply mode, shown by the hint
		// 回复张伟：. After sending, the hint goes back to 说点什么吧.
		Activity a = open(CirCleDetailActivity.class, new Intent().putExtra("circleId", seed.getId()).putExtra("circleName", "张伟")
				.putExtra("commentId", commentId).putExtra("reply", "1"));
		assertEquals("回复张伟：", ((EditText) a.findViewById(R.id.messageInput)).getHint().toString());
		View list = a.findViewById(R.id.lv_commentlist);
		waitFor(() -> shows(list, "加油！"));

		send(a, "一起加油");
		waitFor(() -> shows(list, "吴昊回复张伟"));
		assertEquals("说点什么吧", ((EditText) a.findViewById(R.id.messageInput)).getHint().toString());
		// 张伟 finds my reply among the replies to him
		AboutMeItem reply = (AboutMeItem) ((List<?>) post("getCircleCommentToMe", new AllAboutReliesMeParser(), TestServer.user("13800000003"),
				"pageSize", "50")).get(0);
		// Entry 0 of 张伟's list is taken to be this reply, and its author must be the fresh user.
		assertEquals(me.getUserId(), reply.getCommentUserId());
		assertEquals("一起加油", Utils.decode(reply.getComment()).getMsg());
	}

	@Test
	public void deletingMyPostFromMyListReturnsItAndTheListDropsIt() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("郑爽"));
		CircleItem mine = myPost(me, "转给大家看看");
		Activity myList = Robolectric.buildActivity(CircleListActivity.class,
				new Intent().putExtra("targetUserId", me.getUserId())).setup().get();
		ListView lv = (ListView) myList.findViewById(R.id.lv_my_circlelist);
		waitFor(() -> shows(lv, "转给大家看看"));
		// Clicks position 2, where this list shows the user's single post.
		lv.performItemClick(null, 2, 0);
		ShadowActivity.IntentForResult opened = shadowOf(myList).getNextStartedActivityForResult();
		// Request code 1 is what links the detail screen's result back to the list.
		assertEquals(1, opened.requestCode);

		Activity a = Robolectric.buildActivity(CirCleDetailActivity.class, opened.intent).setup().get();
		View delete = a.findViewById(R.id.tvCircleDelete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Deleting finishes the screen with result code 1, puts the removed item under delItem,
		// and sends a delete_circle_action broadcast; each of these is checked below.
		waitFor(() -> a.isFinishing());
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals(mine.getId(), ((CircleItem) shadowOf(a).getResultIntent().getSerializableExtra("delItem")).getId());
		boolean told = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			told |= "delete_circle_action".equals(i.getAction());
		assertTrue(told);

		// Clears earlier toasts, so the null check below shows that handing back the result raises
		// no toast.
		ShadowToast.reset();
		// Passes the detail screen's result to the list by hand, since the two activities were
		// built separately.
		shadowOf(myList).receiveResult(opened.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		// Moves the main looper's clock two seconds ahead, so work delayed while the result is
		// handled runs before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> !shows(lv, "转给大家看看"));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertTrue(((List<?>) post("getUserCircleList", new CircleParser(), me, "targetUserId", me.getUserId(), "pageIndex", "1",
				"pageSize", "25")).isEmpty());
	}

	@Test
	public void favouritesAndUnfavouritesThePost() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("冯雪"));
		CircleItem seed = seedPost("复旦的秋天");
		// Passes the whole CircleItem instead of an id, the other way this screen is opened.
		Activity a = open(CirCleDetailActivity.class, new Intent().putExtra("circleItem", seed));
		View star = a.findViewById(R.id.ivCollect);

		star.performClick();
		// The toast tells the outcome, and the star's selected state must match it.
		waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(star.isSelected());
		List<?> favs = (List<?>) post("getUserFavList", new FavParser(), me, "targetUserId", me.getUserId(), "pageIndex", "1", "pageSize", "25");
		assertEquals(seed.getId(), ((Fav) favs.get(0)).getCircleId());

		star.performClick();
		waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(star.isSelected());
		assertEquals(0, fetch(seed.getId()).getFavsCount());
	}

	@Test
	public void sharingToWeiboCountsTheShare() {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("蒋峰"));
		CircleItem seed = seedPost("北京大学校友返校日");
		int shares = seed.getShareCount();
		Activity a = open(CirCleDetailActivity.class, new Intent().putExtra("circleItem", seed));
		((ListView) a.findViewById(R.id.lv_commentlist)).findViewById(R.id.rlFanvs).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.layout_sina).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// For example, 4 shares before means 5 on the server and 分享( 5 ) in the header.
		assertEquals(shares + 1, fetch(seed.getId()).getShareCount());
		assertEquals("分享( " + (shares + 1) + " )", headText(a, R.id.tvFanvsCount));
	}

	@Test
	public void theFollowedSchoolFeedsCommentButtonOpensItReadyToType() {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("韩梅"));
		// The extras position 2, tag "1" and cnm "flag" open the screen so the input already holds
		// focus.
		Activity a = open(FollowSchoolCirCleDetailActivity.class, new Intent().putExtra("circleItem", seedPost("复旦的秋天")).putExtra("position", 2)
				.putExtra("tag", "1").putExtra("cnm", "flag"));
		assertTrue(a.findViewById(R.id.messageInput).hasFocus());
	}

	@Test
	public void deletesOnlyCommentsOneMayDelete() {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("秦岚"));
		CircleItem seed = seedPost("毕业三年");
		Activity a = open(CirCleDetailActivity.class, new Intent().putExtra("circleItem", seed));
		ListView list = (ListView) a.findViewById(R.id.lv_commentlist);
		send(a, "秦岚路过");
		waitFor(() -> shows(list, "秦岚路过"));
		// someone else's comment on someone else's post: no delete
		ArrayList<View> others = new ArrayList<View>();
		list.findViewsWithText(others, "好怀念啊！", View.FIND_VIEWS_WITH_TEXT);
		// Each comment's text and its delete button share a parent row, so the button is reached
		// through getParent().
		assertEquals(View.GONE, ((View) others.get(0).getParent()).findViewById(R.id.delete_comment).getVisibility());

		ArrayList<View> mine = new ArrayList<View>();
		list.findViewsWithText(mine, "秦岚路过", View.FIND_VIEWS_WITH_TEXT);
		View delete = ((View) mine.get(0).getParent()).findViewById(R.id.delete_comment);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// The count is read after this user's comment was added, so deleting it must lower the
		// count by exactly one.
		int before = fetch(seed.getId()).getCommentCount();
		delete.performClick();
		waitFor(() -> !shows(list, "秦岚路过"));
		assertEquals(before - 1, fetch(seed.getId()).getCommentCount());
	}

	@Test
	public void anEmptyCommentIsRefusedAndAGuestIsAskedToLogIn() {
		CircleItem seed = seedPost("毕业三年");
		Activity guest = open(CirCleDetailActivity.class, new Intent().putExtra("circleItem", seed));
		// A guest who sends gets a dialog with a login button instead of a posted comment.
		send(guest, "路人");
		Dialog login = ShadowDialog.getLatestDialog();
		assertNotNull(login.findViewById(R.id.btn_login));

		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("卫青"));
		Activity a = open(CirCleDetailActivity.class, new Intent().putExtra("circleItem", seed));
		// Input made only of spaces is refused with the same toast as empty input.
		send(a, "   ");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDeletedPostClosesWithTheServersMessage() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("魏然"));
		CircleItem mine = myPost(me, "马上删掉");
		// Deletes the post through the backend first; a Common answer means the delete went
		// through. The screen, opened by id, must then show the server's deleted message as a
		// toast and finish.
		assertTrue(post("delCircle", new CommonParser(), me, "circleId", mine.getId()) instanceof Common);
		Activity a = open(CirCleDetailActivity.class, new Intent().putExtra("circleId", mine.getId()));
		waitFor(() -> a.isFinishing());
		assertEquals("该动态已被删除", ShadowToast.getTextOfLatestToast());
	}
}
