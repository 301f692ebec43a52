/*
 * Walks the cover-theme flow. From the Me screen's header cover picture, a dialog offers a theme
 * change, which must start the theme grid for a result with request code 11. Picking grid item 2
 * and confirming must set result 11 and store both the position and a theme URL in the user_info
 * preferences.
 */
package net.drariria.activity;

import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeListActivityTest {

	/** Me → cover → 更换主题 opens the theme grid for result 11; picking one stores its picture as the cover. */
	@Test
	public void coverThemeIsPickedAndKept() {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("吴桐"));
		Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		ListView list = (ListView) me.findViewById(R.id.lv_me);
		View header = list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list); // after XListView's own
		header.findViewById(R.id.iv_theme_bg).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_change_theme).performClick();
		ShadowActivity.IntentForResult started = shadowOf(me).getNextStartedActivityForResult();
		assertEquals(ThemeListActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(11, started.requestCode);

		// The theme screen is built from the recorded intent, since the click only records it.
		final Activity a = Robolectric.buildActivity(ThemeListActivity.class, started.intent).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gv_theme);
		grid.performItemClick(null, 2, 2);
		a.findViewById(R.id.tvTitleRight).performClick();
		// Confirming sets result code 11, matching the request code, which the test takes as the
		// save being done.
		waitFor(() -> shadowOf(a).getResultCode() == 11);
		assertEquals(2, PreferenceUtil.getPrefInt(a, "user_info", 0, "position", -1));
		String theme = PreferenceUtil.getPrefString(a, "user_info", 0, "user_theme", null);
		// Only the scheme is checked; the stored value is a remote picture address.
		assertTrue(theme, theme.startsWith("http://"));
	}
}
