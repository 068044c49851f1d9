/*
 * Shows the settings menu as a themed list with icons from tile set 20001 and routes the chosen
 * entry to a settings, options or reset-confirmation screen. load configures the list once,
 * guarded by the active flag, and buildMenu fills it; without a session only the first entry is
 * shown. When the reset dialog comes back confirmed, defaults are restored and saved, the menu is
 * rebuilt and the pointer mode is reapplied from the new settings.
 */
package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * The settings menu. The item ids passed to addImageItem decide where a selection leads in commandAction.
 */
public final class SettingsMenuScreen extends BaseScreen {
    /**
     * Created on the first reset request and reused until a confirmed reset clears it.
     */
    private ConfirmDialog resetDialog;
    private TileSet icons;

    public SettingsMenuScreen(ScreenState manager) {
        super(manager);
        this.icons = new TileSet(true);
        // Tile loading errors are swallowed, so construction still completes.
        try {
            this.icons.loadTiles((short) 20001, -1, -1, true);
        } catch (Exception ignored) {
        }
    }

    protected final boolean load() {
        // Configuration runs once; active is set only after buildMenu has run.
        if (isActive()) {
            return true;
        }
        CommandManager.applyThemeTo(super.textList, true, -1, true);
        super.textList.applyTitle(ResourceStore.getString((short) 30007));
        super.textList.setScrollMode((byte) 3);
        super.textList.setCommand(CommandManager.getCommandById((short) 194), (byte) 1);
        super.textList.setCommand(CommandManager.getCommandById((short) 192), (byte) 2);
        super.textList.setWrapAround(false);
        CommandManager.applyThemeTo(super.textList, true, -1, true);
        this.buildMenu();
        this.active = true;
        return true;
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (Screen.isDebug()) {
            return;
        }
        if (cmd == CommandManager.cmdNext && CommandManager.isShown(super.textList)) {
            // The value read back is compared against the ids given to addImageItem in buildMenu.
            byte selectedKey = (byte) super.textList.getSelectedGroup();
            try {
                // Ids other than 4, 51 and 52 open SettingsScreen with the id itself, so 0, 1, 2
                // and 7 each get their own page. The byte cast loses nothing because every id used
                // is below 128.
                if (selectedKey != 4 && selectedKey != 51 && selectedKey != 52) {
                    super.host.setScreen(new SettingsScreen(super.host, selectedKey));
                    return;
                }
                if (selectedKey != 4 && (selectedKey == 51 || selectedKey == 52)) {
                    // 51 opens OptionsScreen with 85 and 52 with 86; only id 4 falls through to
                    // the reset dialog.
                    super.host.setScreen(new OptionsScreen(super.host, selectedKey == 51 ? 85 : 86));
                    return;
                }
                if (this.resetDialog == null) {
                    this.resetDialog = new ConfirmDialog(
                            super.host, ResourceStore.getString((short) 134),
                            ResourceStore.getString((short) 135));
                }
                super.host.setScreen(this.resetDialog);
                return;
            } catch (ScreenException ignored) {
                return;
            }
        }
        super.commandAction(cmd, d);
    }

    public final void onResume() {
        super.onResume();
        if (super.textList != null) {
            super.textList.repaintIfShown();
        }
    }

    private void buildMenu() {
        // Clearing first keeps a rebuild after a reset from duplicating entries.
        super.textList.removeAll();
        CommandManager.applyThemeTo(super.textList, true, -1, true);
        // Entry height follows setting 131, the same flag later passed to setPointerMode after a
        // reset.
        super.textList.setUseAltHeight(Settings.getInstance().getBoolean(131));
        CommandManager.addImageItem(
                super.textList, ResourceStore.getString((short) 30003),
                this.icons.getTile(5), 0);
        // Every entry but the first needs a session; entries 51 and 52 share tile 6.
        if (ResourceStore.hasSession()) {
            CommandManager.addImageItem(
                    super.textList, ResourceStore.getString((short) 52),
                    this.icons.getTile(10), 1);
            CommandManager.addImageItem(
                    super.textList, ResourceStore.getString((short) 53),
                    this.icons.getTile(17), 2);
            CommandManager.addImageItem(
                    super.textList, ResourceStore.getString((short) 54),
                    this.icons.getTile(6), 51);
            CommandManager.addImageItem(
                    super.textList, ResourceStore.getString((short) 55),
                    this.icons.getTile(6), 52);
            CommandManager.addImageItem(
                    super.textList, ResourceStore.getString((short) 56),
                    this.icons.getTile(9), 7);
            CommandManager.addImageItem(
                    super.textList, ResourceStore.getString((short) 58),
                    this.icons.getTile(15), 4);
        }
        super.textList.show(FenmeTorMidlet.display);
    }

    public final void onEnter(Screen nextScreen) {
        if (nextScreen == null) {
            if (nextScreen instanceof OptionsScreen) {
                CommandManager.applyThemeTo(super.textList, true, -1, true);
            }
        } else if (nextScreen.getState() == 100 && nextScreen == this.resetDialog &&
                this.resetDialog.result == 0) {
            // Reached only when the returned screen is this reset dialog, in state 100, with
            // result 0.
            Settings.getInstance().setDefaults();
            Settings.getInstance().save();
            super.textList.removeAll();
            this.buildMenu();
            // Pointer mode is refreshed from the restored defaults so the input setup matches
            // them.
            MenuCanvas.setPointerMode(
                    Settings.getInstance().getBoolean(131),
                    Settings.getInstance().getInt(78),
                    Settings.getInstance().getInt(79),
                    Settings.getInstance().getInt(80));
            // The next reset request builds a fresh dialog.
            this.resetDialog = null;
        }
        super.onEnter(nextScreen);
    }

    public final void onLeave(Screen nextScreen) {
    }
}
