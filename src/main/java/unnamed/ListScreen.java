/*
 * Lists command entries under a heading and a subtitle line. setup only stores the data. load runs
 * while the screen is inactive: it hands the entries to CommandManager.addCommandSets, then sets
 * the title and adds the subtitle. commandAction swaps in a command from the commands table when
 * it has one. onUpdate may fire a soft key, depending on how many selected entries there are.
 */
package unnamed;

import FenmeTor.CommandManager;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class ListScreen extends BaseScreen {
	private Vector entries; 
	private Vector selected;
	private byte style; 
	private Hashtable labels;	
  private Hashtable commands;
	private String subtitle;
	private String heading;

	public ListScreen(ScreenState parent) {
		super(parent);
		// Replaces the scroll mode 3 set by BaseScreen.
		this.textList.setScrollMode((byte) 2);
	}

	public ListScreen(ScreenState parent, String heading,
			String subtitle, Vector items, byte style, Vector selectedIds,
			Hashtable imageIds) {
		this(parent);

		this.heading = heading;
		this.subtitle = subtitle;
		setup(items, style, selectedIds, imageIds);
	}

	public final void setup(Vector entries, byte style,
			Vector selectedIds, Hashtable imageIds) {
		this.entries = entries;
		this.style = style;
		this.selected = selectedIds;
		this.labels = imageIds;
		// Every setup starts an empty alias table, which is then passed to addCommandSets in load.
		this.commands = new Hashtable();
	}

	public final void commandAction(Command cmd, Displayable d) {
    // In debug mode every command is ignored.
    if (Screen.isDebug()) {
      return;
    }
    Object alias = null;
    // The replacement command, not the key pressed, decides whether CommandManager runs it or the
    // default handling does.
    if ((alias = commands.get(cmd)) != null) {
      cmd = (Command) alias;
    }
    if (CommandManager.isMainCommand(cmd)) {
      CommandManager.executeCommand(this, cmd);
    } else {
      super.commandAction(cmd, d);
    }
  }

	public final void onShow() {
		// Clearing active makes the next Screen.enter call load again and rebuild the list.
		super.textList.removeAll();
		this.active = false;
	}

	public final void showError(String message) {
		this.heading = message;
		super.showError(message);
	}

	public final void setSubtitle(final String text) {
		this.subtitle = text;
		super.textList.removeAll();
		super.textList.addTextLine(text == null ? "" : text, -1,
				0, -1);
	}

	protected final boolean load() {
		if (isActive())
			return true;

		super.textList.removeAll();
		if (this.entries != null && this.entries.size() > 0) {
			// Taking from the back and inserting at 0 keeps the order: entries a, b with selected
			// c give selected a, b, c and leave entries empty.
			while (this.entries.size() > 0) {
				if (this.selected == null)
					this.selected = new Vector();
				this.selected.insertElementAt(this.entries.lastElement(), 0);
				this.entries.removeElement(this.entries.lastElement());
			}
		}

		CommandManager.addCommandSets(super.textList, this.entries,
				this.style, this.selected, this.labels, this.commands);

		super.textList.setTitle(this.heading == null ? "" : this.heading);

		super.textList.addTextLine(this.subtitle == null ? "" : this.subtitle,
				-1, 0, -1);

		this.active = true;
		return true;
	}

	public final void onUpdate() {
		if (this.entries == null && this.selected != null) {
			// A selected size of 1 or more than 2 fires the left key. A size of 2 prefers command
			// 10, then command 32, checking left before right. A size of 0 goes to super.
			final boolean once = (this.selected.size() == 1)
					|| this.selected.size() > 2;
			if (once) {
				this.commandAction(super.textList
						.getCommand((byte) 1), null);
			} else if (this.selected.size() == 2) {
				final Command left = super.textList
						.getCommand((byte) 1), right = super.textList
						.getCommand((byte) 2);
				if (left == CommandManager.getCommand((byte) 10)) {
					this.commandAction(left, null);
					return;
				}
				if (right == CommandManager.getCommand((byte) 10)) {
					this.commandAction(right, null);
					return;
				}
				if (left == CommandManager.getCommand((byte) 32)) {
					this.commandAction(left, null);
					return;
				}
				if (right == CommandManager.getCommand((byte) 32)) {
					this.commandAction(right, null);
					return;
				}
			}
			super.onUpdate();
			return;
		}
		super.onUpdate();
	}

}
