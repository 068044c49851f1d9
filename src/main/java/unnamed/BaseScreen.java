/*
 * Base for screens drawn through one TextList. The constructor sets the list's scroll mode and
 * clears the shared group-separator flag. onEnter applies the theme, shows the list, registers
 * this screen as its command listener and queues the list with callSerially. onUpdate can fire a
 * soft-key command by itself; error text goes into the list title.
 */
package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;

public abstract class BaseScreen extends HostedScreen {
	public TextList textList = new TextList(null);
	protected Hashtable commandMap;
	protected Hashtable aliasMap;

	public BaseScreen(ScreenState parent) {
		super(parent);
		textList.setScrollMode((byte) 3);
		MenuCanvas.groupSeparators = false;
	}

	public void onUpdate() {
		Command left = this.textList.getCommand((byte) 1);
		Command right = this.textList.getCommand((byte) 2);
		// A soft key counts only when it holds a command other than the one with id 196; empty
		// keys and 196 are left out of the automatic choice.
		boolean leftCounts = left != null
				&& left != CommandManager.getCommandById((short) 196);
		boolean rightCounts = right != null
				&& right != CommandManager.getCommandById((short) 196);
		if (leftCounts || !rightCounts) {
			if (leftCounts && !rightCounts) {
				// The panel code is read from the alias when aliasMap maps this command, but
				// isSpecialCommand and commandAction still get the command shown on the key.
				if (isSpecialCommand(CommandManager.getPanelCode(this.aliasMap != null
						&& this.aliasMap.containsKey(left) ? (Command) this.aliasMap
						.get(left) : left), left)) {
					commandAction(left, null);
					return;
				}
			} else if (leftCounts && rightCounts) {
				byte typeLeft = CommandManager.getPanelCode(this.aliasMap != null
						&& this.aliasMap.containsKey(left) ? (Command) this.aliasMap
						.get(left) : left);
				byte typeRight = CommandManager.getPanelCode(this.aliasMap != null
						&& this.aliasMap.containsKey(right) ? (Command) this.aliasMap
						.get(right) : right);
				// With both keys counting, a key fires only when exactly one of the two is
				// special; when both or neither are, control reaches super.onUpdate.
				if (isSpecialCommand(typeLeft, left)
						&& !isSpecialCommand(typeRight, right)) {
					commandAction(left, null);
					return;
				}
				if (!isSpecialCommand(typeLeft, left)
						&& isSpecialCommand(typeRight, right)) {
					commandAction(right, null);
					return;
				}
			}
		} else if (isSpecialCommand(CommandManager.getPanelCode(this.aliasMap != null
				&& this.aliasMap.containsKey(right) ? (Command) this.aliasMap
				.get(right) : right), right)) {
			commandAction(right, null);
			return;
		}
		super.onUpdate();
	}

	public void onEnter(Screen from) {
		CommandManager.applyThemeTo(textList, true, -1, true);
		textList.show(FenmeTorMidlet.display);
		this.textList.setCommandListener(this);
		// Runs the list on the display's event thread after the events already pending, once it is
		// shown and wired to this listener.
		FenmeTorMidlet.display.callSerially(this.textList);
	}

	public void onResume() {
		textList.repaintIfShown();
		super.onResume();
	}

	public void showError(String message) {
		textList.setTitle(message);
	}

	public void showErrorMessage(String message) {
		textList.applyTitle(message);
	}

}
