package unnamed;

import FenmeTor.CommandManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * A yes/no question inside a screen set. The answer goes to result (0 yes, 1 no), the state
 * becomes 100, the dialog closes and then the listener, if any, gets the answer with the id.
 */
public final class ConfirmDialog extends BaseScreen {
	public byte result = -1;
	private String title;
	private String text;
	private DialogListener listener;
	private int id;

	public ConfirmDialog(ScreenState host, String title, String text) {
		this(host, title, text, null, 0);
	}

	public ConfirmDialog(ScreenState host, String title, String text, DialogListener listener, int id) {
		super(host);
		this.title = title;
		this.text = text;
		this.listener = listener;
		this.id = id;
	}

	/** Opens a new dialog in the given screen set. */
	public static void show(ScreenState host, String title, String text, DialogListener listener, int id) {
		host.setScreen(new ConfirmDialog(host, title, text, listener, id));
	}

	protected final boolean load() {
		if (isActive()) {
			return true;
		}
		this.textList.applyTitle(this.title);
		this.textList.removeAll();
		this.textList.addTextLine(this.text == null ? "" : this.text, -1, 0, -1);
		this.textList.setCommand(CommandManager.getCommandById((short) 190), (byte) 1);
		this.textList.setCommand(CommandManager.getCommandById((short) 191), (byte) 2);
		this.active = true;
		return true;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (isDebug()) {
			return;
		}
		if (command == CommandManager.cmdOk || command == CommandManager.cmdNo) {
			this.result = (byte) (command == CommandManager.cmdOk ? 0 : 1);
			this.state = 100;
			close();
			if (this.listener != null) {
				this.listener.onDialogResult(this.id, this.result);
			}
			return;
		}
		super.commandAction(command, displayable);
	}
}
