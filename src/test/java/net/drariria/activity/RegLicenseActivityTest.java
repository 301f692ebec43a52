/*
 * Follows the licence link from the about screen to the agreement screen, then checks the title,
 * the HTML loaded into the WebView, and that agreeing finishes the screen with result code 111.
 */
package net.drariria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import net.drariria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RegLicenseActivityTest {

	/** About us → 用户协议 shows the agreement; 同意 answers 111, the code the registration screen ticks its box on. */
	@Test
	public void showsTheAgreementAndAgreeingAnswers111() {
		// The agreement screen is reached the way a user would reach it: the intent comes from the
		// about screen's click.
		Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.tvLicense).performClick();
		Intent started = shadowOf(about).getNextStartedActivity();
		assertEquals(RegLicenseActivity.class.getName(), started.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(RegLicenseActivity.class, started).setup().get();

		assertEquals("用户使用协议", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
		// The page is loaded through loadDataWithBaseURL, so the shadow holds its HTML. The
		// assertion prints the whole page if the text is missing.
		String page = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("校园帮用户使用协议"));
		a.findViewById(R.id.buttonAgree).performClick();
		ShadowActivity shadow = shadowOf(a);
		// 111 is the result code that the registration screen checks for.
		assertEquals(111, shadow.getResultCode());
		assertTrue(a.isFinishing());
	}
}
