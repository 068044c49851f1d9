/*
 * Sleeps half the seconds in setting 83, default 4, clamped at zero. It then vibrates for the full
 * setting 83 when 135 is on, and schedules a Ticker from setting 84 when 136 is on.
 */
package unnamed;

import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

final class VibrateTask implements Runnable {
	public final void run() {
		try {
			// Integer division: 3 seconds gives 1500 ms.
			Thread.sleep(1000 * Math.max(0, Settings.getInstance()
					.getIntOr(83, 4)) / 2);
			if (Settings.getInstance().getBoolean(135))
				FenmeTorMidlet.display.vibrate(1000 * Math.max(0, Settings
						.getInstance().getInt(83)));
			if (Settings.getInstance().getBoolean(136)) {
				final Ticker ticker = new Ticker(Settings.getInstance()
						.getInt(84));
				FenmeTorMidlet.getSecondaryTimer().schedule(ticker, 0L);
			}
		} catch (final Exception e) { return; }
	}
}
