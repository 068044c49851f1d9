/*
 * When run, starts a BacklightThread that receives this task; markStarted clears the static
 * started flag.
 */
package unnamed;

import java.util.TimerTask;

public final class StartupTask extends TimerTask {
	static boolean started = true;

	public static synchronized void markStarted() {
		if (started) {
			started = false;
		}
	}

	public final void run() {
		new BacklightThread(this).start();
	}
}
