package net.drariria.fragment;

import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MessageFragment, MainActivity's (unused) message tab: chat and comments-about-me pages with their unread counts.
 * Nothing in the app creates it; here it is put where MainActivity puts its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

	@Test
	public void commentCountShowsUntilTheCommentsAreOpened() {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("何雨"));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		MessageFragment message = new MessageFragment();
		a.getSupportFragmentManager().beginTransaction().add(R.id.center_layout, message).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		View v = message.getView();
		TextView count = (TextView) v.findViewById(R.id.tvUnreadCount);
		assertEquals(View.GONE, count.getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.tvUnreadChatCount).getVisibility());

		a.sendBroadcast(new Intent("new_comment").putExtra("unreadReplies", "3"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("3", count.getText().toString());

		v.findViewById(R.id.rlcomment).performClick();
		waitFor(() -> count.getVisibility() == View.GONE);
		TextView tips = null;
		for (Fragment f : message.getChildFragmentManager().getFragments())
			if (f instanceof CommentListFragment)
				tips = (TextView) f.getView().findViewById(R.id.tvTips);
		assertTrue(tips.getText().toString().startsWith("还没有关于你的消息评论"));
	}
}
