package unnamed;

import java.util.TimerTask;

/**
 * Delivers a key press to the shown list screen 50 ms after the press, then stops itself.
 */
final class KeyPressTask extends TimerTask {
	private GameCanvas canvas;

	KeyPressTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		cancel();
		canvas.game.handleKey(canvas.lastKey);
	}
}
