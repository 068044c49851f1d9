package unnamed;

import FenmeTor.CommandManager;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * The dispatcher's ready-made chat phrases (command 37). The server sends the list in packet 62;
 * choosing a phrase sends it as a chat text (type 71) and closes the list.
 */
public final class PhraseScreen extends BaseScreen {
	private static Vector phrases;
	private static PhraseScreen shown;

	private PhraseScreen(ScreenState host) {
		super(host);
	}

	public static void open(ScreenState host) {
		host.setScreen(new PhraseScreen(host));
	}

	/** Stores the phrases from the server and refreshes an open list. */
	public static void setItems(Vector items) {
		phrases = items;
		PhraseScreen screen = shown;
		if (screen != null) {
			screen.fill();
		}
	}

	private void fill() {
		this.textList.removeAll();
		if (phrases != null) {
			for (int i = 0; i < phrases.size(); i++) {
				CommandManager.addImageItem(this.textList, (String) phrases.elementAt(i), null, i);
			}
		}
	}

	protected final boolean load() {
		if (isActive()) {
			return true;
		}
		this.textList.applyTitle(ResourceStore.getString((short) 304));
		this.textList.setCommand(CommandManager.getCommandById((short) 193), (byte) 1);
		this.textList.setCommand(CommandManager.getCommandById((short) 192), (byte) 2);
		fill();
		this.active = true;
		return true;
	}

	public final void onEnter(Screen from) {
		shown = this;
		super.onEnter(from);
	}

	public final void onLeave(Screen next) {
		shown = null;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (isDebug()) {
			return;
		}
		if (command == CommandManager.cmdSelect) {
			int i = this.textList.getSelectedGroup();
			if (phrases != null && i >= 0 && i < phrases.size()) {
				close();
				ActionDispatcher.enqueueDirect(new ChatTextPacket((byte) 71, (String) phrases.elementAt(i)));
			}
			return;
		}
		super.commandAction(command, displayable);
	}
}
