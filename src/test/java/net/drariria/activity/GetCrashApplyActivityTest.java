/*
 * Tests the withdrawal form. A user first gains a balance from donations that another user makes
 * by sharing the first user's circle. apply then fills every field, picks the bank or the other
 * account by radio button, and submits. Outcomes are read from the latest toast, from whether the
 * screen finishes, and from the number of withdrawal history entries the backend returns.
 * sharedCircle is also used by CircleDonatedListActivtityTest.
 */
package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.app.Activity;
import android.widget.EditText;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.parser.CommonParser;
import net.drariria.parser.DrawHistoryParser;
import net.drariria.parser.NewDonatedParser;
import net.drariria.parser.UserDonateParser;
import net.drariria.vo.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetCrashApplyActivityTest {

	/** A circle of the owner's own (a repost of a seed circle), shared by donor the given times as the app's share does; each share donates. */
	static String sharedCircle(User owner, User donor, int times) throws JSONException {
		// UserDonateParser's result is cast to String and parsed here as JSON; the id comes from
		// the first circle of the followed-schools feed.
		String seed = new JSONObject((String) post("getFollowSchoolCircleList", new UserDonateParser(), owner, "pageIndex", "1", "pageSize", "20"))
				.getJSONArray("circleList").getJSONObject(0).getString("id");
		// The owner reposts that seed circle, so the owner's newest circle is this repost, taken
		// as entry 0 of the owner's list below.
		post("repostCircle", new CommonParser(), owner, "circleId", seed, "content", "转发");
		String circleId = new JSONObject((String) post("getUserCircleList", new UserDonateParser(), owner, "targetUserId", owner.getUserId(),
				"pageIndex", "1", "pageSize", "25")).getJSONArray("circleList").getJSONObject(0).getString("id");
		// Each pass fetches share text with platType 0 and shares it with platType 3, so times
		// shares make times donations.
		for (int i = 0; i < times; i++) {
			String text = (String) post("getDonateShareContent", new NewDonatedParser(), donor, "circleId", circleId, "platType", "0");
			post("donateShareCircle", new CommonParser(), donor, "circleId", circleId, "shareContent", text, "platType", "3");
		}
		return circleId;
	}

	/** Fills the form, picks bank or Alipay and submits. */
	private static Activity apply(String money, boolean bank) {
		Activity a = Robolectric.buildActivity(GetCrashApplyActivity.class).setup().get();
		((EditText) a.findViewById(R.id.etRealName)).setText("何静");
		((EditText) a.findViewById(R.id.etMoney)).setText(money);
		((EditText) a.findViewById(R.id.etBankName)).setText("招商银行北京分行");
		((EditText) a.findViewById(R.id.etBankAcount)).setText("6225880112345678");
		((EditText) a.findViewById(R.id.etAlipayAcount)).setText("hejing@example.com");
		// Both account kinds are filled, and then the radio button picks one of them.
		a.findViewById(bank ? R.id.rbBank : R.id.rbAlipay).performClick();
		// Returns right after the submit click; callers wait for the outcome on the toast.
		a.findViewById(R.id.btnSubmit).performClick();
		return a;
	}

	private static int history(User u) {
		// Counts only the first page of up to 25 entries.
		return ((List<?>) post("getUserApplyWithDrawHistory", new DrawHistoryParser(), u, "pageIndex", "1", "pageSize", "25")).size();
	}

	@Test
	public void bankWithdrawalOfTheBalanceIsRecorded() throws JSONException {
		User donor = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("秦川"));
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("何静"));
		// Five donations give the balance that the one-yuan bank withdrawal draws on.
		sharedCircle(me, donor, 5);
		Activity a = apply("1", true);
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
		assertEquals(1, history(me));
	}

	@Test
	public void lessThanOneYuanIsRefusedBeforeAnyCall() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("谢楠"));
		// 0.5 is below the one-yuan minimum and "." is not a number. Each gets its own toast,
		// checked right after the click with no wait, and the history stays empty.
		apply("0.5", false);
		assertEquals("提现金额必须大于1元", ShadowToast.getTextOfLatestToast());
		apply(".", false);
		assertEquals("请输入取现金额", ShadowToast.getTextOfLatestToast());
		assertEquals(0, history(me));
	}

	@Test
	public void withdrawalBeyondTheBalanceShowsTheServersRefusal() {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("袁野"));
		// This new user received no donations, so 5 exceeds the balance; the refusal toast comes
		// back from the server, and the screen stays open.
		Activity a = apply("5", false);
		waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}
}
