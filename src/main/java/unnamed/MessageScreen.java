package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * A message box inside a screen set: a title, a text and an OK command that closes it. A waiting
 * box (wait true) has no OK command and is closed by the code that opened it.
 */
public class MessageScreen extends BaseScreen {
	private String title;
	private String text;
	private boolean wait;

	public MessageScreen(ScreenState host, String title, String text) {
		this(host, title, text, false);
	}

	public MessageScreen(ScreenState host, String title, String text, boolean wait) {
		super(host);
		this.title = title;
		this.text = text;
		this.wait = wait;
	}

	/** Opens a message on the current screen set. */
	public static void show(String title, String text) {
		ScreenState state = FenmeTorMidlet.getInstance().getStateManager().getCurrentState();
		state.setScreen(new MessageScreen(state, title, text));
	}

	protected boolean load() {
		if (isActive()) {
			return true;
		}
		this.textList.applyTitle(this.title);
		this.textList.removeAll();
		this.textList.addTextLine(this.text == null ? "" : this.text, -1, 0, -1);
		if (!this.wait) {
			this.textList.setCommand(CommandManager.getCommandById((short) 193), (byte) 1);
		}
		this.active = true;
		return true;
	}

	public void commandAction(Command command, Displayable displayable) {
		if (isDebug()) {
			return;
		}
		if (command == CommandManager.cmdSelect) {
			close();
			return;
		}
		super.commandAction(command, displayable);
	}
}
