package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;

/**
 * A message shown over the current screen set through the pop-up stack (the engine): a title, a
 * text and an OK command that removes it from the stack.
 */
public class MessagePopup extends NavigableScreen {
	private String title;
	private String text;
	private TextList form;

	public MessagePopup(ScreenStack stack, String title, String text) {
		super(stack);
		this.title = title;
		this.text = text;
	}

	/**
	 * Pushes a new message on the engine. With now set, it is entered at once instead of after
	 * the engine's 5 s pause between changes.
	 */
	public static void showMessage(String title, String text, boolean now) {
		ScreenStack engine = FenmeTorMidlet.getInstance().getEngine();
		engine.pushScreen(new MessagePopup(engine, title, text), now);
	}

	protected boolean load() {
		this.form = new TextList(this.title);
		CommandManager.applyThemeTo(this.form, false, -1, true);
		this.form.setScrollMode((byte) 3);
		this.form.addTextLine(this.text == null ? "" : this.text, -1, 0, -1);
		this.form.setCommand(CommandManager.getCommandById((short) 193), (byte) 1);
		this.form.setCommandListener(this);
		return true;
	}

	public void onEnter(Screen from) {
		this.form.show(FenmeTorMidlet.display);
	}

	public void onLeave(Screen next) {
	}
}
