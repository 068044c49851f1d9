package unnamed;

import java.util.TimerTask;

/**
 * Key repeat tick: asks the display to run the canvas, which repeats the held key on the UI
 * thread.
 */
final class CallSerialTask extends TimerTask {
	private GameCanvas canvas;

	CallSerialTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		GameCanvas.getDisplay(canvas).callSerially(canvas);
	}
}
