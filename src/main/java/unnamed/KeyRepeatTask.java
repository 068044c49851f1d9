package unnamed;

import java.util.TimerTask;

/**
 * Key repeat tick: asks the display to run the canvas, which repeats the held key on the UI
 * thread.
 */
final class KeyRepeatTask extends TimerTask {
	private GameCanvas canvas;

	KeyRepeatTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		GameCanvas.getDisplay(canvas).callSerially(canvas);
	}
}
