/*
 * Main menu screen. load builds, once, a titled list of four image items in groups 1, 3, 4 and 5,
 * using icons from tile set 0x4E21, and sets two soft commands. commandAction routes a selection
 * by its group: log on through the host StartState, open the settings or about screen, or close. A
 * type-0 dialog result for item nextId also closes the screen.
 */
package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.Settings;
import FenmeTor.SplashCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MenuScreen extends BaseScreen implements DialogListener {
	private TileSet icons;
	/**
	 * The item number in onDialogResult that closes this screen.
	 */
	private static int nextId = 0x01;

	public MenuScreen(ScreenState parent) {
		super(parent);

		this.state = 0;
	}

	protected final boolean load() {
		if (isActive())
			return true;
		super.textList.setTitle(ResourceStore
				.getString((short) 136));
		super.textList.setScrollMode((byte) 3);
		// The separator flag is static and shared, so it is on only while these items are added
		// and is cleared again before repainting resumes.
		MenuCanvas.groupSeparators = true;

		icons = new TileSet(true);
		// A failure to load the tiles is ignored, so the menu is still built.
		try {
			icons.loadTiles((short) 0x4E21, -1, -1, true);
		} catch (final Exception e) {}
		// Repainting is held until every item and command is set, then resumed once.
		super.textList.suspendRepaint();
		super.textList.setUseAltHeight(Settings.getInstance().getBoolean(131));

    // The last argument is the group number that commandAction switches on.
    CommandManager.addImageItem(super.textList, ResourceStore.getString((short) 137),
				icons.getTile(0), 1);
    CommandManager.addImageItem(super.textList, ResourceStore.getString((short) 30007),
				icons.getTile(1), 3);
    CommandManager.addImageItem(super.textList, ResourceStore.getString((short) 138),
				this.icons.getTile(2), 4);
    CommandManager.addImageItem(super.textList, ResourceStore.getString((short) 139),
        this.icons.getTile(11), 5);

		super.textList.setCommand(
				CommandManager.getCommandById((short) 139), (byte) 2);
		super.textList.setCommand(
				CommandManager.getCommandById((short) 194), (byte) 1);

		MenuCanvas.groupSeparators = false;
		super.textList.resumeRepaint();
		this.active = true;
		return true;
	}

	public final void commandAction(Command c, Displayable d) {
		if (isDebug())
			return;

		// Selection acts only while the list is shown; a group other than 1, 3, 4 or 5 does
		// nothing.
		if ((c == List.SELECT_COMMAND || c == CommandManager.cmdNext)
				&& CommandManager.isShown(super.textList)) {
				switch (super.textList.getSelectedGroup()) {
				case 0x01:
					((StartState) this.host).logOn();
					break;
				case 0x03:
					try {
						host.setScreen(new SettingsMenuScreen(host));
					} catch (ScreenException ex) {
						ErrorLog
								.reportError(
										"Не могу выполнить действие",
										ex);
					}
					break;
        case 0x04:
          try {
            host.setScreen(
                new AboutScreen(host));
          } catch (ScreenException ex) {
            ErrorLog
                .reportError(
                    "Не могу выполнить действие",
                    ex);
          }
          break;
				case 0x05:
					this.close();
					break;
				}
		} else if (c == CommandManager.cmdRetry && CommandManager.isShown(super.textList)) {
			close();
		} else if (c == SplashCanvas.backCommand) {
			// The splash back command re-enters this screen, which shows the list again.
			this.onEnter(this);
		} else
			super.commandAction(c, d);
	}

	public final void onResume() {
		super.onResume();
	}

	public final void onEnter(Screen from) {
		super.onEnter(from);
	}

	public final void onDialogResult(int itemNumber, byte itemType) {
		// Only type 0 with item number nextId, which is 1, closes; any other result is ignored.
		if (itemType == 0x00) {
			if (itemNumber == nextId)
				close();
		}
	}

}
