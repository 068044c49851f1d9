package unnamed;

import java.util.TimerTask;

/**
 * Key repeat tick: asks the display to run the canvas, which repeats the held key on the UI
 * thread.
 */
final class KeyRepeatTask extends TimerTask {
	private FullScreenCanvas canvas;

	KeyRepeatTask(FullScreenCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		FullScreenCanvas.getDisplay(canvas).callSerially(canvas);
	}
}
