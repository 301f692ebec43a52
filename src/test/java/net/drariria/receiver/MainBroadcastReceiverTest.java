package net.drariria.receiver;

import static net.drariria.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import net.drariria.Start;
import net.drariria.TestServer;
import net.drariria.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The manifest's receiver: the phone's boot and its network changes. */
@RunWith(RobolectricTestRunner.class)
public class MainBroadcastReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Sends a system broadcast and lets the receivers run. */
	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The boot starts MainService (it logs into XMPP); when the network goes, the connection drops and the network comes back, it logs in again. */
	@Test
	public void bootStartsTheServiceAndTheNetworksReturnReconnectsIt() throws Exception {
		Start.servers();
		TestServer.login(app, TestServer.newUser("沈青"));
		send(Intent.ACTION_BOOT_COMPLETED);
		// The receiver only starts the service. Robolectric records the intent, and the test
		// builds the service from it.
		Intent boot = shadowOf(app).getNextStartedService();
		assertEquals(MainService.class.getName(), boot.getComponent().getClassName());
		ServiceController<MainService> started = Robolectric.buildService(MainService.class, boot).create().startCommand(0, 1);
		MainService service = started.get();
		// An array lets the callback lambda write the state.
		int[] state = { MainService.DISCONNECTED };
		service.registerConnectionStatusCallback((connected, reason) -> state[0] = connected);
		waitFor(() -> state[0] == MainService.CONNECTED); // logged in, and the service knows it

		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		send(ConnectivityManager.CONNECTIVITY_ACTION);
		// Taking away the shadow network closes no socket, so the drop is made by hand.
		service.disconnXmpp(); // the connection is gone with the network
		assertFalse(service.isAuthenticated());
		shadowOf(net).setActiveNetworkInfo(wifi);
		send(ConnectivityManager.CONNECTIVITY_ACTION);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Firing the alarm now avoids waiting out its real delay.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm()); // the reconnect the service set, a few seconds on
		waitFor(() -> service.isAuthenticated());
		// Destroying the service stops it from reconnecting after the test ends.
		started.destroy();
	}
}
