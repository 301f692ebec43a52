package net.drariria;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URISyntaxException;
import java.util.Properties;

/**
 * The app's XMPP server for tests and the start: Debian's prosody with stubs/prosody.cfg.lua (c2s on 127.0.0.1:5222,
 * the backend's component port 5347), started once per JVM, its data, pid and log in the build directory's
 * prosody/ folder, stopped when the JVM exits. The backend replacement finds it through the system properties
 * prosody.config and prosody.data (for prosodyctl) and connects its component to it.
 */
public class Prosody {
	public static final int C2S_PORT = 5222, COMPONENT_PORT = 5347;
	// JVM-wide (the class may be loaded by several class loaders: Robolectric sandboxes), prosody runs once.
	private static final String RUNNING = "drariria.prosody";

	public static void start() {
		Properties jvm = System.getProperties();
		// The lock is the JVM's one Properties object, shared by all class loaders, so concurrent
		// callers start prosody once.
		synchronized (jvm) {
			// The marker is set only after both ports answer. A start that throws leaves it unset,
			// so the next call tries again.
			if (jvm.get(RUNNING) != null)
				return;
			File config = new File("stubs/prosody.cfg.lua").getAbsoluteFile();
			File data = new File(buildDir(), "prosody");
			delete(data); // accounts and offline messages of an earlier run's users (ids are given again)
			data.mkdirs();
			// before prosody listens: the backend's component may connect at once and create accounts with prosodyctl
			jvm.setProperty("prosody.config", config.getPath());
			jvm.setProperty("prosody.data", data.getPath());
			ProcessBuilder pb = new ProcessBuilder("prosody", "-F", "--config", config.getPath());
			pb.environment().put("PROSODY_DATA", data.getPath());
			// prosody.out sits in the data folder, so the next run's delete clears it along with
			// the data.
			pb.redirectErrorStream(true);
			pb.redirectOutput(new File(data, "prosody.out"));
			final Process p;
			try {
				p = pb.start();
			} catch (IOException e) {
				throw new IllegalStateException("cannot run prosody (apt-get install -y prosody)", e);
			}
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					p.destroy();
				}
			});
			// The deadline is 10 s, polled every 50 ms; each probe itself can take up to 500 ms.
			long end = System.currentTimeMillis() + 10000;
			while (!listening(C2S_PORT) || !listening(COMPONENT_PORT)) {
				// A process that has already exited fails at once instead of waiting out the
				// deadline.
				if (!p.isAlive() || System.currentTimeMillis() > end)
					throw new IllegalStateException("prosody did not start: see " + data + "/prosody.log");
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			jvm.put(RUNNING, Boolean.TRUE);
		}
	}

	/**
	 * Deletes depth-first, children before their folder. On a missing path listFiles gives null,
	 * so a first run works, and failed deletes are ignored.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/**
	 * Only connects and closes; nothing is sent to the port.
	 */
	private static boolean listening(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The build directory (target/, or what -Dbuild.dir names): the parent of test-classes. */
	private static File buildDir() {
		try {
			// The resource URL is .../target/test-classes/net/drariria/Prosody.class, and four
			// parents lead to target. This needs classes in a directory: a jar: URI cannot become
			// a File.
			return new File(ClassLoader.getSystemResource("net/drariria/Prosody.class").toURI()).getParentFile().getParentFile().getParentFile()
					.getParentFile();
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}
}
