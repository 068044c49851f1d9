/*
 * Each timer run starts a new BacklightPulser; stop clears the shared running flag, and each new
 * Ticker sets it again.
 */
package unnamed;

import java.util.TimerTask;

public final class Ticker extends TimerTask {
	
	static boolean running = true;
	
	final int id;
	
	public synchronized static void stop() {
		running = false;		
	}

	public Ticker(int id) {
		this.id = id;
		running = true;
	}
	
	public final void run() {
		BacklightPulser dt = new BacklightPulser(this);
		dt.start();
	}
}
