/*
 * Drives the profile editor against the test server: it fetches the logged-in user's info, opens
 * the editor with it, saves a hometown, and then reads the value back twice, once from the server
 * and once through a freshly opened editor. The test relies on the hometown field being editable
 * while no hometown is stored and locked once one is.
 */
package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.parser.UserInfoParser;
import net.drariria.vo.User;
import net.drariria.vo.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyInfoTest {

	/** Starts the editor as MeActivity does: with the userInfo that getUserInfo gave through UserInfoParser. */
	private static Activity open(User me) {
		// The info is fetched on every call, so a second open reflects whatever the server has
		// stored since the first.
		UserInfo info = (UserInfo) post("getUserInfo", new UserInfoParser(), me, "targetUserId", me.getUserId());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyInfo.class).putExtra("userInfo", info);
		// setup() runs create, start and resume, so the fields are already filled from the extra
		// when the caller looks at them.
		return Robolectric.buildActivity(ModifyInfo.class, intent).setup().get();
	}

	@Test
	public void savedHometownIsKeptAndThenLocked() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("郑爽"));
		Activity a = open(me);
		EditText hometown = (EditText) a.findViewById(R.id.etHometown);
		assertTrue(hometown.isEnabled());
		hometown.setText("杭州");
		a.findViewById(R.id.tvTitleRight).performClick();
		// Saving goes through the server, so the test blocks until the editor finishes itself
		// rather than checking right after the click.
		waitFor(a::isFinishing);

		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		// A successful save is reported to the caller with result code 100.
		assertEquals(100, shadowOf(a).getResultCode());
		assertEquals("杭州", ((UserInfo) post("getUserInfo", new UserInfoParser(), me, "targetUserId", me.getUserId())).getHomeTown());
		// A new editor, built from freshly fetched info, must show the stored value with the field
		// disabled.
		hometown = (EditText) open(me).findViewById(R.id.etHometown);
		assertEquals("杭州", hometown.getText().toString());
		assertFalse(hometown.isEnabled());
	}
}
