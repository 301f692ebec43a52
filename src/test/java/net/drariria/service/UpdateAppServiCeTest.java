/*
 * Drives the app-update flow end to end. With the installed versionCode forced to 0, the About
 * screen is expected to announce a newer version from the backend. Confirming the update dialog
 * starts the update service, and running that service is expected to download an APK and launch
 * the installer on it. The steps must keep this order, because each one reads the dialog or intent
 * the previous step produced.
 */
package net.drariria.service;

import static net.drariria.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.activity.AboutUsActivity;
import net.drariria.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppServiCeTest {

	/** An older version installed: 关于我们 offers the server's version; 立即更新 downloads it and opens the installer with it. */
	@Test
	public void updateDownloadsTheAnnouncedApkAndOpensTheInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With versionCode 0, the version the server announces counts as newer than the installed
		// one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		// Reports external storage as mounted, since the download is expected to be written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Backend.start();
		final AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		final TextView state = (TextView) about.findViewById(R.id.tvToast);
		// The version check completes asynchronously, so the test waits until the status text
		// shows the new-version message.
		waitFor(() -> state.getText().toString().equals(about.getString(R.string.has_new_publish)));
		about.findViewById(R.id.rl_update).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();

		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("net.drariria.service.updateApp", start.getAction());
		// Robolectric records a started service instead of running it, so the test builds the
		// service from the captured intent and calls its start command itself.
		Robolectric.buildService(UpdateAppServiCe.class, start).create().startCommand(0, 1);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Opening the downloaded file as a zip and finding README.txt checks that the installer
		// received a readable archive, not just any file.
		try (ZipFile apk = new ZipFile(new File(install.getData().getPath()))) {
			assertNotNull(apk.getEntry("README.txt"));
		}
	}
}
