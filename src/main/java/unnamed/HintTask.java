/*
 * When run, passes the text given at construction to MenuCanvas.setHint.
 */
package unnamed;

public final class HintTask extends Task {
	private String text;

	public HintTask(String text) {
		this.text = text;
	}

	public final void run() {
		MenuCanvas.setHint(text);
	}
}
