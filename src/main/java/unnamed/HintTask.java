package unnamed;

public final class HintTask extends Task {
	private String text;

	public HintTask(String p_Text) {
		text = p_Text;
	}

	/**
	 * Shows the stored text as the menu hint when run.
	 */
	public final void run() {
		MenuCanvas.setHint(text);
	}
}
