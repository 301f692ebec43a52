/*
 * Fills a NineGridlayout with three images inside a bare host activity and clicks its second cell.
 * It then builds ImagePagerActivity from the intent that click recorded. The test checks that the
 * pager opens on the tapped image and that its indicator follows page changes.
 */
package net.drariria.photoview.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.view.NineGridlayout;
import net.drariria.vo.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

	/**
	 * Reads the n/total indicator, whose n is one more than the pager's zero-based current item.
	 */
	private static String indicator(Activity a) {
		return ((TextView) a.findViewById(R.id.indicator)).getText().toString();
	}

	/** A tap on the second picture of a post's grid opens the pager on it; swiping moves the "n/total" indicator. */
	@Test
	public void gridTapOpensPagerOnThatPicture() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		NineGridlayout grid = new NineGridlayout(host, null);
		ArrayList<Image> images = new ArrayList<Image>();
		for (int i = 1; i <= 3; i++) {
			Image image = new Image();
			image.setThumbUrl("http://api.service.example:8081/files/t" + i + ".png");
			image.setOrientUrl("http://api.service.example:8081/files/o" + i + ".png");
			images.add(image);
		}
		grid.setImagesData(images);
		// Child 1 is the second picture, so the pager should open at item 1 and show 2/3.
		grid.getChildAt(1).performClick();

		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), started.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(ImagePagerActivity.class, started).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", indicator(a));
		// Moving to item 2 must update the indicator to 3/3 without any looper idling in between.
		pager.setCurrentItem(2);
		assertEquals("3/3", indicator(a));
	}
}
