/*
 * Checks that the notification settings screen starts with sound on and vibration off when nothing
 * is stored. It also checks that each switch click is written to the "switch" preferences at once,
 * and that a second instance of the screen reads the stored choices back.
 */
package net.drariria.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import net.drariria.R;
import net.drariria.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageNoticeActivityTest {

	@Test
	public void startsAsMainServiceDefaultsAndKeepsTheChoice() {
		Activity a = Robolectric.buildActivity(MessageNoticeActivity.class).setup().get();
		CheckBox sound = (CheckBox) a.findViewById(R.id.switch_sound);
		CheckBox vibrate = (CheckBox) a.findViewById(R.id.switch_vibrate);
		// MainService's defaults when nothing is kept: sound on, vibration off
		assertTrue(sound.isChecked());
		assertFalse(vibrate.isChecked());

		// One click flips each switch. The stored values are then read with the opposite defaults,
		// so the asserts pass only if both values were written.
		sound.performClick();
		vibrate.performClick();
		// the keys MainService reads before it notifies
		assertFalse(PreferenceUtil.getPrefBoolean(a, "switch", 0, "checked_sound", true));
		assertTrue(PreferenceUtil.getPrefBoolean(a, "switch", 0, "checked_vibrate", false));
		// A second screen instance shows the stored choices rather than the defaults.
		Activity again = Robolectric.buildActivity(MessageNoticeActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.switch_sound)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.switch_vibrate)).isChecked());
	}
}
