package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * Local settings editor opened from the settings menu, one section of settings per menu item:
 * 0 the connection (login 1, password 2, the comma-separated server list 3), 1 the interface, 2
 * sounds and alerts, 7 GPS and backlight. The key range gives the field: 0-63 text, 64-127
 * number, 128-191 a check box. OK saves and closes, Back closes, Connect (connection section in
 * the start state) saves and logs on.
 */
public final class SettingsScreen extends HostedScreen {
	private static final int[][] KEYS = { { 1, 2, 3 }, { 131, 129, 78, 79, 80, 71 }, { 134, 69, 135, 83, 136, 84 }, {}, {}, {}, {}, { 67, 68, 7, 8, 132 } };
	private static final String[][] LABELS = { null,
			{ "Сенсорный экран", "Без заголовка", "Высота шрифта", "Высота нижней панели", "Высота строки", "Ширина полосы прокрутки" },
			{ "Звуки", "Громкость, %", "Вибрация", "Вибрация, с", "Мигание экрана", "Мигание, раз" }, null, null, null, null,
			{ "GPS (1 - вкл.)", "Приёмник GPS (1 - Bluetooth, 2 - COM)", "COM-порт GPS", "Адрес Bluetooth GPS", "Подсветка" } };

	private Form form;
	private int section;
	private Command connectCommand;

	public SettingsScreen(ScreenState host, byte section) {
		super(host);
		if (section < 0 || section >= KEYS.length || KEYS[section].length == 0) {
			throw new ScreenException("settings section " + section);
		}
		this.section = section;
	}

	protected final boolean load() {
		if (isActive()) {
			return true;
		}
		Settings settings = Settings.getInstance();
		this.form = new Form(ResourceStore.getString((short) 30007));
		for (int i = 0; i < KEYS[this.section].length; i++) {
			int key = KEYS[this.section][i];
			String label = this.section == 0 ? ResourceStore.getString((short) (30004 + i)) : LABELS[this.section][i];
			if (key < 64) {
				this.form.append(new TextField(label, settings.getString(key), 256, key == 2 ? TextField.PASSWORD : TextField.ANY));
			} else if (key < 128) {
				this.form.append(new TextField(label, String.valueOf(settings.getInt(key)), 6, TextField.NUMERIC));
			} else {
				ChoiceGroup box = new ChoiceGroup(null, ChoiceGroup.MULTIPLE, new String[] { label }, null);
				box.setSelectedIndex(0, settings.getBoolean(key));
				this.form.append(box);
			}
		}
		this.connectCommand = new Command(ResourceStore.getString((short) 205), Command.SCREEN, 2);
		this.form.addCommand(CommandManager.getCommandById((short) 193));
		this.form.addCommand(CommandManager.getCommandById((short) 192));
		if (this.section == 0 && this.host instanceof StartState) {
			this.form.addCommand(this.connectCommand);
		}
		this.form.setCommandListener(this);
		this.active = true;
		return true;
	}

	public final void onEnter(Screen from) {
		FenmeTorMidlet.display.setCurrent(this.form);
	}

	private void save() {
		Settings settings = Settings.getInstance();
		for (int i = 0; i < KEYS[this.section].length; i++) {
			int key = KEYS[this.section][i];
			Item item = this.form.get(i);
			if (key < 64) {
				settings.putString(key, ((TextField) item).getString());
			} else if (key < 128) {
				try {
					settings.putInt(key, Integer.parseInt(((TextField) item).getString()));
				} catch (NumberFormatException e) {
				}
			} else {
				settings.putBoolean(key, ((ChoiceGroup) item).isSelected(0));
			}
		}
		settings.save();
		MenuCanvas.setPointerMode(settings.getBoolean(131), settings.getInt(78), settings.getInt(79), settings.getInt(80));
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (isDebug()) {
			return;
		}
		if (command == CommandManager.cmdSelect) {
			save();
			close();
			return;
		}
		if (command == this.connectCommand) {
			save();
			close();
			((StartState) this.host).logOn();
			return;
		}
		super.commandAction(command, displayable);
	}
}
