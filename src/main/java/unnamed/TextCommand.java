package unnamed;

public final class TextCommand extends Task {
	private String text;

	public TextCommand(String p_Text) {
		text = p_Text;
	}

	/**
	 * Shows the stored text as the menu hint when run.
	 */
	public final void run() {
		MenuCanvas.setHint(text);
	}
}
