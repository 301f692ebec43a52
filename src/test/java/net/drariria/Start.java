package net.drariria;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.drariria.activity.MainActivity;
import net.drariria.server.Backend;
import net.drariria.server.XmppComponent;
import net.drariria.service.MainService;

/**
 * The start (README): prosody and the backend replacement, then the app as a phone runs it, under Robolectric:
 * MyApplication, the launcher activity MainActivity and the MainService it starts, with the seed user 李明 logged in.
 * It waits for the home screen's data, prints the texts on screen and writes target/start.png.
 * Run alone: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	public static MainService service;
	private static ActivityController<MainActivity> activity;
	private static ServiceController<MainService> started;

	/** Starts prosody and the backend, and waits for the backend's component (it creates the XMPP accounts). */
	public static void servers() throws InterruptedException {
		Prosody.start();
		Backend.start();
		if (!XmppComponent.waitConnected(10000))
			throw new IllegalStateException("the backend's component did not connect to prosody");
	}

	/** Starts MainActivity, then the service it asked for, as Android would. */
	public static MainActivity launch() throws InterruptedException {
		servers();
		// setup() runs create, start and resume. The service MainActivity asks for is only
		// recorded, not run, so the next line fetches its intent.
		activity = Robolectric.buildActivity(MainActivity.class).setup();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Flags 0 and startId 1, the first start of the service.
		started = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
		service = started.get();
		return activity.get();
	}

	/** Closes the app: the activity, then the service (it logs out of XMPP). */
	public static void stop() {
		// The activity goes first, then the service.
		activity.pause().stop().destroy();
		started.destroy();
	}

	/** The texts a user sees, in screen order. */
	public static StringBuilder texts(View view, StringBuilder out) {
		// Stops at views that are not shown or lie wholly off screen; their children are skipped
		// with them.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
			return out;
		// Empty texts add no line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}

	@Test
	public void start() throws IOException, InterruptedException {
		TestServer.login(RuntimeEnvironment.getApplication(), "13800000001");
		MainActivity main = launch();
		// the today tab's answer brings its ads (a dot each) and its dynamics
		final ViewGroup adDots = (ViewGroup) main.findViewById(R.id.ll_vp_selected_index);
		// The screen counts as loaded once at least one dot exists.
		TestServer.waitFor(() -> adDots.getChildCount() > 0);
		View screen = main.getWindow().getDecorView();
		System.out.print(texts(screen, new StringBuilder()));
		// Bitmap.createBitmap throws if the decor view still has width or height 0.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// This path is relative to the working directory, not to Prosody's build directory.
		File png = new File("target/start.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
		stop();
	}
}
