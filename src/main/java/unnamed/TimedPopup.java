package unnamed;

/**
 * A pop-up on the engine stack that counts remaining down on each engine tick (onPause) and
 * removes itself when the time is up. screen is the list it shows.
 */
public abstract class TimedPopup extends NavigableScreen {
	protected long remaining;
	protected TextList screen = new TextList(null);
	private long lastTick;

	public TimedPopup(ScreenStack stack) {
		super(stack);
	}

	/** Sets the screen up on entry. */
	protected abstract void onEnter();

	/** Shows the screen again after onEnter. */
	protected void showAgain() {
	}

	public void onEnter(Screen from) {
		onEnter();
		showAgain();
	}

	/**
	 * Subtracts the time since the previous tick. At zero the task is finished and leaves the
	 * stack; a task already gone is ignored.
	 */
	public void onPause() {
		long now = System.currentTimeMillis();
		if (this.lastTick != 0L) {
			this.remaining -= now - this.lastTick;
		}
		this.lastTick = now;
		if (this.remaining <= 0L && !this.finished) {
			this.finished = true;
			try {
				this.stack.removeScreen(this);
			} catch (ScreenException e) {
			}
		}
	}

	public void onLeave(Screen next) {
	}
}
