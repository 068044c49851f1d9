/*
 * Lets the user pick a theme for the setting named by settingKey, previewing each choice as the
 * selection moves. load builds the list once, guarded by active, and preselects the stored value;
 * onEnter then wires this screen as listener and shows the list. Moving the selection reapplies
 * the theme live. Select stores the chosen group and closes the screen, and other commands go to
 * BaseScreen.
 */
package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class OptionsScreen extends BaseScreen implements MenuCanvasListener {
	private int settingKey;

	public OptionsScreen(ScreenState screen, int settingKey) {
		super(screen);
		this.settingKey = settingKey;
	}

	protected final boolean load() {
		if (active) {
			return true;
		}
		textList = new TextList(ResourceStore.getString((short) 186));
		textList.setUseAltHeight(Settings.getInstance().getBoolean(131));
		// The list starts out in the currently stored theme.
		CommandManager.applyThemeTo(textList, false, Settings.getInstance().getInt(settingKey), true);
		short[] themeNames = new short[] { 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51 };
		// Each entry's group is its index i, so the selected group is exactly the value stored
		// under settingKey.
		for (int i = 0; i < themeNames.length; i++) {
			CommandManager.addImageItem(textList, ResourceStore.getString(themeNames[i]), null, i);
		}
		textList.setCommand(CommandManager.getCommandById((short) 193), (byte) 1);
		textList.setCommand(CommandManager.getCommandById((short) 192), (byte) 2);
		textList.selectGroup(Settings.getInstance().getInt(settingKey));
		active = true;
		return true;
	}

	public final void onEnter(Screen from) {
		textList.setListener(this);
		textList.setCommandListener(this);
		textList.show(FenmeTorMidlet.display);
	}

	public final void onActivate() {
	}

	public final void onSelectionChanged(MenuCanvas list) {
		if (textList == list) {
			int selected = textList.getSelectedGroup();
			// Only a preview: nothing is saved until Select.
			CommandManager.applyThemeTo(textList, false, selected, true);
		}
	}

	public final void commandAction(Command c, Displayable d) {
		// In debug mode every command, Back included, is ignored.
		if (Screen.isDebug()) {
			return;
		}
		if (c == CommandManager.cmdSelect) {
			int selected = textList.getSelectedGroup();
			// -1 means nothing is selected, so no setting is written.
			if (selected == -1) {
				return;
			}
			Settings.getInstance().putInt(settingKey, selected);
			Settings.getInstance().save();
			close();
		} else {
			super.commandAction(c, d);
		}
	}
}
