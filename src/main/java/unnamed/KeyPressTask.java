package unnamed;

import java.util.TimerTask;

/**
 * Delivers a key press to the shown list screen 50 ms after the press, then stops itself.
 */
final class KeyPressTask extends TimerTask {
	private FullScreenCanvas canvas;

	KeyPressTask(FullScreenCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		cancel();
		canvas.menu.handleKey(canvas.lastKey);
	}
}
