/*
 * Opens WebViewActivity with a webUrl extra and checks that the WebView loads exactly that address
 * with JavaScript on, and that the back image finishes the activity.
 */
package net.drariria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import net.drariria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/** The ad banner and the ad list open their goUrl this way. */
	@Test
	public void opensTheGivenUrlAndBackCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("webUrl", "http://shop.example.com/item/1001");
		Activity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

		WebView web = (WebView) a.findViewById(R.id.webview);
		// getLastLoadedUrl comes from Robolectric's WebView shadow, which records the loadUrl call
		// instead of fetching the page.
		assertEquals("http://shop.example.com/item/1001", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		a.findViewById(R.id.back_img).performClick();
		// isFinishing turns true once finish has been called, which the back image's click must
		// do.
		assertTrue(a.isFinishing());
	}
}
