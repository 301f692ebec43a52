/*
 * Checks the withdrawal history screen. Two new users are set up through
 * GetCrashApplyActivityTest.sharedCircle with amount 10, and the second files a bank and an Alipay
 * withdrawal through the backend. The history screen, opened from the cash screen's button, must
 * show both with amount and method text, the later Alipay one first.
 */
package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.parser.CommonParser;
import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserApplyWithDrawHistoryActivityTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Withdrawals to the bank and to Alipay are listed newest first with amount and account. */
	@Test
	public void historyListsEachWithdrawal() throws Exception {
		User donor = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("柳青"));
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("严冬"));
		GetCrashApplyActivityTest.sharedCircle(me, donor, 10);
		post("applyWithDrawBank", new CommonParser(), me, "realName", "严冬", "money", "1", "bankName", "招商银行", "bankAcount", "6225880112345678");
		// The amounts 1 and 1.2 appear as ￥1 and ￥1.2 below, so the screen prints them without
		// padding to two decimals.
		post("applyWithDrawAlipay", new CommonParser(), me, "realName", "严冬", "money", "1.2", "alipayAcount", "yandong@example.com");

		Activity crash = Robolectric.buildActivity(GetCrashActivity.class).setup().get();
		crash.findViewById(R.id.btnHistoryGetCrash).performClick();
		Intent started = shadowOf(crash).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(UserApplyWithDrawHistoryActivity.class, started).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.lv_activities_list);
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

		// Measuring and laying out the list at 480 by 1600 makes it create attached child views,
		// which getChildAt needs; getAdapter().getView only builds detached ones.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		// Children are counted from the top including headers, so the header count indexes the
		// first data row.
		View alipay = list.getChildAt(list.getHeaderViewsCount()), bank = list.getChildAt(list.getHeaderViewsCount() + 1);
		assertEquals("￥1.2", text(alipay, R.id.tv_money));
		assertEquals("支付宝 yandong@example.com", text(alipay, R.id.tvMethod));
		assertEquals("￥1", text(bank, R.id.tv_money));
		assertEquals("招商银行 6225880112345678", text(bank, R.id.tvMethod));
	}
}
