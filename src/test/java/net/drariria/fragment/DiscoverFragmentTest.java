/*
 * Checks the 发现 tab after a donation. A new user donates through the backend to the first circle
 * of a fixed account. MainActivity's third tab is then opened, and the test reads the balance and
 * the activity count. Finally 我的钱包 is built from the intent that tab recorded, and its single row
 * is checked.
 */
package net.drariria.fragment;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.activity.MainActivity;
import net.drariria.activity.MyWalletActivity;
import net.drariria.parser.CircleParser;
import net.drariria.parser.CommonParser;
import net.drariria.view.MyTabWidget;
import net.drariria.vo.CircleItem;
import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MainActivity's 发现 tab (DiscoverFragment): my wallet and my school's activities. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

	/** After another user donates to my circle, 发现 shows my balance and activity count, and 我的钱包 lists the donation. */
	@Test
	@SuppressWarnings("unchecked")
	public void aDonationShowsInTheBalanceAndTheWalletList() {
		// A fixed phone-number account is logged in, so its circle list must already hold a post
		// for get(0) to succeed.
		User me = TestServer.login(RuntimeEnvironment.getApplication(), "13800000001");
		String circleId = ((List<CircleItem>) post("getUserCircleList", new CircleParser(), me, "targetUserId", me.getUserId(),
				"pageIndex", "1", "pageSize", "25")).get(0).getId();
		// The donor is a separate new user, so the donation lands on my circle and in my wallet.
		post("donateShareCircle", new CommonParser(), TestServer.user(TestServer.newUser("李雷")), "circleId", circleId, "platType", "1");

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		((MyTabWidget) a.findViewById(R.id.tab_widget)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView wallet = (TextView) a.findViewById(R.id.tv_sponsor_activity_count);
		// The balance text stays empty until the tab's load returns, so any text at all is waited
		// for before comparing.
		waitFor(() -> wallet.getText().length() > 0);
		assertEquals("￥0.2", wallet.getText().toString());
		assertEquals("1", ((TextView) a.findViewById(R.id.tv_send_activity_count)).getText().toString());

		a.findViewById(R.id.rl_myWallet).performClick();
		// Robolectric only records started activities, so the wallet screen is built by hand from
		// the intent the click produced.
		MyWalletActivity w = Robolectric.buildActivity(MyWalletActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView list = (ListView) w.findViewById(R.id.lv_myWallet);
		// Exactly one wallet row is expected: the donation made above.
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("李雷", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("李雷同学打赏了我0.2元人民币，共打赏了0.2人民币。", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
	}
}
